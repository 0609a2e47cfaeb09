package com.melnenix.zport.common.util;

import com.melnenix.zport.common.ZPortException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Database helpers of the report tasks: connections from a request's connection string, quiet
 * closing, and killing the MySQL processes of a cancelled task.
 */
public class ZPortDBUtil implements ZPortDBConstants {

	private static Logger log = Logger.getLogger( ZPortDBUtil.class );

	/**
	 * Opens a connection from a string of the form user[:password]@jdbcUrl; only the first '@'
	 * and the first ':' before it split the string.
	 */
	public static Connection getConnectionFromConnectionString( String connectionString ) throws ZPortException {
		int index = connectionString.indexOf( '@' );
		String dbUrl = connectionString.substring( index + 1 );
		// Without an '@' the whole string is the URL, and user and password stay empty.
		String dbUserName = index == -1 ? "" : connectionString.substring( 0, index );
		String dbPassword = "";
		index = dbUserName.indexOf( ':' );
		if ( index != -1 ) {
			// Only the first ':' splits, so the password may itself contain ':'.
			dbPassword = dbUserName.substring( index + 1 );
			dbUserName = dbUserName.substring( 0, index );
		}
		try {
			return DriverManager.getConnection( dbUrl, dbUserName, dbPassword );
		} catch ( SQLException e ) {
			log.error( "Could not connect to " + dbUrl, e );
			throw new ZPortException( ZPortErrorCodes.SQL_EXCEPTION, e );
		}
	}

	/**
	 * Kills every MySQL process whose running statement carries the given SQL comment (the
	 * task's tag), except the process of the given connection, on which the kills run.
	 */
	public static void killProcess( String sqlComment, Connection connection ) throws ZPortException {
		Statement stmt = null;
		ResultSet rs = null;
		List<Long> processIds = new ArrayList<Long>();
		try {
			stmt = connection.createStatement();
			// All ids are collected and the result set is closed before any KILL runs on the same
			// connection.
			rs = stmt.executeQuery( SQL_GET_PROCESS_LIST );
			while ( rs.next() ) {
				String info = rs.getString( "Info" );
				// Skips statements running the process-list query, whose text may also hold the
				// tag; this also leaves out this connection's own process.
				if ( info != null && info.indexOf( sqlComment ) != -1 && info.indexOf( SQL_GET_PROCESS_LIST ) == -1 ) {
					processIds.add( Long.valueOf( rs.getLong( "Id" ) ) );
				}
			}
			closeResultSet( rs );
			// Nulled so the finally block does not close it a second time.
			rs = null;
			for ( Long processId : processIds ) {
				log.info( "Killing process " + processId + " of " + sqlComment );
				// A new statement is prepared for each id and is closed even when the kill fails.
				PreparedStatement kill = connection.prepareStatement( "KILL ?" );
				try {
					kill.setLong( 1, processId.longValue() );
					kill.execute();
				} catch ( SQLException e ) {
					// the process may have ended by itself meanwhile
					log.warn( "Could not kill process " + processId + ": " + e.getMessage() );
				} finally {
					closeStatement( kill );
				}
			}
		} catch ( SQLException e ) {
			log.error( "Error while killing the processes of " + sqlComment, e );
			// A failure while listing processes or preparing a KILL stops the remaining kills and
			// is rethrown as SQL_EXCEPTION.
			throw new ZPortException( ZPortErrorCodes.SQL_EXCEPTION, e );
		} finally {
			closeResultSet( rs );
			closeStatement( stmt );
		}
	}

	/**
	 * Null is ignored and close failures are only logged, so these helpers can run in finally
	 * blocks.
	 */
	public static void closeConnection( Connection connection ) {
		if ( connection != null ) {
			try {
				connection.close();
			} catch ( SQLException e ) {
				log.warn( "Error while closing connection", e );
			}
		}
	}

	public static void closeStatement( Statement statement ) {
		if ( statement != null ) {
			try {
				statement.close();
			} catch ( SQLException e ) {
				log.warn( "Error while closing statement", e );
			}
		}
	}

	public static void closeResultSet( ResultSet resultSet ) {
		if ( resultSet != null ) {
			try {
				resultSet.close();
			} catch ( SQLException e ) {
				log.warn( "Error while closing result set", e );
			}
		}
	}
}
