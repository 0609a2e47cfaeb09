/*
 * Copies a chosen set of MySQL tables into an Oracle schema: transform builds pooled data sources,
 * calls createSchema and runs one CopyTableData task per table on a ten-thread pool, failing if
 * any result starts with "FAILED:". createSchema drops the existing Oracle tables and shortens
 * "detail_" and "flattened_" table prefixes. It renames colliding indexes and columns, widens
 * VARCHAR columns and fixes disallowed defaults, then creates the tables with alterTables. The
 * returned map from MySQL name to Oracle name is what each copy task receives.
 */
package com.melnenix.spendmanager.components.publishing.job;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.lang.StringUtils;
import org.apache.ddlutils.DatabaseOperationException;
import org.apache.ddlutils.Platform;
import org.apache.ddlutils.PlatformFactory;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;
import org.apache.ddlutils.model.Table;
import org.apache.log4j.Logger;

public class OracleTransformation {
	private static final Logger LOGGER = Logger.getLogger(OracleTransformation.class);

	/**
	 * Uppercased column names that must be renamed with a numeric suffix.
	 */
	private static List<String> reserverKeywordList = new ArrayList<String>();
	private static Map<String, String> columnDefaultValue = new HashMap<String, String>();
	/**
	 * Per JDBC type name, defaults that are not carried over; columnDefaultValue gives the
	 * replacement for required columns.
	 */
	private static Map<String, List<String>> columnDefaultValuesNotAllowd = new HashMap<String, List<String>>();

	private static final String FACT_SPEND_TRANSACTION_DETAIL = "FACT_SPEND_TRANSACTION_DETAIL";

	static {
		reserverKeywordList.add("DATE");

		columnDefaultValue.put("DATE", "1900-01-01");

		List<String> dateDefaultValuesNotAllowed = new ArrayList<String>();
		dateDefaultValuesNotAllowed.add("0000-00-00");
		columnDefaultValuesNotAllowd.put("DATE", dateDefaultValuesNotAllowed);

	}

	/**
	 * Creates the schema before any copy task starts. Failures become a PublishingException, and
	 * on the normal path every returned future is complete.
	 */
	public static List<Future<String>> transform(JdbcInfo mysqlJdbcInfo, JdbcInfo oracleJdbcInfo)
			throws PublishingException {

		BasicDataSource mysqlDS = null;
		BasicDataSource oracleDS = null;
		ExecutorService parallelExecutorService = null;
		try {
			Date date1 = new Date();
			
			mysqlDS = createBasicDataSource(mysqlJdbcInfo);
			// The uppercased user is written back into the caller's JdbcInfo and is the schema
			// name that createSchema reads and alters.
			oracleJdbcInfo.setUser(oracleJdbcInfo.getUser().toUpperCase());
			oracleDS = createBasicDataSource(oracleJdbcInfo);

			Map<String, String> tableNameMapping = createSchema(mysqlDS, oracleDS, oracleJdbcInfo.getUser());

			Date date2 = new Date();
			LOGGER.info("Total Milisecond for tables creation:" + (date2.getTime() - date1.getTime()));
			
			/* Calling parallel thread to copy data */
			parallelExecutorService = Executors.newFixedThreadPool(10);
			LOGGER.info("Total No of Tables to be copied -> "+tableNameMapping.entrySet().size());

			List<Future<String>> copyTableDataTaskResults = new ArrayList<Future<String>>();
			int i = 0;
			
			// Each mapping entry becomes one task holding source name, target name and both pools.
			for (Map.Entry<String, String> mapping : tableNameMapping.entrySet()) {
				i++;
				Callable<String> copyTableDataTask = new CopyTableData("CopyData of " + mapping.getKey(),
						mapping.getKey(), mapping.getValue(), mysqlDS, oracleDS);
				LOGGER.info("CopyTableData Task created no : "+i);
				copyTableDataTaskResults.add(parallelExecutorService.submit(copyTableDataTask));
			}
			
			// Only stops new submissions; the get loop below waits for the running tasks.
			parallelExecutorService.shutdown();

			StringBuffer publishError = new StringBuffer();
			// get blocks per task, so every task has ended before the error check. A task that
			// throws turns into ExecutionException here.
			for (Future<String> copyTableDataTaskResult : copyTableDataTaskResults) {
				if (copyTableDataTaskResult.get().startsWith("FAILED:"))
					publishError.append(copyTableDataTaskResult.get());
			}

			if (StringUtils.isNotBlank(publishError.toString()))
				throw new PublishingException(publishError.toString());
			
			Date date3 = new Date();
			LOGGER.info("Total Milisecond for data copy:" + (date3.getTime() - date2.getTime()));
			
			return copyTableDataTaskResults;
		} catch (PublishingException e) {
			throw e;
		} catch (ExecutionException e) {
			LOGGER.error("Received exception while executing copy table task.");
			throw new PublishingException("Received exception while executing copy table task.");
		} catch (InterruptedException e) {
			LOGGER.error("Received exception while executing copy table task.");
			throw new PublishingException("Received exception while executing copy table task.");
		} catch (Exception e) {
			LOGGER.error("Received exception while transforming cube database.", e);
			throw new PublishingException("Received exception while transforming cube database.");
		} finally {
			// On error paths the pool is shut down without waiting before the pools are closed.
			if (parallelExecutorService != null) {
				parallelExecutorService.shutdown();
			}
			closeDataSource(mysqlDS);
			closeDataSource(oracleDS);
		}
	}

	private static void closeDataSource(BasicDataSource ds) {
		if (ds != null) {
			try {
				ds.close();
			} catch (SQLException e) {
				LOGGER.error("Error while closing data source.", e);
			}
		}
	}

	/**
	 * Reads the MySQL model and the Oracle model for schema oracleUser, then rebuilds the schema.
	 * Returns a map from MySQL table name to Oracle table name.
	 */
	public static Map<String, String> createSchema(DataSource mysqlDS, DataSource oracleDS, String oracleUser)
			throws PublishingException {
		Database mysqlDatabase = null;
		Platform oraclePlatform = null;
		Database oracleDatabase = null;

		try {
			Platform mysqlPlatform = PlatformFactory.createNewPlatformInstance(mysqlDS);
			mysqlDatabase = mysqlPlatform.readModelFromDatabase(null);
		} catch (DatabaseOperationException e) {
			LOGGER.error("MySQL Database connection error occurred.", e);
			throw new PublishingException(
					"MySQL Database connection error occurred. One or more connection parameters are incorrect.");
		}

		try {
			oraclePlatform = PlatformFactory.createNewPlatformInstance(oracleDS);
			// Arguments are model name, catalog, schema and table types, so only the oracleUser
			// schema is read.
			oracleDatabase = oraclePlatform.readModelFromDatabase(oracleUser, null, oracleUser, null);
		} catch (DatabaseOperationException e) {
			LOGGER.error("Oracle Database connection error occurred.", e);
			throw new PublishingException(
					"Oracle Database connection error occurred. One or more connection parameters are incorrect.");
		}

		try {
			int count = 1;
			List<String> indexs = new ArrayList<String>();
			Map<String, String> tableNameMapping = new HashMap<String, String>();

			boolean fact_detail_present = false;

			// Every table except FACT_SPEND_TRANSACTION_DETAIL is removed from the model and then
			// dropped by the alterTables call below.
			for (Table table : oracleDatabase.getTables()) {
				if (table.getName().equalsIgnoreCase(FACT_SPEND_TRANSACTION_DETAIL)) {
					fact_detail_present = true;
					continue;
				}
				oracleDatabase.removeTable(table);
			}

			oraclePlatform.alterTables(null, oracleUser, null, oracleDatabase, false);
			// A second alterTables drops the detail table kept back, the first table left in the
			// model.
			if (fact_detail_present) {
				oracleDatabase.removeTable(oracleDatabase.getTables()[0]);
				oraclePlatform.alterTables(null, oracleUser, null, oracleDatabase, false);
			}
			LOGGER.info("Dropped pre-existing tables from Oracle database.");

			for (Table table : mysqlDatabase.getTables()) {

				if (table.getName().startsWith("detail_") || table.getName().startsWith("flattened_")
						|| table.getName().startsWith("fact_spend_transaction")) {

					String sourceTableName = table.getName();
					// Only the first occurrence, the prefix, is replaced: "detail_vendor" becomes
					// "d_vendor" and "flattened_item" becomes "f_item".
					if (table.getName().startsWith("detail_"))
						table.setName(table.getName().replaceFirst("detail", "d"));
					else if (table.getName().startsWith("flattened_"))
						table.setName(table.getName().replaceFirst("flattened", "f"));

					// Keyed by the original MySQL name, which the copy task reads from, and
					// recorded even when the table is skipped below.
					tableNameMapping.put(sourceTableName, oraclePlatform.getSqlBuilder().getTableName(table));
					// The model was cleared above, so a hit means an earlier table in this loop
					// already produced the same Oracle name.
					if (oracleDatabase.findTable(oraclePlatform.getSqlBuilder().getTableName(table)) != null) {
						continue;
					}

					for (Index index : table.getIndices()) {

						// Index names are compared as they are, not shortened, across all tables.
						// A taken "idx_a" becomes the first free "idx_a1", "idx_a2", ….
						if (indexs.contains(index.getName())) {
							while (indexs.contains(index.getName() + count)) {
								count++;
							}
							index.setName(index.getName() + count);
							count = 1;
						}
						indexs.add(index.getName());
					}

					// Checked after the prefix rename, which leaves this table's name alone. Its
					// auto-increment columns become plain columns.
					if (table.getName().equalsIgnoreCase(FACT_SPEND_TRANSACTION_DETAIL)) {
						for (Column column : table.getAutoIncrementColumns()) {
							column.setAutoIncrement(false);
						}
					}

					List<String> shortenColumnNames = new ArrayList<String>();
					for (Column column : table.getColumns()) {

						// VARCHAR columns are made nullable,
						// and their length is multiplied by the configured factor, default 4: size
						// 50 becomes 200.
						if (column.getTypeCode() == Types.VARCHAR) {
							if (column.isRequired()) {
								column.setRequired(false);
							}
							Integer VARCHAR_LENGTH_MULTIPLIER = 4;
							try {
								VARCHAR_LENGTH_MULTIPLIER = Integer.parseInt(
										EPASSConfig.getInstance().getProperty("spend.publish.varchar.size.multiplier", "4"));
							} catch (NumberFormatException nfe) {
								LOGGER.info("Property 'spend.publish.varchar.size.multiplier' is not numeric. Setting it default 4");
							}

							column.setSize(String.valueOf(column.getSizeAsInt() * VARCHAR_LENGTH_MULTIPLIER));
						}

						// A column "date" is renamed, for example to "date1", skipping names that
						// exist in the table or whose shortened form is already used.
						if (reserverKeywordList.contains(column.getName().toUpperCase())
								|| shortenColumnNames.contains(getColumnShortenName(oraclePlatform, column.getName()))) {
							while (table.findColumn(column.getName() + count) != null
									|| reserverKeywordList.contains(column.getName() + count) || shortenColumnNames
											.contains(getColumnShortenName(oraclePlatform, column.getName() + count))) {
								count++;
							}
							column.setName(column.getName() + count);

							// Index columns bound to the renamed column follow the new name.
							for (Index index : table.getIndices()) {

								for (IndexColumn indexCoulmn : index.getColumns()) {
									if (indexCoulmn.getColumn().equals(column))
										indexCoulmn.setName(column.getName());
								}

							}
							// count is shared with the index loop and reset after each rename.
							count = 1;
						}
						shortenColumnNames.add(getColumnShortenName(oraclePlatform, column.getName()));

						// getType() is the JDBC type name. A DATE default "0000-00-00" becomes
						// "1900-01-01" when the column is required, otherwise it is removed.
						if (columnDefaultValuesNotAllowd.get(column.getType()) != null
								&& columnDefaultValuesNotAllowd.get(column.getType()).contains(column.getDefaultValue())) {
							if (column.isRequired())
								column.setDefaultValue(columnDefaultValue.get(column.getType()));
							else
								column.setDefaultValue(null);
						}
					}
					oracleDatabase.addTable(table);
				}
			}

			// One alterTables call creates all tables added to the model.
			oraclePlatform.alterTables(null, oracleUser, null, oracleDatabase, false);
			LOGGER.info("Required tables created successfully in Oracle database");
			return tableNameMapping;
		} catch (Exception e) {
			LOGGER.error("Got Exception while creating schema in Oracle database.", e);
			throw new PublishingException("Error occured while creating schema in Oracle database.");
		}
	}

	/**
	 * Shortens to the Oracle builder's maximum column name length.
	 */
	private static String getColumnShortenName(Platform oraclePlatform, String columnName) {
		return oraclePlatform.getSqlBuilder().shortenName(columnName,
				oraclePlatform.getSqlBuilder().getMaxColumnNameLength());
	}

	/**
	 * Same pool limits as the DB2 pool: 15 active, 10 idle, 50 ms borrow wait, connections tested
	 * on borrow and while idle, eviction after 30 s idle.
	 */
	private static BasicDataSource createBasicDataSource(JdbcInfo jdbcInfo) {
		BasicDataSource ds = new BasicDataSource();

		ds.setDriverClassName(jdbcInfo.getDriver());

		ds.setUrl(jdbcInfo.getUrl());
		ds.setUsername(jdbcInfo.getUser());
		ds.setPassword(jdbcInfo.getPassword());

		ds.setPoolPreparedStatements(false);
		ds.setMaxActive(15);
		ds.setMaxIdle(10);
		ds.setMaxWait(50);
		ds.setMinEvictableIdleTimeMillis(30 * 1000);
		ds.setTimeBetweenEvictionRunsMillis(60 * 1000);
		ds.setNumTestsPerEvictionRun(10);
		ds.setTestWhileIdle(true);
		ds.setTestOnBorrow(true);

		// Query run when testing a connection; DUAL is Oracle's built-in one-row table.
		ds.setValidationQuery("select 1 from dual");

		return ds;
	}
}
