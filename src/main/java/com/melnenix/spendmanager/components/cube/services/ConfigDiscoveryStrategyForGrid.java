/*
 * Builds DatabaseInfo values for the cube and control database servers from the input properties
 * of the current grid task, read through TaskContextHolder.getContext(). The cube methods share
 * buildDatabaseInfo, which reads the jdbc_* keys. The control methods share
 * buildControlDatabaseInfo, which reads the control_db_* keys. Both builders set only non-blank
 * values, trimmed. The archive directory, root directory and server id lookups return null on the
 * grid.
 */
package com.melnenix.spendmanager.components.cube.services;

import com.melnenix.spendmanager.components.cube.spi.services.DatabaseInfo;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.TaskContext;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.TaskContextHolder;

import org.apache.log4j.Logger;

class ConfigDiscoveryStrategyForGrid implements ConfigDiscoveryStrategy
{
  private static final Logger logger = Logger.getLogger(ConfigDiscoveryStrategyForGrid.class);
  
  public DatabaseInfo getControlDatabaseInfo()
  {
    // This name does not end up on the result: buildControlDatabaseInfo replaces its database
    // argument with control_db or control_db_sid.
    String database = "expensemap";
    return buildControlDatabaseInfo(database, null /*jndiName*/);
  }

  public DatabaseInfo getControlDatabaseServerDefaultDatabaseInfo()
  {
    String database = "mysql";
    // Starts from the control server settings, then overwrites whatever database
    // buildControlDatabaseInfo chose with "mysql", so the connection targets that database on the
    // control server.
    DatabaseInfoImpl dbInfo = (DatabaseInfoImpl) buildControlDatabaseInfo(database, null /*jndiName*/);
    dbInfo.setDatabase(database);
    return dbInfo;
  }

  public DatabaseInfo getCubeDatabaseInfo(String cubeDatabaseName)
  {
   // The cube's own database name goes in as given, trimmed, alongside the shared jdbc_*
   // connection settings; a null or blank name leaves the database unset.
   return buildDatabaseInfo(cubeDatabaseName, null /*jndiName*/);
  }
  
  public DatabaseInfo getCubeDatabaseServerDefaultDatabaseInfo()
  {
    String database = "mysql";
    return buildDatabaseInfo(database, null /*jndiName*/);
  }

  private DatabaseInfo buildDatabaseInfo(String database, String jndiName)
  {
    logger.info("building database info on grid");
    DatabaseInfoImpl dbInfo = new DatabaseInfoImpl();
    
    // Relies on TaskContextHolder returning a context for this call; every value comes from that
    // task's input properties.
    TaskContext ctx = TaskContextHolder.getContext();
    String driver = ctx.getInputProperty("jdbc_driver");
    String user = ctx.getInputProperty("jdbc_user");
    String password = ctx.getInputProperty("jdbc_password");
    String urlTemplate = ctx.getInputProperty("jdbc_url_template");
    String host = ctx.getInputProperty("jdbc_host");
    String port = ctx.getInputProperty("jdbc_port");
    
    // Each setter runs only for a non-blank value, so a missing or whitespace-only property leaves
    // that field unset; for example, a port of " 3306 " is stored as "3306".
    if (!isEmpty(driver)) dbInfo.setJdbcDriverClassname(driver.trim());
    if (!isEmpty(urlTemplate)) dbInfo.setJdbcDriverUrlTemplate(urlTemplate.trim());
    if (!isEmpty(host)) dbInfo.setHost(host.trim());
    if (!isEmpty(port)) dbInfo.setPort(port.trim());
    if (!isEmpty(user)) dbInfo.setUser(user.trim());
    if (!isEmpty(password)) dbInfo.setPassword(password.trim());
    if (!isEmpty(database)) dbInfo.setDatabase(database.trim());
    
    dbInfo.setJndiName(jndiName);
    
    return dbInfo;
  }

  private DatabaseInfo buildControlDatabaseInfo(String database, String jndiName)
  {
    logger.info("building control database info on grid");
    DatabaseInfoImpl dbInfo = new DatabaseInfoImpl();
    
    TaskContext ctx = TaskContextHolder.getContext();
    String driver = ctx.getInputProperty("control_db_jdbc_driver");
    String user = ctx.getInputProperty("control_db_jdbc_user");
    String password = ctx.getInputProperty("control_db_jdbc_password");
    String urlTemplate = ctx.getInputProperty("control_db_jdbc_url_template");
    String host = ctx.getInputProperty("control_db_jdbc_host");
    String port = ctx.getInputProperty("control_db_jdbc_port");
    String dbVendor = ctx.getInputProperty("control_db_vendor");
    
    // The vendor check ignores case and is false for a null vendor, so "oracle" reads
    // control_db_sid while any other or missing vendor reads control_db; either way the caller's
    // database argument is discarded.
    if ("Oracle".equalsIgnoreCase(dbVendor)) {
        database = ctx.getInputProperty("control_db_sid");
    }
    else {
        database = ctx.getInputProperty("control_db");
    }
    
    if (!isEmpty(driver)) dbInfo.setJdbcDriverClassname(driver.trim());
    if (!isEmpty(urlTemplate)) dbInfo.setJdbcDriverUrlTemplate(urlTemplate.trim());
    if (!isEmpty(host)) dbInfo.setHost(host.trim());
    if (!isEmpty(port)) dbInfo.setPort(port.trim());
    if (!isEmpty(user)) dbInfo.setUser(user.trim());
    if (!isEmpty(password)) dbInfo.setPassword(password.trim());
    if (!isEmpty(database)) dbInfo.setDatabase(database.trim());
    
    dbInfo.setJndiName(jndiName); 
    
    return dbInfo;
  }

  private boolean isEmpty(String v)
  {
    return v == null || v.trim().length() == 0;
  }

  //
  // There are no file system locations since not run in sdm (e.g. on the grid)
  //

  public String getArchiveDirectory()
  {
    return null;
  }

  public String getRootDirectory()
  {
    return null;
  }

  public String getServerId()
  {
    return null;
  }

}
