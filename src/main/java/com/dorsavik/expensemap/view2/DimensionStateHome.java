package com.dorsavik.expensemap.view2;

/**
 * A factory class for creating a new DimensionState instance
 */
public interface DimensionStateHome {
  
  /**
   * Returns a new DimensionState; View2Util hands out one shared factory.
   */
  public DimensionState create();

}
