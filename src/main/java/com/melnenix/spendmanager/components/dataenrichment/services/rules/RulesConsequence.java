/*
 * Holds one rule's outcome (the fact column to set and its value) together with the rule's
 * identity and scoring data, and applies it when the rule engine fires. evaluate passes itself to
 * each matched fact's update method. It tells the working memory about the change only when the
 * fact changed and its configuration asks for iterations. setTargetedDimension also derives the
 * rules table name and its id column, so it must run before those two getters return anything.
 * Copies made with clone share every mutable field with the original.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.FactDataInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleAlgorithmConfiguration;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesConsequenceInterface;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.drools.FactException;
import org.drools.WorkingMemory;
import org.drools.common.InternalFactHandle;
import org.drools.spi.ConsequenceException;
import org.drools.spi.KnowledgeHelper;

/**
 * Update one of detail column for the transaction.
 * 
 */
public class RulesConsequence 
implements RulesConsequenceInterface, Cloneable
{

    /**
     * the logger for the class of
     * com.melnenix.spendmanager.components.dataenrichment.services.rules.RulesConsequence
     */
    private static final Logger log = Logger.getLogger(RulesConsequence.class);

    /**
     * The score for the total number of conditions matched within the rule
     */
    protected double weight;
    
    protected Date creationTime; 
    
    /**
     * Stores the rule parsed conditions
     */
    protected List[] parsedRuleConditions;
    
    /**
     * Package-visible scoring fields that stay zero or null until their setters run.
     */
    double specificity = 0.d;

    double avgNodeDepth = 0.d;

    double[] weightsArray = null;
    
    List andConditions;
    
    protected String targetedDimension;

    protected String targetedFactColumn;

    protected Object ruleValue;

    protected String ruleId;
    
    protected String ruleFeedbackId;

    protected Integer ruleDescriptionId;

    protected  String ruleDescriptionIdColumn;

    // table name
    protected String ruleDescriptionDimension;

    protected int score;

    /**
     * (non-Javadoc)
     * 
     * @see com.melnenix.spendmanager.components.dataenrichment.services.rules.spi
     * .RulesConsequenceInterface#evaluate(org.drools.spi.KnowledgeHelper,
     * org.drools.WorkingMemory)
     */
    public void evaluate(
        KnowledgeHelper knowledgeHelper,
        WorkingMemory workingMemory)
    throws ConsequenceException
    {

        log.debug("invoke method Started");
        // The tuple holds the facts matched by the firing rule; each must implement
        // FactDataInterface, otherwise the cast throws ClassCastException.
        InternalFactHandle[] factHandles = knowledgeHelper.getTuple().getFactHandles();

        FactDataInterface fact;
        InternalFactHandle factHandle;
        boolean isUpdated;
        RuleAlgorithmConfiguration config;
        // A null handle array is treated as no matched facts.
        for (int i = 0; (factHandles != null) && (i < factHandles.length); i++)
        {
            factHandle = factHandles[i];
            fact = (FactDataInterface)factHandle.getObject();
            isUpdated = fact.update(this);
            config = fact.getRuleAlgorithmConfiguration();
            // The engine is told about the change only when the fact was actually updated and
            // iterations are configured; in every other case the change stays on the object alone.
            if (isUpdated && (config != null) && config.isConfiguredForIterations())
            {
                try
                {
                    workingMemory.modifyObject(factHandle, fact);
                }
                catch (FactException factEx)
                {
                    // Wrapped so the checked FactException fits the method's ConsequenceException
                    // signature.
                    throw new ConsequenceException(factEx);
                }
            }
        }
        log.debug("invoke method End");
    }

    /**
     * Set the target fact column.
     * 
     * @param targetedFactColumn
     *            the target fact column.
     */
    public void setTargetedFactColumn(String targetedFactColumn)
    {

        this.targetedFactColumn = targetedFactColumn;
    }

    public String getTargetedFactColumn()
    {

        return this.targetedFactColumn;
    }

    /**
     * Set the target fact column rule value.
     * 
     * @param ruleValue
     *            the target fact column rule value.
     */
    public void setRuleValue(Object ruleValue)
    {

        this.ruleValue = ruleValue;
    }

    public Object getRuleValue()
    {

        return this.ruleValue;
    }

    /**
     * Creates an empty consequence.
     */
    public RulesConsequence()
    {

        super();
    }

    /**
     * Reads as column = value, for example Category = 42, and prints null for unset parts.
     */
    public String toString()
    {

        return targetedFactColumn + " = " + ruleValue;
    }
    
    public String getRuleID()
    {
        return ruleId;
    }
    
    public void setRuleID(String in)
    {
        ruleId = in;
    }
    
    public String getRuleFeedbackId()
    {
        return ruleFeedbackId;
    }
    
    public void setRuleFeedbackId(String in)
    {
        ruleFeedbackId = in;
    }
    
    public String getTargetedDimension()
    {
        return targetedDimension;
    }

    public void setTargetedDimension(String in)
    {
        targetedDimension = in;
        // A null dimension leaves the derived table name and id column at their previous values.
        if(in != null)
        {
            // For example, the dimension Supplier gives the table name Supplier_Rules, which is
            // then passed to the helper to get its id column name.
            ruleDescriptionDimension = targetedDimension + "_Rules";
            ruleDescriptionIdColumn = DetailDimensionDbViewHelper
                                              .getSysIdColumnNameFromTableName(ruleDescriptionDimension);
        }
    }

    public int getScore()
    {
        return score;
    }

    public void setScore(int in)
    {
        score = in;
    }

    public Integer getRuleDescriptionId()
    {
        return ruleDescriptionId;
    }

    public void setRuleDescriptionId(Integer ruleDescriptionId)
    {
        this.ruleDescriptionId = ruleDescriptionId;
    }

    public String getRuleDescriptionIdColumn()
    {
        return ruleDescriptionIdColumn;
    }

    public String getRuleDescriptionDimension()
    {
        return ruleDescriptionDimension;
    }

    /**
     * Object.clone makes a shallow copy, so the parsed condition arrays, the weights array, the
     * and-condition list and the date are shared, and changing one in place affects both copies.
     */
    public Object clone() 
    {
        try{
            return super.clone();
        }
        catch (CloneNotSupportedException ex){
            throw new RuntimeException("Cannot clone RulesConsequence",ex);
        }
            
    }
    
    public Date getCreationTime()
    {
        return creationTime;
    }
    
    public void setCreationTime(Date creationTime)
    {
        this.creationTime = creationTime;
    }

    public double getWeight()
    {
        return weight;
    }

    public void setWeight(double weight)
    {
        this.weight = weight;
    }

    public List[] getParsedRuleConditions()
    {
        return parsedRuleConditions;
    }

    /**
     * Stored by reference; later changes to the caller's array show through the getter.
     */
    public void setParsedRuleConditions(List[] parsedRuleConditions)
    {
        this.parsedRuleConditions = parsedRuleConditions;
    }

    public double getAvgNodeDepth()
    {
        return avgNodeDepth;
    }

    public void setAvgNodeDepth(double avgNodeDepth)
    {
        this.avgNodeDepth = avgNodeDepth;
    }

    public double getSpecificity()
    {
        return specificity;
    }

    public void setSpecificity(double specificity)
    {
        this.specificity = specificity;
    }

    public double[] getWeightsArray()
    {
        return weightsArray;
    }

    public void setWeightsArray(double[] weightsArray)
    {
        this.weightsArray = weightsArray;
    }

    public List getAndConditions()
    {
        return andConditions;
    }

    public void setAndConditions(List andConditions)
    {
        this.andConditions = andConditions;
    }

}
