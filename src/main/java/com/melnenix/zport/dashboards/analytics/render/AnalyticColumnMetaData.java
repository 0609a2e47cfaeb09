/*
 * Holds what is needed to show one report column: its name, heading, ColumnType, currency symbol,
 * digit count and percentage flag. Each field has a plain getter and setter, and the class does no
 * formatting or checking itself.
 */
package com.melnenix.zport.dashboards.analytics.render;

/**
 * A column of an analytics report table and how its values are formatted.
 */
public class AnalyticColumnMetaData {

	private String name;
	private String displayName;
	private ColumnType type;
	private String currencySymbol;
	/**
	 * Both int fields start at 0 until their setters run, so a column left unset counts as an
	 * amount with 0 significant digits.
	 */
	private int significantDigits;
	private int percentageOfMeasure;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public ColumnType getType() {
		return type;
	}

	public void setType(ColumnType type) {
		this.type = type;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	public int getSignificantDigits() {
		return significantDigits;
	}

	public void setSignificantDigits(int significantDigits) {
		this.significantDigits = significantDigits;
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
}
