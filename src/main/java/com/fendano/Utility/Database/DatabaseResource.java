package com.fendano.Utility.Database;

import com.melnenix.spendmanager.framework.security.EncryptedPasswordProvider;
import com.melnenix.spendmanager.framework.security.EncryptionManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Wrapper Class provides the interface to create/ return/ close the database
 * connection
 * 
 * 
 * 
 */

public class DatabaseResource {
	/**
	 * The name says jTDS, but the driver class and URL passed to the superclass are for MySQL.
	 */
	public static class JtdsDriver extends DatabaseResource {
		public JtdsDriver(String hostname, String port, String database, String username, String password)
				throws ClassNotFoundException {
			super("com.mysql.jdbc.Driver", "jdbc:mysql://" + hostname + ":" + port + "/" + database + "?characterEncoding=UTF-8", username,
					password);
		}
	}

	private static void printException(Class cls, String name, SQLException sqlx) {
		if (null != cls) {
			System.err.println(cls.getName() + "::" + name + " SQLException");
		} else {
			System.err.println(name + " SQLException");
		}

		//
		// The SQLState string is specified by the X/Open
		// (now popularly known as The Open Group) and ISO
		// specifications. Detailed information about these
		// specifications can be found in the JDBC API
		// Reference.
		//

		System.err.println("SQLState: " + sqlx.getSQLState());
		System.err.println("Message:  " + sqlx.getMessage());

		//
		// The Vendor code is database specific, refer to vendor
		// documentation for details
		//

		System.err.println("Vendor code: " + sqlx.getErrorCode());
	}

	/**
	 * The password argument is expected in encoded form and is decoded here before any connection
	 * is made; Class.forName loads the driver so DriverManager can find it.
	 */
	public DatabaseResource(String driver, String url, String username, String password) throws ClassNotFoundException {
		_url = url;
		_username = username;

		// Decode encrypted password
		EncryptedPasswordProvider passwordProvider = EncryptionManager.getInstance().getPasswordProvider();

		_password = passwordProvider.decodePassword(password);

		Class.forName(driver);

	}

	/**
	 * Get the first database Connection from the Connection Pool or creates a
	 * new database connection and return.
	 */
	public synchronized Connection getConnection() throws DatabaseResourceException {
		// Pool rule: a connection is in exactly one of the two sets, available or in use; new
		// connections are created only when none are available, with no upper limit.
		Connection conn = null;

		// Return existing connection
		if (_availableConnection.size() > 0) {
			Iterator iter = _availableConnection.iterator();

			// HashSet order is unspecified, so any available connection may be reused.
			if (iter.hasNext()) {
				conn = (Connection) iter.next();
				_availableConnection.remove(conn);
				_usedConnection.add(conn);
			}
		} else {
			try {
				conn = DriverManager.getConnection(_url, _username, _password);
				_usedConnection.add(conn);
			} catch (SQLException sqlx) {
				throw new DatabaseResourceException("Unable to create new database connection", sqlx);
			}
		}

		return conn;
	}

	/**
	 * Release the database connection
	 */
	public synchronized void releaseConnection(Connection conn) {
		// Reused connections are not checked for being closed or broken before they go back into
		// the available set.
		if (null != conn) {
			_usedConnection.remove(conn);
			_availableConnection.add(conn);
		}
	}

	/**
	 * Closes all database connection in the Connection Pool
	 */
	public synchronized void close() {
		// Close connection
		_close(_availableConnection);
		_close(_usedConnection);
	}

	/**
	 * Execute MSSQL Server Stored Procedure
	 * 
	 * @param procedure_name
	 * @param parameters
	 * @param connection
	 * @throws SQLException
	 */
	public static boolean executeMSSQLStoredProcedure(String procedure_name, String[] parameters, Connection connection)
			throws SQLException {

		boolean status = false;
		StringBuffer procedure = new StringBuffer();
		String params = "";
		CallableStatement stmt = null;
		int index;

		procedure.append("{call " + procedure_name);
		procedure.append("(");

		if (null != parameters) {
			for (index = 0; index < (parameters.length); index++) {
				if (0 != index) {
					procedure.append(",");
				}

				procedure.append("?");
			}
		}

		procedure.append(")}");

		try {
			// Prepare the Callable Statement
			stmt = connection.prepareCall(procedure.toString());

			if (null != parameters) {
				for (index = 0; index < parameters.length; index++) {
					// Every parameter is bound as a string; params is built only for the log line,
					// with null values shown as NULL.
					stmt.setString(index + 1, parameters[index]);

					if (params.length() > 0) {
						params += ",";
					}

					if (parameters[index] != null) {
						params += "'" + parameters[index] + "'";

					} else {
						params += "NULL";
					}
				}
			}

			System.out.println("Executing Stored Proc: " + procedure_name + " Params : " + params);
			status = stmt.execute();
		} finally {
			// Closing in finally releases the statement even when execute throws; the caller's
			// connection is left open.
			closeStatement(stmt);
		}

		return status;
	}

	/**
	 * Execute MSSQL Server Stored Procedure
	 * 
	 * @param procName
	 * @param parameterList
	 * @throws DatabaseResourceException
	 * @throws SQLException
	 */
	public boolean executeMSSQLStoredProcedure(String procName, String[] parameterList) throws DatabaseResourceException,
			SQLException {
		Connection conn = null;
		boolean status = false;

		try {
			// Get connection from the pool
			conn = getConnection();

			// Invoke helper
			if (null != conn) {
				status = DatabaseResource.executeMSSQLStoredProcedure(procName, parameterList, conn);
			} else {
				throw new SQLException("Unable to obtain connection");
			}
		} finally {
			releaseConnection(conn);
		}

		return status;
	}

	public static void closeStatement(Statement o) {
		if (null != o) {
			try {
				// Close failures are ignored so cleanup never hides the original exception.
				o.close();
			} catch (Exception ex) {
			}
		}
	}

	public static void closeResultSet(ResultSet o) {
		if (null != o) {
			try {
				o.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Close errors are printed and skipped so the remaining connections still get closed before
	 * the set is cleared.
	 */
	private void _close(Set connPool) {
		if (connPool.size() > 0) {
			Iterator iter = connPool.iterator();

			while (iter.hasNext()) {
				Connection con = (Connection) iter.next();

				if (null != con) {
					try {
						con.close();
					} catch (SQLException sqlx) {

						printException(getClass(), "_Close", sqlx);
					}
				}
			}

			connPool.clear();
		}
	}

	private String _url = null;
	private String _username = null;
	private String _password = null;
	private Set _availableConnection = new HashSet();
	private Set _usedConnection = new HashSet();

}
