package com.melnenix.controldb.validation;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Each new instance reloads the shared static bundle, so getQuery only works after at least one
 * subclass instance has been constructed.
 */
public class AbstractValidationUtility {	
	private static final Logger LOGGER = Logger.getLogger(AbstractValidationUtility.class);
	protected static ResourceBundle bundle;
	
	public AbstractValidationUtility() {
		bundle = ResourceBundle.getBundle("controldbValidationsql");
	}
	
	/**
	 * Returns specified query.
	 * 
	 * @param key - key from controldbValidationsql.properties
	 * @return SQL query
	 */
	protected String getQuery(String key)	{
		return bundle.getString(key);
	}

	
	/**
	 * Returns controldb database connection.
	 * 
	 * @return controldb DB connection
	 * @throws Exception when failed to get DB connection
	 */
	protected Connection getcontroldbConnection() throws Exception
	{
		// Any failure, including a missing property, a driver class that cannot be loaded or a
		// refused connection, is logged here and rethrown unchanged to the caller.
		try	{
			Connection conn=null;			
			
			//load JDBC Driver 
			Class.forName(PropertiesConf.getProperty("jdbcDriver"));
			// The URL comes from controldbValidation.properties, but the user name and password
			// are read from JVM system properties, so both must be set with -D options.
			conn = DriverManager.getConnection(PropertiesConf.getProperty("controldbUrl"),
					System.getProperty("userName"), 
					System.getProperty("password") 
					);
			
			// The caller owns the returned connection and must close it; this class has no helper
			// for closing connections.
			return conn;
		} catch (Exception ex) {
			LOGGER.error("Exception occured in getcontroldbConnection() Method of <AbstractValidationUtility> ", ex);
			throw ex;
		}

	}
	
	/**
	 * Safely closes Statement.
	 * 
	 * @param statement
	 */
	protected void closeStatement(Statement statement)
	{
		// Close failures are logged and swallowed so cleanup of the remaining resources can
		// continue.
		try {
			if(statement != null)
				statement.close();
		} catch (SQLException exc)
		{
			LOGGER.error("Exception occured in closeStatement() Method of <AbstractValidationUtility> ", exc);
		}
	}
	
	
	/**
	 * Safely closes ResultSet.
	 * 
	 * @param resultSet
	 */
	protected void closeResultSet(ResultSet resultSet)
	{
		try {
			if(resultSet != null)
				resultSet.close();
		} catch (SQLException exc)
		{
			LOGGER.error("Exception occured in closeResultSet() Method of <AbstractValidationUtility> ", exc);
		}
	}
	
	/**
	 * Safely closes PreparedStatement.
	 * 
	 * @param pstmt
	 */
	protected void closePreparedStatement(PreparedStatement pstmt)
	{
		try {
			if(pstmt != null)
				pstmt.close();
		} catch (SQLException exc)
		{
			LOGGER.error("Exception occured in closePreparedStatement() Method of <AbstractValidationUtility> ", exc);
		}
	}

	/**
	 * 
	 * Utility method to test if a given string is empty or null. This should be used
	 * instead of rolling own test separately for code reuse and consistency. <b>
	 * parameter <i>str</i> will not be trimmed, if the caller needs trimmed then
	 * user trim explicitly { str.trim().length() }.
	 * 
	 * @param str Input element to test for nullity. May be null.
	 * @return Returns true if input element is null or is empty. Returns false if
	 *         element has a value other than null and empty.
	 */
	protected static boolean isEmpty( String str )
	{
	    // Whitespace counts as content: " " returns false.
	    return str == null || str.length() == 0;
	}
	
}
