package com.fendano.Utility.Database;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.InvalidDataAccessResourceUsageException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.transaction.TransactionSystemException;

/**
 * Holds one connection with auto-commit off so several batch updates share a single transaction
 * until commitBatchUpdate is called.
 */
public class BatchUpdateConnectionManager {
	
	/**
	 * The log4j logger instance for this class.
	 */
	private static final Logger logger = Logger.getLogger(BatchUpdateConnectionManager.class);
	
	private boolean originalAutoCommitValue;
	private Connection conn;
	private SingleConnectionDataSource singleConnectionDataSource;
	private DataSource originalDataSource;
	
	public BatchUpdateConnectionManager(DataSource connectionSource) {
		originalDataSource = connectionSource;
		
		try {
			conn = connectionSource.getConnection();
		} catch (SQLException e) {
			throw new CannotGetJdbcConnectionException("Failed to obtain connection from the datasource.", e);
		}
		
		try {
			// The original mode is saved so releaseConnection can put the connection back the way
			// it was handed out.
			originalAutoCommitValue = conn.getAutoCommit();
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			throw new InvalidDataAccessResourceUsageException("Failed to change auto-commit mode on connection.", e);
		}

		// With close suppressed, JDBC code using the single-connection datasource cannot close the
		// shared connection between batches; only releaseConnection closes it.
		final boolean SUPPRESS_CLOSE_TRUE = true;		
		singleConnectionDataSource = new SingleConnectionDataSource(conn, SUPPRESS_CLOSE_TRUE);
	}
	
	/**
	 * Nothing here rolls back; a caller that does not commit and then releases the connection
	 * leaves the outcome to the driver's close behaviour.
	 */
	public void commitBatchUpdate() {
		try {
			conn.commit();
		} catch (SQLException e) {
			throw new TransactionSystemException("Failed to commit batch update transaction.", e);
		}
	}
	/**
	 * Returns the singleConnectionDataSource.
	 * @return singleConnectionDataSource
	 */
	public DataSource getSingleConnectionDataSource() {
		return singleConnectionDataSource;
	}
	
	/**
	 * Returns the datasource that was used to create the JDBC connection.
	 * @return the original datasource
	 */
	public DataSource getOriginalDataSource() {
		return originalDataSource;
	}
	
	/**
	 * Cleans up the connection: restores the original auto-commit mode and closes the db connection
	 */
	public void releaseConnection() {
		// After a successful release conn is null, so a second call does nothing; if restoring or
		// closing fails, conn stays set and the error is only logged.
		if (conn != null) {
			try {
			// Restore connection to its original state (commit mode)
			conn.setAutoCommit(originalAutoCommitValue);
			conn.close();
			conn = null;
			}
			catch (Exception e) {
				logger.error("Exception while trying to clean up connection.",e);
			}
		}
	}
}
