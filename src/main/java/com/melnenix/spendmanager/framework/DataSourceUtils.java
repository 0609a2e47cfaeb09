/*
 * Chooses how a DataSource is obtained: by JNDI lookup when JNDI use is on and a JNDI name is
 * given, otherwise from the shared pool that SpendDataSourceManager keeps per URL and user. A
 * static flag, read once when the class loads, decides the mode. Setting the system property named
 * in DbNames to "Y" before that first load switches every call to the pool path. A failed JNDI
 * lookup is logged and rethrown as FrameworkRuntimeException.
 */
package com.melnenix.spendmanager.framework;

import com.melnenix.spendmanager.framework.database.SpendDataSourceManager;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DataSourceUtils
{
	private static final Logger logger = Logger.getLogger(DataSourceUtils.class);
	
	/**
	 * Only the static block below changes this, so the mode is fixed for the life of the class.
	 */
	private static boolean useJndi = true; 
	
	static 
	{
		// The constant-first, case-insensitive comparison leaves JNDI on when the property is
		// unset (null) or has any value other than "Y"/"y".
		if ("Y".equalsIgnoreCase(System.getProperty(DbNames.JNDI_FLAG_SYSTEM_PROPERTY_NAME)))
		{
			useJndi = false;
		}
	}
	
	private DataSourceUtils() {
	}
	
	public static DataSource getDataSource(String jndiName, String driverClassName, String driverUrl, String username, String password) {
		DataSource ds = null;
		
		// A null jndiName falls through to the pool path even when JNDI is on.
		if (isJndiAvailable() && jndiName != null)
		{
			try
			{
				ds = getDataSourceFromJndi(jndiName);
			} 
			catch(NamingException e)
			{
				String msg = new StringBuilder()
					.append("Failed to create initial context (jndiName='").append(jndiName).append("').")
					.append("If you are running tests outside of container use DbTestUtils.initEnvironmentForUnitTests() ")
					.append("to switch getDataSource to use properties file instead of jndi lookup.")
					.append("Another common issue: if the call is made from within EJB context make sure that the datasource")
					.append("is defined for the ejb.").toString();
				
				logger.error(msg + " Error details: " , e );
				throw new FrameworkRuntimeException(msg, e);
			}
		}
		else
		{
			ds = getDataSource(driverClassName, driverUrl, username, password);
		}
		
		
		return ds;
	}
	
	
	public static DataSource getDataSource(String driverClassName, String driverUrl, String username, String password) {
		SpendDataSourceManager dsm = SpendDataSourceManager.getInstance();
		// Always true here, so callers of this overload must pass the encoded password form, which
		// the manager decodes.
		boolean decryptPassword = true;
		
		return dsm.getSharedDataSource(driverClassName, driverUrl, username, password, decryptPassword);	
	}
	
	
	
	public static DataSource getDataSourceFromJndi(String jndiName) throws NamingException {
		
		// A new InitialContext per call; its provider settings come from the environment, not from
		// this class.
		InitialContext ctx = new InitialContext();
		return (DataSource) ctx.lookup(jndiName);		
	}
	
	public static boolean isJndiAvailable() {
		return useJndi;
	}

}
