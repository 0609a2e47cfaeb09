package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi;

import java.util.Date;
import java.util.List;

import org.drools.spi.Consequence;

/**
 * This interface is a facade for the consequence of a condition in the
 * implementation of a rule.
 */
public interface RulesConsequenceInterface extends Consequence {

    /**
     * Holds the fact column a rule writes to, along with its value, id, feedback id and score, so
     * the winning rule can be traced for each column.
     */
    void setTargetedFactColumn(String string);

    void setRuleValue(Object object);

    void setRuleID(String string);

    void setRuleFeedbackId(String string);

    void setTargetedDimension(String string);

    void setScore(int i);

    void setRuleDescriptionId(Integer i);

    Object getRuleValue();

    String getRuleID();

    String getTargetedFactColumn();

    String getRuleFeedbackId();

    String getTargetedDimension();

    int getScore();

    Integer getRuleDescriptionId();

    String getRuleDescriptionIdColumn();

    String getRuleDescriptionDimension();

    Date getCreationTime();

    void setCreationTime(Date creationTime);

    public double getWeight();

    public void setWeight(double weightIn);

    /**
     * The parsed conditions, specificity, weights array and AND conditions are the inputs used
     * when resolving conflicts between rules.
     */
    public List[] getParsedRuleConditions();

    /**
     * @param parsedRuleConditions
     *            the parsedRuleConditions to set
     */
    public void setParsedRuleConditions(List[] parsedRuleConditions);

    public double getSpecificity();

    /**
     * @param specificity
     *            the specificity to set
     */
    public void setSpecificity(double specificity);

    /**
     * A raw double array, so its length and order have to agree between whoever sets it and
     * whoever reads it.
     */
    public double[] getWeightsArray();

    /**
     * @param weightArrays
     *            the weightArrays to set
     */
    public void setWeightsArray(double[] weightArrays);

    public List getAndConditions();

    /**
     * @param andConditions
     *            the andConditions to set
     */
    public void setAndConditions(List andConditions);
}
