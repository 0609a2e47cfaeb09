package com.melnenix.spendmanager.components.publishing.job;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * <pre>
 * Class which runs on seperate thread to copy the data of table as passed in the constructor to the target database.   
 * </pre>
 */
class CopyTableData implements Callable<String> {
  private static final Logger LOGGER = Logger.getLogger(CopyTableData.class);
  String taskName;
  String sourceTableName;
  String destinationTableName;
  DataSource mysqlDS;
  DataSource oracleDS;

  public CopyTableData(String taskName, String sourceTableName,
                       String destinationTableName, DataSource mysqlDS,
                       DataSource oracleDS) {
    this.taskName = taskName;
    this.sourceTableName = sourceTableName;
    this.destinationTableName = destinationTableName;
    this.mysqlDS = mysqlDS;
    this.oracleDS = oracleDS;
  }

  /**
   * <pre>
   * copy data from source database to destination database in batches of 200 rows at a time. 
   * </pre>
   */
  public String call() throws Exception {
    Statement selectStatement = null;
    ResultSet mysqlResultSet = null;
    PreparedStatement insertStatement = null;
    Connection sourceConnection = null;
    Connection destinationConnection = null;

    try {
      LOGGER.info(taskName + " started..");
      // Make sure no two threads try to get the connections at the same time.
      synchronized (CopyTableData.class) {
        sourceConnection = mysqlDS.getConnection();
        destinationConnection = oracleDS.getConnection();
      }
      // Create the reference to the mysql result, streamed row by row.
      selectStatement = sourceConnection.createStatement(
          ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
      // Integer.MIN_VALUE with a forward-only, read-only statement makes the MySQL driver stream
      // rows one at a time instead of loading the whole table into memory; changing either the
      // type, the concurrency or this value loses the streaming.
      selectStatement.setFetchSize(Integer.MIN_VALUE);
      mysqlResultSet =
          selectStatement.executeQuery("select * from " + sourceTableName);
      ResultSetMetaData resultSetMetaData = mysqlResultSet.getMetaData();

      // Generate the insert query
      StringBuilder insertQuery = new StringBuilder();
      insertQuery.append("insert into ").append(destinationTableName)
          .append(" values(");
      // The insert has no column list, so it relies on the destination table having the same
      // number and order of columns as the source. For 3 columns the query becomes "insert into T
      // values(?,?,?)".
      for (int i = 0; i < resultSetMetaData.getColumnCount(); i++) {
        insertQuery.append("?,");
      }
      // Removes the trailing comma. If the source table had zero columns this would delete the
      // opening parenthesis instead.
      insertQuery.deleteCharAt(insertQuery.length() - 1);
      insertQuery.append(")");
      Date date1 = new Date();
      // Initializing the count for the number of rows
      int count = 0;
      insertStatement = destinationConnection.prepareStatement(insertQuery
          .toString());

      // execute the insert in batches of 200 rows at a time.
      while (mysqlResultSet.next()) {
        for (int columnIndex = 1; columnIndex <= resultSetMetaData
            .getColumnCount(); columnIndex++) {
          // JDBC column indexes are 1-based, so the loop runs from 1 to getColumnCount()
          // inclusive, and the source SQL type is passed so nulls and values bind with the same
          // type.
          insertStatement.setObject(columnIndex, mysqlResultSet
              .getObject(columnIndex), resultSetMetaData
              .getColumnType(columnIndex));
        }
        insertStatement.addBatch();
        // Sends every 200 rows as one batch. The counter resets so the remainder is caught by the
        // final flush below; an empty table sends no batch at all.
        if (++count == 200) {
          insertStatement.executeBatch();
          count = 0;
        }
      }
      // Flushes the last partial batch, for example 450 rows give two batches of 200 and one of
      // 50.
      if (count != 0) {
        insertStatement.executeBatch();
      }
      Date date2 = new Date();
      LOGGER.info(taskName + " took " + (date2.getTime() - date1.getTime())
          + " miliseconds.");
      return "COMPLETED:" + taskName;
    }
    catch (Exception e) {
      LOGGER.error("Encountered exception while copying the table data. "
          + taskName + " FAILED, encountered ERROR: " + e.getMessage(), e);
      // Failures are reported through the returned string rather than thrown, so the caller must
      // inspect the prefix "COMPLETED:" or "FAILED: " to tell the outcome.
      return "FAILED: " + taskName + ", encountered ERROR: " + e.getMessage();
    }
    finally {
      // A return from this finally block replaces any result already chosen, so a close failure
      // turns a completed copy into a FAILED result.
      try {
        // Closeing the connections.
        try {
          if (insertStatement != null) {
            insertStatement.close();
          }
          if (destinationConnection != null) {
            destinationConnection.close();
          }
        }
        finally {
          if (selectStatement != null) {
            selectStatement.close();
          }
          if (mysqlResultSet != null) {
            mysqlResultSet.close();
          }
          if (sourceConnection != null) {
            sourceConnection.close();
          }
        }
      }
      catch (SQLException e) {
        LOGGER.error(taskName + " FAILED, encountered ERROR: " + e.getMessage(),
            e);
        return "FAILED: " + taskName + ", encountered ERROR: "
            + e.getMessage();
      }
    }
  }

}
