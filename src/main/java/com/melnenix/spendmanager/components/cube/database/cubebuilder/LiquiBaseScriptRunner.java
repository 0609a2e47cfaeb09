package com.melnenix.spendmanager.components.cube.database.cubebuilder;

import java.io.IOException;
import java.io.Writer;

import javax.sql.DataSource;

import liquibase.Liquibase;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.LiquibaseException;
import liquibase.resource.FileSystemResourceAccessor;
import liquibase.resource.ResourceAccessor;

import org.apache.log4j.Logger;
import org.apache.tools.ant.BuildException;

/**
 * The Liquibase Script Runner
 * 
 */
public class LiquiBaseScriptRunner {

    private static final Logger logger = Logger.getLogger(LiquiBaseScriptRunner.class);

    private String scriptFilename;

    private String scriptRootDir;

    private DataSource ds;

    private String contexts;

    public void setDataSource(DataSource ds) {
        this.ds = ds;
    }

    protected Liquibase createLiquibase() throws Exception {

        // The connection is opened before the try block, so a failure building Liquibase below
        // leaves it open.
        Database database = createDatabaseObject(ds);
        try {
            // The change log path is resolved relative to scriptRootDir.
            ResourceAccessor resourceAccessor = new FileSystemResourceAccessor(scriptRootDir);
            String changeLogFile = scriptFilename;
            
            Liquibase liquibase = new FixedLiquibase(changeLogFile, resourceAccessor, database);

            // A null function leaves Liquibase to use the database's own current-time function.
            liquibase.setCurrentDateTimeFunction(null);

            return liquibase;
        } catch (Exception e) {
            logger.error("Exception occured while creating liquibase instance.", e);
            throw e;
        }

    }

    /**
     * Creates the database object
     * 
     * @param ds the data source
     * @return the database object
     * @throws Exception in case of any exceptional condition
     */
    protected Database createDatabaseObject(DataSource ds) throws Exception {

        JdbcConnection connection = new JdbcConnection(ds.getConnection());
        // The JdbcConnection was just constructed, so this check can never be true; a failed
        // connection surfaces as an exception from getConnection.
        if (connection == null) {
            throw new LiquibaseException("Failed to create connection");
        }

        Database database = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(connection);
        // A null default schema makes objects resolve in the connection's own default schema.
        database.setDefaultSchemaName(null);

        return database;
    }

    private void log(String m) {
        System.out.println(m);
    }

    /**
     * Should Run Script
     * 
     * @return true if script should be run, otherwise false
     */
    protected boolean shouldRun() {
        return true;
    }
    
    /**
     * CLoses the database
     * 
     * @param liquibase the liquibase instance
     */
    protected void closeDatabase(Liquibase liquibase) {
        if (liquibase != null) {
            if (liquibase.getDatabase() != null && liquibase.getDatabase().getConnection() != null) {
                try {
                    liquibase.getDatabase().close();
                } catch (LiquibaseException e) {
                    log("Error closing database: " + e.getMessage());
                }
            }
        }
    }

    public void execute() throws BuildException {

        // shouldRun is an override hook; in this class it is always true.
        if (!shouldRun())
            return;

        Liquibase liquibase = null;

        try {

            liquibase = createLiquibase();

            // This class returns no writer, so the update is applied to the database; a subclass
            // returning a writer gets the SQL written there instead.
            Writer writer = createOutputWriter();
            if (writer == null) {
                // The contexts string is passed as set and may be null.
                liquibase.update(getContexts());
            } else {
                liquibase.update(getContexts(), writer);
                writer.flush();
                writer.close();
            }
        } catch (Exception e) {

            // Any failure is wrapped in an unchecked BuildException.
            throw new BuildException(e);
        } finally {
            // The database connection is closed whether the update succeeds or fails.
            closeDatabase(liquibase);
        }
    }
    
    /**
     * Gets the context names
     * 
     * @return the context names or NULL, if context name is absent
     */
    public String getContexts() {
        return contexts;
    }

    /**
     * Sets the contexts names
     * 
     * @param contextNames the context names
     */
    public void setContexts(String contextNames) {
        contexts = contextNames;        
    }    

    /**
     * Creates output writer. Could be <CODE>null</CODE> if not required
     * 
     * @return the output writer
     */
    public Writer createOutputWriter() throws IOException {
        return null;
    }

    /**
     * Sets the script filename
     * 
     * @param filename the ChangeLog filename
     */
    public void setScriptFilename(String filename) {
        scriptFilename = filename;        
    }

    /**
     * Sets the script root location
     * 
     * @param rootDir the root directory
     */
    public void setScriptRootDir(String rootDir) {
        scriptRootDir = rootDir;        
    }
    
    public void executeScript() {
    	execute();
    }    
    
}
