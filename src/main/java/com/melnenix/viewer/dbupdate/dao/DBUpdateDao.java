package com.melnenix.viewer.dbupdate.dao;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

/**
 * The DataAccessObject responsible to talk to the database server and fetches
 * data or persists data in Spend ControlDash Database.
 * *
 */
public class DBUpdateDao extends SqlMapClientDaoSupport
{
	private static final Logger logger = Logger.getLogger(DBUpdateDao.class);

	
	/**
	 * Checks if the table exist in the database
	 * 
	 * @return boolean value , true if the table exists else false
	 */
	public boolean isTableExist(String tableName)
	{ Map<String, Object> parameterMap = new HashMap<String, Object>(1);
		// Names are upper-cased before lookup, so callers may pass any case; a null tableName
		// throws NullPointerException here.
		parameterMap.put("tableName", tableName.toUpperCase());
		Object obj =  getSqlMapClientTemplate().queryForObject("getTableExists", parameterMap);

		// Any non-null row from the query counts as existing; no row gives null and so false.
		return obj != null ? true : false;
	}


	/**
	 * Checks if the column exist in the table in the database
	 * 
	 * @return boolean value , true if column exists in the table else false
	 */
	public boolean columnExists(String tableName, String columnName)
	{  Map<String, Object> parameterMap = new HashMap<String, Object>(2);
	parameterMap.put("tableName", tableName.toUpperCase());
	parameterMap.put("columnName", columnName.toUpperCase());
	// Both names are upper-cased, matching isTableExist, so mixed-case callers still find the
	// column.
	Object obj =  getSqlMapClientTemplate().queryForObject("getColumnExists", parameterMap);
	return obj != null ? true : false;
	}

	public void executeStatement(String statementName) throws DaoFailedException
	{
		try
		{

			// Runs the named statement as an update; used for DDL, so no parameter map is passed.
			getSqlMapClientTemplate().update(statementName);
		}
		catch (DataAccessException sqlException)
		{
			// The message says fetch although the call is an update; it is what appears in logs
			// and in the wrapped exception.
			String message = "Fetch operation failed for statement " + statementName;
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}

	}
	public int getRecordsCount(final String tableName) throws DaoFailedException
	{  
		try{
			Map<String, String> parameterMap = new HashMap<String, String>();  
			parameterMap.put("tableName", tableName);
			// The unboxing cast throws NullPointerException if the query yields no row, and
			// ClassCastException if it maps to another type.
			return (Integer)getSqlMapClientTemplate().queryForObject("getRecordsCount", parameterMap);
		}catch(DataAccessException sqlException)
		{
			// The message names getSecQueCount, not this method, so search logs for that text.
			String message = "Operation failed for getSecQueCount";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}
	
	/* Adds the given column to obj_em_chart_state and updates its values */
	public void addColumnToChartStateTable (final String columnName) throws DaoFailedException
	{  
		try{
			Map<String, String> parameterMap = new HashMap<String, String>();
			parameterMap.put("columnName", columnName);
			// The add must run before the update, since the update fills the column just created;
			// a failure in either surfaces as DaoFailedException.
			getSqlMapClientTemplate().update("addColumnToChartStateTable", parameterMap);
			getSqlMapClientTemplate().update("updateColumnChartStateTable", parameterMap);
		}catch(DataAccessException sqlException)
		{
			String message = "Operation failed for addColumnToChartStateTable & updateColumnChartStateTable";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException); 
		}
	}

}
