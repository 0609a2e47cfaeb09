/*
 * Rewrites dataset ids in the usage database's event_records_tbl from cube meta ids to the control
 * database's DS_ID values, as a Liquibase custom task. execute keeps Liquibase's JDBC connection,
 * which the update runs on. It also looks up the control database DataSource through JNDI, which
 * is used only to learn that database's catalog name. migrateUsageDBFor90 then runs one UPDATE
 * that reaches across both databases by that name.
 */
package com.melnenix.migration.spendprimary;

import com.melnenix.migration.spendprimary.helper.CustomTaskChangeHelper;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import liquibase.change.custom.CustomTaskChange;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.CustomChangeException;
import liquibase.exception.SetupException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;

import org.apache.log4j.Logger;

public class UsageDBMigrator extends CustomTaskChangeHelper implements CustomTaskChange {

    private static final Logger logger = Logger.getLogger("liquibase");
    private DataSource expensemapDS;

    /**
     * Liquibase's connection, set by execute; the UPDATE runs on it under whatever auto-commit
     * mode it already has.
     */
    private Connection connection = null;

    private static final String CHANGESET_NAME = "UsageChangeSetForV9UsageRecordsMigration: ";

    @Override
    public String getConfirmationMessage() {
        return null;
    }

    @Override
    public void setFileOpener(ResourceAccessor arg0) {
    }

    @Override
    public void setUp() throws SetupException {
    }

    @Override
    public ValidationErrors validate(Database arg0) {
        return null;
    }

    @Override
    public void execute(Database arg0) throws CustomChangeException {
        try {
                JdbcConnection databaseConnection = (JdbcConnection) arg0.getConnection();
            		connection = databaseConnection.getUnderlyingConnection();

            Context initialContext = new InitialContext();
            expensemapDS = (DataSource) initialContext.lookup(ExpenseMapAppProperties
                    .getControldbJndiName().trim());

            migrateUsageDBFor90();
        } catch (Exception exception) {
            logger.error(CHANGESET_NAME + "Exception occured while applying changeset.", exception);
            throw new CustomChangeException("Exception while applying usage changeset.", exception);
        }
    }

    private void migrateUsageDBFor90() throws SQLException {
        Statement stmt = null;
        try {
            String expensemapDatabase;
            // The control database connection is opened only to read its catalog name, and the
            // finally closes it even when getCatalog throws.
            Connection expensemapConnection = expensemapDS.getConnection();
            try {
                expensemapDatabase = expensemapConnection.getCatalog();
            } finally {
                expensemapConnection.close();
            }
            // The catalog name is put in backticks so the subquery can read dataset from the other
            // database over the usage connection, which needs both databases on one server. A
            // record whose id matches no CUBE_META_ID gets NULL, since the subquery yields no row.
            // Several matches make the statement fail. Rows with a NULL or 'Unknown' id are left
            // as they are.
            String query = "UPDATE event_records_tbl ER SET ER.dataset_id = "
                    + "(SELECT DS.DS_ID FROM `" + expensemapDatabase + "`.dataset DS "
                    + "WHERE DS.CUBE_META_ID = ER.dataset_id AND DS.DS_ID IS NOT NULL) "
                    + "WHERE ER.dataset_id IS NOT NULL AND ER.dataset_id != 'Unknown'";

            stmt = connection.createStatement();
            stmt.execute(query);
            logger.info("migrateUsageDBFor90: Successfully migrated usage db to v9.0.");
        } catch (SQLException sqlExeption) {
            logger.error("migrateUsageDBFor90: Error while migrating usage db to v9.0.",
                    sqlExeption);
            // The error is rethrown, so execute turns it into a CustomChangeException and the
            // changeset fails.
            throw sqlExeption;
        } finally {
            // stmt is still null when the failure came before createStatement, such as during the
            // catalog lookup.
            if (stmt != null) {
                stmt.close();
            }
        }
    }
}
