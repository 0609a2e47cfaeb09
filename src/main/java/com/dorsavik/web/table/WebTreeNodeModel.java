package com.dorsavik.web.table;

/**
 * This interface models generic tree structures and 
 * is a minimum contract to be implemented by clients who have 
 * tree shaped data model for their data model 
 *
 */
public interface WebTreeNodeModel
{

	/**
	 * returns the caption for this node 
	 */
	public String getCaption();
	
	/**
	* returns the number of immediate children of this node (possibly 0)
	*/
	public int getChildCount();
	
	/**
	 * returns the child node numbered aIndex. Children are numbered
	 * starting with 0.
	 */
	public WebTreeNodeModel getChildAt(int aIndex);
	
	/**
	 * returns the parent node for this node . Parent node can be null, if this node is
	 * the root of the tree
	 */
	public WebTreeNodeModel getParent();
	
	/**
	 * returns the caption for the root node for the whole tree.
	 */
	public String getRootNodeName();
	
	/**
	 * returns the string representation of an unique id identifying this node.
	 */
	public String getID();
	
}
