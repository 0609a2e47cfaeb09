package com.dorsavik.expensemap.view2;

/**
 * A factory class for creating a new ContextState instance
 */
public interface ContextStateHome {
  
  /**
   * Returns a new ContextState; callers get this factory from View2Util.getContextStateHome.
   */
  public ContextState create();

}
