/*
 * Provides static helpers that take a database name out of a JDBC URL and check whether a
 * connection string reaches a database. testSQL reports its outcome as a status string, and only
 * the caller decides what to do with it.
 */
package com.dorsavik.expensemap.util;

import com.dorsavik.util.DBConnectionInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * SQL database utility methods.
 *
 */
public class SQLUtil {

    // -- code to parse connection to get dbname
    public static String getDatabaseFromURL(String jdbcUrl) {
    	String dbName = "";
    	
    	if(jdbcUrl == null) {
    		return dbName;
    	}
    	
    	// get the end '/'
    	int slash = jdbcUrl.lastIndexOf("/");

    	// then the last '?'
    	int qMark = jdbcUrl.lastIndexOf("?");
    	
    	// but could be no '?' that begins attributes
    	qMark = (qMark > slash ? qMark : jdbcUrl.length());

    	// A '?' before the last slash is not a query start, so the end falls back to the length;
    	// with no slash, slash is -1 and the name starts at index 0.
    	dbName = jdbcUrl.substring(slash + 1, qMark);
    	
    	return dbName;
    }

    // -- methods to check if ZDB is up and this database is loaded into it
    public static String isLoadedZDB(String dbName) {
        return "TODO";
 	}

    public static String testZDB(String dbName) {
        return "OK";
 	}

	/**
	 * tranJNDI is parsed as "user:password@jdbcUrl". Results are "OK" when ATTRIBUTES has rows,
	 * "No records" when it is empty, "Unknown database" when connecting throws SQLException, and
	 * "Incomplete setup" when tranJNDI is null.
	 */
	public static String testSQL(String dbName, String host, int autoStart, String tranJNDI) throws SQLException {
	    String upDown = "Never Set";
	    // check that the ATTRIBUTES table can be read
	    Connection sqlcon = null;
	    try {
	    	try {
	    		boolean dsFound = true;
	    		
	    		try {
	    			int atIndex = tranJNDI.indexOf("@");
	    			
	    			if (atIndex >= 0) {
	    				// first part is the user
	    				String userPass = tranJNDI.substring(0, atIndex);
	    				
	    				int colonIndex = userPass.indexOf(":");
	    		        String user = userPass.substring(0, colonIndex);
	    		        String password = userPass.substring(colonIndex + 1);
	    	            
	   	                // handle both '' and links without passwords
	   	                if (password.length() == 0)
	   	                    password = null;
	   	                
	    		        // second the url
	    		        String jdbcURL = tranJNDI.substring(atIndex + 1);
	   	                
	   	                try {
	   	                	DBConnectionInfo conInfo = new DBConnectionInfo(  ExpenseMapAppProperties.getEmAppDsMysqlDriver(),
	   	                			jdbcURL,
	   	                			user,
	   	                			password,
	   	                			null);
	   	                    sqlcon = conInfo.getRawConnection();
	    		        } catch (SQLException e) {
	    		        	dsFound = false;
	    		        	upDown = "Unknown database";
	    		        }
	    			}
	    	    } catch (NullPointerException noid) {
					dsFound = false;
					upDown = "Incomplete setup";
				}

	    		if (dsFound) {
	    	        Statement sqlst = sqlcon.createStatement();
	    	    	String sqlsql = "SELECT NAME FROM ATTRIBUTES";
	    	    	ResultSet SQLrs = null;
	    	    	SQLrs = sqlst.executeQuery(sqlsql);

	    	    	// Rows are counted only to tell "OK" from "No records".
	    	    	int recs = 0;

	    	    	while (SQLrs.next()){
	    	    		recs++;
	    	    		SQLrs.getString("NAME");
	    	    	}

	    	    	upDown = (recs > 0 ? "OK" : "No records");

	    	    	sqlcon.close();
	    		}

	    	} catch (Exception ex) {
	    		// Any other failure, such as a user part without ':' or a failing query, ends here
	    		// with "error during retrieve".
	    		System.out.println("error during retrieve");
	    		System.out.println(ex.getMessage());
	    		System.out.println(ex);
	    		upDown = "error during retrieve";
	    	}
	    } finally {
        	// Closing again here covers paths that left the try early; errors are ignored so the
        	// status is still returned.
        	try {
        		if(sqlcon != null) sqlcon.close();
        	} catch(Exception lostit){}
	    }

	    return upDown;
	}
}
