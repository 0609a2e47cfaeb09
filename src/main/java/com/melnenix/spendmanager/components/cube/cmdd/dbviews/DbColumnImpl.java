/*
 * Stores the description of one database column: its name, two type fields, size and scale,
 * default value, field, source table and view names, and six boolean flags for its roles. Every
 * setter stores its argument unchecked and every getter returns it, so the class keeps no rule
 * between properties.
 */
package com.melnenix.spendmanager.components.cube.cmdd.dbviews;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;

/**
 * Implementation of {@link DbColumn}: a plain holder that the views fill for each column they expose.
 */
public class DbColumnImpl implements DbColumn {

	private String columnName;
	/**
	 * Held apart from dataType; setting either one leaves the other as it was, and nothing here
	 * keeps the two in step.
	 */
	private int jdbcDataType;
	/**
	 * Kept as raw text; this class neither parses nor evaluates it.
	 */
	private String defaultValue;
	private boolean nullable;
	private String dataType;
	/**
	 * Size and scale default to 0 and accept any int, negative values included.
	 */
	private int size;
	private int scale;
	private String fieldName;
	private String originalTableName;
	private String viewName;
	/**
	 * The six flags are independent booleans, false until set; nothing here stops, say, a primary
	 * key column from being marked nullable or not unique.
	 */
	private boolean primaryKeyColumn;
	private boolean indexColumn;
	private boolean uniqueColumn;
	private boolean fkColumn;
	private boolean measureColumn;
	private boolean tableColumn;

	public String getColumnName() {
		return columnName;
	}

	/**
	 * A null name is accepted and returned as is.
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getJdbcDataType() {
		return jdbcDataType;
	}

	public void setJdbcDataType(int jdbcDataType) {
		this.jdbcDataType = jdbcDataType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getOriginalTableName() {
		return originalTableName;
	}

	public void setOriginalTableName(String originalTableName) {
		this.originalTableName = originalTableName;
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public boolean isPrimaryKeyColumn() {
		return primaryKeyColumn;
	}

	public void setPrimaryKeyColumn(boolean primaryKeyColumn) {
		this.primaryKeyColumn = primaryKeyColumn;
	}

	public boolean isIndexColumn() {
		return indexColumn;
	}

	public void setIndexColumn(boolean indexColumn) {
		this.indexColumn = indexColumn;
	}

	public boolean isUniqueColumn() {
		return uniqueColumn;
	}

	public void setUniqueColumn(boolean uniqueColumn) {
		this.uniqueColumn = uniqueColumn;
	}

	public boolean isFkColumn() {
		return fkColumn;
	}

	public void setFkColumn(boolean fkColumn) {
		this.fkColumn = fkColumn;
	}

	public boolean isMeasureColumn() {
		return measureColumn;
	}

	public void setMeasureColumn(boolean measureColumn) {
		this.measureColumn = measureColumn;
	}

	public boolean isTableColumn() {
		return tableColumn;
	}

	/**
	 * Like the other flag setters, this changes only its own field.
	 */
	public void setTableColumn(boolean tableColumn) {
		this.tableColumn = tableColumn;
	}
}
