package com.melnenix.spendmanager.components.cube.spi.cmdd.links;

/**
 * Represents a time-based link between a Dimension and a Dataset.
 * 
 *
 */
public interface DerivedFromTimeLink extends DataSourceLink {

	/**
	 * Names the dataset attribute that supplies time values.
	 */
	String getTimeAttributeName();

	void setTimeAttributeName(String attributeName);

}
