package com.melnenix.analytics.common.valueobjects;

import com.dorsavik.expensemap.analytic.ColumnType;

/**
 * An attribute (column) of a dimension or of the transaction table that a report can show or
 * filter on.
 */
public class AttributeVO {

	private String name;
	private String displayName;
	/**
	 * Each field is plain data with no check, so name, display name and type are null until set.
	 */
	private ColumnType type;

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
}
