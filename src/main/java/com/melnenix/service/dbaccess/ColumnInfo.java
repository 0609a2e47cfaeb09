package com.melnenix.service.dbaccess;

/**
 * Name and JDBC type (a java.sql.Types code) of one result column, as listed by
 * DBColumnMeta.getColumnInfo().
 */
public class ColumnInfo {

	private String columnName;

	/**
	 * Holds a java.sql.Types code as given; nothing checks that it is a known code.
	 */
	private int columnType;

	public String getColumnName() {
		return this.columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getColumnType() {
		return this.columnType;
	}

	public void setColumnType(int columnType) {
		this.columnType = columnType;
	}
}
