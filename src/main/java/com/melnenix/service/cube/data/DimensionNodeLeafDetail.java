/*
 * Pairs a dimension node id with the ids of the leaf nodes under it. getLeafNodeIds converts the
 * list to a primitive array, and isLeaf treats a missing list, or a list holding only the node's
 * own id, as a leaf.
 */
package com.melnenix.service.cube.data;

import java.util.List;

public class DimensionNodeLeafDetail
{
  int                 nodeId;
  List<Integer>       leafNodeIds;
  
  public DimensionNodeLeafDetail(int id, List<Integer> leaves)
  {
    this.nodeId = id;
    this.leafNodeIds = leaves;
  }
  
  public int getNodeId()
  {
    return this.nodeId;
  }
  
  public List<Integer> getLeafNodes()
  {
    return this.leafNodeIds;
  }
 
  /**
   * Returns null for a null list. A null element throws while unboxing.
   */
  public int[] getLeafNodeIds(){
    if (null == this.leafNodeIds) return null;
    
    int[] tnodes = new int[leafNodeIds.size()];
    for (int i = 0; i < this.leafNodeIds.size(); i++){
      tnodes[i] = this.leafNodeIds.get(i);
    }
    
    return tnodes;
  }
  
  public boolean isLeaf(){
    if (null == this.leafNodeIds) return true;
    
    // Compares the unboxed value numerically: node 7 with [7] is a leaf, while [7, 9] or [8] is
    // not.
    if (this.leafNodeIds.size() == 1 && this.leafNodeIds.get(0) == nodeId){
      return true;
    }else return false;
  }
}
