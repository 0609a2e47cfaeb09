package com.melnenix.zport.dashboards.crosstab.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Crosstab axis node: level is the depth within its dimension, treeLevel the depth across all
 * dimensions, and parents the ids from the root down to the direct parent.
 */
public class CrosstabTreeNode
{
  private int nodeID;
  private int treenodeId;
  private CrosstabTreeNode parent;
  private String dimName;
  private String nodeName;
  private int level = 0, treeLevel = 0;
  boolean isRendered = false;
  private List<Integer> parents = null;
  private List<CrosstabTreeNode> children;
  boolean isLeaf;

  public CrosstabTreeNode()
  {
    children = new ArrayList<CrosstabTreeNode>();
    parents = new ArrayList<Integer>();

  }

  public CrosstabTreeNode(int nodeId, int treenodeId, CrosstabTreeNode parent, int level)
  {
    this.nodeID = nodeId;
    this.treenodeId = treenodeId;
    this.parent = parent;
    this.level = level;
    children = new ArrayList<CrosstabTreeNode>();

    // Only level 1 nodes get a default parents list here; other nodes keep null until setParents
    // is called.
    if (level == 1)
    {
      /*
       * Nodes on the first level have the root (id 0) as their only parent.
       */
      this.parents = new ArrayList<Integer>();
      this.parents.add(new Integer(0));
    }

  }

  /**
   * Links this node into the tree along its list of parent ids, creating
   * any parent node that is not yet in the tree.
   */
  public void constructParents(CrosstabTree tree)
  {
    // Build the parents up from the root.
    int parentId = 0;
    CrosstabTreeNode parentNode = null;
    CrosstabTreeNode lastParent = null;

    // A node without a parents list is neither linked nor added to the tree.
    if (parents == null)
    {
      return;
    }

    CrosstabTreeNode rootNode = tree.getRootNode();
    parentNode = rootNode;

    for (int i = 0; i < parents.size(); i++)
    {
      lastParent = parentNode;
      parentId = parents.get(i).intValue();
      // Id 0 stands for the root, already held in parentNode, so it is skipped.
      if (parentId == 0)
      {
        continue;
      }
      // An existing parent is attached under the previous one. A missing parent is created at
      // level i (the root, id 0, is at index 0) with lastParent as parent and put in lastParent's
      // children.
      parentNode = tree.getNodeById(parentId);
      if (parentNode != null && lastParent != null)
      {
        lastParent.addChild(parentNode);
      } else
      {
        parentNode = new CrosstabTreeNode(parentId, 1, lastParent, i);
        if (lastParent != null)
        {
          lastParent.addChild(parentNode);
        }
        tree.addNode(parentNode);
      }
      // lastParent now has a child, so it is no leaf (the tree lists a node as a leaf when added).
      tree.getLeafNodes().remove(lastParent);

    }
    // The last child is this object (by definition of the parents array).
    // Add that mapping.
    parentNode.addChild(this);
    tree.getLeafNodes().remove(parentNode);
    tree.addNode(this);
  }

  /**
   * Duplicate children are ignored, and a child's existing parent is never overwritten.
   */
  public void addChild(CrosstabTreeNode child)
  {
    if (children == null)
    {
      children = new ArrayList<CrosstabTreeNode>(0);
    }
    if (children.indexOf(child) == -1)
    {
      children.add(child);
    }
    if (child.getParent() == null)
    {
      child.setParent(this);
    }
  }

  /**
   * @return the parent
   */
  public CrosstabTreeNode getParent()
  {
    return parent;
  }

  /**
   * @param parent
   *          the parent to set
   */
  public void setParent(CrosstabTreeNode parent)
  {
    this.parent = parent;
  }

  /**
   * @return the nodeId
   */
  public int getNodeID()
  {
    return nodeID;
  }

  /**
   * @param nodeId
   *          the nodeId to set
   */
  public void setNodeID(int nodeId)
  {
    this.nodeID = nodeId;
  }

  /**
   * Leaf means no children at all, so a node whose children list was set to null throws here; the
   * isLeaf field set by setLeaf is not consulted.
   */
  public boolean isLeaf()
  {
    if (children.size() == 0)
    {
      return true;
    } else
    {
      return false;
    }
  }

  public String getDimName()
  {
    return dimName;
  }

  /**
   * @param dimName
   *          the dimension name to set
   */
  public void setDimName(String dimName)
  {
    this.dimName = dimName;
  }

  /**
   * @return the isRendered
   */
  public boolean isRendered()
  {
    return isRendered;
  }

  /**
   * @param isRendered
   *          the isRendered to set
   */
  public void setRendered(boolean isRendered)
  {
    this.isRendered = isRendered;
  }

  /**
   * @return the treeNodeId
   */
  public int getTreenodeId()
  {
    return treenodeId;
  }

  /**
   * @param treeNodeId
   *          the treeNodeId to set
   */
  public void setTreenodeId(int treeNodeId)
  {
    this.treenodeId = treeNodeId;
  }

  /**
   * @return the parents
   */
  public List<Integer> getParents()
  {
    return parents;
  }

  /**
   * @param parents
   *          the parents to set
   */
  public void setParents(List<Integer> parents)
  {
    this.parents = parents;
  }

  /**
   * @return the children
   */
  public List<CrosstabTreeNode> getChildren()
  {
    return children;
  }

  /**
   * @param children
   *          the children to set
   */
  public void setChildren(List<CrosstabTreeNode> children)
  {
    this.children = children;
  }

  /**
   * @return the level
   */
  public int getLevel()
  {
    return level;
  }

  /**
   * @param level
   *          the level to set
   */
  public void setLevel(int level)
  {
    this.level = level;
  }

  /**
   * @param isLeaf
   *          the isLeaf to set
   */
  public void setLeaf(boolean isLeaf)
  {
    this.isLeaf = isLeaf;
  }

  /**
   * Returns the number of leaf nodes under this node
   */
  public int getLeafChildrenCount()
  {
    int count = 0;
    CrosstabTreeNode childNode = null;

    Iterator it = children.iterator();
    while (it.hasNext())
    {
      childNode = (CrosstabTreeNode) it.next();
      if (childNode.isLeaf())
      {
        ++count;
      } else
      {
        count += childNode.getLeafChildrenCount();
      }
    }
    return count;
  }

  public String getNodeName(String sumOfRestLabel)
  {
    // Positive ids name real members. Non-positive ids are "sum of the rest" rows, named after the
    // dimension at level 1 or after the parent's name deeper down, which needs a non-null parent.
    // The sumOfRestLabel argument is only passed along.
    if (nodeID > 0)
    {
      return nodeName;
    } else if (level == 1)
    {
      return "Sum of the rest of " + getDimName();
    } else
    {
      return "Sum of the rest of " + parent.getNodeName(sumOfRestLabel);
    }
  }

  /**
   * @param nodeName
   *          the nodeName to set
   */
  public void setNodeName(String nodeName)
  {
    this.nodeName = nodeName;
  }

  public int getTreeLevel()
  {
    return treeLevel;
  }

  public void setTreeLevel(int treeLevel)
  {
    this.treeLevel = treeLevel;
  }

  /**
   * A node is the last of its dimension when it has no children or its first child belongs to
   * another dimension; that child needs a non-null dimension name.
   */
  public boolean isDimensionLeaf()
  {
    if ((children == null) || children.isEmpty())
    {
      return true;
    } else
    {
      if (children.get(0).getDimName().equalsIgnoreCase(this.dimName))
        return false;

      else
        return true;
    }

  }

}
