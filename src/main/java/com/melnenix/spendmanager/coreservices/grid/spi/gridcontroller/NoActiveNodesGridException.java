package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

/**
 * Thrown when a grid job is submitted while no active grid node of the job's node type is
 * registered.
 */
public class NoActiveNodesGridException extends GridException {

  /**
   * Fixed so serialized instances stay compatible across compatible changes to the class.
   */
  private static final long serialVersionUID = -3561580215447305424L;

  public NoActiveNodesGridException(String msg) {
    super(msg);
  }
}
