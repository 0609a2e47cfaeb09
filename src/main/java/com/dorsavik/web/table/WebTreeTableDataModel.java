package com.dorsavik.web.table;

/**
 * Interface to talk and manipulate Tree Table's in web.
 * This is an extension to {@link WebTableDataModel WebTableDataModel}
 * of the table component, selected rows and columns to correspond to the nodes of respective 
 * parameter trees.
 *
 */
public interface WebTreeTableDataModel extends WebTableDataModel
{
	/**
	 * Aggregation mode is a tree mode to be used for creating WebTreeTableData structures.
	 */
	public static final int TREE_MODE_AGGREGATE = 2;
	
	/**
	 * Linear mode is a tree mode to be used for creating WebTreeTableData structures. 
	 */
	public static final int TREE_MODE_LINEAR = 1;

	
		


	/**
	 * returns the row tree model to mapped onto rows of the table
	 */
	public WebTreeModel getRowTree();




	/**
	 * returns the column tree model to mapped onto columns of the table
	 */
	public WebTreeModel getColumnTree();




	/**
	 * set the tree model which should be used to represent dimension as the rows of the table 
	 */
	public void setRowTree(WebTreeModel aRowTree);




	/**
	 * set the tree model which should be used to represent dimension as the columns of the table 
	 */
	public void setColumnTree(WebTreeModel aColumnTree);




	/**
	 * returns the mode used for representing the row tree model 
	 */
	public int getRowTreeMode();




	/**
	 * sets the mode for the row tree model 
	 */
	public void setRowTreeMode(int aRowTreeMode);




	/**
     * returns the mode used for representing the column tree model
     */
	public int getColumnTreeMode();




	/**
     * sets the mode for the column tree model 
     */
	public void setColumnTreeMode(int aColumnTreeMode);




	/**
	 * returns the fixed rows size of the tree table dimension. 
	 * Row header size size will be made of row tree mode indicating how many
	 * levels of the row tree are used as row dimension for the table.
	 */
	public int getRowHeaderSize();




	/**
	 * returns the fixed column size of the tree table dimension. 
	 * Column header size will be made of column tree mode indicating how many
	 * levels of the column tree are used as column dimension for the table.
	 */
	public int getColumnHeaderSize();




	/**
	 * returns true if the given node on the row or column tree is marked expanded. 
	 * When the tree is in aggregate mode, expanded nodes behave same as their children 
	 * in linear mode.
	 */
	public boolean getIsExpanded(WebTreeNodeModel node);




	/**
	 * clears the set of expand nodes. A cleared set, same as root of the tree
	 */
	public void clearExpanded();




	/**
	 * marks the given node on the row or column tree as expanded or collapsed.
	 */
	public void setIsExpanded(WebTreeNodeModel node,boolean aIsExpanded);

}
