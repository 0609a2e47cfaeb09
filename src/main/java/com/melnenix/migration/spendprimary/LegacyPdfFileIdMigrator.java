/*
 * Gives every PDF in DASHBOARD_PDF_MASTER a newly generated file id and rewrites the matching
 * DASHBOARD_PDF_CONTENT rows to the same id, as a Liquibase custom task. Liquibase calls execute,
 * which stores the raw JDBC connection in the connection field and then runs
 * migrateLegacyPdfFileIDs. That method reads every master FILE_ID and queues one update per table
 * for each id. It sends both queues in chunks of 1000 and commits all of it as one transaction, or
 * rolls it back on any failure.
 */
package com.melnenix.migration.spendprimary;

import com.melnenix.migration.spendprimary.helper.CustomTaskChangeHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import liquibase.change.custom.CustomTaskChange;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.CustomChangeException;
import liquibase.exception.SetupException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;

import org.apache.log4j.Logger;
import org.hibernate.id.UUIDHexGenerator;

public class LegacyPdfFileIdMigrator extends CustomTaskChangeHelper implements CustomTaskChange {

    /**
     * Logs under the "liquibase" category, and every message carries the CHANGESET_NAME prefix so
     * this task's lines can be picked out.
     */
    private final Logger logger = Logger.getLogger("liquibase");

    /**
     * Only execute sets this, and migrateLegacyPdfFileIDs reads it, so that public method must not
     * be called before execute.
     */
    private Connection connection = null;

    private static final String CHANGESET_NAME = "ExpensemapChangeSetForLegacyPdfFileIdMigration: ";
    private static final String SELECT_ALL_PDF_FILES = "SELECT FILE_ID FROM DASHBOARD_PDF_MASTER";
    private static final String UPDATE_PDF_MASTER_FILE_ID = "UPDATE DASHBOARD_PDF_MASTER "
            + "SET FILE_ID = ? WHERE FILE_ID = ?";
    private static final String UPDATE_PDF_CONTENT_FILE_ID = "UPDATE DASHBOARD_PDF_CONTENT "
            + "SET FILE_ID = ? WHERE FILE_ID = ?";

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

    /**
     * No checks are made before execute; null is returned in place of a ValidationErrors object.
     */
    @Override
    public ValidationErrors validate(Database arg0) {
        return null;
    }

    @Override
    public void execute(Database arg0) throws CustomChangeException {
        try {
            // The cast needs Liquibase's connection to be a JdbcConnection; any other type throws
            // ClassCastException, which the catch below turns into a CustomChangeException.
            JdbcConnection databaseConnection = (JdbcConnection) arg0.getConnection();
            connection = databaseConnection.getUnderlyingConnection();
            migrateLegacyPdfFileIDs();
        } catch (Exception exception) {
            logger.error(CHANGESET_NAME + "Exception occured in the changeset.", exception);
            // Failures from migrateLegacyPdfFileIDs arrive here as IllegalStateException after its
            // rollback; wrapping them in CustomChangeException makes Liquibase fail the changeset.
            throw new CustomChangeException("Exception while applying pdf changeset", exception);
        }
    }

    public void migrateLegacyPdfFileIDs() {

        Statement stmt = null;
        PreparedStatement updatePdfMasterStmt = null;
        PreparedStatement updatePdfContentStmt = null;
        ResultSet rs = null;

        try {

            // Auto-commit is off so every batch below joins one transaction, which ends only with
            // the commit after the loop or the rollback in the catch.
            connection.setAutoCommit(false);
            stmt = connection.createStatement();
            updatePdfMasterStmt = connection.prepareStatement(UPDATE_PDF_MASTER_FILE_ID);
            updatePdfContentStmt = connection.prepareStatement(UPDATE_PDF_CONTENT_FILE_ID);

            rs = stmt.executeQuery(SELECT_ALL_PDF_FILES);

            int count = 0;
            int batchSize = 1000;

            while (rs.next()) {
                String oldFileId = rs.getString("FILE_ID");
                // A fresh Hibernate UUIDHexGenerator builds each hex-string id; it is called with
                // a null session and a null entity.
                String newFileId = new UUIDHexGenerator().generate(null, null).toString();
                updatePdfMasterStmt.setString(1, newFileId);
                updatePdfMasterStmt.setString(2, oldFileId);
                updatePdfMasterStmt.addBatch();

                updatePdfContentStmt.setString(1, newFileId);
                updatePdfContentStmt.setString(2, oldFileId);
                updatePdfContentStmt.addBatch();

                count++;

                // Flushes every 1000 ids. With 2500 rows, batches run at counts 1000 and 2000, and
                // count is reset to 0 each time. The last 500 are left for the block after the
                // loop.
                if ((count % batchSize) == 0) {
                    // The master batch runs before the content batch; both hold exactly the same
                    // old-to-new id pairs. The logged figure is the length of the returned array,
                    // one entry per batched statement.
                    int[] pdfMasterRowCount = updatePdfMasterStmt.executeBatch();
                    logger.info(CHANGESET_NAME + "Number of rows in PDF Master updated : "
                            + pdfMasterRowCount.length);

                    int[] pdfContentRowCount = updatePdfContentStmt.executeBatch();
                    logger.info(CHANGESET_NAME + "Number of rows in PDF Content updated : "
                            + pdfContentRowCount.length);

                    count = 0;
                }
            }

            // Sends the remainder (500 in the example above). With no master rows count stays 0
            // and nothing is executed, yet the empty transaction is still committed.
            if (count > 0) {
                int[] pdfMasterRowCount = updatePdfMasterStmt.executeBatch();
                logger.info(CHANGESET_NAME + "Number of rows in PDF Master updated : "
                        + pdfMasterRowCount.length);

                int[] pdfContentRowCount = updatePdfContentStmt.executeBatch();
                logger.info(CHANGESET_NAME + "Number of rows in PDF Content updated : "
                        + pdfContentRowCount.length);
            }

            commit(connection);
            logger.info(CHANGESET_NAME + "liquibase changeset applied successfully.");
        } catch (Exception sqlException) {
            logger.error(CHANGESET_NAME + "Exception occured while applying changeset.",
                    sqlException);
            // A rollback failure is only logged, so the original exception is still the one thrown
            // below.
            try {
                rollback(connection);
            } catch (SQLException rollbackException) {
                logger.error(CHANGESET_NAME + "Exception occured while rolling back changes",
                        rollbackException);
            }
            throw new IllegalStateException(CHANGESET_NAME + "File id migration failed.",
                    sqlException);
        } finally {
            // Closing happens whether the migration succeeded or failed; a close error is logged
            // as a warning and doesn't change the outcome.
            try {
                closeResource(rs);
                closeResource(stmt);
                closeResource(updatePdfMasterStmt);
                closeResource(updatePdfContentStmt);
            } catch (SQLException sqlException) {
                logger.warn(CHANGESET_NAME + "Exception occured while closing resources.",
                        sqlException);
            }
        }
    }

}
