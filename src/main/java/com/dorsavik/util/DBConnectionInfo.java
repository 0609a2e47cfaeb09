package com.dorsavik.util;

import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
* This stucture holds JDBC connection
* information.
*
* @attribute driverName
*   fully qualified name of the JDBC driver class.
*   e.g. <code>com.mysql.jdbc.Driver</code>.
* @attribute jdbcURL 
*   database URL in the form needed by the driver.
* @attribute userName
*   user name to be used for connecting to the database.
*   Can be null in some cases.
* @attribute password 
*   the password for connecting to the database.
*   Can be null in some cases.
* @attribute schema
*   schema or namespace name (e.g. <code>test</code>).
*   Can be null.
*/
public class DBConnectionInfo {
   private static final ClassLogger logger = ClassLogger.getInstance(DBConnectionInfo.class);
   private String  ivDriverName;
   private String  ivJDBCURL;
   private String  ivUserName;
   private String  ivPassword;
   private String  ivSchema;
   public static final String SQL_SERVER_DRIVER = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
   
   /**
    * Initialize connection information.
    * @param driverName 
    *   fully qualified name of the JDBC driver class.
    *   e.g. <code>com.mysql.jdbc.Driver</code>.
    * @param jdbcURL 
    *   database URL in the form needed by the driver.
    * @param userName
    *   user name to be used for connecting to the database.
    *   Can be null in some cases.
    * @param password 
    *   the password for connecting to the database.
    *   Can be null in some cases.
    * @param schema
    *   schema or namespace name (e.g. <code>test</code>).
    *   Can be null.
    */
   public DBConnectionInfo(String driverName, String jdbcURL, String userName, String password, String schema) {
      ivDriverName = driverName;
      ivJDBCURL = jdbcURL;
      ivUserName = userName;
      ivPassword = password;
      ivSchema = schema;
   }
   
   /**
    * Generate a connect string of the form
    * <code>user:password@jdbcURL</code>; user and password
    * are left out when null.
    */
   public String getFullConnectString() {
      String res = "";
      if (getUserName() != null) {
         res += getUserName();
      }
      if (getPassword() != null) {
         res += ":" + getPassword();
      }
      res += "@";
      res += getJDBCURL();
      return res;
   }

   /**
    * Database type is guessed from the URL text, ignoring case.
    */
   private boolean isMySQL(String jdbcURL) {
      return jdbcURL.toUpperCase().indexOf("MYSQL") >= 0;
   }

   private boolean isSQLServer(String jdbcURL) {
      return jdbcURL.toUpperCase().indexOf("SQLSERVER") >= 0;
   }

      
   /**
    * WARNING: This method is dependent on the database type of the JDBC URL.
    */
   public String getDBName() {
      String jdbcURL = getJDBCURL();
      if (isMySQL(jdbcURL)) {
         // The database name is taken as the third token when the URL is split on "/" and "?",
         // which is where it falls for a URL of the form host/dbname?params.
         String[] tokens = Util.parse(jdbcURL, "/?",true, false, false, false);
         if (tokens.length >= 3) {
            return tokens[2];
         } else {
            logger.error("getDBName", "Could not determine DB name in url:" + jdbcURL + " tokens:" + Util.toString(tokens), null);
            throw new RuntimeException("Could not determine DB name in url:" + jdbcURL + " tokens:" + Util.toString(tokens));
         }
      } else if (isSQLServer(jdbcURL)) {
         // Assumes "DatabaseName" appears exactly in this case; the text after the first "="
         // following it is returned, up to the next "=" or ";" if any.
         int dbNameIndex = jdbcURL.indexOf("DatabaseName");
         String dbNameStr = jdbcURL.substring(dbNameIndex);
         String[] tokens = Util.parse(dbNameStr, "=;");
         return tokens[1];
      } else {
         logger.error("getDBName", "Dont know how to get DB name from URL:" + jdbcURL, null);
         throw new RuntimeException("Dont know how to get DB name from URL:" + jdbcURL);
      }
   }

   /**
    * Get JDBC driver name.
    * @return 
    *   fully qualified name of the JDBC driver class.
    *   e.g. <code>com.mysql.jdbc.Driver</code>.
    */
   public String getDriverName() {
      return ivDriverName;
   }

   /**
    * get jdbc URL to connect to the DB.
    * @return
    *   the URL in the form needed by the driver.
    */
   public String getJDBCURL() {
      return ivJDBCURL;
   }

   /**
    * The schema or namespace that this connectionInfo is
    * for. e.g. <code>test</code>.
    * @return 
    *   the schema name, can be null.
    */
   public String getSchema() {
      return ivSchema;
   }

   /**
    * Get User name that the JDBC connection should be done 
    * with.
    * @return
    *   user name to be used for connecting to the database.
    *   Can be null in some cases.
    */
   public String getUserName() {
      return ivUserName;
   }

   /**
    * Get password that the db connection should be done
    * with.
    * @return 
    *   the password for connecting to the database.
    *   Can be null in some cases.
    */
    public String getPassword() {
      return ivPassword;
   }

   /**
    * Get connection to the DB. Each time getConnection
    * is called a new connection will be returned.
    * @return 
    *   returns the liveconnection to the database.
    * @throws NestedSQLException 
    */
   public Connection getRawConnection() throws SQLException {
      // The driver class is loaded and instantiated on every call so that it registers with
      // DriverManager before connecting.
      try {
         Class.forName(ivDriverName).newInstance();
         return DriverManager.getConnection(ivJDBCURL, ivUserName, ivPassword);
      } catch(InstantiationException e) {
         logger.error("getRawConnection","JDBC Driver could not be instantiated:" + ivDriverName + " - " + e.getMessage(), e);
         throw new NestedSQLException("JDBC Driver could not be instantiated:" + ivDriverName, e);
      } catch (ClassNotFoundException e) {
         logger.error("getRawConnection","JDBC Driver could not be instantiated:" + ivDriverName + " - " + e.getMessage(), null);
         throw new NestedSQLException("JDBC Driver could not be instantiated:" + ivDriverName, e);
      } catch (IllegalAccessException e) {
         logger.error("getRawConnection","JDBC Driver could not be instantiated:" + ivDriverName + " - " + e.getMessage(), null);
         throw new NestedSQLException("JDBC Driver could not be instantiated:" + ivDriverName, e);
      }
   }

   /**
    * Get connection to the DB. Each time getConnection
    * is called a new connection will be returned.
    * @return 
    *   returns the liveconnection to the database.
    * @throws NestedSQLException 
    */
   public Connection getConnection() throws SQLException {
      return getRawConnection();
   }
   
   /**
    * Returns the string representation for this object.
    * @return 
    *   string representation for this object.
    */
   public String toString() {
      return " driver:" + getDriverName() + 
      " url:" + getJDBCURL() +
      " user:" + getUserName() + 
      " password:" + getPassword();
   }

   public static String getTestDBConnectionString(String baseString) {
      return baseString + "/test";
   }   
}
