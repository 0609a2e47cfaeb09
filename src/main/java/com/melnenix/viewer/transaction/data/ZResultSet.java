package com.melnenix.viewer.transaction.data;

import java.sql.ResultSetMetaData;

/**
 * The ZResultSet object of the Transaction viewer.
 *
 */
public interface ZResultSet {
    /**
     * Checks whether next entry of the ResultSet object is exist or not.
     * @return true  if next entry is exist in the ResultSet object.
     * @return false if next entry is not exist in the ResultSet object.
     * @throws EmSystemException with key "transaction.report.timeout.error" if SQLQuery timed out.
     * @throws EmSystemException with key "error.com.melnenix.viewer.unknownError" for any kind SQL errors in the query.
     */    
    boolean next();
    
    /**
     * To retrieve the Object associated with particular entry.
     * @param index needed to get index at Object.
     * @return Object at respective index
     * @throws EmSystemException with key "transaction.report.timeout.error" if SQLQuery timed out.
     * @throws EmSystemException with key "error.com.melnenix.viewer.unknownError" for any kind SQL errors in the query.
     */
    Object getObject(int index);
    
     /**
     * To retrieve the String associated with particular entry.
     * @param index needed to get index at the String type.
     * @return String type at respective index
     * @throws EmSystemException with key "transaction.report.timeout.error" if SQLQuery timed out.
     * @throws EmSystemException with key "error.com.melnenix.viewer.unknownError" for any kind SQL errors in the query.
     */
    String getString(int index);
    
    /**
     * Closes all the resources in the DefaultZResultSet object.
     */
    void close();
    
    /**
     * To retrieve the ResultSetMetaData.
     * @return ResultSetMetaData as the type.
     */
    ResultSetMetaData getResultSetMetaData(); 
}
