/*
 * Holds one rule's values as a plain bean: each setter stores its argument as given and its getter
 * returns it unchecked, so unset fields read as null, 0 or false.
 */
package com.fendano.Struct;

import java.util.Date;

/**
 * One rule as the rules screens list it: its conditions (one a line), consequence, description,
 * author, source, creation date, status (Active or InActive) and resource.
 */
public class RulesInfoStruct {

	private int ruleId;
	/**
	 * All conditions share this one string; nothing here splits it into lines.
	 */
	private String ruleConditions;
	private String ruleConsequence;
	private String ruleDescription;
	private String ruleAuthor;
	private String ruleSource;
	private Date creationDate;
	/**
	 * Any string is accepted; nothing here limits it to Active or InActive.
	 */
	private String status;
	private String resourceLink;
	private boolean isCSV;

	public int getRuleId() {
		return ruleId;
	}
	public void setRuleId(int ruleId) {
		this.ruleId = ruleId;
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
	public String getRuleSource() {
		return ruleSource;
	}
	public void setRuleSource(String ruleSource) {
		this.ruleSource = ruleSource;
	}
	public Date getCreationDate() {
		return creationDate;
	}
	/**
	 * The Date reference itself is kept, so later changes to that object show through
	 * getCreationDate.
	 */
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getResourceLink() {
		return resourceLink;
	}
	public void setResourceLink(String resourceLink) {
		this.resourceLink = resourceLink;
	}
	/**
	 * With this is/set pair, JavaBeans introspection names the property "CSV", since a name
	 * starting with two capitals is not decapitalized.
	 */
	public boolean isCSV() {
		return isCSV;
	}
	public void setCSV(boolean isCSV) {
		this.isCSV = isCSV;
	}
}
