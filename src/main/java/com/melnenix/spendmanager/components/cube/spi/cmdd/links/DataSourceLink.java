package com.melnenix.spendmanager.components.cube.spi.cmdd.links;

/**
 * Represents a "root" interface for all links with DataSource objects.
 * 
 *
 */
public interface DataSourceLink extends Link {

	/**
	 * Returns type of the data source this link points to.
	 * 
	 * Valid values:
	 * 
	 * DATASET
	 * FILE
	 * KB
	 * RULES
	 * TIME
	 * 
	 * @see DataSourceType
	 * 
	 * @return type of the data source
	 */
	String getDataSourceType();
	
}
