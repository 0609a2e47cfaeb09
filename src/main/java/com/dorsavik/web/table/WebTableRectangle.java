package com.dorsavik.web.table;

/**
 * Abstract definition of a rectangular area on a table. A rectangle on a table
 * implies that all cells which intersect this rectangle must be completely
 * included in the rectange
 */ 
public interface WebTableRectangle {
	/**
	 * The rectangle's top-left corner is at this column and row.
	 */
	public int getColumn();
	public int getRow();
	/**
	 * Width and height are counts of cells.
	 */
	public int getWidth();
	public int getHeight();
	
}
