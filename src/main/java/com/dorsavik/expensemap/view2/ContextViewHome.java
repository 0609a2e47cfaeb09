package com.dorsavik.expensemap.view2;

/**
 * A factory class for creating a new ContextView instance
 */
public interface ContextViewHome {

  /**
   * Returns a new ContextView; View2Util hands out one shared factory.
   */
  public ContextView create();

}
