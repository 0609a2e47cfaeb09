/*
 * Implements DataAccessService over JDBC. It gets connections from a DataSource or from
 * DriverManager, depending on which constructor built it. Each public method opens its own
 * connection, runs one or two statements, copies the results into Java lists, and closes the
 * connection in a finally block, ignoring any error from the close. The table and column checks
 * use MySQL's SHOW statements. Apart from the connection settings, an instance holds no state
 * between calls.
 */
package com.melnenix.service.dbaccess;

import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

/**
 * SQL DataAccessService implementation.
 *
 */
class SQLService implements DataAccessService
{
  /**
   * When this is null, getConnection falls back to DriverManager with the URL and credentials
   * below.
   */
  private DataSource dataSource = null;
  private String dbUrl;
  private String dbUsername;
  private String dbPassword;

  /**
   * Supplies the localized placeholder text that execute puts in cells it cannot read.
   */
  private EmResourceBundle bundle = EmLocalizationManager.getBundle(
      "ExpensemapMessagesBundle", null);

  private static final ClassLogger logger = ClassLogger.getInstance(
      SQLService.class);

  /**
   * SQLService constructor.
   *
   * @param dataSrc DataSource
   */
  protected SQLService(DataSource dataSrc)
  {
    this.dataSource = dataSrc;
  }

  protected SQLService(String url, String username, String password)
  {
    this.dbUrl = url;
    this.dbUsername = username;
    this.dbPassword = password;
  }

  private Connection getConnection()
  		throws SQLException
  {
    if (null == dataSource)
    {
      return DriverManager.getConnection(dbUrl, dbUsername, dbPassword);
    }
    else
    {
      return dataSource.getConnection();
    }

  }


  /**
   * Performs batch update (inserts).
   */

  public void batchUpdate(String batchQuery, List inParams)
      throws SQLException
  {
    Connection con = null;
    try
    {
    	con = getConnection();
    	// Each element of inParams is one batch entry. An Object[] binds parameters 1..n in order,
    	// and any other object binds parameter 1 alone. For example, [{"a",1},{"b",2}] adds two
    	// entries.
    	PreparedStatement stmt = con.prepareStatement( batchQuery );
  		    for (Iterator iter = inParams.iterator(); iter.hasNext() ;) { 
  		        Object input = iter.next(); 
  	            if (input instanceof Object[]) { 
  	                Object[] parameters = (Object[])input; 
  	                for (int i = 0; i < parameters.length; i += 1) { 
  	                    stmt.setObject(i+1, parameters[i]); 
  	                } 
  	            } else { 
  	                stmt.setObject(1,input);
  	            } 
  	            stmt.addBatch(); 
  		    } 
   			// The whole batch runs once, after all entries are added; the per-statement update
   			// counts are not returned.
   			stmt.executeBatch();
   			stmt.close();
   	} finally {
        try 
        {
            // The close runs even when the batch throws, and close errors are ignored so they do
            // not replace the original exception.
            if (con != null) con.close();
        } 
        catch (Exception ignore) 
        {}
        con = null;
    }
  
  }

  /**
   * returns an ArrayList containing the query resultset rows
   *
   * @param sql String
   * @param inParams List
   * @throws SQLException
   * @return ArrayList
   */
  public ArrayList execute(String sql, List inParams)
      throws SQLException
  {
    ArrayList resultList = new ArrayList();
    int updateCnt = 0;
    Connection con = null;
    try
    {
    	ResultSet resultSet = null;
    	con = getConnection();
  
    	// The statement kind is chosen from its leading keyword after trimming, ignoring case. "
    	// select ..." takes the query path; any statement not starting with SELECT or DESCRIBE,
    	// SHOW included, goes through executeUpdate.
    	if (sql.trim().toUpperCase().startsWith("SELECT") ||
    	        sql.trim().toUpperCase().startsWith("DESCRIBE"))
    	    {
    	        resultSet = executeQuery(con, sql, inParams);
    	        if (resultSet != null)
    	        {
    	        	ResultSetMetaData rsmd = resultSet.getMetaData();
    	        	final int colCount = rsmd.getColumnCount();
    	        	
    	            while (resultSet.next())
    	            {
    	            	// Each row is a new Object[] sized to the column count. JDBC's 1-based
    	            	// column i+1 is stored at array index i.
    	            	final Object[] row = new Object[colCount];
    	            	for (int i = 0; i < colCount; i++) {
    	            		try{
    	            			row[i] = resultSet.getObject(i+1);
    	            		} catch (SQLException e) {
        						logger.debug("SQLService.execute::getObject()", "SQL Exception : " + e.getMessage(), e);
    	            			// A column that fails to read gets the localized "not available"
    	            			// label instead of failing the query, so one row may mix real
    	            			// values with that string.
    	            			row[i] = bundle.getValue("ui.label.Not.Available");
    						}
    	            	}
    	            	
   	                	resultList.add(row);
    	            }
    	        	
    	        }
    	    }
    	    else
    	    {
    	        updateCnt = executeUpdate(con, sql, inParams);
    	        // For non-query statements the result is a one-element list holding the update
    	        // count; for example, three rows changed gives [3].
    	        resultList.add(new Integer(updateCnt));
    	    }
    	}  finally {
        try 
        {
            if (con != null) con.close();
        } 
        catch (Exception ignore) 
        {}
        con = null;
    }

    return resultList;
  }
  
  /**
   * Executes query, returns ResultSet
   *
   * @param con Connection
   * @param SQL String
   * @param params List
   * @throws SQLException
   * @return ResultSet
   */
  private ResultSet executeQuery(Connection con, String SQL, List params)
      throws SQLException
  {
    ResultSet rst = null;
    // A null connection opens a new one. execute always passes an open connection, so this only
    // matters for other callers.
    if (null == con)
    {
    	con = getConnection();
    }
    // A non-null list, even an empty one, uses a PreparedStatement; null runs the SQL through a
    // plain Statement with nothing bound.
    if (null != params)
    {
      PreparedStatement pStmt = con.prepareStatement(SQL);
      setParams(pStmt, params);
      rst =  pStmt.executeQuery();
    }
    else
    {
      rst = con.createStatement().executeQuery(SQL);
    }
    return rst;
  }

  /**
   * Executes update query, returns update counts
   *
   * @param con Connection
   * @param SQL String
   * @param params List
   * @throws SQLException
   * @return int
   */
  private int executeUpdate(Connection con, String SQL, List params)
      throws SQLException
  {
    PreparedStatement pStmt = con.prepareStatement(SQL);
    // setParams binds nothing when params is null or empty, so the SQL must then have no
    // placeholders.
    setParams(pStmt, params);
    return pStmt.executeUpdate();
  }

  /**
   * Sets parameters.
   *
   * @param pStmt PreparedStatement
   * @param params List
   * @throws SQLException
   */
  private void setParams(PreparedStatement pStmt, List params)
      throws SQLException
  {
    if (params != null && params.size() > 0)
    {
      for (int i = 0; i < params.size(); i++)
      {
        // List index i binds JDBC position i+1, so the list order must match the order of the
        // placeholders.
        pStmt.setObject(i + 1, params.get(i));
      }
    }
  }


	/**
	 * Checks whether a table with the given name exists.
	 * 
	 * @param tableName
	 * @return true if the table exists
	 * @throws SQLException
	 */
	public boolean isTableExist(String tableName)
	throws SQLException
	{
		boolean bTableExists = false;
		Connection con = null;
	    try
	    {
			ResultSet resultSet = null;
	    	con = getConnection();
			// SHOW TABLES LIKE treats % and _ in the name as LIKE wildcards, and any returned row
			// counts as the table existing.
			PreparedStatement pstmt = con.prepareStatement("show tables like ?");
			pstmt.setString(1, tableName);
	    	resultSet = pstmt.executeQuery();
			if (resultSet.next()) 
			{
				bTableExists = true;
			}
		}  finally {
	        try 
	        {
	            if (con != null) con.close();
	        } 
	        catch (Exception ignore) 
	        {}
	        con = null;
	    }
		return bTableExists;
	}
	
	/**
	 * Reads the column info and all rows of the given table.
	 */
	public DBColumnMeta getDBColumnMeta(String tableName)
	throws SQLException
	{
		Connection con = null;
		DBColumnMeta meta = null;
	    try
	    {
			meta = new DBColumnMeta();
	    	con = getConnection();
			// Selects every column and every row of the table, and all rows are held in memory in
			// the returned meta.
			PreparedStatement pstmt = con.prepareStatement("SELECT * FROM " + tableName + " ");
	    	ResultSet resultSet = pstmt.executeQuery();

			ResultSetMetaData rsmd = resultSet.getMetaData();
			final int colCount = rsmd.getColumnCount();
			
			List infoList = new ArrayList();
			ColumnInfo columnInfo = null;
           	// Metadata columns are 1-based; the stored type is the java.sql.Types code for that
           	// column.
           	for (int i = 1; i <= colCount; i++) {
           		columnInfo = new ColumnInfo();
           		columnInfo.setColumnName(rsmd.getColumnName(i));
           		columnInfo.setColumnType(rsmd.getColumnType(i));
           		infoList.add(columnInfo);
           	}
            meta.setColumnInfo(infoList);
            
            List rowData = new ArrayList();
            while (resultSet.next())
            {
            	final Object[] row = new Object[colCount];
            	for (int i = 0; i < colCount; i++) {
            		try{
            			row[i] = resultSet.getObject(i+1);
            		} catch (Exception e){
            			// unreadable values are left null
            		}
            	}
            	
	        	rowData.add(row);
            }
            
            meta.setRowData(rowData);

		}  finally {
	        try 
	        {
	            if (con != null) con.close();
	        } 
	        catch (Exception ignore) 
	        {}
	        con = null;
	    }
		// If any step throws, the exception propagates and no partly filled meta is returned.
		return meta;
	}

	
	public boolean columnExists(String tableName, String columnName) throws SQLException 
	{
		boolean columnExists = false;
		boolean bTableExists = false;
		Connection con = null;
	    try
	    {
			ResultSet resultSet = null;
	    	con = getConnection();
			PreparedStatement pstmt = con.prepareStatement("show tables like ?");
			pstmt.setString(1, tableName);
	  
	    	
			resultSet = pstmt.executeQuery();
			if (resultSet.next()) 
			{
				bTableExists = true;
			}
			// Columns are listed only when the table check found a row. Each name in the first
			// column of SHOW COLUMNS is compared ignoring case, and the loop stops at the first
			// match.
			if (bTableExists)
			{
				Statement stmt = con.createStatement();
				resultSet = stmt.executeQuery("show columns from " + tableName);
				while (resultSet.next())
				{
					String column = resultSet.getString(1);
					if (column.equalsIgnoreCase(columnName))
					{
						columnExists = true;
						break;
					}
				}
			}
	    }  finally {
	        try 
	        {
	            if (con != null) con.close();
	        } 
	        catch (Exception ignore) 
	        {}
	        con = null;
	    }
		return columnExists; 
	}

	  /**
	   * Executes a query and returns the first column of each row.
	   * 
	   * @param sql SQL string
	   * @return List containing the Integer values of the first column
	   * @throws SQLException
	   */
	@SuppressWarnings("unchecked")
	public List execute( String sql ) 
			throws SQLException {
		Connection con = null;
	    ResultSet resultSet = null;
	    PreparedStatement pstmt = null;
	    try
	    {
	    	List resultNodeList = new ArrayList();
	    	con = getConnection();
	  	  	pstmt = con.prepareStatement(sql);
			resultSet = pstmt.executeQuery();
		    while (resultSet.next()) {
		    	// getInt reads SQL NULL as 0 under JDBC, and each value is boxed to Integer.
		    	resultNodeList.add(resultSet.getInt(1));
		    }
		    return resultNodeList;
		  } finally 
		  {
		      // The statement is closed before its connection; both helpers ignore close errors so
		      // they do not hide an exception from the query.
		      closeStatement(pstmt);
		      closeConnection(con);
		  }
	}
	
	@SuppressWarnings("unchecked")
	public List execute( String sql, int index, Object type ) 
	throws SQLException {
		Connection con = null;
	    ResultSet resultSet = null;
	    PreparedStatement pstmt = null;
	    try
	    {
	    	List resultNodeList = new ArrayList();
	    	con = getConnection();
	  	  	pstmt = con.prepareStatement(sql);
			resultSet = pstmt.executeQuery();
			// Only an argument whose class is exactly String yields values. For any other type the
			// query still runs but the list comes back empty. index is the 1-based column.
			if (type.getClass() == String.class)
			{
			    while (resultSet.next()) {
			    	resultNodeList.add(resultSet.getString(index));
			    }
			}
		    return resultNodeList;
		  } 
	     finally 
		  {
		      closeStatement(pstmt);
		      closeConnection(con);
		  }
	}
	
	 private void closeConnection(Connection con)
	 {
	     try 
	     {
	         if (con != null) con.close();
	     } 
	     catch (Exception ignore) 
	     {}
	     con = null;
	 }
	 
	 
	 private void closeStatement(Statement stmt)
	 {
	     try 
	     {
	         if (stmt != null) stmt.close();
	     } 
	     catch (Exception ignore) 
	     {}
	     stmt = null;
	 }
}
