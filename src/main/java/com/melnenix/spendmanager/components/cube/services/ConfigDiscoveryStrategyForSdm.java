/*
 * Builds DatabaseInfo values from the EPASSConfig singleton captured at construction, and returns
 * the archive directory, root directory and server id from the same configuration. Cube lookups go
 * through buildDatabaseInfo, which reads the epass.sa.ddl.cube.server* and cube.admin keys.
 * Control lookups go through buildControlDatabaseInfo, which reads the controldb keys and the
 * vendor. Both builders keep only non-blank, trimmed values. Only the control database lookup
 * supplies a JNDI data source name; every other lookup sets it to null.
 */
package com.melnenix.spendmanager.components.cube.services;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.services.DatabaseInfo;

import org.springframework.util.Assert;

class ConfigDiscoveryStrategyForSdm implements ConfigDiscoveryStrategy
{

  /**
   * Captured once in the constructor and shared by all builder methods; getProperty below fetches
   * the instance again on each call.
   */
  private EPASSConfig config;

  public ConfigDiscoveryStrategyForSdm()
  {
    this.config = EPASSConfig.getInstance();
  }
  
  
  /**
   * True for null and for strings of only whitespace, since "  " trims to length 0; such values
   * are skipped rather than set.
   */
  private boolean isEmpty(String v)
  {
    return v == null || v.trim().length() == 0;
  }


  public DatabaseInfo getControlDatabaseInfo()
  {
    // This value is passed on but replaced inside buildControlDatabaseInfo, which rereads the
    // control database name, or the Oracle SID, itself.
    String database = config.getProperty("epass.sa.ddl.cube.controldb");
    // Jndi name of the control db data source.
    String jndiName = config.getProperty("epass.sa.ddl.cube.controldb.jndiDataSourceName");
    return buildControlDatabaseInfo(database, jndiName);
  }

  public DatabaseInfo getControlDatabaseServerDefaultDatabaseInfo()
  {
    String database = config.getProperty("epass.sa.ddl.cube.defaultdb");
    // Uses the control server's connection settings; buildControlDatabaseInfo names the control
    // database, so the default database read above is set afterwards.
    DatabaseInfoImpl dbInfo = (DatabaseInfoImpl) buildControlDatabaseInfo(database, null /* jndiName */);
    if (!isEmpty(database)) dbInfo.setDatabase(database.trim());
    return dbInfo;
  }
  
  public DatabaseInfo getCubeDatabaseInfo(String cubeDatabaseName)
  {
    return buildDatabaseInfo(cubeDatabaseName, null /* jndiName */);
  }

  public DatabaseInfo getCubeDatabaseServerDefaultDatabaseInfo()
  {
    // The same default database key serves both the cube and control servers; only the connection
    // settings used with it differ.
    String database = config.getProperty("epass.sa.ddl.cube.defaultdb");
    return buildDatabaseInfo(database, null /* jndiName */);
  }
  
  private DatabaseInfo buildDatabaseInfo(String database, String jndiName)
  {
    DatabaseInfoImpl dbInfo = new DatabaseInfoImpl();
    
    String jdbcDriverClassname = config.getProperty("epass.sa.ddl.cube.server.drivername");
    String urlTemplate = config.getProperty("epass.sa.ddl.cube.server.driverurl");
    String host = config.getStringParameter("epass.sa.ddl.cube.server");
    String port = config.getStringParameter("epass.sa.ddl.cube.server.port");
    String user = config.getStringParameter("epass.sa.ddl.cube.admin.user");
    String password = config.getStringParameter("epass.sa.ddl.cube.admin.password");

    // Set the properties if entered.
    if (!isEmpty(jdbcDriverClassname)) dbInfo.setJdbcDriverClassname(jdbcDriverClassname.trim());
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
    DatabaseInfoImpl dbInfo = new DatabaseInfoImpl();

    String jdbcDriverClassname = config.getProperty("epass.sa.ddl.controldb.drivername");
    String urlTemplate = config.getProperty("epass.sa.ddl.control.db.driverurl");
    String host = config.getStringParameter("epass.sa.ddl.controldb.host");
    String port = config.getStringParameter("epass.sa.ddl.controldb.port");
    String user = config.getStringParameter("epass.sa.ddl.controldb.user");
    String password = config.getStringParameter("epass.sa.ddl.controldb.password");
    String dbVendor = config.getStringParameter("epass.sa.ddl.controldb.vendor");
    
    // Case-insensitive and null-safe: an "ORACLE" vendor takes the SID as the database, and any
    // other or missing vendor takes epass.sa.ddl.cube.controldb, so the database argument never
    // reaches the result.
    if ("Oracle".equalsIgnoreCase(dbVendor)) {
        database = config.getStringParameter("epass.sa.ddl.controldb.sid");
    }
    else {
        database = config.getStringParameter("epass.sa.ddl.cube.controldb");
    }

    // Set the properties if entered.
    if (!isEmpty(jdbcDriverClassname)) dbInfo.setJdbcDriverClassname(jdbcDriverClassname.trim());
    if (!isEmpty(urlTemplate)) dbInfo.setJdbcDriverUrlTemplate(urlTemplate.trim());
    if (!isEmpty(host)) dbInfo.setHost(host.trim());
    if (!isEmpty(port)) dbInfo.setPort(port.trim());
    if (!isEmpty(user)) dbInfo.setUser(user.trim());
    if (!isEmpty(password)) dbInfo.setPassword(password.trim());
    if (!isEmpty(database)) dbInfo.setDatabase(database.trim());
    
    dbInfo.setJndiName(jndiName); 
    
    return dbInfo;
  }


  public String getArchiveDirectory()  {
    // The value is returned without any check, unlike getServerId.
    return getProperty("epass.sa.ddl.cube.archivedirectory");
  }

  public String getServerId() {
    String serverId = getProperty("epass.sa.sdm.instance.id");
    // Fails with IllegalStateException from Spring's Assert.state when the id is null or empty; a
    // whitespace-only id passes because no trim is done.
    Assert.state(serverId != null && serverId.length() > 0, "Missing configuration parameter: epass.sa.sdm.instance.id");
    return serverId;
  }
  
  public String getRootDirectory() {
    return getProperty("epass.sa.ddl.cube.rootdirectory");
  }

  private String getProperty(String name) {
    EPASSConfig config = EPASSConfig.getInstance();
    return config.getProperty(name);
  }

}
