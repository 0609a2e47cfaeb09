package com.melnenix.cubesetup.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Opens the JDBC connections of the cube set-up tools and closes their resources quietly.
 * The driver class named by jdbcDriverName in db.properties is loaded before connecting, as the
 * migration utilities do.
 */
public class DbAdapter {

	/**
	 * Only static helpers, so instances are never created.
	 */
	private DbAdapter() {
	}

	/**
	 * @param url the JDBC url of the cube database, e.g. jdbc:mysql://host:3306/cube
	 * @param user the database user
	 * @param pwd the database password
	 */
	public static Connection getConnection(String url, String user, String pwd) throws SQLException {
		String driver = null;
		try {
			driver = PropertiesUtils.getInstance().getProperty("jdbcDriverName");
		} catch (Exception e) {
			// no db.properties: the driver registers itself through the JDBC service loader
		}
		// A blank or whitespace-only driver name counts as absent, and the connection then relies
		// on DriverManager to find a driver for the url.
		if (driver != null && driver.trim().length() > 0) {
			try {
				Class.forName(driver.trim());
			} catch (ClassNotFoundException e) {
				throw new SQLException("JDBC driver " + driver + " not found on the classpath", e);
			}
		}
		return DriverManager.getConnection(url, user, pwd);
	}

	/**
	 * Null is ignored and close failures are swallowed, so cleanup in a finally block never
	 * replaces the exception that got there first.
	 */
	public static void close(Connection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException ignore) {
		}
	}

	public static void close(Statement statement) {
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException ignore) {
		}
	}

	public static void close(ResultSet resultSet) {
		try {
			if (resultSet != null) {
				resultSet.close();
			}
		} catch (SQLException ignore) {
		}
	}
}
