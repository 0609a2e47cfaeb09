/*
 * Mutable carrier for one rule's data as it moves between the persistence store and the rule
 * engine. It holds identifiers, type, author, description, conditions in both raw and parsed form,
 * the consequence, two dates, source, status, feedback id, execution status, weight, user level,
 * parent rule, and normalization and CSV flags. It holds no logic, and every getter returns the
 * field exactly as stored. Several accessors use names that differ from their fields:
 * getExecutedStatus reads execStatus, getRealCreationTime reads _date, getUserLevel reads
 * _user_level and getParentRule reads _parentrule.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi;

import java.util.Date;
import java.util.List;

/**
 * This class holds rule information pertinent to transfer to/from persistence
 * store and the rule engine.
 */
public class RuleInfoValue {

    /**
     * A long here, while RulesConsequenceInterface carries the rule id as a String, so moving
     * between them needs a conversion.
     */
    private long ruleId;
    
    private int ruleType;

    private long ruleDefId;

    private String ruleAuthor;

    private String description;

    private String ruleConditions;

    /**
     * Not derived from ruleConditions here; setting either one leaves the other unchanged.
     */
    private List[] parsedRuleConditions;

    private String ruleConsequence;

    /**
     * Independent of _date (getRealCreationTime); the two dates are set separately and can differ.
     */
    private Date creationDate;

    private long ruleSourceId;

    /**
     * status and execStatus are separate ints, both 0 until set.
     */
    private int status;

    private String feedbackId;
    
    private int execStatus;

    /**
     * Defaults to true, unlike isCSV, which defaults to false, so a rule counts as normalized
     * unless setNormalized(false) is called.
     */
    private boolean isNormalized = true;

    private String resourceLink;

    private boolean isCSV;

    /**
     * Defaults to 0.0 until setWeight is called.
     */
    private double _weight;

    private Date _date;

    private int _user_level;

    private String _parentrule;

    public long getRuleId() {
        return ruleId;
    }

    public void setRuleId(long ruleId) {
        this.ruleId = ruleId;
    }
    
    public int getRuleType(){
    	return ruleType;
    }
    public void setRuleType(int ruleType){
    	this.ruleType = ruleType;
    }

    public long getRuleDefId() {
        return ruleDefId;
    }

    public void setRuleDefId(long ruleDefId) {
        this.ruleDefId = ruleDefId;
    }

    public String getRuleAuthor() {
        return ruleAuthor;
    }

    public void setRuleAuthor(String ruleAuthor) {
        this.ruleAuthor = ruleAuthor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRuleConditions() {
        return ruleConditions;
    }

    public void setRuleConditions(String ruleConditions) {
        this.ruleConditions = ruleConditions;
    }

    public String getRuleConsequence() {
        return ruleConsequence;
    }

    public void setRuleConsequence(String ruleConsequence) {
        this.ruleConsequence = ruleConsequence;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public long getRuleSourceId() {
        return ruleSourceId;
    }

    public void setRuleSourceId(long ruleSourceId) {
        this.ruleSourceId = ruleSourceId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    /**
     * Returns execStatus, which setExecutedStatus writes.
     */
    public int getExecutedStatus() {
        return this.execStatus;
    }

    public void setExecutedStatus(int curr) {
        this.execStatus = curr;
    }

    public void setWeight(double _in) {
        _weight = _in;
    }

    public double getWeight() {
        return _weight;
    }

    /**
     * Returns _date, not creationDate.
     */
    public Date getRealCreationTime() {
        return _date;
    }

    public void setRealCreationTime(Date _in) {
        _date = _in;
    }

    public int getUserLevel() {
        return _user_level;
    }

    public void setUserLevel(int _in) {
        _user_level = _in;
    }

    public String getParentRule() {
        return _parentrule;
    }

    public void setParentRule(String _in) {
        _parentrule = _in;
    }

    /**
     * @return the parsedRuleConditions
     */
    public List[] getParsedRuleConditions() {
        // Returns the stored array itself, so callers who change its elements change this object.
        return parsedRuleConditions;
    }

    /**
     * @param parsedRuleConditions
     *            the parsedRuleConditions to set
     */
    public void setParsedRuleConditions(List[] parsedRuleConditions) {
        // Stores the caller's array without copying it.
        this.parsedRuleConditions = parsedRuleConditions;
    }

    /**
     * @return the isNormalized
     */
    public boolean isNormalized() {
        return isNormalized;
    }

    /**
     * @param isNormalized
     *            the isNormalized to set
     */
    public void setNormalized(boolean isNormalized) {
        this.isNormalized = isNormalized;
    }

    /**
     * @return the resourceLink
     */
    public String getResourceLink() {
        return resourceLink;
    }

    /**
     * @param resourceLink
     *            the resourceLink to set
     */
    public void setResourceLink(String resourceLink) {
        this.resourceLink = resourceLink;
    }

    /**
     * @return the isCSV
     */
    public boolean isCSV() {
        return isCSV;
    }

    /**
     * @param isCSV
     *            the isCSV to set
     */
    public void setCSV(boolean isCSV) {
        this.isCSV = isCSV;
    }

}
