/*
 * Runs MySQL administrative statements on a connection the caller supplies: listing MyISAM tables,
 * locking, flushing and unlocking them, and reading server variables. getConnection builds the URL
 * from EPASSConfig driver settings and opens an unpooled DriverManager connection through
 * SpendDataSourceManager. Each statement helper wraps the caller's connection in a
 * SingleConnectionDataSource for a JdbcTemplate. Because MySQL table locks belong to the session,
 * lockTables, flushTables and unlockTables must all be called on the same connection, usually in
 * that order.
 */
package com.melnenix.spendmanager.framework.database;

import com.fendano.Utility.EPASSConfig;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.util.StringUtils;

public class MySQLServerUtilities 
{
	    private MySQLServerUtilities()
	    {
	        
	    }
	    
	    /**
	     * The port is turned into text for the template, and passwordEncrypted decides whether the
	     * password is decoded through EncryptionManager first.
	     */
	    public static Connection getConnection(String host,int port,String dbName, String username, String password,boolean passwordEncrypted)
	    {
	      		      	
	    		String mysqlJdbcDriver = EPASSConfig.getInstance().getProperty("epass.sa.ddl.cube.server.drivername");					        			        	
				String mysqlJdbcUrlTemplate = EPASSConfig.getInstance().getProperty("epass.sa.ddl.cube.server.driverurl");				
								
				String jdbcUrl = new JdbcDriverUrlTemplate(mysqlJdbcUrlTemplate).parse(host,String.valueOf(port), dbName);
				
				SpendDataSourceManager dsManager = SpendDataSourceManager.getInstance();
				boolean decryptPassword = passwordEncrypted;
				
				return dsManager.getConnection(mysqlJdbcDriver, jdbcUrl, username, password, decryptPassword);				
	    }
	    
	    public static List<String> getMyISAMDatabaseTables(Connection conn)
	    {
	        List<String> tables =null;
	        
            DataSource ds = new SingleConnectionDataSource(conn,false);                   
            JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);
            
            String command = "show table status where engine = 'MyISAM'";
            
            tables = jdbcTemplate.query(command,new RowMapper(){
                public Object mapRow(ResultSet rs, int i) throws SQLException {
                    // The first column of SHOW TABLE STATUS is the table name.
                    return(rs.getString(1)); // name of the database table
                }
            });          
	        
	        // Holds one name per MyISAM table; if there are none, the list is empty.
	        return tables;
	    }
	    
	    public static void lockTables(Connection conn,List<String> tables)
	    {	        
	        // Example: tables [a, b] give "LOCK TABLES a WRITE,b WRITE".
	        String command = "LOCK TABLES " + StringUtils.collectionToDelimitedString(tables, " WRITE,") +" WRITE";
	        executeCommand(conn,command);
	    }
	    
	    public static void flushTables(Connection conn,List<String> tables)
	    {
	        // Example: tables [a, b] give "FLUSH TABLES a,b".
	        String command = "FLUSH TABLES "+ StringUtils.collectionToCommaDelimitedString(tables);
	        executeCommand(conn,command);
	    }	  
	    
	    public static void unlockTables(Connection conn)
	    {
	        // Releases every table lock that this session holds.
	        String command = "UNLOCK TABLES";
	        executeCommand(conn,command);
	    }
	    
	    private static void executeCommand(Connection conn,String command)
	    {
	        // SingleConnectionDataSource reports that its own connection should not be closed, so
	        // JdbcTemplate leaves the caller's session open, and any locks it holds stay in place.
	        DataSource ds = new SingleConnectionDataSource(conn,false);                   
	        JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);
	        
	        jdbcTemplate.execute(command);
	    }
	    
	 
	    
	    public static String getMySQLServerVariable(Connection conn,String variableName)
	    {
	    	String varValue = null;	    	
	    	DataSource ds = new SingleConnectionDataSource(conn,false);                   
            JdbcTemplate jdbcTemplate = new JdbcTemplate(ds);
            
            // The name is appended as is; for example, "version" gives "SELECT @@version".
            String querySql = "SELECT @@"+variableName;
            try
            {
            	varValue =  jdbcTemplate.queryForObject(querySql,String.class);
            }
            catch (EmptyResultDataAccessException e)
            {
            	// No row maps to null rather than an exception.
            	varValue = null;
            }            
	    	
	    	return varValue;
	    }
}
