package com.melnenix.zport.dashboards.crosstab.render;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class is used to construct Row/Column hierarchical tree
 * 
 * 
 */
public class DimensionTreeNode extends XtabTreeNode {
	private List<Integer> parents = null;
	private int level = 0;
	boolean isRendered = false;

	
	public DimensionTreeNode(Integer nodeID, DimensionTreeNode parent, int level) {
		super(nodeID, parent);
		this.level = level;
		

		// A level-1 node starts with parents [0], so constructParents attaches it directly under
		// the root.
		if(level == 1) {
			parents = new ArrayList<Integer>();
			parents.add(0);
		}
		
	}

	
	public DimensionTreeNode(Integer nodeID, int level) {
		this(nodeID, null, level);		
	}

	
	public void setParents(List<Integer> parents) {
		this.parents = parents;
	}
	
	public int getLevel()	{
		return this.level;
	}
	
	
	public boolean isRendered() {
		return isRendered;
	}


	public void setRendered(boolean isRendered) {
		this.isRendered = isRendered;
	}


	/**
	 * Walks the parent ids from the root downwards. A nonzero id reuses the node already in the
	 * tree, or else creates one at level i+1 under the previous parent. A zero id keeps the
	 * current parent. This node finally goes under the last parent reached.
	 */
	public void constructParents(HierarchicalTree tree)	{
		int parentId = 0;
		DimensionTreeNode parentNode = null;;
		DimensionTreeNode lastParent = null;

		// Nothing to do if parents are not set
		if(parents == null)
			return;
		
		// Get root node of the tree
		parentNode = (DimensionTreeNode)tree.getRootNode();		

		for(int i=0; i< parents.size(); i++) {
			// Get parent Id of the node, could be blank
			lastParent = parentNode;
			parentId = parents.get(i);
			
			if (parentId != 0)	{
					// Look if the node is available the tree already
					parentNode = (DimensionTreeNode)tree.getNodeById (new Integer(parentId));
					if(parentNode != null && lastParent != null) {						
					  lastParent.addChild(parentNode);
					}else {
						parentNode = new DimensionTreeNode(parentId, lastParent, (i+1));
						tree.addNode(parentNode);					
					}					
			}		
		}
		
		parentNode.addChild(this);
		tree.addNode(this);
		
	}
	
	
	
    /**
     * Equality and hashCode both use nodeID only, so nodes with the same id match whatever their
     * level or parent.
     */
    public boolean equals(Object node) {
    	if(node == null)
    		return false;
    	else
    		return nodeID.intValue() == ((DimensionTreeNode)node).getNodeID().intValue();
    }
    
    public int hashCode() {
        return this.nodeID.hashCode();
    } 
	
    public List<Integer> getParents()	{
    	return this.parents;
    }

}
