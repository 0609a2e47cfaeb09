package com.melnenix.viewer.crosstab.request;

import java.util.Map;
import java.util.Set;

/**
 * Class to store the default roll up values for the client. the attributes controls the initial display of the 
 * crosstab.
 */
public class DimensionRollupPreference
{
  //The default expansion level for the dimension, nodes at this level are shown expanded by default and all the nodes 
  //at deeper levels are rolled up
  private int defaultExpandLevel;
  
  //The desired expanded level for this dimension is returned whenever the user navigates up or down a level till it reaches a level higher than leaf level
  private int desiredExpandLevel;

  //The nodes which are overridded by the user to be expanded/ collapsed. In case a node id is absent in both thie set, the level should be rendered by the default rolll preference
  private Set<Integer> userExpandedNodes; 
  /**
   * A node id missing from both sets falls back to the default expand level; these sets may be
   * null unless they are set.
   */
  private Set<Integer> userCollapsedNodes; 
  
  //The node id vs the depth to be rendered for that node id based on its expand percolation
  private Map<Integer,Integer> nodeTraversalInfo; 

  //Index from which the nodes below this level are to be collpsing by their parent
  private int beginIndex;

  /**
   * Returns the default expand level for this dimension
   * @return default expand level for this dimension
   */
  public int getDefaultExpandLevel()
  {
    return defaultExpandLevel;
  }
  
  /**
   * Sets the default expand level for this dimension
   * @param defaultExpandLevel default expand level for this dimension
   */
  public void setDefaultExpandLevel(int defaultExpandLevel)
  {
    this.defaultExpandLevel=defaultExpandLevel;
  }
  
  /**
   * Returns the desired expand level for this dimension
   * @return desired expand level for this dimension
   */
  public int getDesiredExpandLevel()
  {
    return desiredExpandLevel;
  }
  
  /**
   * Sets the desired expand level for this dimension
   * @param desiredExpandLevel desired expand level for this dimension
   */
  public void setDesiredExpandLevel(int desiredExpandLevel)
  {
    this.desiredExpandLevel=desiredExpandLevel;
  }  
  
  /**
   * Returns the set of user expanded nodes, i.e. those nodes which should displayed be default in expanded state
   * @return set of user expanded nodes
   */
  public Set<Integer> getUserExpandedNodes()
  {
    return userExpandedNodes;
  }
  
  /**
   * Sets the set of user expanded nodes, i.e. those nodes which should displayed be default in expanded state
   * @param expandedNodeIds set of user expanded nodes
   */
  public void setUserExpandedNodes(Set<Integer> expandedNodeIds)
  {
    this.userExpandedNodes=expandedNodeIds;
  }

  /**
   * Returns the set of user collapsed nodes, i.e. those nodes which should displayed by default in collapsed state
   * @return set of user collapsed nodes
   */
  public Set<Integer> getUserCollapsedNodes()
  {
    return userCollapsedNodes;
  }

  /**
   * Sets the set of user collapsed nodes, i.e. those nodes which should displayed by default in collapsed state
   * @param collappsedNodeIds set of user collapsed nodes
   */
  public void setUserCollapsedNodes(Set<Integer> collappsedNodeIds)
  {
    this.userCollapsedNodes=collappsedNodeIds;
  }

  /**
   * Returns the node id vs the depth to be rendered for that node id based on its expand percolation
   * @return the node id vs the depth to be rendered for that node id based on its expand percolation
   */
  public Map<Integer, Integer> getNodeTraversalInfo()
  {
    return nodeTraversalInfo;
  }

  /**
   * Sets the node id vs the depth to be rendered for that node id based on its expansion percolation
   * @param nodeTraversalInfo - the node id vs the depth to be rendered for that node id
   */
  public void setNodeTraversalInfo(Map<Integer, Integer> nodeTraversalInfo)
  {
    this.nodeTraversalInfo=nodeTraversalInfo;
  }

  /**
   * Index from which nodes below this level are collapsed by their parent.
   */
  public int getBeginIndex()
  {
    return beginIndex;
  }

  /**
   * Sets the index from which nodes below this level are collapsed by their parent.
   */
  public void setBeginIndex(int beginIndex)
  {
    this.beginIndex=beginIndex;
  }
  
}
