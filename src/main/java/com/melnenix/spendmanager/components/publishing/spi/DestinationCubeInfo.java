package com.melnenix.spendmanager.components.publishing.spi;

import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;

/**
 * The database a cube is published into, with the connection to it, and the root database of the
 * same server, whose connection is used to create the cube's database.
 */
public class DestinationCubeInfo {

    private String databaseName;
    /**
     * This is the connection to the cube's own database, named by databaseName.
     */
    private JdbcInfo jdbcInfo;
    private String rootDatabaseName;
    /**
     * This connection creates the cube's database. The cube's own connection in jdbcInfo names a
     * database that does not exist yet at that point.
     */
    private JdbcInfo rootDatabaseJdbcInfo;

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public JdbcInfo getJdbcInfo() {
        return jdbcInfo;
    }

    public void setJdbcInfo(JdbcInfo jdbcInfo) {
        this.jdbcInfo = jdbcInfo;
    }

    public void setRootDatabaseName(String rootDatabaseName) {
        this.rootDatabaseName = rootDatabaseName;
    }

    public JdbcInfo getRootDatabaseJdbcInfo() {
        return rootDatabaseJdbcInfo;
    }

    public void setRootDatabaseJdbcInfo(JdbcInfo rootDatabaseJdbcInfo) {
        this.rootDatabaseJdbcInfo = rootDatabaseJdbcInfo;
    }
}
