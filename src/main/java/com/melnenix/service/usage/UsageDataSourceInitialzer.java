/*
 * Registers the usage database's connection pool at Spring startup. As a factory bean,
 * createInstance runs loadDataSources inside a transaction and returns null, so the bean only
 * exists for that side effect. loadDataSources builds a DataSourceInfo from application
 * properties, clears any data access service under its JNDI name, then removes and recreates the
 * pool through a "WAS" DataSourceFactory. unloadDataSources takes the same path but only removes
 * the pool.
 */
package com.melnenix.service.usage;

import com.melnenix.config.datasource.DataSourceFactory;
import com.melnenix.config.datasource.DataSourceInfo;
import com.melnenix.service.dbaccess.DataAccessServiceFactory;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class UsageDataSourceInitialzer extends AbstractFactoryBean<Object> {
	/**
	 * Logger.
	 */
	private static final ClassLogger LOGGER = ClassLogger.getInstance(UsageDataSourceInitialzer.class);

	/**
	 * Injected by Spring; it has to be set before createInstance runs, because the transaction
	 * template is built from it.
	 */
	@Autowired
	private PlatformTransactionManager transactionManager;

	@Override
	protected Object createInstance() throws Exception {

		new TransactionTemplate(transactionManager)
				.execute(new TransactionCallbackWithoutResult() {

					@Override
					protected void doInTransactionWithoutResult(
							TransactionStatus status) {
						try {
							loadDataSources();
						} catch (Exception ex) {
							// Marks the transaction rollback-only instead of rethrowing, so the
							// transaction's work is discarded but bean creation still completes.
							status.setRollbackOnly();
						}
					}
				});

		// No product object exists; callers of this bean get null.
		return null;
	}

	@Override
	public Class<?> getObjectType() {
		// Object.class matches the untyped null product returned by createInstance.
		return Object.class;
	}

	public static void loadDataSources() {
		try {
			DataSourceInfo dsInfo = configureDataSource();
			// Clears any service registered under the same JNDI name before the pool behind that
			// name is rebuilt.
			DataAccessServiceFactory.removeService(dsInfo.getJndiName());
			createDataSource(dsInfo);
		} catch (Exception ex) {
			LOGGER.error("Exception in loadDataSources()",
					"Failed to create datasources", ex);
		}
	}
	
	public static void unloadDataSources() {
		try {
			DataSourceInfo dsInfo = configureDataSource();
			DataAccessServiceFactory.removeService(dsInfo.getJndiName());
			deleteDataSource(dsInfo);
		} catch (Exception ex) {
			LOGGER.error("Exception in loadDataSources()",
					"Failed to create datasources", ex);
		}
	}
	
	private static void deleteDataSource(DataSourceInfo dsInfo) {
		try {
			DataSourceFactory dataSourceFactory = DataSourceFactory
					.getDataSourceFactory("WAS", dsInfo);

			dataSourceFactory.removeDataSource();

		} catch (Exception ex) {
			LOGGER.error("Exception in loadDataSources()",
					"Failed to create datasources", ex);
		}
	}

	private static void createDataSource(DataSourceInfo dsInfo) {
		try {
			DataSourceFactory dataSourceFactory = DataSourceFactory
					.getDataSourceFactory("WAS", dsInfo);

			// Removing first lets a repeated load, for example after unloadDataSources or a second
			// startup call, replace an existing data source under the same name.
			dataSourceFactory.removeDataSource();
			
			dataSourceFactory.createDataSource();
			
			// Logs the connection URL and JNDI name only, not the credentials.
			LOGGER.info("Created datasource for " + dsInfo.getConnectionURL() + ", bean Name = " + dsInfo.getJndiName());
		} catch (Exception ex) {
			LOGGER.error("Exception in loadDataSources()",
					"Failed to create datasources", ex);
		}
	}

	private static DataSourceInfo configureDataSource() {
		// With a vendor value of "ORACLE" the Oracle settings are chosen; any other value,
		// including null, keeps the MySQL ones, since equalsIgnoreCase(null) returns false.
		String dbVendor = ExpenseMapAppProperties.getDatabaseVendor();
		String driverClass = ExpenseMapAppProperties.getEmAppDsMysqlDriver();
		String checkValidConnectionSql = ExpenseMapAppProperties.getEmAppDsCheckValidConnectionSqlForMysql();
		
		// The MySQL driver and validation SQL are the default; only an "Oracle" vendor value, in
		// any case, switches both to the Oracle ones.
		if("Oracle".equalsIgnoreCase(dbVendor)){
			driverClass = ExpenseMapAppProperties.getEmAppDsOracleDriver();
			checkValidConnectionSql = ExpenseMapAppProperties.getEmAppDsCheckValidConnectionSqlForOracle();
		}

		LOGGER.debug("configureDataSource()", "\nConfiguring usage datasource for : " + driverClass);

		// Name, URL, pool sizes and credentials come from the usage-specific properties, while the
		// timeouts and idle test period come from the shared app data source properties.
		DataSourceInfo dataSourceInfo = new DataSourceInfo();
		dataSourceInfo.setJndiName(ExpenseMapAppProperties.getUsageJndiName());
		dataSourceInfo.setDriverClass(driverClass);
		dataSourceInfo.setName(ExpenseMapAppProperties.getUsageDatabase());
		dataSourceInfo.setConnectionURL(ExpenseMapAppProperties
				.getUsageConnectionUrl());
		dataSourceInfo.setMinSize(ExpenseMapAppProperties
				.getUsageConnectionMinSize());
		dataSourceInfo.setMaxSize(ExpenseMapAppProperties
				.getUsageConnectionMaxSize());
		dataSourceInfo.setBlockingTimeout(ExpenseMapAppProperties
				.getEmAppDsBlocktimeout());
		dataSourceInfo
				.setIdleTimeout(ExpenseMapAppProperties.getEmAppDsIdletimeout());
		dataSourceInfo.setUserName(ExpenseMapAppProperties
				.getUsageSausageDbUserName());
		dataSourceInfo.setPassword(ExpenseMapAppProperties
				.getUsageSausageDbUserPassword());
		dataSourceInfo.setIdleConnectionTestPeriod(ExpenseMapAppProperties
				.getEmAppDsIdleConnectionTestPeriod());
		dataSourceInfo.setCheckValidConnectionSql(checkValidConnectionSql);
		return dataSourceInfo;
	}

}
