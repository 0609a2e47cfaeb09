package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

/**
 * Property container of a grid task request ({@link GridTaskRequestImpl}): the task's named string
 * values, as {@link TaskProperties} holds them.
 */
public class GridTaskProperties extends TaskProperties {

  /**
   * Adds no fields; all state lives in the inherited property map.
   */
  private static final long serialVersionUID = -1185893413326012719L;

}
