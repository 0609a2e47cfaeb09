/*
 * Holds one condition's values: strings for the condition itself, a cumulative flag, a sequence
 * number and a level. Getters exist only for category, condition type and attribute. The other
 * seven fields can only be set here, and no setter checks or converts its value.
 */
package com.melnenix.zport.dashboards.analytics.render;

/**
 * A condition of an analytics report, as the request carries it.
 */
public class AnalyticCondition {

	private String category;
	private String conditionType;
	private String attribute;
	private String operator;
	/**
	 * Both limits are kept as the strings given and are never parsed to numbers in this class.
	 */
	private String highLimit;
	private String lowLimit;
	private String percentTotalOption;
	/**
	 * cumulative and sequenceNo are primitives, so a condition whose setters were never called
	 * holds false and 0 rather than null.
	 */
	private boolean cumulative;
	private int sequenceNo;
	private String level;

	/**
	 * @return the dimension the condition is on
	 */
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getConditionType() {
		return conditionType;
	}

	public void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setHighLimit(String highLimit) {
		this.highLimit = highLimit;
	}

	public void setLowLimit(String lowLimit) {
		this.lowLimit = lowLimit;
	}

	public void setPercentTotalOption(String percentTotalOption) {
		this.percentTotalOption = percentTotalOption;
	}

	public void setCumulative(boolean cumulative) {
		this.cumulative = cumulative;
	}

	public void setSequenceNo(int sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
