/*
 * Looks up a merged rule's outcome per fact: each per-fact getter reads the fact's value in
 * conditionFactColumn and uses it as the key into the value, rule-id or feedback-id map. The
 * column and maps must be set through the setters before any getter runs, or the lookup throws
 * NullPointerException.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.optimizer;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.RulesConsequence;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.FactDataInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.SimpleRuleConsequence;

import java.util.Map;

/**
 * This class is a specialized version of {@link RulesConsequence} which provides an generic utility method for Fact
 * data related operations.
 * 
 * 
 */
public class SimpleRuleConsequenceImpl extends RulesConsequence implements SimpleRuleConsequence {

  private static final long serialVersionUID = 0l;
  /**
   * Keyed by feedback id rather than by a fact value; getRuleDescriptionId casts its values to
   * Integer.
   */
  protected  Map ruleDescriptionIdMap;
  protected  Map ruleFeedbackIdMap;
  protected  Map ruleIdMap;
  protected   Map ruleValueMap ;
  /**
   * Fact column whose value is the shared key into ruleValueMap, ruleIdMap and ruleFeedbackIdMap.
   */
  protected  String conditionFactColumn;
  

  public void setConditionFactColumn(String conditionFactColumn) {
    this.conditionFactColumn = conditionFactColumn;
  }

  public Object getRuleValue(FactDataInterface factData) {

    // Example: if this column holds "A" and ruleValueMap maps "A" to "X", the result is "X"; a
    // value with no entry gives null.
    Object dimValue = factData.getDimValue(conditionFactColumn);
    return ruleValueMap.get(dimValue);
  }

  public String getRuleFeedbackId(FactDataInterface factData) {
    Object dimValue = factData.getDimValue(conditionFactColumn);
    return (String) ruleFeedbackIdMap.get(dimValue);
  }

  public String getRuleId(FactDataInterface factData) {
    Object dimValue = factData.getDimValue(conditionFactColumn);
    return (String) ruleIdMap.get(dimValue);
  }

  public void setRuleFeedbackIdMap(Map feedBackIdMap) {
    this.ruleFeedbackIdMap = feedBackIdMap;
  }

  public void setRuleIdMap(Map idMap) {
    this.ruleIdMap = idMap;
  }

  public void setRuleValueMap(Map idMap) {
    this.ruleValueMap = idMap;
  }

  public Integer getRuleDescriptionId(String feedbackId) {

    // A missing feedback id returns null rather than failing.
    return (Integer) this.ruleDescriptionIdMap.get(feedbackId);
  }

  public void setRuleDescriptionIdMap(Map idMap) {
    this.ruleDescriptionIdMap = idMap;
  }

  public Map getRuleDescriptionIdMap() {
    return ruleDescriptionIdMap;
  }

  public Map getRuleFeedbackIdMap() {
    return ruleFeedbackIdMap;
  }
  
  
}
