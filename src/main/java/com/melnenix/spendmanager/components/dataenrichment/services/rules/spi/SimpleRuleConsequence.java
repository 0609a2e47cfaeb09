package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi;

import java.util.Map;

/**
 * Special rules consequence interface that provides acccess to a classification rule value.
 */
public interface SimpleRuleConsequence extends RulesConsequenceInterface {

    /** Returns a rule value for a provided fact data */
    public abstract Object getRuleValue(FactDataInterface factData);

    /** Returns a rule feedback id for a provided fact data */
    public abstract String getRuleFeedbackId(FactDataInterface factData);

    /**
     * Returns the database rule id recorded for the rule that matched the provided fact data.
     */
    public abstract  String getRuleId(FactDataInterface factData);
   
    /** Initializes the consequence with a rule feedback id map */
    public abstract void setRuleFeedbackIdMap(Map ruleFeedbackIdMap);
    
    /** Initializes the consequence with a rule id map */
    public abstract void setRuleIdMap(Map ruleIdMap);

    /** Initializes the consequence with a rule value map */
    public abstract void setRuleValueMap(Map ruleValueMap);
    
    /** Initializes the consequence with a condition fact column */
    public abstract void setConditionFactColumn(String conditionFactColumn);

    /** Initializes the consequence with a map of rule descriptions and corresponding database rule id's */
    public abstract void setRuleDescriptionIdMap(Map ruleDescriptionIdMap);

	/**
	 * Exposes the map set by setRuleDescriptionIdMap, so callers can read the description to id
	 * pairs back.
	 */
	public abstract Map getRuleDescriptionIdMap();

	/**
	 * Exposes the map set by setRuleFeedbackIdMap.
	 */
	public abstract Map getRuleFeedbackIdMap();
    
    /** Returns database rule id  corresponding to a provided rule description*/
    public abstract Integer getRuleDescriptionId(String ruleDescription);
}
