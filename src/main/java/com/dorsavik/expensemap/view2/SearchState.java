package com.dorsavik.expensemap.view2;

import java.util.Map;

/**
 * State class for search dimension and attribute
 * selected in search panel
 */
public interface SearchState {
  /**
   * Dimension chosen in the search panel, by name.
   */
  public String getDimension();

  public void setDimension(String inDimension);  

  public String getAttribute();

  public void setAttribute(String inAttribute);
  
  /**
   * Saved search members keyed by an Integer.
   */
  public Map<Integer, SearchSaveMember> getSearchMembers();

  public void setSearchMembers(Map<Integer, SearchSaveMember> inSearchMembers);
}
