/*
 * Holds the settings of one rule configuration as plain strings: its id, name, default weight,
 * associated dimensions and eligible rule types. Values are stored and returned as given, with no
 * parsing or checks.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.RuleConfiguration;

public class RuleConfigurationImpl implements RuleConfiguration {

    private String ruleConfigurationId;
    private String configurationName;
    private String defaultWeight;
    private String associatedDimensions;
    private String eligibleRuleTypes;

    public RuleConfigurationImpl() {
        super();
    }

    public String getRuleConfigurationId() {
        return ruleConfigurationId;
    }

    public void setRuleConfigurationId(String ruleConfigurationId) {
        this.ruleConfigurationId = ruleConfigurationId;
    }

    public String getAssociatedDimensions() {
        return associatedDimensions;
    }

    public void setAssociatedDimensions(String associatedDimensions) {
        this.associatedDimensions = associatedDimensions;
    }

    public String getDefaultWeight() {
        return defaultWeight;
    }

    public void setDefaultWeight(String defaultWeight) {
        this.defaultWeight = defaultWeight;
    }

    public String getEligibleRuleTypes() {
        return eligibleRuleTypes;
    }

    public void setEligibleRuleTypes(String eligibleRuleTypes) {
        this.eligibleRuleTypes = eligibleRuleTypes;
    }

    public String getConfigurationName() {
        return configurationName;
    }

    /**
     * The parameter is named ruleName, but it sets the configuration name.
     */
    public void setConfigurationName(String ruleName) {
        this.configurationName = ruleName;
    }

    /**
     * Only builds an id from a name (Vendor gives ruletype_Vendor); the result is stored only if
     * the caller passes it to setRuleConfigurationId.
     */
    public String createRuleConfigurationId(String name) {
        return "ruletype_" + name;
    }
}
