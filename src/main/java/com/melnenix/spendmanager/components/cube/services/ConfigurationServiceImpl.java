package com.melnenix.spendmanager.components.cube.services;

import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationService;
import com.melnenix.spendmanager.components.cube.spi.services.DatabaseInfo;
import com.melnenix.spendmanager.framework.environment.RuntimeEnvironment;

/**
 * Provides the configuration of the cube and the database server hosting the
 * cube. The configuration service looks for cube related config params in
 * one of two ways, depending on whether it is running on the grid or in sdm.
 */
public class ConfigurationServiceImpl implements ConfigurationService
{
  /**
   * Evaluated once when the class loads, so every instance in this JVM picks the same strategy.
   */
  private static boolean isRunningOnGrid = RuntimeEnvironment.getInstance().isRunningOnGrid();

  private ConfigDiscoveryStrategy dbConfig;
  
  public ConfigurationServiceImpl()
  {
    dbConfig = getConfigStrategy();
  }
  /**
   * Grid and sdm are exclusive; the strategy is chosen once per instance and kept for its
   * lifetime.
   */
  private ConfigDiscoveryStrategy getConfigStrategy()
  {
    ConfigDiscoveryStrategy cs = null;
    
    if (isRunningOnGrid) {
      cs = new ConfigDiscoveryStrategyForGrid();
    }
    else {
      cs = new ConfigDiscoveryStrategyForSdm();
    }
    
    return cs;
  }

  /**
   * All methods delegate unchanged, so grid runs return null for the archive directory, root
   * directory and server id.
   */
  public String getArchiveDirectory() {
    return dbConfig.getArchiveDirectory();
  }

  public DatabaseInfo getControlDatabaseInfo() {
    return dbConfig.getControlDatabaseInfo();
  }
  
  public DatabaseInfo getControlDatabaseServerDefaultDatabaseInfo() {
    return dbConfig.getControlDatabaseServerDefaultDatabaseInfo();
  }

  public DatabaseInfo getCubeDatabaseInfo(String cubeDatabaseName) {
    return dbConfig.getCubeDatabaseInfo(cubeDatabaseName);
  }
  
  public DatabaseInfo getCubeDatabaseServerDefaultDatabaseInfo() {
    return dbConfig.getCubeDatabaseServerDefaultDatabaseInfo();
  }
  
  public String getRootDirectory() {
    return dbConfig.getRootDirectory();
  }

  public String getServerId() {
    return dbConfig.getServerId();
  }
  
}
