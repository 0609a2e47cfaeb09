/*
 * Holds one measure of a report panel: its field name, label, currency symbol, percentage flag,
 * digit count and ColumnType. Each field has a plain getter and setter, and nothing here formats a
 * value.
 */
package com.melnenix.zport.dashboards.analytics.render;

/**
 * A measure of an analytics report panel and how its values are shown.
 */
public class MeasureVO {

	private String fieldName;
	private String displayName;
	private String currencySymbol;
	private int percentageOfMeasure;
	/**
	 * Both int fields stay 0 until set, so an unset measure reads as an amount with 0 significant
	 * digits, while type and the strings stay null.
	 */
	private int significantDigits;
	private ColumnType type;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	/**
	 * @return 0 for an amount, else the value is a percentage
	 */
	public int getPercentageOfMeasure() {
		return percentageOfMeasure;
	}

	public void setPercentageOfMeasure(int percentageOfMeasure) {
		this.percentageOfMeasure = percentageOfMeasure;
	}

	public int getSignificantDigits() {
		return significantDigits;
	}

	public void setSignificantDigits(int significantDigits) {
		this.significantDigits = significantDigits;
	}

	public ColumnType getType() {
		return type;
	}

	public void setType(ColumnType type) {
		this.type = type;
	}
}
