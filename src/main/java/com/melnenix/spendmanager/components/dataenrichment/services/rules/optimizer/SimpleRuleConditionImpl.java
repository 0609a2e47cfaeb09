package com.melnenix.spendmanager.components.dataenrichment.services.rules.optimizer;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.FactFieldExtractor;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.TreeEvaluatorFactory;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesConditionInterface;

import java.util.Map;

import org.drools.base.FieldImpl;
import org.drools.rule.LiteralConstraint;
import org.drools.spi.FieldValue;

/**
 * This class implements a specialized class of {@link LiteralConstraint} to be used by Neoclassification Engine. The
 * creator of this class should provide an instance of {@link FactFieldExtractor} (available in package
 * com.melnenix.spendmanager.components.dataenrichment.services.rules) to allow this condition to evaluate using
 * {@link Drools} engine.
 * 
 * 
 */

public class SimpleRuleConditionImpl extends LiteralConstraint implements RulesConditionInterface {

  private static final long serialVersionUID = 0l;

  /**
   * Defaults to true, so these conditions count as leaves for RuleOptimizer.isSimpleRule unless
   * changed.
   */
  private boolean isConditionLeafNode = true;


  public SimpleRuleConditionImpl(String dimensionName, Map dimensionValues, Map currentSupportedFields) {
    // The checks run only after super() has already used the arguments, so a null dimensionName or
    // empty map may fail earlier inside the super call. A null dimensionValues yields a null field
    // value.
    super(getFieldValue(dimensionValues), new FactFieldExtractor(dimensionName, currentSupportedFields), TreeEvaluatorFactory.getTreeEvaluator(70));

    // Validating the input parameter
    if ((dimensionName == null) || (dimensionValues == null) || (currentSupportedFields == null)
        || currentSupportedFields.isEmpty()) {
      throw new IllegalArgumentException("RulesCondition cannot have a null argument (or an empty map)");
    }

  }

  /**
   * Wraps the given values in a field value, or returns null if there are none.
   * 
   * @param values the values to wrap
   * @return the wrapped field value, or null
   */
  private static FieldValue getFieldValue(Object values) {

    FieldImpl returnValue = null;

    if (null != values) {
      returnValue = new FieldImpl(values);
    }

    return returnValue;
  }

  public boolean isConditionLeafNode() {
    return isConditionLeafNode;
  }

  public void setConditionLeafNode(boolean isConditionLeafNode) {
    this.isConditionLeafNode = isConditionLeafNode;

  }

}
