package com.melnenix.config.datasource;

/**
 * The settings of a datasource (a connection pool) to create: its JNDI name, database, driver,
 * credentials and pool sizes.
 */
public class DataSourceInfo {

	/**
	 * Every field is null or 0 until its setter runs. Nothing here checks that a value was set.
	 */
	private String jndiName;
	private String name;
	private String connectionURL;
	private String driverClass;
	private String userName;
	private String password;
	/**
	 * minSize and maxSize are stored as given. No check keeps minSize at or below maxSize, or
	 * keeps either of them non-negative.
	 */
	private int minSize;
	private int maxSize;
	private long blockingTimeout;
	/**
	 * This is an int while blockingTimeout is a long, so it cannot exceed 2147483647, about 24.8
	 * days in milliseconds.
	 */
	private int idleTimeout;
	private int idleConnectionTestPeriod;
	/**
	 * No default query is supplied, so the value stays null until it is set.
	 */
	private String checkValidConnectionSql;

	/**
	 * @return the name the datasource is bound to
	 */
	public String getJndiName() {
		return jndiName;
	}

	/**
	 * @param jndiName the name the datasource is bound to
	 */
	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	/**
	 * @param name the database name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the connectionURL
	 */
	public String getConnectionURL() {
		return connectionURL;
	}

	/**
	 * @param connectionURL the connectionURL to set
	 */
	public void setConnectionURL(String connectionURL) {
		this.connectionURL = connectionURL;
	}

	/**
	 * @return the driverClass
	 */
	public String getDriverClass() {
		return driverClass;
	}

	/**
	 * @param driverClass the driverClass to set
	 */
	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the minimum (and initial) number of pooled connections
	 */
	public int getMinSize() {
		return minSize;
	}

	/**
	 * @param minSize the minimum (and initial) number of pooled connections
	 */
	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}

	/**
	 * @return the maximum number of pooled connections
	 */
	public int getMaxSize() {
		return maxSize;
	}

	/**
	 * @param maxSize the maximum number of pooled connections
	 */
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * @return how long, in milliseconds, to wait for a free connection
	 */
	public long getBlockingTimeout() {
		return blockingTimeout;
	}

	/**
	 * @param blockingTimeout how long, in milliseconds, to wait for a free connection
	 */
	public void setBlockingTimeout(long blockingTimeout) {
		this.blockingTimeout = blockingTimeout;
	}

	/**
	 * @return how long, in milliseconds, a connection may stay idle before it is closed
	 */
	public int getIdleTimeout() {
		return idleTimeout;
	}

	/**
	 * @param idleTimeout how long, in milliseconds, a connection may stay idle before it is closed
	 */
	public void setIdleTimeout(int idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	/**
	 * @return the time, in seconds, between two checks of the idle connections
	 */
	public int getIdleConnectionTestPeriod() {
		return idleConnectionTestPeriod;
	}

	/**
	 * @param idleConnectionTestPeriod the time, in seconds, between two checks of the idle connections
	 */
	public void setIdleConnectionTestPeriod(int idleConnectionTestPeriod) {
		this.idleConnectionTestPeriod = idleConnectionTestPeriod;
	}

	/**
	 * @return the SQL that checks a connection is still valid
	 */
	public String getCheckValidConnectionSql() {
		return checkValidConnectionSql;
	}

	/**
	 * @param checkValidConnectionSql the SQL that checks a connection is still valid
	 */
	public void setCheckValidConnectionSql(String checkValidConnectionSql) {
		this.checkValidConnectionSql = checkValidConnectionSql;
	}
}
