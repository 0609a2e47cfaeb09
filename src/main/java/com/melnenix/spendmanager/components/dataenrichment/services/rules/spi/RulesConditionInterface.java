package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi;

import org.drools.spi.FieldConstraint;

/**
 * This interface is a facade for a condition in the implementation of a rule.
 */
public interface RulesConditionInterface extends FieldConstraint {

    /**
     * @return the isRuleConditionLeafNode
     */
    boolean isConditionLeafNode();

    /**
     * @param isRuleConditionLeafNode
     *            the isRuleConditionLeafNode to set
     */
    void setConditionLeafNode(boolean isRuleConditionLeafNode);

}
