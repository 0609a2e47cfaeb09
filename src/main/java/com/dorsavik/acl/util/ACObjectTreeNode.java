/*
 * Builds a tree of access-control objects in which each node holds one ACObject, a parent link and
 * an ordered child list. Children are attached only through add, which sets the parent link, and
 * find searches the tree depth-first by object id.
 */
package com.dorsavik.acl.util;

import com.dorsavik.acl.model.ACObject;

import java.util.ArrayList;
import java.util.List;

public class ACObjectTreeNode {

	private ACObject ivACObject;
	private ACObjectTreeNode ivParent;
	private List<ACObjectTreeNode> ivChildren = new ArrayList<ACObjectTreeNode>();

	public ACObjectTreeNode(ACObject acObject) {
		ivACObject = acObject;
	}

	/**
	 * Returns the first match in pre-order, checking this node before its children; a node with no
	 * item is skipped, but its children are still searched.
	 */
	public ACObjectTreeNode find(String id) {
		if (getItem() != null && getItem().getId().equals(id)) {
			return this;
		}
		for (int index = 0; index < size(); index++) {
			ACObjectTreeNode child = get(index);
			ACObjectTreeNode it = child.find(id);
			if (it != null) {
				return it;
			}
		}
		return null;
	}

	public ACObjectTreeNode getParent() {
		return ivParent;
	}

	void setParent(ACObjectTreeNode parent) {
		ivParent = parent;
	}

	public int size() {
		return ivChildren.size();
	}

	public ACObject getItem() {
		return ivACObject;
	}

	public ACObjectTreeNode get(int index) {
		return ivChildren.get(index);
	}

	/**
	 * A node may have only one parent, so attaching it to a second node is refused.
	 */
	public void add(ACObjectTreeNode node) {
		if (node.getParent() != null) {
			throw new IllegalArgumentException("Node already has parent:"
					+ node);
		}
		node.setParent(this);
		ivChildren.add(node);
	}
}
