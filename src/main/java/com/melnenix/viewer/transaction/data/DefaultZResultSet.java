package com.melnenix.viewer.transaction.data;

import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.util.SQLQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * The DefaultZResultSet object of the Transaction viewer and provides operations related to transaction data like get transaction result.
 *
 */
public class DefaultZResultSet implements ZResultSet {
 
    /**
     * LOGGER is a static final attribute of type ClassLogger.
     */
    private static final ClassLogger LOGGER = ClassLogger.getInstance(DefaultZResultSet.class);
    private static final int SQL_TIMEOUT_ERR_CODE = 1317 ;
    
    private String dataSourceName;
    private SQLQuery ivSQLQuery;
    private ResultSet ivRS = null;  
    private Statement ivPS = null;  
    private Connection con = null;    
     
    /**
     * Create a ZResultSet object of the Type of DefaultZResultSet and set the values for firing query to retrieve transaction result.
     *
     * @param query the query need to be executed of the type SQLQuery. 
     * @param dsName the dataSourceName of the type String.
     */
    public DefaultZResultSet(SQLQuery query, String dsName) {
        // The query runs here. On success the connection, statement and result set stay open until
        // close(); on failure all three are closed before the exception is thrown.
        this.dataSourceName = dsName;
        this.ivSQLQuery = query;
        // Obtained outside the try, so a lookup failure surfaces as the 10001 error with nothing
        // yet to close.
        con = getDBConnection(dataSourceName);
        long beginTime = 0;
        int txnQueryTimeout = ExpenseMapAppProperties.getTransactionQueryTimeoutInSeconds() ;
        try {
            ivPS = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // Standard JDBC rejects a negative fetch size. This value works only as a
            // driver-specific hint to stream rows one at a time, which also needs the
            // forward-only, read-only statement above.
            ivPS.setFetchSize(Integer.MIN_VALUE);
            ivPS.setQueryTimeout(txnQueryTimeout);
            // Set just before execution, so the elapsed time measured on failure covers the query
            // alone.
            beginTime = System.currentTimeMillis();
            ivRS = ivPS.executeQuery(this.ivSQLQuery.getSQL());
        } catch (SQLException e) {
            long endTime = System.currentTimeMillis();
            final double elapsedTime = (endTime - beginTime) / 1000.0;
            EmSystemException err = handleSqlError(e, txnQueryTimeout, elapsedTime); 
            LOGGER.error("DefaultZResultSet()", " Exception while executing transaction query " + e.getMessage(), err);
            this.close();
            throw err;
        }
    }
 
    
    /**
     * Checks whether next entry of the ResultSet object is exist or not.
     * @return true  if next entry is exist in the ResultSet object.
     * @return false if next entry is not exist in the ResultSet object.
     * @throws EmSystemException with key "transaction.report.timeout.error" if SQLQuery timed out.
     * @throws EmSystemException with key "error.com.melnenix.viewer.unknownError" for any kind SQL errors in the query.
     */
    @Override
    public boolean next() {
         // Here only the error code marks a timeout; no elapsed time is measured.
         try {
             return ivRS.next();
        } catch (SQLException e) {
            EmSystemException err = handleSqlError(e);
        LOGGER.error("next()", " Exception in transaction while getting next rs object " + e.getMessage(), err);
            throw err;
        }
    }
    
    /**
     * To retrieve the Object associated with particular entry.
     * @param index needed to get index at Object.
     * @return Object at respective index
     * @throws EmSystemException with key "transaction.report.timeout.error" if SQLQuery timed out.
     * @throws EmSystemException with key "error.com.melnenix.viewer.unknownError" for any kind SQL errors in the query.
     */
    @Override
    public Object getObject(int index) {
        try {
            return ivRS.getObject(index + 1);            //JDBC column indexes start at 1
        } catch (SQLException e) {
            EmSystemException err = handleSqlError(e);
            LOGGER.error("next()", " Exception in transaction " + e.getMessage(), err);
            throw err;
        }
    }
    

    /**
     * To retrieve the String associated with particular entry.
     * @param index needed to get index at the String type.
     * @return String type at respective index
     * @throws EmSystemException with key "transaction.report.timeout.error" if SQLQuery timed out.
     * @throws EmSystemException with key "error.com.melnenix.viewer.unknownError" for any kind SQL errors in the query.
     */
    @Override
    public String getString(int index) {
        try {
            // Callers pass 0-based indexes, shifted by one for JDBC.
            return ivRS.getString(index + 1);
        } catch (SQLException e) {
            EmSystemException err = handleSqlError(e);
            LOGGER.error("next()", " Exception in transaction " + e.getMessage(), err);
            throw err;
        }
    }
    
    /**
     * Reports a timeout for the timeout error code, or for any failure that took longer than the
     * timeout in seconds.
     */
    private EmSystemException handleSqlError(SQLException e, int txnQueryTimeout, double elapsedTime) {
    	if(e.getErrorCode() == SQL_TIMEOUT_ERR_CODE) {
         	return new EmSystemException("transaction.report.timeout.error", e.getMessage(), e);
         } else if(elapsedTime > txnQueryTimeout) {
         	return new EmSystemException("transaction.report.timeout.error", e.getMessage(), e);
         } else {
         	return new EmSystemException("error.com.melnenix.viewer.unknownError", e.getMessage(), e);
         }    	
    }
    
    private EmSystemException handleSqlError(SQLException e) {
    	if(e.getErrorCode() == SQL_TIMEOUT_ERR_CODE) {
        	return new EmSystemException("transaction.report.timeout.error", e.getMessage(), e);
        } else {
        	return new EmSystemException("error.com.melnenix.viewer.unknownError", e.getMessage(), e);
        }    	
    }

    
    private static Connection getDBConnection(String jndiName) {
        Connection con = null;
        try {
           LOGGER.info("Inside DefaultZResultSet " + jndiName);
           // The name is looked up as a DataSource bean. Any failure, including a missing bean,
           // becomes the 10001 error.
           DataSource ds  = ApplicationContextLocator.getBean(jndiName, DataSource.class);
           con = ds.getConnection();            
        } catch (Exception e) {
            throw new EmSystemException("errkey.transaction.page.exception.10001", e.getMessage(), e);
        }
        return con;
    }
    
    
    /**
     * To retrieve the ResultSetMetaData.
     * @return ResultSetMetaData as the type.
     */
    @Override
    public ResultSetMetaData getResultSetMetaData() {
        try {
            return ivRS.getMetaData();
        } catch (SQLException e) {
            EmSystemException err = handleSqlError(e);
            LOGGER.error("next()", " Exception in transaction " + e.getMessage(), err);
            throw err;
        }
    }
    
 
    /**
     * Closes all the resources in the DefaultZResultSet object.
     */
   @Override
   public void close() {
       LOGGER.info(" ::::::::::::::::::::::Close the RS, Statement and Connection :::::::::::::::::::: ");
        // Resources are closed in reverse order of opening. Each failure is only logged, so the
        // remaining ones are still closed. The constructor also calls this, when later fields may
        // still be null.
        if (ivRS != null) {
            try {
                ivRS.close();
            } catch (SQLException e) {
                LOGGER.info("Unable to close resultset due to error : " + e);
            }
        }
        if (ivPS != null) {
            try {
                ivPS.close();
            } catch (SQLException e) {
                LOGGER.info("Unable to close statement due to error : " + e);
            }
        }
        if (con != null) {
            try {
                con.close();
            } catch (SQLException e) {
                LOGGER.info("Unable to close connection due to error : " + e);
            }
        }
    }
}
