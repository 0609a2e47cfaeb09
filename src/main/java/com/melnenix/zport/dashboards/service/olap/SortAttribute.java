package com.melnenix.zport.dashboards.service.olap;

/**
 * Displays rolled up data in order, wrt to an attribute on the UI Screen.
 * This attribute can be a measure or a dimension attribute. 
 *
 */
public interface SortAttribute {
	
	/**
	 * Ascending or descending
	 * @return
	 */
	boolean isDescendingSort();
	
	/**
	 * Internal name of the sort attr. 
	 * @return
	 */
	String getSortAttributeName();
	
	/**
	 * True if the the sort attribute is a measure.
	 * @return
	 */
	boolean isMeasure();
}
