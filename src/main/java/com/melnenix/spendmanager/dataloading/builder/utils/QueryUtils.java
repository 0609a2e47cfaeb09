/*
 * Builds SQL text by joining the given table and column names into SELECT, INSERT and UPDATE
 * statements. Insert and update use one ? placeholder per column in list order, so callers must
 * bind parameters by position in that same order.
 */
package com.melnenix.spendmanager.dataloading.builder.utils;

import java.util.List;

public class QueryUtils {
    public static String getSelectCountSql(String tableName) {
		String sql = "SELECT count(*) FROM " + tableName;
		
		return sql;
	}
	
	public static String getSelectIdMapSql(String tableName, String keyIdColumn, String valueIdColumn) {
		String sql = "SELECT " + keyIdColumn + "," + valueIdColumn + " FROM " + tableName;
		
		return sql;
	}
	
	/**
	 * Example: table T with fields [A,B] gives INSERT INTO T(A,B) VALUES (?,?); an empty list
	 * gives empty parentheses.
	 */
	public static String getInsertSql(String tableName, List<String> fields) {		
		StringBuffer sql = new StringBuffer();
		StringBuffer valuesClause = new StringBuffer();
		StringBuffer columns = new StringBuffer();
		for (String field : fields) {
			columns.append(field);
			columns.append(",");
			valuesClause.append("?,");
		}
		
		// Drops the trailing comma left by the loop; the length check leaves an empty buffer
		// untouched.
		columns = columns.length() > 0 ? columns.deleteCharAt(columns.length()-1) : columns;
		valuesClause = valuesClause.length() > 0 ? valuesClause.deleteCharAt(valuesClause.length()-1) : valuesClause;
		
		sql.append("INSERT INTO " + tableName + "(" + columns.toString() + ") VALUES (" + valuesClause.toString() + ")");
		return sql.toString();
	}
    
    public static String getUpdateSql(String tableName, List<String> fields, String whereClauseColumn) {		
		StringBuffer sql = new StringBuffer();
		StringBuffer columns = new StringBuffer();
		for (String columnName : fields) {
			// Every entry equal to the key column is left out of SET and bound last in WHERE, so
			// fields [A,ID,B] with key ID give UPDATE T SET A=?,B=? WHERE ID=?.
			if (!columnName.equals(whereClauseColumn)) {
				columns.append(columnName);
				columns.append("=?,");
			}
		}
		
		columns = columns.length() > 0 ? columns.deleteCharAt(columns.length()-1) : columns;

		sql.append("UPDATE " + tableName + " SET ");
		sql.append(columns.toString());
		sql.append(" WHERE " + whereClauseColumn + "=?");
		
		return sql.toString();
	}
    
    public static String getMaxKeySelectSql(String tableName, String columnName) {		
		String sql = "SELECT max(" + columnName + ") FROM " + tableName;
		return sql;
	}

}
