/*
 * Base for the export utilities: it opens JDBC connections from settings read through
 * PropertiesConf and credentials taken from JVM system properties, looks up SQL text by key in the
 * cognosSecuritysql resource bundle, and closes statements and result sets while only logging
 * failures. The bundle is static but is loaded by the constructor, so getQuery needs an instance
 * to have been built first.
 */
package com.melnenix.cognos.security;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class AbstractCognosExportUtility {

	private static final Logger LOGGER = Logger.getLogger(AbstractCognosExportUtility.class);
	/**
	 * Shared by all instances; each construction loads it again.
	 */
	protected static ResourceBundle bundle;
	private static final String oracle = "oracle";
	
	public AbstractCognosExportUtility(){
		bundle = ResourceBundle.getBundle("cognosSecuritysql");
	}
	
	/**
	 * This method gets the query from resource bundle
	 * @param property
	 * @return
	 */
	protected String getQuery(String property){
		// A key missing from the bundle makes getString throw MissingResourceException rather than
		// return null.
		return bundle.getString(property);
	}

	/**
	 * This method returns connection to the control database.
	 * @return
	 * @throws Exception
	 */
	protected Connection getcontroldbConnection() throws Exception{
		try{
			Connection conn =null;
			Class.forName(PropertiesConf.getProperty("jdbcDriver"));
			// Driver class and URL come from the properties file, and user and password from the
			// system properties userName and password; any failure is logged and rethrown
			// unchanged.
			conn = DriverManager.getConnection(PropertiesConf.getProperty("controldbUrl").trim(), System.getProperty("userName"), System.getProperty("password"));	
		return conn;
		}catch (Exception ex){
			LOGGER.error("Exception occured in getcontroldbConnection() Method of <AbstractCognosExportUtility> ",ex);
			throw ex;
		}
	}


	/**
	 * This method returns connection to the Cube database.
	 * @return
	 * @throws Exception
	 */
	protected Connection getCubeConnection() throws Exception{
		try{
			Connection conn =null;
			// The vendor "oracle", in any case and with surrounding spaces ignored, selects the
			// Oracle driver and the orauserName/orapassword credentials; any other value uses the
			// control database driver and credentials with the cube URL.
			if(PropertiesConf.getProperty("cubeDbVendor").trim().equalsIgnoreCase(oracle)){
				Class.forName(PropertiesConf.getProperty("orcljdbcDriver"));
				conn = DriverManager.getConnection(PropertiesConf.getProperty("cubedbUrl").trim(), System.getProperty("orauserName"), System.getProperty("orapassword"));
			}else{
				Class.forName(PropertiesConf.getProperty("jdbcDriver"));
				conn = DriverManager.getConnection(PropertiesConf.getProperty("cubedbUrl").trim(), System.getProperty("userName"), System.getProperty("password"));
			}
		return conn;
	
		}catch (Exception ex){
			LOGGER.error("Exception occured in getcontroldbConnection() Method of <AbstractCognosExportUtility> ",ex);
			throw ex;
		}
	}
	
	protected void closeStatement(Statement statement) {
		// Null is accepted, and a close failure is only logged so that cleanup code can go on
		// closing other resources.
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException exc) {

			LOGGER.error("Exception occured in closeStatement() Method of <AbstractCognosExportUtility> ",exc);
		}
	}

	protected void closeResultSet(ResultSet resultSet) {
		try {
			if (resultSet != null) {
				resultSet.close();
			}
		} catch (SQLException exc) {
			LOGGER.error("Exception occured in closeResultSet() Method of <AbstractCognosExportUtility> ",exc);
		}
	}
	
	protected void closePreparedStatement(PreparedStatement pstmt) {
		try {
			if (pstmt != null) {
				pstmt.close();
			}
		} catch (SQLException exc) {

			LOGGER.error("Exception occured in closePreparedStatement() Method of <AbstractCognosExportUtility> ",exc);
		}
	}
	
	/**
	 * This methods returns if the string is empty or null and length 0
	 * @param str
	 * @return
	 */
	protected static boolean isEmpty(String str) {
		// A string of only spaces counts as not empty, since there is no trim.
		return (str == null || str.length() == 0);
	}
}
