/*
 * Plain holder of one rule's display values, with no checks and no defaults: every field is null
 * until set, and each getter returns what its setter stored.
 */
package com.melnenix.spendmanager.rulemanagement.bean;

import java.util.Date;

/**
 * A rule as the manage rules screen shows it: condition and target already formatted for
 * display.
 */
public class RuleBean {

	/**
	 * Held as text, unlike the int rule id of RuleSearchInfoStruct.
	 */
	private String ruleId;

	private String condition;

	private String target;

	private String description;

	private String author;

	/**
	 * The getter hands out the stored Date object itself, so a caller that changes it changes this
	 * bean too.
	 */
	private Date date;

	private String source;

	private String sourceFilename;

	/**
	 * Free text; no fixed set of values is enforced here.
	 */
	private String status;

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceFilename() {
		return sourceFilename;
	}

	public void setSourceFilename(String sourceFilename) {
		this.sourceFilename = sourceFilename;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
