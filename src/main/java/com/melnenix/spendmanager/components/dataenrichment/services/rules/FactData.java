package com.melnenix.spendmanager.components.dataenrichment.services.rules;

import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.FactDataInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleAlgorithmConfiguration;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesConsequenceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.SimpleRuleConsequence;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.GridTasksPropertyHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
   Implementation of FactDataInterface employed in rules engine execution 
 **/
public class FactData implements FactDataInterface {
    
    
    /**
     * Builds a new FactData.
     */
    public FactData () {}
    
    private RuleAlgorithmConfiguration ruleAlgorithmConfiguration = null;
    
    /**
     * These keys are column names shared by both maps, and a score entry exists only for columns
     * claimed by a rule.
     */
    private HashMap columnValues = new HashMap ();          // column name -> dim entity id
    private HashMap columnValueScores = new HashMap ();     // column name -> dim entity's score
    
    private boolean isModified = false;
    
    private String pkColName;                               // fact's primary key column name
    private String pkValue;                                 //  fact's primary key value
    
    private HashMap winningRulesSignatures = new HashMap (); // column name -> signature of the winning rule
    
    private ArrayList allApplicableRules = new ArrayList ();                     // array of all applicable rules (not only those that won)

    
    /** 
        Gets Fact primary key column name
        @return pk column name
    */    
    public String getPkColName () {
        return this.pkColName;        
    }
    
     
    /** 
        Sets Fact primary key column name
        @param colName - PK column name
    */    
    public void setPkColName (String colName) {
        this.pkColName = colName;        
    }

    
    
    /** 
        Gets Fact primary key value
        returns Fact's PK value
    */    
    public String getPkValue () {
        return this.pkValue;
    }
    
    
    /** 
        Sets Fact primary key value
        @param value Fact's PK value
    */    
    public void setPkValue (String value) {
        this.pkValue = value;    
    }
    

    /** 
        Adds a value to Fact
        @param colName fact's column name targeted by this value
        @param colValue fact's value
    */    
    public void addValue (String colName, Object colValue) {
        
        // A value is stored only while the column has neither a value nor a score, so an initial
        // value never overwrites one already set or one placed by a winning rule. Duplicate adds
        // for the same column keep the first value.
        if ((columnValues.get (colName) == null) && (columnValueScores.get (colName) == null)) {
            columnValues.put (colName, colValue);
        }
    }

    
    
    /** 
        Check whether Fact was modified by a rule during rule execution
        @return true when Fact was modified: otherwise - false
    */    
    public boolean isModified () {
        return isModified;
    }
    

    
    /** 
        Gets dimension value for a given dimension name 
        @param dimName dimension name
        @return the value for the specified dimension name.
    */   
    public Object getDimValue (String dimName) {
        return columnValues.get (dimName);
    }

        
        
    /** 
        Gets Fact's column values
        @return column values map
    */    
    public Map getColumnValues () {
        return Collections.unmodifiableMap (columnValues);
    }

    
    /**
        Updates the Fact with the value of the fired rule when that rule wins
        @param firedRule the fired rule
        @return true when the Fact was updated on this iteration
    */    
    public boolean update (RulesConsequenceInterface firedRule) {
        
        if (firedRule == null) {
            return false;
        }
        // This check runs before the new value is read, and it records the rule as the winner and
        // stores its score even when the value later turns out null and the column is left
        // unchanged.
        if(!evaluateFiredRule(firedRule))
        {
            return false;
        }

        String colName = firedRule.getTargetedFactColumn ();
        Object oldValue = columnValues.get (colName);
        Object colValue;

        // A SimpleRuleConsequence works out its value from this fact, while other consequences
        // return a fixed value.
        if (firedRule instanceof SimpleRuleConsequence){            
            colValue = ((SimpleRuleConsequence)firedRule).getRuleValue (this);
        } else
           colValue = firedRule.getRuleValue ();
        
        boolean isFactUpdatedOnThisIteration = false;
        
//      if colValue is null, do not update anything; zero value is accepted 
        boolean alwaysApplyNewRules = 
            Boolean.parseBoolean (GridTasksPropertyHandler.getInstance ().getProperty ("apply.new.rules.id.on.transaction.with.same.target")) 
            ? true 
            : colValue != null && !colValue.equals (oldValue);


        // When the 'apply.new.rules.id.on.transaction.with.same.target' parameter is set to false
        // only facts whose value changes are updated
        if (null != colValue && alwaysApplyNewRules)
        {            
            // The stored value changes only for a non-null result. When the property is false, the
            // value must also differ from the old one, so re-applying an equal value reports no
            // update.
            columnValues.put (colName, colValue);   
            isFactUpdatedOnThisIteration = true;
            isModified = true;
        }
        
        // This is true only when the column value was written on this call, and isModified stays
        // true from then on.
        return isFactUpdatedOnThisIteration;
    }
    

    /**
        Gets rule ID of the winning rule which updated the Fact value for the given dimension
        @param columnName dimension by which the fact value was updated
        @return rule ID or null when fact value was not updated for the given dimension
    */
    public String getRuleId (String columnName) {
        
        RulesConsequenceInterface lastFiredRule = getWinningRuleSignature (columnName);
        String ruleId = null;
        
        if (null != lastFiredRule) {
            // As in update, a SimpleRuleConsequence resolves its ID against this fact rather than
            // holding a fixed one.
            if (lastFiredRule instanceof SimpleRuleConsequence) {
                SimpleRuleConsequence simpleRuleConsequence = (SimpleRuleConsequence) lastFiredRule;
                ruleId = simpleRuleConsequence.getRuleId (this);
            } else {
                ruleId = lastFiredRule.getRuleID ();
            }
        }
        return ruleId;
    }

    
    
    /** 
        Gets the ruleFeedbackID of the winning rule: the rule that modified the fact's dimension value
        @param columnName
        @return the rule feedback ID
     *
     */    
    public String getRuleFeedbackId (String columnName) {
        

        RulesConsequenceInterface lastFiredRule = getWinningRuleSignature (columnName);
        String ruleFeedbackId = null;
        
        if (null != lastFiredRule) {
            if (lastFiredRule instanceof SimpleRuleConsequence) {
                SimpleRuleConsequence simpleRuleConsequence = (SimpleRuleConsequence) lastFiredRule;
                ruleFeedbackId = simpleRuleConsequence.getRuleFeedbackId (this);
            } else {
                ruleFeedbackId = lastFiredRule.getRuleFeedbackId ();
            }
        }
        return ruleFeedbackId;
    }

    
    
    /**
        Gets the targeted dimension of the winning rule for the given column
        @param columnName the column name
        @return the targeted dimension or null when there is no winning rule
    */ 
    public String getTargetedDimension (String columnName) {
        
        RulesConsequenceInterface lastFiredRule = getWinningRuleSignature (columnName);   
        return lastFiredRule == null ? null : lastFiredRule.getTargetedDimension ();
    }
    
    
    
    /** 
        Gets the targeted dimension score for the winning rule 
        @return the score
     */    
    public int getScore (String columnName) {
        RulesConsequenceInterface lastFiredRule = getWinningRuleSignature (columnName);
        // A column with no winning rule reports a score of 0, which cannot be told apart from a
        // winner whose score is 0.
        return lastFiredRule == null ? 0 : lastFiredRule.getScore ();
    }
    


    /** 
        Gets all winning rules signatures
        @return Map with a single RulesConsequenceInterface as value
    */    
    public Map getWinningRulesSignatures () {
        
        return Collections.unmodifiableMap (this.winningRulesSignatures);
    }

    /**
    *  Gets the signature of a winning rule for this fact
    * @return the rule winning rule signature or null if this fact has no winning rule
    * @throws IllegalStateException when this fact got updates by more than one rule
    */
    public RulesConsequenceInterface getWinningRuleSignature () {
        
        // Each targeted column can have its own winner, so this call is valid only when at most
        // one column has been updated.
        if (winningRulesSignatures.size () > 1) {
            throw new IllegalStateException ("Fact was affected by more than one rule ");
        }      
        return this.winningRulesSignatures.isEmpty () ? null : (RulesConsequenceInterface) winningRulesSignatures.values ().iterator ().next ();
    }


    /**
    *  Gets the signature of a winning rule for a given columnName
    * @return the rule winning rule signature or null if this fact has no winning rule
    */
    public RulesConsequenceInterface getWinningRuleSignature (String columnName) {
        
        // This returns null both when there are no winners at all and when the given column has
        // none.
        return this.winningRulesSignatures.isEmpty () ? null : (RulesConsequenceInterface) winningRulesSignatures.get (columnName);
    }
   

    
    /** 
        Gets the number of updates by winning rules for this Fact
        @return 0 if this fact has no updates by winning rules
        @return 1 if this fact exactly has one update
        @return more then one if this fact has been updated by more than one rule
    */
    public int getNumberOfWinningRules () {
        
        return this.winningRulesSignatures.size ();
    }
    
        
    /** 
        Evaluate fired rule - check if fired rule signature is stronger than current winning rule
        @param firedRule rule which chunked Fact data and going to update Fact
        @return true - if fired rule has to update Fact data
     *
     */
    public boolean evaluateFiredRule (RulesConsequenceInterface firedRule) {
        
        String colName = firedRule.getTargetedFactColumn ();     
        Integer oldScore = (Integer)columnValueScores.get (colName);
        
        // Ties go to the rule already stored: a fired rule wins only with a strictly higher score,
        // and the first rule to reach a column always wins.
        if (oldScore != null && oldScore.intValue () >= firedRule.getScore ()) {          
            return false;
        } 
       
        // Winner and score are recorded together, so both maps always have the same keys.
        winningRulesSignatures.put (colName, firedRule);
        columnValueScores.put (colName, new Integer (firedRule.getScore ()));
            
        return true;
 
    }
    
    /**
     * Gets a list of all applicable rules 
     * @return An empty list when no rules are applicable
     */
    public ArrayList getAllApplicableRules (){
        // The live list is returned, so callers add to and read this fact's own list.
        return allApplicableRules;
    }
    

    /**
     * Sets the algorithm configuration parameters for this fact
     * @param config the configuraiton parameters to set
     */
    public void setRuleAlgorithmConfiguration(RuleAlgorithmConfiguration config){
        this.ruleAlgorithmConfiguration = config;
    }
    
    /**
     * Algorithm configuration for this fact data
     * @return the algorithm configuration for this fact
     */
    public RuleAlgorithmConfiguration getRuleAlgorithmConfiguration (){
        return this.ruleAlgorithmConfiguration;
    }
    
}
