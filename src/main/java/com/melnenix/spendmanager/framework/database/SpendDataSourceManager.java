/*
 * A process-wide singleton that creates and tracks JDBC DataSources. Shared DBCP pools are cached
 * in a map keyed by URL and user, so repeated requests for that pair get the same pool. Private
 * pools, single-connection sources and raw connections are created fresh and are not tracked.
 * Passwords can be decoded through EncryptionManager first. Every public method synchronizes on
 * the instance, which guards the map and the created/shutdown counters that logSummary reports.
 */
package com.melnenix.spendmanager.framework.database;

import com.melnenix.spendmanager.framework.security.EncryptedPasswordProvider;
import com.melnenix.spendmanager.framework.security.EncryptionManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

public class SpendDataSourceManager {

	private static final Logger log = Logger.getLogger(SpendDataSourceManager.class);

	public static final int MAX_ACTIVE_CONNECTIONS = 10;
	public static final int MAX_IDLE_CONNECTIONS = 10;
	/**
	 * DBCP treats this as milliseconds to wait for a free connection before failing.
	 */
	public static final int MAX_WAIT = 50;

	private static final SpendDataSourceManager instance = new SpendDataSourceManager();

	/**
	 * These only feed logSummary; private and single-connection sources also count as created.
	 */
	private int createdDataSources = 0;
	private int shutdownDataSources = 0;

	private SpendDataSourceManager() {	
	}

	public static SpendDataSourceManager getInstance() {
		return instance;
	}

	/**
	 * A plain HashMap, touched only inside synchronized methods.
	 */
	private Map<String, BasicDataSource> connectionPools = new HashMap<String, BasicDataSource>();

	public synchronized DataSource getSharedDataSource(String driver, String url, String user, String pwd, boolean decryptPassword) {
		String dataSourceKey = buildDataSourceKey(url, user);
		BasicDataSource ds = connectionPools.get(dataSourceKey);
		if (ds == null) {
			ds = createBasicDataSource(driver, url, user, pwd, decryptPassword);
			connectionPools.put(dataSourceKey, ds);
			log.info("Created a new shared datasource with key: '" + dataSourceKey + "'");
			this.createdDataSources++;
			logSummary();
		}
		return ds;
	}

	/**
	 * The caller owns this pool and closes it through shutdownDataSource.
	 */
	public synchronized DataSource getPrivateDataSource(String driver, String url, String user, String pwd, boolean decryptPassword) {
		DataSource ds = createBasicDataSource(driver, url, user, pwd, decryptPassword);
		log.info("Created private datasource for url: '" + url + "'");
		this.createdDataSources++;
		logSummary();
		return ds;
	}

	private String buildDataSourceKey(String url, String user) {
		return url + "-" + user;
	}

	public synchronized void shutdownAllSharedDataSources() {
		// The keys are copied because each shutdown removes an entry, and removing entries while
		// iterating the live key set would throw ConcurrentModificationException.
		Set<String> keys = new HashSet<String>(connectionPools.keySet());

		for (String key : keys) {
			shutdownSharedDataSource(key);
		}


	}
	/**
	 * Only url and user select the pool; driver and pwd play no part.
	 */
	public synchronized void shutdownSharedDataSource(String driver, String url, String user, String pwd) {
		String dataSourceKey = buildDataSourceKey(url, user);
		shutdownSharedDataSource(dataSourceKey);
	}

	private synchronized void shutdownSharedDataSource(String dataSourceKey) {
		log.info("shutting down shared datasource with key: " + dataSourceKey);
		BasicDataSource bds = connectionPools.get(dataSourceKey);

		if (bds != null) {

			try {
				bds.close();
				// Once the entry is removed, the next getSharedDataSource for this key builds a
				// new pool.
				connectionPools.remove(dataSourceKey);
			} catch (SQLException e) {
				log.error("Failed to close DataSource for key=" + dataSourceKey, e);
			}

			this.shutdownDataSources++;
			logSummary();
		} else {
			log.info("Can't shutdown datasource with key: " + dataSourceKey + " because it doesn't exist.");
		}
	}

	/**
	 * This does not touch the shared map, so shared pools are closed with shutdownSharedDataSource
	 * instead.
	 */
	public synchronized void shutdownDataSource(DataSource ds) {
		if (ds == null) return;
		if (ds instanceof BasicDataSource) {
			BasicDataSource bds = (BasicDataSource) ds;
			log.info("Shutting down DataSource " + ds.getClass().getName() + " with default catalog: " + bds.getDefaultCatalog() + " and hashCode: " + bds.hashCode());
			try {
				bds.close();
			} catch (SQLException logOnly) {
				log.info("Error while shutting down DataSource: " + logOnly);
			}

			this.shutdownDataSources++;
			logSummary();
		} else if (ds instanceof SingleConnectionDataSource) {
			SingleConnectionDataSource scds = (SingleConnectionDataSource) ds;
			// destroy closes the underlying connection, which suppressClose otherwise hides from
			// users.
			scds.destroy();

			this.shutdownDataSources++;
			logSummary();

		} else {
			log.info("Application passed unexpected DataSource type - doing nothing. Classname: " + ds.getClass().getName());
		}

	}

	private BasicDataSource createBasicDataSource(String driver, String url, String user, String pwd,boolean decryptPassword) {
		
		String decodedPassword = null;
		if (decryptPassword) 
		{
			decodedPassword = decodePassword(pwd);
		}
		else
		{
			decodedPassword = pwd;
		}
		BasicDataSource ds = new BasicDataSource();
		ds.setDriverClassName(driver);
		ds.setUrl(url);
		ds.setUsername(user);
		ds.setPassword(decodedPassword);
		ds.setPoolPreparedStatements(false);
		ds.setMaxActive(MAX_ACTIVE_CONNECTIONS);
		ds.setMaxIdle(MAX_IDLE_CONNECTIONS);
		ds.setMaxWait(MAX_WAIT);

		// Idle connections older than 30 s become evictable; the evictor runs every 60 s and
		// checks up to 10 connections per run.
		ds.setMinEvictableIdleTimeMillis(1000 * 30);
		ds.setTimeBetweenEvictionRunsMillis(1000 * 60);
		ds.setNumTestsPerEvictionRun(10);


		// validate connections while idle and before handing them out
		ds.setTestWhileIdle(true);
		// Together with the flag above, the validation query runs on idle connections and before
		// each connection is handed out.
		ds.setTestOnBorrow(true);		
		
		ds.setValidationQuery("select 1 from dual");		

		return ds;
	}

	public synchronized Connection getConnection(String driver, String url, String user, String password,boolean decryptPassword) {
		Connection connection = null;
		try {
			// Loading the class lets the driver register itself with DriverManager.
			Class.forName(driver);
			String decodedPassword = null;
			if (decryptPassword) 
			{
				decodedPassword = decodePassword(password);
			}
			else
			{
				decodedPassword = password;
			}
			// Each call opens a new physical connection that is not pooled, and the caller must
			// close it.
			connection = DriverManager.getConnection(url, user, decodedPassword);
			
			return connection;
		} 
		catch (ClassNotFoundException e) 
		{
			log.error("Failed to load jdbc driver",e);
			throw new RuntimeException(e);			
		}
		catch(SQLException e)
		{
			// The password is masked so that it never reaches the log or the exception.
			String details = "driver=" + driver + ", url=" + url + ", user=" + user + ", password=---MASKED---";
			String msg = "Failed to get connection (" + details + ")";
			log.error(msg, e);
			throw new RuntimeException(msg, e);
		}		
	}

	private String decodePassword(String encodedPassword) {
		EncryptedPasswordProvider passwordProvider = EncryptionManager.getInstance().getPasswordProvider();		
		return passwordProvider.decodePassword(encodedPassword);		
	}

	public synchronized SingleConnectionDataSource getSingleConnectionDataSource(String driver, String url, String user, String password,boolean decryptPassword) {

		// The connection is opened right away, so a bad driver or credentials fail here.
		Connection c = getConnection(driver, url, user, password,decryptPassword);

		// prevent apps from "accidentally" attempting to "shutdown" the connection
		// because that would impact everyone using the single connection datasource
		boolean suppressClose = true;
		SingleConnectionDataSource ds = new SingleConnectionDataSource(c, suppressClose);

		this.createdDataSources++;
		logSummary();

		return ds;
	}

	public synchronized void logSummary() {
		log.info("created data sources: " + this.createdDataSources + ", shutdown data sources: " + this.shutdownDataSources);
	}

}
