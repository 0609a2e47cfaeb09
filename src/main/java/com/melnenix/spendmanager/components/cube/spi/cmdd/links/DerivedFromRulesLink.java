package com.melnenix.spendmanager.components.cube.spi.cmdd.links;

/**
 * Represents a link between a dimension that is derived from rules and its owning model's
 * associated rule container.
 * 
 *
 */
public interface DerivedFromRulesLink extends DataSourceLink {
	
	/**
	 * Identifies the rule-derived dimension inside the model's rule container.
	 */
	String getTargetDimensionId();

	void setTargetDimensionId(String targetDimensionId);

}
