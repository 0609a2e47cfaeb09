package com.melnenix.spendmanager.components.cube.services;

import com.melnenix.spendmanager.components.cube.spi.services.DatabaseInfo;

/**
 * Source of cube and control database settings and file locations. One implementation reads the
 * grid task context, the other the sdm configuration; callers see the same contract either way.
 */
interface ConfigDiscoveryStrategy 
{
  /**
   * Returns the {@link DatabaseInfo} for the specified <code>
   * cubeDatabaseName</code>.
   */
  public DatabaseInfo getCubeDatabaseInfo(String cubeDatabaseName);

  /**
   * Returns the {@link DatabaseInfo} of the default database on the cube
   * database server.
   */
  public DatabaseInfo getCubeDatabaseServerDefaultDatabaseInfo();

  /**
   * Return the {@link DatabaseInfo} where the control database is located.
   */
  public DatabaseInfo getControlDatabaseInfo();

  /**
   * Returns the {@link DatabaseInfo} of the default database on the control
   * database server.
   */
  public DatabaseInfo getControlDatabaseServerDefaultDatabaseInfo();
  
  /**
   * Returns the String location of where to archive cube data.
   */
  public String getArchiveDirectory();

  /**
   * Returns the String value of the root directory to use.
   */
  public String getRootDirectory();

  /**
   * Returns the id of this server.
   */
  public String getServerId();
}
