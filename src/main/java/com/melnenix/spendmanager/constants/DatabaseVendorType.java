package com.melnenix.spendmanager.constants;

/**
 *
 * This is the place where supported database vendors are mentioned.
 */

public class DatabaseVendorType {

	/**
	 * Compared case-insensitively against the runtime vendor in SqlMapConfigurer; any value other
	 * than Oracle falls back to the MySQL map.
	 */
	public static final String DATABASE_MYSQL	= "MySQL";
	public static final String DATABASE_ORACLE	= "Oracle";
}
