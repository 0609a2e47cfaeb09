package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import com.melnenix.spendmanager.utility.ServiceImplFactory;

/**
 * Provides the default implementation of the grid service.
 */
public class GridServiceProvider {
  /**
   * Resolved once, when this class loads.
   */
  private static ServiceImplFactory implFactory = ServiceImplFactory.getInstance();

  private GridServiceProvider() {
  }

  /**
   * @return the {@link Grid grid service} of the grid controller ({@link GridImpl}).
   */
  public static Grid getGridService() {
    // The class is named by a plain string, so renaming GridImpl is not caught by the compiler.
    String impl = "com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridImpl";
    return (Grid) implFactory.getServiceImpl(Grid.class, impl);
  }
}
