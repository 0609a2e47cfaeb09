package com.dorsavik.expensemap.view2;

/**
 * A view dimension state is the state of a 
 * specific dimension that is relevant to a view;
 * i.e. not all dimensions are necessarily active 
 * in all views and hence not relevant. 
 */
public interface DimensionState {

  /**
   * Name of the dimension this state belongs to.
   */
  public String getName();

  public void setName(String name);

  /**
   * Member is held as an int node id, not as a name.
   */
  public int getMember();

  public void setMember(int member);

}
