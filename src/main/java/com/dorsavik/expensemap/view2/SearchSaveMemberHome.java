package com.dorsavik.expensemap.view2;

/**
 * A factory class for creating a new SearchSaveMember instance
 */
public interface SearchSaveMemberHome {
  
  /**
   * Returns a new SearchSaveMember; View2Util hands out one shared factory.
   */
  public SearchSaveMember create();
  
}
