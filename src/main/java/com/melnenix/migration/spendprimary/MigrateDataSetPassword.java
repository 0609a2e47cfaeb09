/*
 * Encrypts the database passwords stored for each dataset and for its cube_lmyra_config rows, as a
 * Liquibase custom task. execute stores Liquibase's JDBC connection in the connection field, looks
 * up the control database DataSource through JNDI, then runs migrateDatasetPasswords. That method
 * reads each DATASET row whose four JDBC URL columns are all filled and splits each URL with
 * DBConnectionParameters into user, password and URL. It encrypts the four passwords through
 * getPasswordString under one random seed for the row and writes users, encrypted passwords, seed
 * and URLs back. It also re-encrypts each lmyra password of that dataset under a seed of its own,
 * and everything is batched into one transaction.
 */
package com.melnenix.migration.spendprimary;

import com.melnenix.migration.spendprimary.helper.CustomTaskChangeHelper;
import com.melnenix.service.dbaccess.DBConnectionParameters;
import com.melnenix.service.dbaccess.SecureFieldEncryptor;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MigrateDataSetPassword extends CustomTaskChangeHelper implements CustomTaskChange {
    private static final Logger logger = Logger.getLogger("liquibase");
    /**
     * Filled by execute from the JNDI name in ExpenseMapAppProperties; the migration itself reads
     * and writes through connection.
     */
    private DataSource expensemapDS;

    /**
     * Set by execute just before migrateDatasetPasswords runs; that method relies on it being
     * non-null.
     */
    private Connection connection = null;

    /**
     * Prefix put on every log message from this task so its lines can be picked out.
     */
    private static final String CHANGESET_NAME = "ExpensemapChangeSetForEncryptedPasswordMigrationFor10.1.1.0: ";
    private static final String SELECT_ALL_DATASET = "SELECT DS_ID,PDF_REPORT_ENGINE_JDBC_URL,"
            + "TABULATION_REPORT_JDBC_URL,ANA_REPORT_ENGINE_JDBC_URL,JDBC_URL FROM DATASET";
    private static final String SELECT_LMYRA_FOR_DATASET = "SELECT LMYRA_NODE_ID,DB_PASSWORD,"
            + "DB_USER_NAME FROM cube_lmyra_config WHERE DS_ID=?";
    private static final String UPDATE_DATASET = "UPDATE DATASET SET JDBC_DB_USER_NAME=?, "
            + "TABULATION_REPORT_DB_USER_NAME=?, PDF_REPORT_ENGINE_DB_USER_NAME=?, "
            + "ANA_REPORT_ENGINE_DB_USER_NAME=?, JDBC_DB_PASSWORD=?, "
            + "TABULATION_REPORT_DB_PASSWORD=?, PDF_REPORT_ENGINE_DB_PASSWORD=?, "
            + "ANA_REPORT_ENGINE_DB_PASSWORD=?, PASSWORD_SEED=?, JDBC_URL=?, "
            + "ANA_REPORT_ENGINE_JDBC_URL=?, TABULATION_REPORT_JDBC_URL=?, PDF_REPORT_ENGINE_JDBC_URL=? "
            + "WHERE DS_ID=?";
    private static final String UPDATE_LMYRA = "UPDATE cube_lmyra_config SET "
            + "PASSWORD_SEED=?, DB_PASSWORD=? WHERE LMYRA_NODE_ID=?";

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
            JdbcConnection databaseConnection = (JdbcConnection) arg0.getConnection();
        connection = databaseConnection.getUnderlyingConnection();
            // A failed JNDI lookup throws before any data is touched, and the catch below turns it
            // into a CustomChangeException.
            Context initialContext = new InitialContext();
            expensemapDS = (DataSource) initialContext.lookup(ExpenseMapAppProperties
                    .getControldbJndiName().trim());
            migrateDatasetPasswords();
        } catch (Exception exception) {
            logger.error(CHANGESET_NAME + "Exception occured in the changeset.", exception);
            throw new CustomChangeException("Exception while applying pdf changeset", exception);
        }
    }

    private void migrateDatasetPasswords() {
        PreparedStatement psmt = null;
        Statement stmt = null;
        PreparedStatement updateDatasetStmt = null;
        PreparedStatement updateLmyraStmt = null;
        ResultSet rs = null;
        ResultSet rsLmyra = null; 

        try {
            // Auto-commit is off so the dataset and lmyra batches form one transaction, finished
            // by the commit after the loop or the rollback in the catch.
            connection.setAutoCommit(false);
            stmt = connection.createStatement();
            updateDatasetStmt = connection.prepareStatement(UPDATE_DATASET);
            updateLmyraStmt = connection.prepareStatement(UPDATE_LMYRA);
            rs = stmt.executeQuery(SELECT_ALL_DATASET);

            int count = 0;
            int batchSize = 1000;
            while (rs.next()) {
                String dsId = rs.getString("DS_ID");
                String tabulationJdbcUrl = rs.getString("TABULATION_REPORT_JDBC_URL");
                String analyticJdbcUrl = rs.getString("ANA_REPORT_ENGINE_JDBC_URL");
                String jdbcUrl = rs.getString("JDBC_URL");
                String pdfJdbcUrl = rs.getString("PDF_REPORT_ENGINE_JDBC_URL");
                // StringUtils.isNotEmpty is false for null and for "", so a dataset missing any of
                // the four URLs gets no update and its lmyra rows are not touched. It is still
                // counted toward the batch size below.
                if (StringUtils.isNotEmpty(tabulationJdbcUrl)
                        && StringUtils.isNotEmpty(analyticJdbcUrl)
                        && StringUtils.isNotEmpty(jdbcUrl)
                        && StringUtils.isNotEmpty(pdfJdbcUrl)) {

                    /* generate one random seed per dataset */
                    String passwordSeed = SecureFieldEncryptor.getRandomString(System
                            .currentTimeMillis());

                    /*
                     * read password, db url and db user from each jdbc url and encrypt the password
                     */
                    String tabulationDbPassword = getPasswordString(passwordSeed,
                            new DBConnectionParameters(tabulationJdbcUrl).getPassword().getBytes());
                    // Each URL string is parsed again for every value taken from it; the password,
                    // user name and URL of one connection all come from the same source column.
                    String tabulationDbUserName = new DBConnectionParameters(tabulationJdbcUrl)
                            .getUserName();
                    String tabJdbcUrl = new DBConnectionParameters(tabulationJdbcUrl).getJdbcUrl();

                    String analyticDbPassword = getPasswordString(passwordSeed,
                            new DBConnectionParameters(analyticJdbcUrl).getPassword().getBytes());
                    String analyticDbUser = new DBConnectionParameters(analyticJdbcUrl)
                            .getUserName();
                    String analyticUrl = new DBConnectionParameters(analyticJdbcUrl).getJdbcUrl();

                    String pdfDbPassword = getPasswordString(passwordSeed,
                            new DBConnectionParameters(pdfJdbcUrl).getPassword().getBytes());
                    String pdfDbUser = new DBConnectionParameters(pdfJdbcUrl).getUserName();
                    String pdfUrl = new DBConnectionParameters(pdfJdbcUrl).getJdbcUrl();

                    String dbPassword = getPasswordString(passwordSeed,
                            new DBConnectionParameters(jdbcUrl).getPassword().getBytes());
                    String dbUser = new DBConnectionParameters(jdbcUrl).getUserName();
                    String dbUrl = new DBConnectionParameters(jdbcUrl).getJdbcUrl();

                    /*
                     * prepare dataset update, set everything url,pass, user
                     */
                    updateDatasetStmt.setString(1, dbUser);
                    // Parameter positions follow UPDATE_DATASET: user names 1-4, encrypted
                    // passwords 5-8, seed 9, URLs 10-13, DS_ID 14. Users and passwords run main,
                    // tabulation, pdf, analytic, but URLs run main, analytic, tabulation, pdf, so
                    // the SQL and these setters must change together.
                    updateDatasetStmt.setString(2, tabulationDbUserName);
                    updateDatasetStmt.setString(3, pdfDbUser);
                    updateDatasetStmt.setString(4, analyticDbUser);
                    updateDatasetStmt.setString(5, dbPassword);
                    updateDatasetStmt.setString(6, tabulationDbPassword);
                    updateDatasetStmt.setString(7, pdfDbPassword);
                    updateDatasetStmt.setString(8, analyticDbPassword);
                    // The one seed that encrypted all four passwords of this dataset is saved in
                    // PASSWORD_SEED next to them.
                    updateDatasetStmt.setString(9, passwordSeed);
                    updateDatasetStmt.setString(10, dbUrl);
                    updateDatasetStmt.setString(11, analyticUrl);
                    updateDatasetStmt.setString(12, tabJdbcUrl);
                    updateDatasetStmt.setString(13, pdfUrl);
                    updateDatasetStmt.setString(14, dsId);
                    updateDatasetStmt.addBatch();

                    /*
                     * for each dataset, batch an update for every lmyra config found
                     */
                    closeResource(rsLmyra);
                    // The previous dataset's lmyra statement and result set are released before a
                    // new query is prepared for this DS_ID, so only one pair is open at a time;
                    // the last pair is closed in the finally block.
                    closeResource(psmt);
                    psmt = connection.prepareStatement(SELECT_LMYRA_FOR_DATASET);
                    psmt.setString(1, dsId);
                    rsLmyra = psmt.executeQuery();
                    while (rsLmyra.next()) {
                        // Each lmyra row gets its own seed; the update matches the row's own key.
                        String lmyraPasswordSeed = SecureFieldEncryptor.getRandomString(System
                                .currentTimeMillis());
                        rsLmyra.getString("DB_USER_NAME");
                        // A null DB_PASSWORD would make getBytes throw, which rolls back the whole
                        // migration; getBytes uses the platform default charset.
                        String lmyraDbPassword = rsLmyra.getString("DB_PASSWORD");
                        updateLmyraStmt.setString(1, lmyraPasswordSeed);
                        updateLmyraStmt.setString(2,
                                getPasswordString(lmyraPasswordSeed, lmyraDbPassword.getBytes()));
                        // Each update is keyed by the row's own LMYRA_NODE_ID read as an int, so a
                        // dataset with three lmyra rows adds three statements to this batch.
                        updateLmyraStmt.setInt(3, rsLmyra.getInt("LMYRA_NODE_ID"));
                        updateLmyraStmt.addBatch();
                    }
                }
                count++;
                // count counts dataset rows read, not updates queued. If 1000 datasets are read
                // and 4 were skipped at the URL check, this flush sends 996 dataset updates. The
                // lmyra batch is flushed at the same time, so its size is whatever those datasets'
                // lmyra rows added, not 1000.
                if ((count % batchSize) == 0) {
                    // Dataset updates run before lmyra updates; each logged figure is the length
                    // of the returned array, one entry per batched statement.
                    int[] updateDatasetCount = updateDatasetStmt.executeBatch();
                    logger.info(CHANGESET_NAME + "Number of rows in Dataset table : "
                            + updateDatasetCount.length);
                    int[] updateLmyraCount = updateLmyraStmt.executeBatch();
                    logger.info(CHANGESET_NAME + "Number of rows in Lmyra table : "
                            + updateLmyraCount.length);
                    count = 0;
                }
            }

            // Sends the datasets left after the last full chunk. If no datasets were read nothing
            // is executed, yet the commit below still runs.
            if (count > 0) {
                int[] updateDatasetCount = updateDatasetStmt.executeBatch();
                logger.info(CHANGESET_NAME + "Number of rows in Dataset table : "
                        + updateDatasetCount.length);
                int[] updateLmyraCount = updateLmyraStmt.executeBatch();
                logger.info(CHANGESET_NAME + "Number of rows in Lmyra table : "
                        + updateLmyraCount.length);
            }
            commit(connection);
        } catch (Exception sqlException) {
            logger.error(CHANGESET_NAME + "Exception occured while applying changeset.",
                    sqlException);
            try {
                // A rollback error is only logged; the original failure is still the one rethrown
                // below.
                rollback(connection);
            } catch (SQLException rollbackException) {
                logger.error(CHANGESET_NAME + "Exception occured while rolling back changes",
                        rollbackException);
            }
            // execute catches this IllegalStateException and rethrows it as a
            // CustomChangeException, which fails the changeset.
            throw new IllegalStateException(CHANGESET_NAME + "Password migration failed.",
                    sqlException);
        } finally {
            // Resources are closed on success and failure alike; a close error is only logged as a
            // warning.
            try {
                closeResource(rs);
                closeResource(rsLmyra);
                closeResource(psmt);
                closeResource(stmt);
                closeResource(updateDatasetStmt);
                closeResource(updateLmyraStmt);
            } catch (SQLException sqlException) {
                logger.warn(CHANGESET_NAME + "Exception occured while closing resources.",
                        sqlException);
            }
        }
    }

    /**
     * Encrypts the password bytes with SecureFieldEncryptor, using the seed's characters as the
     * key, then Base64-encodes the result into a string for the text columns. A null seed would
     * fail at toCharArray.
     */
    private String getPasswordString(String passwordKey, byte[] password) {
        return Base64.encodeBase64String(new SecureFieldEncryptor().encrypt(
                passwordKey.toCharArray(), password));
    }
}
