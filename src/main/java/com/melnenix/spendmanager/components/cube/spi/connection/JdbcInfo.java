package com.melnenix.spendmanager.components.cube.spi.connection;

/**
 * What it takes to open a JDBC connection to one database: driver class, url, user and password.
 * The password is kept as given (stored passwords stay encoded until a data source decodes them).
 */
public class JdbcInfo {

	/**
	 * A plain holder with no checks. Any field may be null, e.g. when a strategy left the driver
	 * or user unset.
	 */
	private String driver;
	private String url;
	private String user;
	private String password;

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
