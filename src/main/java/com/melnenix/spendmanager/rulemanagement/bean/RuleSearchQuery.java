package com.melnenix.spendmanager.rulemanagement.bean;

import java.util.Date;

/**
 * The criteria of a rule search, as ManageRulesAction builds them from the stored search
 * context and RuleSearchDao turns them into SQL.
 * <ul>
 * <li>searchType: the column searched (a ColumnNames type).</li>
 * <li>searchDimension: regular expressions, any of which the searchType column must match.</li>
 * <li>searchString: a regular expression the searchType column must match.</li>
 * <li>logicalOperator: "5" creation date earlier than startDate, "1" later than startDate,
 * "11" between startDate and endDate.</li>
 * <li>status: a StatusType type; ruleId: one rule only (-1 when no node matched, so that no rule
 * is found).</li>
 * </ul>
 */
public class RuleSearchQuery {

	private int ruleType;

	/**
	 * An Integer rather than an int, so it can be left null; -1 is the value that matches no rule.
	 */
	private Integer ruleId;

	/**
	 * The caller's array is stored as given, so later changes to it change the query.
	 */
	private String[] searchDimension;

	private String searchType;

	private String searchString;

	/**
	 * The codes "5", "1" and "11" are compared as text; only "11" also reads endDate.
	 */
	private String logicalOperator;

	/**
	 * Date objects are stored as given, not copied.
	 */
	private Date startDate;

	private Date endDate;

	private String status;

	public int getRuleType() {
		return ruleType;
	}

	public void setRuleType(int ruleType) {
		this.ruleType = ruleType;
	}

	public Integer getRuleId() {
		return ruleId;
	}

	public void setRuleId(Integer ruleId) {
		this.ruleId = ruleId;
	}

	public String[] getSearchDimension() {
		return searchDimension;
	}

	public void setSearchDimension(String[] searchDimension) {
		this.searchDimension = searchDimension;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public String getLogicalOperator() {
		return logicalOperator;
	}

	public void setLogicalOperator(String logicalOperator) {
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
