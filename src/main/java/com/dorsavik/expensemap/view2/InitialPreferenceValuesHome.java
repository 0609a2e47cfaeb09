package com.dorsavik.expensemap.view2;

/**
 * A factory class for creating a new InitialPreferenceValues instance
 */
public interface InitialPreferenceValuesHome {

  /**
   * Returns a new InitialPreferenceValues; View2Util hands out one shared factory.
   */
  public InitialPreferenceValues create();

}
