/*
 * Holds the system property name that turns off JNDI lookup in DataSourceUtils.
 */
package com.melnenix.spendmanager.framework;

public class DbNames
{
	static String JNDI_FLAG_SYSTEM_PROPERTY_NAME = "jndiNotAvailable";
	
	private DbNames() {
	}
}
