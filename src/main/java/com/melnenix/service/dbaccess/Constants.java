/*
 * Service type names; the default and the SQL type share one value.
 */
package com.melnenix.service.dbaccess;

public interface Constants {
	public static final String DA_SERVICE_TYPE_DEFAULT = "SQL";
	public static final String DA_SERVICE_TYPE_SQL = "SQL";
}
