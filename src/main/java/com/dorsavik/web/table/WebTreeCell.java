/*
 * A table cell whose data is a tree node, with selected and expanded flags fixed at construction.
 * The shorter constructor sets the cell type to the WebTreeNodeModel class name. The longer one
 * takes the type as a parameter.
 */
package com.dorsavik.web.table;

/**
 * This represents a tree  as a table.
 */ 
public class WebTreeCell extends DefaultWebTableCell implements WebTableCell {
	private boolean ivSelected;
	private boolean ivExpanded;

	public WebTreeCell(int rowspan,int colspan,int originRow,int originColumn,
	WebTreeNodeModel node, boolean selected, boolean expanded) {
		super (rowspan,colspan,originRow,originColumn,node,WebTreeNodeModel.class.getName());
		ivSelected = selected;
		ivExpanded = expanded;
	}

	public WebTreeCell(int rowspan,int colspan,int originRow,int originColumn,
	WebTreeNodeModel node, boolean selected, boolean expanded, String type) {
		super (rowspan,colspan,originRow,originColumn,node,type);
		ivSelected = selected;
		ivExpanded = expanded;
	}
	
	/**
	 * Casts getData back to the node given to the constructor.
	 */
	public WebTreeNodeModel getNode(){ return  (WebTreeNodeModel) getData();}
	public boolean getIsSelected() {return ivSelected;}
	public boolean getIsExpanded() {return ivExpanded;}
	
}
