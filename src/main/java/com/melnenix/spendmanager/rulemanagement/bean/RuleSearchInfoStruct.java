/*
 * Plain holder filled from one rule_info row: fields are set one by one and read back unchanged,
 * with no checks on their values.
 */
package com.melnenix.spendmanager.rulemanagement.bean;

import java.util.Date;

/**
 * One row of rule_info as the rule management screens list it, with the file name of the rule
 * source it came from. The status is "Active" or "InActive".
 */
public class RuleSearchInfoStruct {

	/**
	 * A primitive int, so a struct whose id was never set reads 0, which cannot be told apart from
	 * a rule with id 0.
	 */
	private int ruleId;

	private String ruleCondition;

	private String ruleConsequence;

	private String ruleDescription;

	private String ruleAuthor;

	/**
	 * The getter returns the stored Date itself, not a copy, so changing it through the getter
	 * changes this struct.
	 */
	private Date creationDate;

	private String ruleSource;

	/**
	 * Name of the rule source file, kept apart from ruleSource.
	 */
	private String ruleSourceFileName;

	/**
	 * Not checked against Active and InActive here; any text that is set is kept.
	 */
	private String status;

	public int getRuleId() {
		return ruleId;
	}

	public void setRuleId(int ruleId) {
		this.ruleId = ruleId;
	}

	public String getRuleCondition() {
		return ruleCondition;
	}

	public void setRuleCondition(String ruleCondition) {
		this.ruleCondition = ruleCondition;
	}

	public String getRuleConsequence() {
		return ruleConsequence;
	}

	public void setRuleConsequence(String ruleConsequence) {
		this.ruleConsequence = ruleConsequence;
	}

	public String getRuleDescription() {
		return ruleDescription;
	}

	public void setRuleDescription(String ruleDescription) {
		this.ruleDescription = ruleDescription;
	}

	public String getRuleAuthor() {
		return ruleAuthor;
	}

	public void setRuleAuthor(String ruleAuthor) {
		this.ruleAuthor = ruleAuthor;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getRuleSource() {
		return ruleSource;
	}

	public void setRuleSource(String ruleSource) {
		this.ruleSource = ruleSource;
	}

	public String getRuleSourceFileName() {
		return ruleSourceFileName;
	}

	public void setRuleSourceFileName(String ruleSourceFileName) {
		this.ruleSourceFileName = ruleSourceFileName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
