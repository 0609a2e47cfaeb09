package com.melnenix.zport.dashboards.service.olap;

/**
 * Describes one attribute column of a dimension, with an internal name, a display name and a type
 * string.
 */
public interface DetailColumn {
	
	/**
	 * @return Detailed column name.
	 */
	String getName();
	
	/**
	 * @return Detailed column name displayed on UI
	 */
	String getDisplayName();
	
	/**
	 * @return Detail column type
	 */
	String getColumnType();

}
