/*
 * Holds every search field as the text the user entered, so the form can be filled again and the
 * search rerun while the session lasts. Nothing is parsed or checked here, and each field is null
 * until set.
 */
package com.melnenix.spendmanager.rulemanagement.bean;

import java.io.Serializable;

/**
 * The rule search criteria as entered on the search screen, kept in the HTTP session (under
 * RULE_SEARCH_CRITERIA) until the search is reset. Dates are kept as entered, in the user's date
 * format, with their hour and minute apart.
 */
public class SearchContext implements Serializable {

	/**
	 * Fixed so that a stored instance can still be read back after compatible changes to the
	 * class, since deserialization needs the same id on both sides.
	 */
	private static final long serialVersionUID = 1L;

	private String searchType;

	/**
	 * A single dimension as text, whereas RuleSearchQuery holds an array of patterns for its
	 * dimension criterion.
	 */
	private String searchDimension;

	private String searchNode;

	private String searchString;

	private String ruleType;

	/**
	 * The posted status value; StatusType.fromType turns it into a StatusType and gives null for a
	 * value that no status holds.
	 */
	private String status;

	private String logicalOperator;

	private String startDate;

	/**
	 * Hour and minute of startDate, kept in a field of their own; endDateHourMinute does the same
	 * for endDate.
	 */
	private String startDateHourMinute;

	private String endDate;

	private String endDateHourMinute;

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getSearchDimension() {
		return searchDimension;
	}

	public void setSearchDimension(String searchDimension) {
		this.searchDimension = searchDimension;
	}

	public String getSearchNode() {
		return searchNode;
	}

	public void setSearchNode(String searchNode) {
		this.searchNode = searchNode;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLogicalOperator() {
		return logicalOperator;
	}

	public void setLogicalOperator(String logicalOperator) {
		this.logicalOperator = logicalOperator;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartDateHourMinute() {
		return startDateHourMinute;
	}

	public void setStartDateHourMinute(String startDateHourMinute) {
		this.startDateHourMinute = startDateHourMinute;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getEndDateHourMinute() {
		return endDateHourMinute;
	}

	public void setEndDateHourMinute(String endDateHourMinute) {
		this.endDateHourMinute = endDateHourMinute;
	}
}
