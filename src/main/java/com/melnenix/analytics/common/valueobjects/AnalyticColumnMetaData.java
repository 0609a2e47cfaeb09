package com.melnenix.analytics.common.valueobjects;

import com.dorsavik.expensemap.analytic.ColumnType;

import java.io.Serializable;

/**
 * Describes one column of a report result: its name and label, its type, and for measure columns
 * the currency symbol, the digits after the decimal and the measure it is a percentage of (0 for
 * none), which decide how its values are formatted.
 */
public class AnalyticColumnMetaData implements Serializable {

	/**
	 * Instances are serialized, also as part of AnalyticRequestContext.columnLabels. Keeping this
	 * value while fields are added or removed lets Java serialization still read older copies;
	 * changing it makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String displayName;
	private String tableName;
	private ColumnType type;
	/**
	 * False until set, so a column counts as not belonging to a dimension table unless it is
	 * marked.
	 */
	private boolean dimensionColumn;
	private boolean hierarchicalRender;
	private String currencySymbol;
	/**
	 * Defaults to 0 when never set, which means no digits after the decimal.
	 */
	private int significantDigits;
	/**
	 * 0 marks a column that is not a percentage and is also the int default, so a measure id of 0
	 * can never be the base of a percentage column.
	 */
	private int percentageOfMeasure;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @return the type
	 */
	public ColumnType getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(ColumnType type) {
		this.type = type;
	}

	/**
	 * @return whether the column belongs to a dimension table
	 */
	public boolean isDimensionColumn() {
		return dimensionColumn;
	}

	/**
	 * @param dimensionColumn whether the column belongs to a dimension table
	 */
	public void setDimensionColumn(boolean dimensionColumn) {
		this.dimensionColumn = dimensionColumn;
	}

	/**
	 * @return the hierarchicalRender
	 */
	public boolean isHierarchicalRender() {
		return hierarchicalRender;
	}

	/**
	 * @param hierarchicalRender the hierarchicalRender to set
	 */
	public void setHierarchicalRender(boolean hierarchicalRender) {
		this.hierarchicalRender = hierarchicalRender;
	}

	/**
	 * @return the currencySymbol
	 */
	public String getCurrencySymbol() {
		return currencySymbol;
	}

	/**
	 * @param currencySymbol the currencySymbol to set
	 */
	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	/**
	 * @return the number of digits after the decimal to show
	 */
	public int getSignificantDigits() {
		return significantDigits;
	}

	/**
	 * @param significantDigits the number of digits after the decimal to show
	 */
	public void setSignificantDigits(int significantDigits) {
		this.significantDigits = significantDigits;
	}

	/**
	 * @return the id of the measure this column is a percentage of, 0 for none
	 */
	public int getPercentageOfMeasure() {
		return percentageOfMeasure;
	}

	/**
	 * @param percentageOfMeasure the id of the measure this column is a percentage of
	 */
	public void setPercentageOfMeasure(int percentageOfMeasure) {
		this.percentageOfMeasure = percentageOfMeasure;
	}
}
