/*
 * Mutable holder for one detail column: its name, display name and format, data type, and the
 * table and alias it belongs to. Each getter returns what its setter last stored, with no checks,
 * and unset fields read as null.
 */
package com.melnenix.migration62.model.impl;

import com.melnenix.migration62.model.DetailColumn;

public class DetailColumnImpl implements DetailColumn {
	private String name;
	private String displayName;
	private String displayFormat;
	private String dataType;
	private String tableName;
	private String tablealias;

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDisplayFormat() {
		return displayFormat;
	}

	public String getDataType() {
		return dataType;
	}

	public String getTableName() {
		return tableName;
	}
	
	public String getTableAlias() {
		return tablealias;
	}

	public void setName(String val) {
		name = val;
	}

	public void setDisplayName(String val) {
		displayName = val;
	}

	public void setDisplayFormat(String val) {
		displayFormat = val;
	}

	public void setDataType(String val) {
		dataType = val;
	}

	public void setTableName(String val) {
		tableName = val;
	}
	
	public void setTableAlias(String alias) {
		tablealias = alias;
	}

}
