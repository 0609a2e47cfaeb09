/*
 * Holds the settings of one sqltable entry as XMLReader fills them: the table name, column and
 * dimension-id field names, and SQL texts. Every field starts as an empty string, so a getter
 * returns "" for anything the XML did not set.
 */
package com.melnenix.cubesetup.util;

public class TableMetaInfo {

	String tableName="";
	String columnName="";
	String nodeIdSql = "";
	String dimIdFieldName = "";
	String updateSQL="";
	String additionalTable = "";

	public String getDimIdFieldName() {
		return dimIdFieldName;
	}
	public void setDimIdFieldName(String dimIdFieldName) {
		this.dimIdFieldName = dimIdFieldName;
	}
	public String getNodeIdSql() {
		return nodeIdSql;
	}
	public void setNodeIdSql(String nodeIdSql) {
		this.nodeIdSql = nodeIdSql;
	}

	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Leaves out updateSQL and additionalTable, so two objects that differ only in those fields
	 * print the same.
	 */
	public String toString(){
		return "TableName=" + tableName + "\t columnName is "+ columnName + "\t nodeIdSql =" + nodeIdSql + "\t dimIdFieldName=" + dimIdFieldName;

	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public String getUpdateSQL() {
		return updateSQL;
	}
	public void setUpdateSQL(String updateSQL) {
		this.updateSQL = updateSQL;
	}
	public String getAdditionalTable() {
		return additionalTable;
	}
	public void setAdditionalTable(String additionalTable) {
		this.additionalTable = additionalTable;
	}

}
