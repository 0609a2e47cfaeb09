/*
 * Represents one node of a crosstab row or column tree, linked to its parent and an ordered set of
 * children. Identity, for hashing and equality, rests only on the tree node id. That keeps a node
 * unique within the LinkedHashSets used here and in CrosstabTree. Nodes with a non-positive node
 * id stand for the "sum of the rest" of a level, and their labels are built from the parent chain.
 */
package com.melnenix.viewer.crosstab.data;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class CrosstabTreeNode {

	private Integer nodeID;
	private Integer treenodeId; 
	private CrosstabTreeNode parent;
	private String dimName;
	private String nodeName;
	private int level = 0;
	private int treeLevel = 0;
	boolean isRendered = false;
	private Set<CrosstabTreeNode> children;
	boolean isLeaf;
	/**
	 * Cached on the first call to getLeafChildrenCount and never reset, so it must not be read
	 * before all descendants are added.
	 */
	private Integer leafCount  = null;

	public CrosstabTreeNode() {
		children = new LinkedHashSet<CrosstabTreeNode>(2);
	}

	public CrosstabTreeNode(Integer nodeID, Integer treenodeId, CrosstabTreeNode parent, int level) {
		this.nodeID = nodeID;
		this.treenodeId = treenodeId;
		this.parent = parent;
		this.level = level;
		children = new LinkedHashSet<CrosstabTreeNode>(2);
	}

	/**
	 * A child that already has a parent keeps it; a child with an equal tree node id already
	 * present is not added again.
	 */
	public void addChild(CrosstabTreeNode child) {
		children.add(child);
		if (child.getParent() == null)
			child.setParent(this);
	}


	public CrosstabTreeNode getParent() {
		return parent;
	}

	public void setParent(CrosstabTreeNode parent) {
		this.parent = parent;
	}

	public Integer getNodeID() {
		return nodeID;
	}

	public void setNodeID(Integer nodeID) {
		this.nodeID = nodeID;
	}

	/**
	 * A node is a leaf exactly when it has no children.
	 */
	public boolean isLeaf() {
		return children.isEmpty();
	}

	public String getDimName() {
		return dimName;
	}

	public void setDimName(String dimName) {
		this.dimName = dimName;
	}

	public boolean isRendered() {
		return isRendered;
	}

	public void setRendered(boolean isRendered) {
		this.isRendered = isRendered;
	}

	public Integer getTreenodeId() {
		return treenodeId;
	}

	public void setTreenodeId(Integer treenodeId) {
		this.treenodeId = treenodeId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	public void setLeaf(boolean isLeaf){
		this.isLeaf = isLeaf;
	}

	/**
	 * Counts leaf descendants recursively: with one leaf child and one child having two leaves,
	 * the result is 1+2=3.
	 */
	public int getLeafChildrenCount(){
		if(leafCount == null){
			int count = 0;
			CrosstabTreeNode childNode=null;
			Iterator<CrosstabTreeNode> it = children.iterator();
			while(it.hasNext()){
				childNode = it.next();
				if(childNode.isLeaf())
					count++;
				else
					count+=childNode.getLeafChildrenCount();
			}
			leafCount = count;
		}
		return leafCount;

	}

	/**
	 * A positive node id returns the stored name. Otherwise the node is labelled from its
	 * dimension at level 1 or its parent's name deeper. For example, under parent "West" it
	 * becomes "Sum of the rest of West". A null node id throws on unboxing.
	 */
	public String getNodeName(String sumOfRestLabel) {
		if(nodeID >0)
			return nodeName;
		if (level == 1)
			return "Sum of the rest of " + getDimName();
		else{
			return "Sum of the rest of " + parent.getNodeName(sumOfRestLabel);
		}
	}

	/**
	 * Like getNodeName(String), but a "sum of the rest" node is labelled with the given label:
	 * at level 1 followed by the dimension's display name, deeper followed by its parent's name.
	 */
	public String getNodeName(String sumOfRestLabel, String dimDisplayName) {
		// With label "Others" and a non-positive node at level 2 under "West", this gives "Others
		// West".
		if(nodeID >0)
			return nodeName;
		if (level == 1)
			return sumOfRestLabel + " " + dimDisplayName;
		else{
			return sumOfRestLabel + " " + parent.getNodeName(sumOfRestLabel, dimDisplayName);
		}
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public int getTreeLevel() {
		return treeLevel;
	}

	public void setTreeLevel(int treeLevel) {
		this.treeLevel = treeLevel;
	}

	/**
	 * Only the first child is checked: true when there are no children or that child belongs to a
	 * different dimension, compared case-insensitively.
	 */
	public boolean isDimensionLeaf() {
		if(children.isEmpty())
			return true;

		Iterator<CrosstabTreeNode> iterator = children.iterator();
		if(iterator.hasNext()){
			CrosstabTreeNode node = iterator.next();
			if(node.getDimName().equalsIgnoreCase(dimName)){
				return false;
			}
			else{
				return true;
			}
		}
		return true;
	}

	/**
	 * Final so that subclasses keep identity tied to the tree node id; changing that id after a
	 * node is in a hash set makes it unfindable there.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getTreenodeId() == null) ? 0 : getTreenodeId().hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof CrosstabTreeNode))
			return false;
		CrosstabTreeNode other = (CrosstabTreeNode) obj;
		// Two distinct instances with a null tree node id are never equal.
		if (getTreenodeId() != null && other.getTreenodeId() != null) {
			return getTreenodeId().equals(other.getTreenodeId());
		} 
		return false;
	}
}
