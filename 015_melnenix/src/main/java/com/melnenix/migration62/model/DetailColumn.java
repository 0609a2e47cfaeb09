package com.melnenix.migration62.model;

/**
 * A detail column of a 6.2 cube dimension or transaction table.
 */
public interface DetailColumn {

	public String getName();

	public String getDisplayName();

	public String getDisplayFormat();

	public String getDataType();

	public String getTableName();

	public String getTableAlias();
}
