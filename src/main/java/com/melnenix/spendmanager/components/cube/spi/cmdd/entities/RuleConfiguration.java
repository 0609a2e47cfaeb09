/*
 * Describes a named rule configuration whose associated dimensions, default weight and eligible
 * rule types are all kept as plain strings, with createRuleConfigurationId building the
 * configuration's identifier from a given name.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

public interface RuleConfiguration {

	public static final String ID_PREFIX = "ruletype_";
	
	String getRuleConfigurationId();

	void setRuleConfigurationId(String ruleConfigurationId);

	String getAssociatedDimensions();

	void setAssociatedDimensions(String associatedDimensions);

	String getDefaultWeight();

	void setDefaultWeight(String defaultWeight);

	String getEligibleRuleTypes();

	void setEligibleRuleTypes(String eligibleRuleTypes);

	String getConfigurationName();

	void setConfigurationName(String configurationName);

	String createRuleConfigurationId(String name);

}
