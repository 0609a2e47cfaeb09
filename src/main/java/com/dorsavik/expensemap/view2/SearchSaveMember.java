/*
 * Describes one saved search member as plain properties: string node id, name, parents hierarchy
 * and measures, plus an int level, each readable and settable.
 */
package com.dorsavik.expensemap.view2;

/**
 * DTO for Search Save Members.
 */
public interface SearchSaveMember {
  
  public String getNodeID();
  
  public void setNodeID(String nodeID);
  
  public String getNodeName();
  
  public void setNodeName(String nodeName);
  
  public String getParentsHierarchy();
  
  public void setParentsHierarchy(String parentsHierarchy);
  
  public int getLevel();
  
  public void setLevel(int level);
  
  public String getMeasures();
  
  public void setMeasures(String measures);
  
}
