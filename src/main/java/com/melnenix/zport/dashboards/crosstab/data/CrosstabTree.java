/*
 * Keeps the nodes of one crosstab axis: a root with id 0 made on construction, a map by node id, a
 * list in insertion order and a list of leaves. addNode records each node object once and lists it
 * as a leaf if it has no children at that moment. CrosstabTreeNode.constructParents removes nodes
 * from the leaf list when it gives them children. setTreeLevels then turns each node's level
 * within its dimension into a level across all dimensions.
 */
package com.melnenix.zport.dashboards.crosstab.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrosstabTree
{
  private Map<Integer, CrosstabTreeNode> nodeMap;
  private List<CrosstabTreeNode> nodeList;
  /**
   * getLeafNodes returns this same list, so callers that remove from it change the tree's leaves.
   */
  private List<CrosstabTreeNode> leafNodeList = new ArrayList<CrosstabTreeNode>();
  private CrosstabTreeNode root;
  private int startIndex = 0;
  private int maxLevel;

  protected void createRootNode()
  {
    // The root is never passed to addNode, so it is absent from nodeMap, nodeList and numNodes.
    this.root = new CrosstabTreeNode(0, 0, null, 0);
  }

  public CrosstabTree()
  {
    nodeMap = new HashMap<Integer, CrosstabTreeNode>();
    nodeList = new ArrayList<CrosstabTreeNode>();
    createRootNode();
  }

  /**
   * The map entry is replaced on every call. The list, leaf and maxLevel updates happen only the
   * first time the same object is added.
   */
  public void addNode(CrosstabTreeNode node)
  {
    nodeMap.put(node.getNodeID(), node);
    if (this.nodeList.indexOf(node) == -1)
    {
      this.nodeList.add(node);
      if (node.isLeaf())
      {
        this.leafNodeList.add(node);
      }
      
      if (node.getLevel() > maxLevel) {
        maxLevel = node.getLevel();
      }
    }
  }

  public CrosstabTreeNode getNodeById(int nodeId)
  {
    CrosstabTreeNode tmpNode = null;
    if (nodeMap.containsKey(nodeId))
    {
      tmpNode = nodeMap.get(nodeId);
    }
    return tmpNode;
  }

  public CrosstabTreeNode getRootNode()
  {
    return root;
  }

  public int numNodes()
  {
    return nodeMap.size();
  }

  public int getMaxDepth()
  {
    return maxLevel;
  }

  public List<CrosstabTreeNode> getNodesByLevel(int level)
  {
    List<CrosstabTreeNode> returnList = new ArrayList<CrosstabTreeNode>();
    for (CrosstabTreeNode tmpNode : nodeList)
    {
      if (tmpNode.getLevel() == level)
      {
        returnList.add(tmpNode);
      }
    }
    return returnList;
  }

  public List<CrosstabTreeNode> getLeafNodes()
  {
    return leafNodeList;
  }

  public int getNumLeafNodes()
  {
    return leafNodeList.size();
  }

  public int getStartIndex()
  {
    return startIndex;
  }

  public void setStartIndex(int startIndex)
  {
    this.startIndex = startIndex;
  }

  public List<CrosstabTreeNode> getNodeList()
  {
    return this.nodeList;
  }

  public List<CrosstabTreeNode> getNodesByTreeLevels(int level)
  {
    List<CrosstabTreeNode> returnList = new ArrayList<CrosstabTreeNode>();
    for (CrosstabTreeNode aNode : nodeList)
    {
      if (aNode.getTreeLevel() == level)
      {
        returnList.add(aNode);
      }
    }
    return returnList;
  }

  /**
   * Adds up the depths of the dimensions iterated before the node's dimension, then adds the
   * node's own level. For example, with depths A=2 then B=3 in iteration order, a level 1 node of
   * B gets 2+1=3. The result follows the map's iteration order, and if the node's dimension is
   * absent, all depths are summed.
   */
  private int getTreelevel(CrosstabTreeNode node, Map<String, Integer> depthMap)
  {
    int treeLevel = 0;

    for (Map.Entry<String, Integer> entry : depthMap.entrySet())
    {
      if (entry.getKey().equals(node.getDimName()))
      {
        break;
      }
      treeLevel += entry.getValue().intValue();
    }
    return (treeLevel + (node.getLevel()));
  }

  public void setTreeLevels(Map<String, Integer> depthMap)
  {
    for (CrosstabTreeNode aNode : nodeList)
    {
      aNode.setTreeLevel(getTreelevel(aNode, depthMap));

    }
  }
}
