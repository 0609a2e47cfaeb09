/*
 * A dimension tree node that carries its depth and the ID path of its ancestors, and uses that
 * path to place itself in a HierarchicalTree. A level-1 node starts with a path holding only the
 * root ID 0. Nodes at other levels need setParents before constructParents does anything. Equality
 * and hashing use the node ID alone.
 */
package com.melnenix.zport.dashboards.crosstab.render;

import java.util.ArrayList;
import java.util.List;

public class DimensionTreeNode extends XtabTreeNode {
	private List<Integer> parents = null;
	private int level = 0;
	boolean isRendered = false;

	public DimensionTreeNode(Integer nodeID, DimensionTreeNode parent, int level) {
		super(nodeID, parent);
		this.level = level;
		if (level == 1) {
			parents = new ArrayList<Integer>();
			parents.add(new Integer(0));
		}
	}
	
	public DimensionTreeNode(Integer nodeID, int level) {
		this(nodeID, null, level);
	}


	public void setParents(List<Integer> parents) {
		this.parents = parents;
	}

	public int getLevel() {
		return this.level;
	}

	public boolean isRendered() {
		return this.isRendered;
	}

	public void setRendered(boolean rendered) {
		this.isRendered = rendered;
	}

	public void constructParents(HierarchicalTree tree) {
		// Walks the ID path from the root. ID 0 keeps the current parent. An ID not yet in the
		// tree gets a new node one level below the previous one and is registered. A found node is
		// linked under the previous one. Example: path [0, 5, 9] with neither node present creates
		// 5 at level 2 under the root and 9 at level 3 under 5, then adds this node under 9.
		int parentId = 0;
		DimensionTreeNode lastParent = null;
		// A node without a path stays detached and is not registered in the tree.
		if(parents == null) {
			return;
		}
		
		DimensionTreeNode parentNode = (DimensionTreeNode) tree.getRootNode();
		for(int i=0; i < parents.size(); i++) {
			lastParent = parentNode;
			parentId = parents.get(i);
			if(parentId == 0) {
				continue;
			}
			
			parentNode = (DimensionTreeNode)tree.getNodeById(parentId);
			if(parentNode == null || lastParent == null) {
				parentNode =  new DimensionTreeNode(parentId, lastParent, i + 1);				
				tree.addNode(parentNode);
			} else {
				lastParent.addChild(parentNode);
			}		
		}
		
		parentNode.addChild(this);
		tree.addNode(this);		
	}
	
	/**
	 * Only DimensionTreeNode IDs are compared, so list lookups in the tree treat two nodes with
	 * the same ID as duplicates.
	 */
	public boolean equals(Object node) {
		if (node == null) {
			return false;			
		}
		if (!(node instanceof DimensionTreeNode)) {
			return false;			
		}
		return this.nodeID.intValue() == (((DimensionTreeNode) node).getNodeID()).intValue();
	}
	
	public int hashCode () {
		return this.nodeID.intValue();
	} // end hashCode

	public List<Integer> getParents() {
		return parents;
	}

}
