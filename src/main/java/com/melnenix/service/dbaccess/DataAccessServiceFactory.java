package com.melnenix.service.dbaccess;

import com.melnenix.spendmanager.framework.DataSourceUtils;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * data access service factory class
 */
public class DataAccessServiceFactory {

	private static final ClassLogger LOGGER = ClassLogger
			.getInstance(DataAccessServiceFactory.class);

	/**
	 * Caches one service per JNDI name, guarded by synchronizing on the map itself.
	 */
	private static HashMap<String, DataAccessService> _serviceHolder = new HashMap<String, DataAccessService>();

	private DataAccessServiceFactory() {
	}

	/**
	 * Gets the service used for accessing the control database using the
	 * configured jndi data source name.
	 *
	 * @return The DataAccessService
	 */
	public static DataAccessService getSavDefaultService() {
		return getNamedService(getDefaultSavJndiDataSourceName());
	}

	/**
	 * Gets a connection from the named data source.
	 *
	 * @param dataSourceJndiName String
	 */
	public static Connection getPooledConnection(
			String dataSourceJndiName)
	{
		// The InitialContext is opened and closed, but the DataSource lookup goes through the
		// application context by bean name.
		Connection connection = null;
		Context ctx = null;
		try
		{
			ctx = new InitialContext();
			DataSource dataSource = ApplicationContextLocator.getBean(dataSourceJndiName, DataSource.class);
			connection = dataSource.getConnection();
		} catch (NamingException ex)
		{
			// Lookup and connection failures are rethrown unchecked with an empty message. The
			// caller owns the returned connection and must close it.
			throw new EmSystemException("", ex);
		} catch (SQLException ex)
		{
			throw new EmSystemException("", ex);
		} finally
		{
			try
			{
				if (ctx != null)
				{
					ctx.close();
				}
			} catch (Exception ignore)
			{
			}
		}

		return connection;
	}

	

	/**
	 * Gets a DataAccessService instance for the given data source jndi name.
	 *
	 * @param dataSourceJndiName String
	 * @return DataAccessService
	 */
	public static DataAccessService getNamedService(
			String dataSourceJndiName) {

		// Checking and inserting under one lock means each name gets exactly one cached instance.
		synchronized (_serviceHolder) {
			DataAccessService service = _serviceHolder.get(dataSourceJndiName);
			if (null == service) {
				service = new SQLService(
						ApplicationContextLocator.getBean(dataSourceJndiName, DataSource.class)
						);
				_serviceHolder.put(dataSourceJndiName, service);
			}
			return service;
		}
	}

	/**
	 * Removes the data access service associated with the named data source.
	 *
	 * @param dataSourceJndiName String
	 */
	public static void removeService(String dataSourceJndiName) {
		// Later calls to getNamedService build a fresh service for this name.
		synchronized (_serviceHolder) {
			if (_serviceHolder.containsKey(dataSourceJndiName)) {
				LOGGER.info("Removing DataAccessService for datasource " +
						dataSourceJndiName);
				_serviceHolder.remove(dataSourceJndiName);
			} else {
				LOGGER.info("No DataAccessService found datasource " +
						dataSourceJndiName);
			}
		}
	}

	/**
	 * Gets a DataAccessService instance for the given <code>DataSource</code>.
	 *
	 * @param dataSource DataSource
	 * @return DataAccessService
	 */
	public static DataAccessService getService(DataSource dataSource) {
		// Not cached: each call returns a new instance.
		return new SQLService(dataSource);
	}

	/**
	 * Gets a DataAccessService instance connected to the given JDBC URI.
	 *
	 * @param driver a JDBC driver class name
	 * @param jdbcURL a JDBC URI
	 * @param username String
	 * @param password String
	 * @return DataAccessService
	 */
	public static DataAccessService getService(String driver, String jdbcURL,
			String username, String password) {
		try {
			// Loads the driver class so that DriverManager can find it; a missing driver becomes
			// an EmSystemException.
			Class.forName(driver);
		} catch (ClassNotFoundException ex) {
			throw new EmSystemException(
					"",ex);
		}
		return new SQLService(jdbcURL, username, password);

	}

	/**
	 * Gets the <code>DataSource</code> registered in JNDI under the
	 * configured control database jndi name.
	 * 
	 * @return The <code>DataSource</code>
	 */
	public static DataSource getSavDefaultDataSource() {
		try {
			return DataSourceUtils.getDataSourceFromJndi(getDefaultSavJndiDataSourceName());
		} catch (NamingException ne) {
			throw new EmSystemException("Exception in getSavDefaultDataSource() : " , ne );
		}

	}

	/**
	 * Gets the name in JNDI of the application's controlling database.
	 *
	 * @return String
	 */
	public static String getDefaultSavJndiDataSourceName() {
		// Trimmed because stray whitespace in the property would make the lookup fail.
		return ExpenseMapAppProperties.getControldbJndiName().trim();
	}

	/**
	 * Gets the DataSource with the specified JNDI name.
	 *
	 * @param jndiName String
	 * @return DataSource
	 */
	public static DataSource getDataSource(String jndiName) {
		try {
			return DataSourceUtils.getDataSourceFromJndi(jndiName);
		} catch (NamingException ne) {
			throw new EmSystemException("Exception in getDataSource() : ", ne);
		}
	}

}
