package com.melnenix.service.dbaccess;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates access to DB tables
 */

public interface DataAccessService
{
	/**
	 * Executes a query or an update statement.
	 * 
	 * @param sql SQL string
	 * @param inParams statement parameters
	 * @return ArrayList containing Object arrays with row data, or the update count
	 * @throws SQLException
	 */
	public abstract ArrayList execute( String sql, List inParams ) 
		throws SQLException;
	
	/**
	 * Checks if a given table exists.
	 * 
	 * @param tableName name of the table
	 * @return true if the table exists, otherwise - false
	 * @throws SQLException
	 */
	public abstract boolean isTableExist( String tableName ) 
			throws SQLException;
	
	/**
	 * Checks if a given column exists for a given table
	 * @param tableName name of the table
	 * @param columnName name of the column
	 * @return true if the column exists, otherwise - false
	 * @throws SQLException
	 */
	public abstract boolean columnExists( String tableName, String columnName ) 
			throws SQLException;

	/**
	 * Gets the given table column info.
	 * 
	 * @param tableName name of the table
	 * @return DBColumnMeta
	 * @throws SQLException
	 */
	public abstract DBColumnMeta getDBColumnMeta( String tableName ) 
			throws SQLException;

	
	/**
	 * Executes insert queries.
	 * Performs inserts in batches
	 * 
	 * @param batchQuery SQL string
	 * @param inParams insertion parameters
	 * @throws SQLException
	 */
	public abstract void batchUpdate(String batchQuery, List inParams) 
		throws SQLException;

	/**
	 * Returns the first column of each result row as Integers.
	 * 
	 * @param sql SQL string
	 * @throws SQLException
	 */
	public abstract List execute( String sql ) 
		throws SQLException;
	
	/**
	 * Returns the given column of each result row as Strings, if type is a String.
	 */
	public abstract List execute( String sql, int index, Object type )
		throws SQLException;
	
}
