package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

/**
 * Holds the property container for a grid task request.
 */
public class GridTaskRequestImpl {
  private GridTaskProperties taskProperties;

  /*
   * Default constructor.
   */
  public GridTaskRequestImpl() {
  }

  /**
   * Returns grid task's property container object.
   * 
   * @return - property container for use by subclass instance
   */
  public GridTaskProperties getTaskProperties() {
    return taskProperties;
  }

  /**
   * The container is stored as given and may be null.
   */
  public void setTaskProperties(GridTaskProperties taskProperties) {
    this.taskProperties = taskProperties;
  }
}
