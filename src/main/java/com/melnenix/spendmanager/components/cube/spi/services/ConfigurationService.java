package com.melnenix.spendmanager.components.cube.spi.services;

/**
 * provides a database abstraction from the implementing database that the cube is stored on
 *
 *
 */
public interface ConfigurationService
{
    String getRootDirectory();

    String getArchiveDirectory();

    /**
     * Database settings are looked up per cube name, while the control database is a single one
     * and takes no name.
     */
    DatabaseInfo getCubeDatabaseInfo( String cubeName );

    DatabaseInfo getControlDatabaseInfo();

    DatabaseInfo getCubeDatabaseServerDefaultDatabaseInfo();

    DatabaseInfo getControlDatabaseServerDefaultDatabaseInfo();

    String getServerId();
}
