package com.melnenix.spendmanager.components.cube.spi.cmdd.links;

/**
 * Represents a link between a dimension and a rule dimension.
 * 
 *
 */
public interface RuleLink extends Link {
	
	/**
	 * Identifies the rule dimension this dimension is linked to.
	 */
	String getRuleDimensionId();
	
	void setRuleDimensionId(String ruleDimensionId);

}
