package com.melnenix.pebbles.app.db;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The HSQLDB database that holds the scan tables: a file database at a location (the path
 * prefix of its files), or an in-memory database of a name. One instance a database, shared by
 * everyone who asks for it, with one connection that is opened on demand and may be closed
 * between queries. The tables are TEXT tables whose files lie in the table location, one file a
 * table, named like the table; their paths are absolute, so textdb.allow_full_path is set.
 */
public class DatabaseManager {

    private static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";

    /**
     * The map is keyed by the full JDBC URL, so a file database and an in-memory database with the
     * same name are separate instances. All access goes through the synchronized lookup.
     */
    private static final Map<String, DatabaseManager> instances = new HashMap<String, DatabaseManager>();

    private final String url;

    private File tableLocation;

    private Connection connection = null;

    private DatabaseManager(final String url, final File tableLocation) {
        this.url = url;
        this.tableLocation = tableLocation;
    }

    /**
     * The file database at that location; its table location stays as set before, if any.
     */
    public static DatabaseManager getInstance(final File databaseLocation) {
        return getInstance(databaseLocation, null);
    }

    /**
     * @param databaseLocation the path prefix of the database files
     * @param tableLocation the folder of the table files; null keeps the one set before
     */
    public static DatabaseManager getInstance(final File databaseLocation, final File tableLocation) {
        return lookup("jdbc:hsqldb:file:" + databaseLocation.getAbsolutePath(), tableLocation);
    }

    /**
     * @param databaseName the name of an in-memory database
     * @param tableLocation the folder of the table files; null keeps the one set before
     */
    public static DatabaseManager getInstance(final String databaseName, final File tableLocation) {
        return lookup("jdbc:hsqldb:mem:" + databaseName, tableLocation);
    }

    private static synchronized DatabaseManager lookup(final String url, final File tableLocation) {
        // The property is only set when it is absent, so a value given on the command line is
        // kept.
        if (System.getProperty("textdb.allow_full_path") == null) {
            System.setProperty("textdb.allow_full_path", "true");
        }
        DatabaseManager instance = instances.get(url);
        if (instance == null) {
            instance = new DatabaseManager(url, tableLocation);
            instances.put(url, instance);
        } else if (tableLocation != null) {
            // The new location applies to everyone sharing this instance, so getTableFile resolves
            // later table names under it.
            instance.tableLocation = tableLocation;
        }
        return instance;
    }

    /**
     * @return the open connection, opened again if it was closed.
     */
    public synchronized Connection getConnection() throws SQLException {
        if (this.connection == null || this.connection.isClosed()) {
            try {
                // Loading the driver class registers it with DriverManager before the connection
                // is opened.
                Class.forName(DRIVER);
            } catch (ClassNotFoundException e) {
                throw new SQLException("HSQLDB driver " + DRIVER + " not found on the classpath", e);
            }
            // This connects as the default SA user with an empty password.
            this.connection = DriverManager.getConnection(this.url, "SA", "");
        }
        return this.connection;
    }

    /**
     * Closes the connection; the database and its tables stay, and the next
     * {@link #getConnection()} opens a new one.
     */
    public synchronized void close() throws SQLException {
        if (this.connection != null) {
            try {
                this.connection.close();
            } finally {
                // The field is cleared even when close throws, so the next getConnection opens a
                // fresh connection.
                this.connection = null;
            }
        }
    }

    /**
     * @return the file that holds the rows of that table.
     */
    public File getTableFile(final String tableName) {
        // With no table location ever set, the parent is null and the name resolves against the
        // working directory.
        return new File(this.tableLocation, tableName);
    }
}
