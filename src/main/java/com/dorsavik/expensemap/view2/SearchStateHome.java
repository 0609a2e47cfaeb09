package com.dorsavik.expensemap.view2;

/**
 * A factory class for creating a new SearchState instance.
 */
public interface SearchStateHome {

  /**
   * Returns a new SearchState; View2Util hands out one shared factory.
   */
  public SearchState create();

}
