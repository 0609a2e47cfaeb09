/*
 * Copies report_request rows from one Plinthos database to another and rewrites service URL paths
 * in the dataset table of the expmap control database. The words given on the command line choose
 * which of the two runs. main first requires four credential system properties. It then calls
 * migratePlinthos when "plinthosDB" is given and migrateExpensemapControlDB when "expmapDB" is
 * given, always in that order. Each migration turns autocommit off on the connection it writes to,
 * calls commit on success and rollback on any exception, and closes its resources in finally,
 * using helpers inherited from AbstractMigrationUtility.
 */
package com.melnenix.cubesetup.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

public class PlinthosMigrationFor80 extends AbstractMigrationUtility {


	/**
	 * Selects the same columns the insert below writes, except OBJ_VERSION, which has no source
	 * column and is set to a constant.
	 */
	private static final String SELECT_REPORT_REQUEST_QUERY = "SELECT ID,USER_ID,TEMPLATE_PARAMS,STATUS,PRIORITY,EXPIRATION,SUBMISSION_TIME,COMPLETION_TIME,USER_EMAIL,REQUEST_TYPE  FROM report_request";
	/**
	 * The eleven placeholders follow the column order, so the setter indexes in migratePlinthos
	 * must stay aligned with this list.
	 */
	private static final String insertRequestQuery = "INSERT INTO report_request (ID, OBJ_VERSION, USER_ID, TEMPLATE_PARAMS, STATUS, PRIORITY, EXPIRATION, SUBMISSION_TIME, COMPLETION_TIME, USER_EMAIL, REQUEST_TYPE) VALUES (?,?,?,?,?,?,?,?,?,?,?) ";

	/**
	 * Has no WHERE clause, so every dataset row is rewritten, and REPLACE changes each occurrence
	 * in both columns. For example, '.../services/PlinthosService/run' becomes '.../gateway/run',
	 * while rows without the substring keep their value, so a second run changes nothing.
	 */
	private static final String updateDatasetQuery= "UPDATE dataset SET ANALYTICS_REPORTING_ENG_URL= REPLACE(ANALYTICS_REPORTING_ENG_URL,'services/PlinthosService','gateway')" +
			",DASHBOARD_PDF_REPORT_ENG_URL= REPLACE(DASHBOARD_PDF_REPORT_ENG_URL,'services/PlinthosService','gateway')";

	public static void main(String[] args) {
		// Credentials come from -D system properties, not from args, and all four must be
		// non-empty; on failure the program exits with status 0.
		if(isEmpty(System.getProperty("Plinthos1UserName")) || 
				isEmpty(System.getProperty("Plinthos1Password"))|| 
				isEmpty(System.getProperty("Plinthos2UserName"))|| 
				isEmpty(System.getProperty("Plinthos2Password"))){

			System.out.println("The sytax of the command that you have entered is not correct.");
			System.out.println("\nThe correct syntax is \n\n>MigratePlinthosFor80 <Plinthos1UserName> <Plinthos1Password> <Plinthos2UserName> <Plinthos2Password>\n");
			System.exit(0);
		}
		PlinthosMigrationFor80 plinthosMigrationFor80 = new PlinthosMigrationFor80();

		// With no arguments the usage text is printed but execution continues; the loop then adds
		// nothing, so neither migration runs.
		if(args != null && args.length < 1)
		{
			System.out.println("Please specify parameters: plinthosDB/expmapDB");
			System.out.println("Ex:- Only plinthosDB migration then use  'PlinthosMigrationFor80 plinthosDB' ");
			System.out.println("     Only expmapDB migration then use  'PlinthosMigrationFor80 expmapDB' ");
			System.out.println("     Both plinthosDB,expmapDB migration then use  'PlinthosMigrationFor80 plinthosDB expmapDB' ");
		}
		// The set drops repeated words, so each migration runs at most once, and matching is
		// case-sensitive.
		Set<String> args1 = new HashSet<String>(2);

		for (String arg : args) {
			args1.add(arg);
		}
		if(args1.contains("plinthosDB")){
			plinthosMigrationFor80.migratePlinthos();
		}
		if(args1.contains("expmapDB")){
			plinthosMigrationFor80.migrateExpensemapControlDB();
		}
	}

	/**
	 * Reads every row through the "1" connection and inserts it through the "2" connection as one
	 * batch in one transaction.
	 */
	public void migratePlinthos(){

		Connection oldConnection = null;
		Connection newConnection= null;
		Statement statement = null;;
		PreparedStatement preparedStatement = null;
		ResultSet oldResultSet = null;

		try {
			// Creating connection.
			oldConnection = getPlinthosConnectionByVersionNo("1");
			newConnection = getPlinthosConnectionByVersionNo("2");

			// Only the target needs a transaction, so that the whole batch is committed or rolled
			// back together; the source is only read.
			newConnection.setAutoCommit(false);

			statement = oldConnection.createStatement();
			oldResultSet = statement.executeQuery(SELECT_REPORT_REQUEST_QUERY);

			preparedStatement = newConnection.prepareStatement(insertRequestQuery);

			while(oldResultSet.next()) {

				// getInt returns 0 for SQL NULL, so a null ID or PRIORITY arrives as 0, while the
				// string and timestamp getters pass NULL through.
				preparedStatement.setInt(1, oldResultSet.getInt("ID"));
				// OBJ_VERSION is written as 2 for every copied row.
				preparedStatement.setInt(2,2);
				preparedStatement.setString(3, oldResultSet.getString("USER_ID"));
				preparedStatement.setString(4, oldResultSet.getString("TEMPLATE_PARAMS"));
				preparedStatement.setString(5, oldResultSet.getString("STATUS"));
				preparedStatement.setInt(6, oldResultSet.getInt("PRIORITY"));
				preparedStatement.setTimestamp(7, oldResultSet.getTimestamp("EXPIRATION"));
				preparedStatement.setTimestamp(8, oldResultSet.getTimestamp("SUBMISSION_TIME"));
				preparedStatement.setTimestamp(9, oldResultSet.getTimestamp("COMPLETION_TIME"));
				preparedStatement.setString(10, oldResultSet.getString("USER_EMAIL"));
				preparedStatement.setString(11, oldResultSet.getString("REQUEST_TYPE"));
				preparedStatement.addBatch();			}

			// The whole batch is sent in one call after all rows are queued, so nothing reaches
			// the target until the source is fully read.
			preparedStatement.executeBatch();

			commit(newConnection);

			System.out.println("Plinthos DB migration completed");

		} catch (Exception ex) {
			System.out.println("Exception occures during plinthos database 8.0 Migration: " + ex.getMessage());
			ex.printStackTrace();
			rollback(newConnection);
			// The return still runs the finally block, so resources are closed on failure too.
			return;
		}finally{
			closeResource(oldResultSet);
			closeResource(statement);
			closeResource(preparedStatement);
			closeResource(oldConnection);
			closeResource(newConnection);
		}
	}

	/**
	 * Runs the single dataset URL rewrite inside its own transaction on the expmap connection.
	 */
	public void migrateExpensemapControlDB(){
		Statement statement = null;;
		Connection connection = null;

		try {

			connection = getExpmapConnection();

			connection.setAutoCommit(false);
			statement = connection.createStatement();

			statement.executeUpdate(updateDatasetQuery);

			commit(connection);

			System.out.println("Control DB migration completed");
		}catch (Exception ex) {
			System.out.println("Exception occures during Control database migration for Plinthos changes" + ex.getMessage());
			ex.printStackTrace();
			rollback(connection);
			return;
		} finally{
			closeResource(connection);
			closeResource(statement);
		}
	}
}
