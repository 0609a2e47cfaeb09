package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

import java.util.Date;

/**
 * A search of the rules of one type: the column searched and the criteria, the status, and the
 * creation date bounds, read as the logical operator says (1: before the start date, 5: after the
 * start date, any other: between the start and the end date).
 */
public class SearchRulesQuery {

	private String searchType;
	private String searchCriteria;
	private String status;
	private Integer ruleType;
	private Integer logicalOperator;
	/**
	 * The Date is kept as the same instance the setter got and the getter returns, so changing
	 * that Date elsewhere changes this query.
	 */
	private Date startDate;
	/**
	 * Only meaningful in the between case; with operator 1 or 5 it may stay null.
	 */
	private Date endDate;

	public String getSearchType() {
		return searchType;
	}
	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}
	public String getSearchCriteria() {
		return searchCriteria;
	}
	public void setSearchCriteria(String searchCriteria) {
		this.searchCriteria = searchCriteria;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Integer getRuleType() {
		return ruleType;
	}
	public void setRuleType(Integer ruleType) {
		this.ruleType = ruleType;
	}
	public Integer getLogicalOperator() {
		return logicalOperator;
	}
	public void setLogicalOperator(Integer logicalOperator) {
		this.logicalOperator = logicalOperator;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
