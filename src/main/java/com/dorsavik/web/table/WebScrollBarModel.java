package com.dorsavik.web.table;

/**
 * A scrollbar is a virtual window over a range of data. The scroll bar consists
 * of values for the minimum and maximum of the data range, page size
 * and the value which indicates the start of the window.
 */ 
public interface WebScrollBarModel {
	/**
	 * The value is expected to stay between getMin() and getMax() minus getPageSize().
	 */
	public int getMin();
	public int getMax();
	public int getPageSize();
	public int getValue();
	/**
	 * Implementations may clamp the value rather than store it as given.
	 */
	public void setValue( int val );
	public void moveNextPage();
	public void movePreviousPage();
	public void moveNextItem();
	public void movePreviousItem();
	public void moveLast();
	public void moveFirst();
}
