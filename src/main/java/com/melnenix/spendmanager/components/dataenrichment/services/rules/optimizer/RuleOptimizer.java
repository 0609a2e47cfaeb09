package com.melnenix.spendmanager.components.dataenrichment.services.rules.optimizer;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.FactFieldExtractor;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.RulesCondition;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesConditionInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesConsequenceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.SimpleRuleConsequence;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.SimpleRulesConditionProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.SimpleRulesConsequenceProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.drools.base.ClassObjectType;
import org.drools.rule.Column;
import org.drools.rule.Rule;

/**
 * Merges runs of adjacent simple rules sharing the same condition column and target column into
 * one rule keyed by condition value. State is per instance and carried across loop iterations, so
 * an instance serves a single optimizeRules call.
 */
public class RuleOptimizer {
  // variables used to store the state of a composite rule during an iteration
  private String firstRuleSignature;

  private Rule refToFirstSimpleRuleFound;

  private Rule refToLastSimpleRuleFound;

  private String currentRuleSignature;

  private Object currentRuleTargetValue;

  private Object currentRuleConditionValue;

  private String currentRuleId;

  private String currentRuleFeedbackId;

  /**
   * These three maps share keys, the condition value of each merged rule. A duplicate condition
   * value within a run overwrites the earlier entry, so the later rule wins.
   */
  private HashMap simpleRulesMap = new HashMap();
  private HashMap ruleIdMap = new HashMap();
  private HashMap ruleFeedbackIdMap = new HashMap();


  Object[] rulesArray;

  Map fieldIndexMap;

  public ClassObjectType factDataClassObject;

  org.drools.rule.Package normalizedRuleSet = new org.drools.rule.Package("Feedback.xml's MapList Rules");

  /**
   * @param rulesArray the rules to optimize
   * @param fieldIndexMap map of fact column names to their field indexes
   * @param factDataClassObject object type of the fact data the rules apply to
   */
  public RuleOptimizer(Object[] rulesArray, Map fieldIndexMap, ClassObjectType factDataClassObject) {
    super();
    this.rulesArray = rulesArray;
    this.fieldIndexMap = fieldIndexMap;
    this.factDataClassObject = factDataClassObject;
  }



  /**
   * Optimizes rules by merging sibling simple rules into one composite simple rule if the groups of simple rules
   * targeted to the same fact column which depend on the same column in the facts.
   * 
   * 
   * @return Package target package to store the optimzed rules to
   */
  public org.drools.rule.Package optimizeRules() {
    // Order matters: only consecutive rules merge, and position i becomes both score and salience.
    // With three rules, the last gets salience 2.
    for (int i = 0; i < rulesArray.length; i++) {
      Rule rule = (Rule) rulesArray[i];

      // setting the attributes
      RulesConsequenceInterface consequence = (RulesConsequenceInterface) rule.getConsequence();
      // Applying the rule's position as its score and salience
      consequence.setScore(i);
      rule.setSalience(i);
      // Process the rule for optimization
      processRuleForOptimization(rule);
    }

    // Optimize any rules from the last iteration
    optimizeRulesFromLastCycle();

    return normalizedRuleSet;
  }


  /**
   * reset the current state and add new rule
   * 
   * @param rule the rule to process
   */
  private void processRuleForOptimization(Rule rule) {
    // isSimpleRule also fills the current* fields as a side effect, so it must run before they are
    // read below.
    if (isSimpleRule(rule)) {
      // we got part of a composite simple rule if the signature matches the first rule's
      if (currentRuleSignature.equalsIgnoreCase(firstRuleSignature)) {
        refToLastSimpleRuleFound = rule;
        simpleRulesMap.put(currentRuleConditionValue, currentRuleTargetValue);
        ruleIdMap.put(currentRuleConditionValue, currentRuleId);
        ruleFeedbackIdMap.put(currentRuleConditionValue, currentRuleFeedbackId);

      } else {
        // first optimize any rules from the last cycle
        optimizeRulesFromLastCycle();

        // first rule in a set of rules that depend on the same fact column
        firstRuleSignature = currentRuleSignature;
        refToFirstSimpleRuleFound = rule;
        refToLastSimpleRuleFound = rule;
        // rebuild the map
        simpleRulesMap.put(currentRuleConditionValue, currentRuleTargetValue);
        ruleIdMap.put(currentRuleConditionValue, currentRuleId);
        ruleFeedbackIdMap.put(currentRuleConditionValue, currentRuleFeedbackId);

      }
    } else {
      // first optimize any rules from the last cycle
      optimizeRulesFromLastCycle();

      normalizedRuleSet.addRule(rule);
    }
  }

  /**
   * Optimize simple rules found from the last optimization
   */
  private void optimizeRulesFromLastCycle() {
    // A one-entry run keeps the original rule unchanged instead of building a composite. A run of
    // two rules with the same condition value also lands here, keeping only the last rule.
    if (!simpleRulesMap.isEmpty()) {
      if (1 == simpleRulesMap.size()) {
        normalizedRuleSet.addRule(refToLastSimpleRuleFound);
      } else {
        normalizedRuleSet.addRule(createOptimizedRule());
      }
      // reset
      simpleRulesMap = new HashMap();
      ruleIdMap = new HashMap();
      ruleFeedbackIdMap = new HashMap();
      firstRuleSignature = null;
      refToFirstSimpleRuleFound = null;
      refToLastSimpleRuleFound = null;
    }
  }

  /**
   * Creates a new composite simple rule out of <code>simpleRulesMap</code> based on the of first simple rule found from
   * the previous cycle
   * 
   * @return Rule a composite simple rule
   */
  private Rule createOptimizedRule() {
    // Lets get the first rules consequence
    RulesConsequenceInterface consequenceOfFirstRule = (RulesConsequenceInterface) refToFirstSimpleRuleFound.getConsequence();

    // Lets get the condition from the first rule
    RulesCondition conditionOfFirstRule = (RulesCondition) consequenceOfFirstRule.getAndConditions().get(0);
    FactFieldExtractor fieldExtractor = (FactFieldExtractor) conditionOfFirstRule.getFieldExtractor();

    // Lets get the column(s) that our rules are dependent on
    String firstRuleConditionColumnName = fieldExtractor.getFieldName();
    // we now from the first rule which column it targeted
    String firstRuleTargetFactColumnName = consequenceOfFirstRule.getTargetedFactColumn();
    // The composite takes the first rule's name and salience, so it fires at the position of the
    // earliest merged rule.
    Integer firstRuleSalience = refToFirstSimpleRuleFound.getSalience();
    String firstRuleRuleName = refToFirstSimpleRuleFound.getName();
    String targetDimention = consequenceOfFirstRule.getTargetedDimension();
    // Do we have the column signature availavle?
    if (fieldIndexMap.get(firstRuleConditionColumnName) == null) {
      // An unknown column gets index size+1; with two entries already, it receives 3.
      fieldIndexMap.put(firstRuleConditionColumnName, new Integer(fieldIndexMap.size() + 1));
    }// if
    RulesConditionInterface condition = SimpleRulesConditionProvider.getNewRuleCondition(firstRuleConditionColumnName, simpleRulesMap, fieldIndexMap);


    SimpleRuleConsequence consequence = SimpleRulesConsequenceProvider.getSimpleRulesConsequenceProvider();
    consequence.setTargetedFactColumn(firstRuleTargetFactColumnName);
    consequence.setRuleValueMap(simpleRulesMap);
    consequence.setScore(firstRuleSalience);
    consequence.setRuleIdMap(ruleIdMap);
    consequence.setRuleFeedbackIdMap(ruleFeedbackIdMap);
    consequence.setTargetedDimension(targetDimention);
    consequence.setConditionFactColumn(firstRuleConditionColumnName);

    // create the rule
    Rule rule = new Rule(firstRuleRuleName);
    // noLoop keeps the rule from firing again because of changes its own consequence makes.
    rule.setNoLoop(true);
    Column dataDeclaration = new Column(0, factDataClassObject, firstRuleRuleName);
    dataDeclaration.addConstraint(condition);
    rule.addPattern(dataDeclaration);
    rule.setConsequence(consequence);
    rule.setSalience(firstRuleSalience);

    return (rule);
  }

  /**
   * checks to see if the consequence of the rule targets a different column than the column that the condition is
   * dependent on
   * 
   * @param rule the rule that is to be validated
   * @return boolean returns true if the consequence of a simple rule targets a different column than its conditional
   *         column
   */
  private boolean isSimpleRule(Rule rule) {
    // A rule is simple only when it has exactly one leaf RulesCondition whose column differs,
    // ignoring case, from the targeted column.
    boolean result = false;

    RulesConsequenceInterface consequence = (RulesConsequenceInterface) rule.getConsequence();
    List conditions = consequence.getAndConditions();
    int numberOfConditions = conditions.size();
    if ((1 == numberOfConditions) && (conditions.get(0) instanceof RulesCondition)) {
      RulesCondition condition = (RulesCondition) conditions.get(0);
      // to get the condition column name
      FactFieldExtractor fieldExtractor = (FactFieldExtractor) condition.getFieldExtractor();
      String conditionFieldName = fieldExtractor.getFieldName();
      String targetFactColumn = consequence.getTargetedFactColumn();
      if ((!conditionFieldName.equalsIgnoreCase(targetFactColumn)) && condition.isConditionLeafNode()) {
        // The signature joins condition and target columns with "|". For example,
        // "Supplier|Category".
        currentRuleSignature = conditionFieldName + "|" + targetFactColumn;
        currentRuleTargetValue = consequence.getRuleValue();
        currentRuleConditionValue = condition.getField().getValue();
        currentRuleId = consequence.getRuleID();
        currentRuleFeedbackId = consequence.getRuleFeedbackId();
        result = true;
      }

    }

    return result;
  }
}
