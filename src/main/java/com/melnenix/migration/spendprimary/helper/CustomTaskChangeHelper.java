package com.melnenix.migration.spendprimary.helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <code>CustomTaskChangeHelper</code> is a helper class to perform basic
 * database resource handling like commit, rollback and close.  
 */
public class CustomTaskChangeHelper {

	/**
	 * Commits the existing transaction.
	 * 
	 * @param connection The connection to commit.
	 * @throws SQLException
	 */
    protected void commit(final Connection connection) throws SQLException {
        // A null connection is skipped so callers can pass a resource that was never opened, e.g.
        // when acquiring it failed, without a separate check.
        if(connection != null) {
            connection.commit();
        }
    }
    
    /**
     * Rollback the existing transaction.
     * 
     * @param connection The connection to rollback.
     * @throws SQLException
     */
    protected void rollback(final Connection connection) throws SQLException {
        if(connection != null) {
            // Rollback runs only on a non-null connection; any SQLException from the driver still
            // propagates to the caller.
            connection.rollback();
        }
    }
    
    /**
     * Closes the database connection.
     * 
     * @param connection The connection to close.
     * @throws SQLException
     */
    protected void closeResource(final Connection connection) throws SQLException {
        if(connection != null) {
            connection.close();
        }
    }
    
    /**
     * Closes the database statement.
     * 
     * @param statement The statement to close.
     * @throws SQLException
     */
    protected void closeResource(final Statement statement) throws SQLException {
        // Null guard lets cleanup code close every resource it declared, even those left
        // unassigned after an early failure.
        if(statement != null) {
            statement.close();
        }
    }
    
    /**
     * Closes the database result set.
     * 
     * @param resultSet The result set to close.
     * @throws SQLException
     */
    protected void closeResource(final ResultSet resultSet) throws SQLException {
        // Each close overload rethrows SQLException, so callers closing several resources must
        // handle each failure separately.
        if(resultSet != null) {
            resultSet.close();
        }
    }

}
