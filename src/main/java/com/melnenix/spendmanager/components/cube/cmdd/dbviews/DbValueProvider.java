/*
 * Defines the database-specific hooks that views use for JDBC and SQL type mapping, type defaults
 * and identifier formatting.
 */
package com.melnenix.spendmanager.components.cube.cmdd.dbviews;

public interface DbValueProvider {

	public abstract int getJdbcType(String sqlType);

	public abstract String getSqlDataType(String sqlType);

	public abstract String getSqlDefaultValue(String dataType);

	public abstract String formatEntityForSql(String entityName);

}
