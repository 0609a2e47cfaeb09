/*
 * A generic tree node with an Integer ID, one parent and an ordered list of children without
 * duplicates. Passing a parent to the constructor links the node into that parent's children. Leaf
 * status and leaf counts are derived from the children list alone.
 */
package com.melnenix.zport.dashboards.crosstab.render;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XtabTreeNode {
	protected Integer nodeID;
	protected XtabTreeNode parent;
	protected List<XtabTreeNode> children;
	
	public XtabTreeNode(Integer nodeID, XtabTreeNode parent){
		this.nodeID = nodeID;
		this.parent = parent;
		// The link to the parent is made before this node's own child list exists; addChild on the
		// parent only touches the parent's list.
		if (parent != null) {
			parent.addChild(this);
		}		
		this.children = new ArrayList<XtabTreeNode>();
	}
	
	public void addParent(XtabTreeNode parent){
		if (parent != null) {
			parent.addChild(this);
		}
	}
	
	/**
	 * @param child - the child to add.
	 */
	public void addChild(XtabTreeNode child) {
		// Duplicates are found with equals, so a subclass that overrides equals decides which
		// children count as the same.
		if(children.indexOf(child) == -1) {
			children.add(child);
		}
		// A child keeps its first parent; adding it under another node lists it there without
		// changing getParent.
		if(child.getParent() == null) {
			child.setParent(this);
		}
	}

	/**
	 * @return nodeID
	 */
	public Integer getNodeID() {
		return nodeID;
	}

	public XtabTreeNode getParent() {
		return this.parent;
	}
	
	
	public void setParent(XtabTreeNode parent) {
		this.parent = parent;
	}
	
	public Iterator<XtabTreeNode> getChildrenIterator() {
		return this.children.iterator();
	}
	
	public int getNumChildren() {
		return this.children.size();
	}
	
	public int getLeafChildren() {
		// Counts leaf descendants at every depth. A node with no children returns 0, not 1.
		// Example: one leaf child plus one child that has two leaf children gives 3.
		int count = 0;		
		XtabTreeNode childNode = null;
		Iterator<XtabTreeNode> it = children.iterator();
		while(it.hasNext()) {
			childNode = it.next();
			if(childNode.isLeaf()) {
				count++;
			} else {
				count += childNode.getLeafChildren();
			}
		}
		return count;
	}
	
	public String toString() {
		return nodeID + "";
	}

	public boolean isLeaf() {
		if(children.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

}
