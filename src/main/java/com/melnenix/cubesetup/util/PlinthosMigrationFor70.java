/*
 * Copies every report_request row from an old database to a new one. It keeps each ID, resets
 * unknown statuses to FAILED and sets REQUEST_TYPE from a marker in template_params. main checks
 * four credential properties and then calls migratePlinthos. That method reads through one
 * statement on the old connection and queues inserts as a batch on the new one. The batch is
 * committed once after all rows are read, and any exception rolls the new connection back.
 */
package com.melnenix.cubesetup.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class PlinthosMigrationFor70 extends AbstractMigrationUtility {

    /**
     * Holds the accepted status values; valueOf matches case-sensitively, so "running" is not
     * accepted and becomes FAILED.
     */
    private static enum ReportStatus {
        SUBMITTED,
        RUNNING,
        EXPIRED,
        FAILED,
        COMPLETED,
        CANCELED,
        REJECTED
    };
    
    /**
     * The first marker found wins, so text with both <AnalyticsRequest> and <CrossTabRequest> is
     * typed AnalyticsRequest; text with no marker is typed ComplianceRequest.
     */
    private static final String SELECT_REQUEST_QUERY =
        "SELECT r.*, " +
        "CASE WHEN (locate('<AnalyticsRequest>',template_params) > 0) THEN 'AnalyticsRequest'                  " +
        "WHEN (locate('<USAGE_REPORT_REQUEST>',template_params) > 0) THEN 'UsageRequest'                  " +
        "WHEN (locate('<CrossTabRequest>',template_params) > 0) THEN 'CrosstabRequest'                  " +
        "ELSE 'ComplianceRequest' END AS REQ_TYPE " +
        "FROM report_request r";
    
    public static void main(String[] args) {
        // If any of the four properties is missing or empty, the usage text is printed and the
        // program exits with status 0.
        if (isEmpty(System.getProperty("oldPlinthosUserName"))
                || isEmpty(System.getProperty("oldPlinthosPassword"))
                || isEmpty(System.getProperty("newPlinthosUserName"))
                || isEmpty(System.getProperty("newPlinthosPassword"))) {

            System.out
                    .println("The sytax of the command that you have entered is not correct.");
            System.out
                    .println("\nThe correct syntax is \n\n>MigratePlinthosFor70 <oldPlinthosUserName> <oldPlinthosPassword> <newPlinthosUserName> <newPlinthosPassword>\n");
            System.exit(0);

        }

        new PlinthosMigrationFor70().migratePlinthos();
    }

    public void migratePlinthos() {
        Connection oldConnection = null;
        Connection newConnection = null;
        Statement statement = null;
        PreparedStatement preparedStatement = null;
        ResultSet oldResultSet = null;
        try {
            oldConnection = getPlinthosConnection("old");
            newConnection = getPlinthosConnection("new");
            // With auto-commit off, the batch is committed as one unit or rolled back as one unit.
            newConnection.setAutoCommit(false);

            // open select statement
            statement = oldConnection.createStatement();
            oldResultSet = statement.executeQuery(SELECT_REQUEST_QUERY);

            String insertRequestQuery =
                "INSERT INTO report_request (ID, USER_ID, TEMPLATE_PARAMS, STATUS, PRIORITY, EXPIRATION, SUBMISSION_TIME, " +
                "COMPLETION_TIME, USER_EMAIL, REQUEST_TYPE) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?) ";
            // open insert Statement
            preparedStatement = newConnection.prepareStatement(insertRequestQuery);

            // The parameter order matches the INSERT column list, and REQ_TYPE from the CASE
            // expression fills REQUEST_TYPE.
            while (oldResultSet.next()) {
                preparedStatement.setInt(1, oldResultSet.getInt("ID"));
                preparedStatement.setString(2, oldResultSet.getString("USER_ID"));
                preparedStatement.setString(3, oldResultSet.getString("TEMPLATE_PARAMS"));
                
                // the new value of the status should be always valid.
                String status = ReportStatus.FAILED.name();
                try {
                    // An unknown name makes valueOf throw, and so does a null status; both are
                    // caught, so the row keeps FAILED instead of stopping the migration.
                    status = ReportStatus.valueOf(oldResultSet.getString("STATUS")).name();
                } catch (Exception ignore) {
                    System.out.println("Unknown status '" + oldResultSet.getString("STATUS") + 
                                        "' detected for id " + oldResultSet.getInt("ID"));
                    System.out.println("Status will be reset to default (FAILED) ");
                }
                preparedStatement.setString(4, status);
                preparedStatement.setInt(5, oldResultSet.getInt("PRIORITY"));
                preparedStatement.setTimestamp(6, oldResultSet.getTimestamp("EXPIRATION"));
                preparedStatement.setTimestamp(7, oldResultSet.getTimestamp("SUBMISSION_TIME"));
                preparedStatement.setTimestamp(8, oldResultSet.getTimestamp("COMPLETION_TIME"));
                preparedStatement.setString(9, oldResultSet.getString("USER_EMAIL"));
                preparedStatement.setString(10, oldResultSet.getString("REQ_TYPE"));
                preparedStatement.addBatch();
            }

            // No row is written until the whole old table has been read, so a read failure leaves
            // the new database unchanged.
            preparedStatement.executeBatch();
            commit(newConnection);
        } catch (Exception exception) {
            System.out
                    .println("Exception occures during plinthos database 7.0 Migration: "
                            + exception.getMessage());
            exception.printStackTrace();
            // Only the new connection is rolled back, because the old one is only read.
            rollback(newConnection);
        } finally {
            // Result set and statements are closed before their connections.
            closeResource(oldResultSet);
            closeResource(statement);
            closeResource(preparedStatement);
            closeResource(oldConnection);
            closeResource(newConnection);
        }
    }
}
