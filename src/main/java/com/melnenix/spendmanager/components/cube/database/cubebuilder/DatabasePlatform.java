package com.melnenix.spendmanager.components.cube.database.cubebuilder;

/**
 * The DatabasePlatform interface
 * 
 */
public interface DatabasePlatform {

    /**
     * Checks if Database Exists
     * 
     * @param dbName the database name
     * @return true if database exists, otherwise false
     */
    public boolean databaseExists(String dbName);

    /**
     * Drops the database
     * 
     * @param dbName the database name
     */
    public void dropDatabase(String dbName);

    /**
     * Creates the database
     * @param dbName the database name
     */
    void createDatabase(String dbName);
}
