/*
 * Indexes the DimensionTreeNode instances of one dimension by ID, by an external index, by
 * insertion order and in a leaf list. The root, with ID 0 at level 0, is never put in these
 * collections. Nodes come in through addNode, for example from DimensionTreeNode.constructParents,
 * and are read back by level, position or leaf index. Leaf status is recorded when a node is first
 * added, so cleanLeafNodes has to run after children are attached. Every registered node must be a
 * DimensionTreeNode, because most lookups cast to it.
 */
package com.melnenix.zport.dashboards.crosstab.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HierarchicalTree {
	/**
	 * Keyed by node ID.
	 */
	protected HashMap<Integer,XtabTreeNode> nodeMap;
	
	/**
	 * Keyed by a caller-supplied index that is separate from the ID; it serves leaf lookups for
	 * outer dimensions.
	 */
	protected HashMap<Integer,XtabTreeNode> indexMap;
	
	/**
	 * Insertion order, with duplicates under equals kept out.
	 */
	protected List<XtabTreeNode> nodeList;
	
	protected DimensionTreeNode root;	
	
	private int startIndex = 0;
	
	private List<XtabTreeNode> leafNodeList = new ArrayList<XtabTreeNode>();
	

	public HierarchicalTree() {
		nodeMap = new HashMap<Integer,XtabTreeNode>();
		indexMap = new HashMap<Integer,XtabTreeNode>();
		nodeList = new ArrayList<XtabTreeNode>();
		createRootNode();
	}

	protected void createRootNode() {
		root = new DimensionTreeNode(new Integer(0),null, 0);				
	}

	/**
	 * @param node
	 */
	public void addNode(XtabTreeNode node) {
		// A second node with the same ID replaces the map entry. The list check uses equals, so
		// the list keeps the first node, and a node that was a leaf when added stays in the leaf
		// list.
		this.nodeMap.put(node.getNodeID(), node);
		if(this.nodeList.indexOf(node) == -1) {
			this.nodeList.add(node);
			if (node.isLeaf()) {
				this.leafNodeList.add(node);
			}
		}
	}
	
	/**
	 * @param node
	 */
	public void addNode(XtabTreeNode node, Integer index) {
		this.addNode(node);		
		// The same node can be reached both by its ID and by this index.
		this.indexMap.put(index, node);
	}

	/**
	 * @param nodeId
	 */
	public XtabTreeNode getNodeById(Integer nodeId) {
		XtabTreeNode tmpNode = null;
		if (this.nodeMap.containsKey(nodeId)) {
			tmpNode = nodeMap.get(nodeId);
		}
		return tmpNode;		
	}

	public XtabTreeNode getRootNode() {
		return this.root;
	}

	public int numNodes() {
		return nodeMap.size();
	}

	public int getMaxDepth() {
		DimensionTreeNode tmpNode = null;		
		// The count starts at 1, so a tree with no registered nodes reports depth 1.
		int maxLevel = 1;
		Iterator<XtabTreeNode> it = nodeMap.values().iterator();
		while(it.hasNext()) {
			tmpNode = (DimensionTreeNode)it.next();
			if(tmpNode.getLevel() > maxLevel) {
				maxLevel = tmpNode.getLevel();
			}
		}
		return maxLevel;
	}

	public List<DimensionTreeNode> getNodesByLevel(int level) {
		List<DimensionTreeNode> returnList = new ArrayList<DimensionTreeNode>();
		DimensionTreeNode tmpNode = null;
		Iterator<XtabTreeNode> it = nodeList.iterator();		
		while(it.hasNext()) {
			tmpNode = (DimensionTreeNode)it.next();
			if(tmpNode.getLevel() == level) {
				returnList.add(tmpNode);
			}
		}
		return returnList;
	}
	
	
	/**
	 * @param level 
	 * @param index
	 */
	public XtabTreeNode getNodeByLevelAndIndex(int level, int index) {
		// Returns the index-th node at the given level, in insertion order: level 2 with index 1
		// gives the second level-2 node added. If fewer nodes match, the last node iterated is
		// returned. If the list is empty, the result is null.
		int count = 0;
		DimensionTreeNode tmpNode = null;
		Iterator<XtabTreeNode> it = nodeList.iterator();		
		while(it.hasNext()) {
			tmpNode = (DimensionTreeNode)it.next();
			if(tmpNode.getLevel() != level) {
				continue;
			}
			if(count == index) {
				break;
			}
			count++;
		}
		return tmpNode;
	}
	
	/**
	 * @param index
	 * @param isInnerDimension
	 */
	public XtabTreeNode getLeafNodeByIndex(int index, boolean isInnerDimension) {
		XtabTreeNode tmpNode = null;
		// Outer dimensions look the node up in the index map. Inner dimensions use its position in
		// the leaf list. Either way, a missing entry gives null.
		if(!isInnerDimension) {
			tmpNode = indexMap.get(index);
		} else {
			if(index < leafNodeList.size()){
				tmpNode = leafNodeList.get(index);	
			}
		}
		return tmpNode;
	}
	
	public ArrayList getLeafNodes() {
		ArrayList returnList = new ArrayList();
		XtabTreeNode tmpNode = null;
		Iterator it = nodeList.iterator();		
		while(it.hasNext()) {
			tmpNode = (DimensionTreeNode)it.next();
			if(tmpNode.isLeaf()) {
				returnList.add(tmpNode);
			}
		}
		return returnList;
	}
	
	
	public int getNumLeafNodes() {
		int count = 0;
		XtabTreeNode tmpNode = null;
		Iterator it = nodeList.iterator();		
		while(it.hasNext()) {
			tmpNode = (DimensionTreeNode)it.next();
			if(tmpNode.isLeaf()) {
				count++;
			}
		}
		return count;
	}	
	
	/**
	 * @param parent
	 */
	public ArrayList getLeafNodesByParent(DimensionTreeNode parent) {
		ArrayList returnList = new ArrayList();
		DimensionTreeNode tmpNode = null;
		Iterator it = nodeList.iterator();		
		while(it.hasNext()) {
			tmpNode = (DimensionTreeNode)it.next();
			if(tmpNode.isLeaf()) {
				// Matches any leaf whose ancestor path contains the parent's ID, so leaves at any
				// depth below it are included. Each leaf checked must have a non-null parents
				// list.
				if(tmpNode.getParents().indexOf(parent.getNodeID()) != -1) {
					returnList.add(tmpNode);
				}
				
			}
		}
		return returnList;
	}


	/**
	 * @return the startIndex
	 */
	public int getStartIndex() {
		return startIndex;
	}


	/**
	 * @param startIndex the startIndex to set
	 */
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	/**
	 * Removes nodes from the leaf list that have since gained children.
	 */
	public void cleanLeafNodes() {		
		DimensionTreeNode tmpNode = null;
		ArrayList nodesToRemove = new ArrayList();
		// Nodes are collected first and removed afterwards, so the list is not changed while it is
		// being iterated.
		Iterator it = leafNodeList.iterator();		
		while(it.hasNext()) {
			tmpNode = (DimensionTreeNode)it.next();
			if(!tmpNode.isLeaf()) {
				nodesToRemove.add(tmpNode);
			}
		}
		leafNodeList.removeAll(nodesToRemove);
	}
	
	

}
