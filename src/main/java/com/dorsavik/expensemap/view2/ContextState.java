package com.dorsavik.expensemap.view2;

import java.util.List;

/**
 * A view context state manages a collection of dimension members.
 */
public interface ContextState {
  
  /**
   * Each entry holds a dimension name and the member selected in it.
   */
  public List<DimensionState> getDimensionStates();
  
  /**
   * Returns dimension states of the same type as the dimension states list, used here as
   * constraints.
   */
  public List<DimensionState> getConstraints();
}
