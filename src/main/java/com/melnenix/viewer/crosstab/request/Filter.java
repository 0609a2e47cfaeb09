package com.melnenix.viewer.crosstab.request;

/**
 * One filter of a crosstab request: the dimension it applies to and the ids of the dimension
 * nodes kept, as a comma-separated list (for example "4,12").
 */
public class Filter
{
  //The dimension name
  private String dimName;

  //The comma-separated node ids
  private String nodes;

  //----------------------------------------------------------------------------
  /**
   * Creates a filter on the given dimension
   * @param dimName the dimension name
   */
  public Filter(String dimName)
  {
    // The node list starts as null and stays null until setNodes is called.
    this.dimName = dimName;
  }

  /**
   * Returns the dimension name
   * @return the dimension name
   */
  public String getDimName()
  {
    return dimName;
  }

  /**
   * Returns the comma-separated node ids
   * @return the node ids
   */
  public String getNodes()
  {
    return nodes;
  }

  /**
   * Sets the comma-separated node ids
   * @param nodes the node ids
   */
  public void setNodes(String nodes)
  {
    // The list is stored as given. Nothing here checks its format, so an empty or malformed string
    // passes through unchanged.
    this.nodes = nodes;
  }
}
