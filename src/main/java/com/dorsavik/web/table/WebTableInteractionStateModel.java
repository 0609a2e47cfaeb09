package com.dorsavik.web.table;

/**
 * Models user interaction state for a table.This call abstracts the following behavior from a table:
 *  - selection of rows and columns.
 */ 
public interface WebTableInteractionStateModel {       
 	/**
 	 * The selection is a list of rectangles, so a selection need not be contiguous.
 	 */
 	public WebTableRectangle[] getDataSelected();
    public boolean getIsSelected(int row, int column);
    public void setSelected(WebTableRectangle rect);   
    /**
     * Clear all current selection, if any.
     *
     */
    public void clearSelected();
}
