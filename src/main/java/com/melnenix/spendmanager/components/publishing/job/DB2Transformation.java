/*
 * Copies a chosen set of MySQL tables into a DB2 schema. transform opens a pooled data source for
 * each database and calls createSchema to rebuild the target schema, then runs one CopyTableData
 * task per table on a ten-thread pool. It fails if any task result starts with "FAILED:".
 * createSchema reads both schemas as DdlUtils models, drops the existing DB2 tables, adapts the
 * selected MySQL tables and creates them with alterTables. Its map from MySQL table name to DB2
 * table name drives the copy tasks, and both pools are closed when transform ends.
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
import org.apache.ddlutils.platform.db2.Db2v8Builder;
import org.apache.ddlutils.platform.db2.Db2v8Platform;
import org.apache.log4j.Logger;

public class DB2Transformation {
	private static final Logger LOGGER = Logger.getLogger(DB2Transformation.class);

	/**
	 * Uppercased column names that must be renamed with a numeric suffix before they reach DB2.
	 */
	private static List<String> reserverKeywordList = new ArrayList<String>();
	/**
	 * Replacement default, keyed by JDBC type name, for a required column whose default is in the
	 * disallowed list below.
	 */
	private static Map<String, String> columnDefaultValue = new HashMap<String, String>();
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
	 * Builds the DB2 schema first, then copies data, so no copy task starts until every target
	 * table exists. Any failure comes out as a PublishingException; on the normal path the
	 * returned futures are all complete.
	 */
	public static List<Future<String>> transform(JdbcInfo mysqlJdbcInfo, JdbcInfo db2JdbcInfo)
			throws PublishingException {

		List<Future<String>> copyTableDataTaskResults = new ArrayList<Future<String>>();
		BasicDataSource mysqlDS = null;
		BasicDataSource db2DataSource = null;
		ExecutorService parallelExecutorService = null;
		try {
			Date date1 = new Date();
			
			mysqlDS = createBasicDataSource(mysqlJdbcInfo);
			// The uppercased user is written back into the caller's JdbcInfo and is used as the
			// DB2 schema name when reading and altering the model.
			db2JdbcInfo.setUser(db2JdbcInfo.getUser().toUpperCase());
			db2DataSource = createBasicDataSource(db2JdbcInfo);

			Map<String, String> tableNameMapping = createSchema(mysqlDS, db2DataSource, db2JdbcInfo.getUser());

			Date date2 = new Date();
			LOGGER.info("Total Milisecond for tables creation:" + (date2.getTime() - date1.getTime()));
			
			/* Calling parallel thread to copy data */
			parallelExecutorService = Executors.newFixedThreadPool(10);
			LOGGER.info("Total No of Tables to be copied -> "+tableNameMapping.entrySet().size());
			int i = 0;
			// One task per entry of the mapping, each given the source name, the target name and
			// both pools, so up to ten tables copy at once.
			for (Map.Entry<String, String> mapping : tableNameMapping.entrySet()) {
				i++;
				Callable<String> copyTableDataTask = new CopyTableData("CopyData of " + mapping.getKey(),
						mapping.getKey(), mapping.getValue(), mysqlDS, db2DataSource);
				LOGGER.info("CopyTableData Task created no : "+i);
				copyTableDataTaskResults.add(parallelExecutorService.submit(copyTableDataTask));
			}
			
			// Stops new submissions only; tasks already queued still run, and the loop below does
			// the waiting.
			parallelExecutorService.shutdown();
			
			StringBuffer publishError = new StringBuffer();
			// Each get blocks until its task ends, so this loop finishes only after every task.
			// Failure strings are joined in the map's iteration order, and a task that throws
			// surfaces here as ExecutionException instead.
			for (Future<String> copyTableDataTaskResult : copyTableDataTaskResults) {
				if (copyTableDataTaskResult.get().startsWith("FAILED:"))
					publishError.append(copyTableDataTaskResult.get());
			}

			if (StringUtils.isNotBlank(publishError.toString()))
				throw new PublishingException(publishError.toString());
			
			Date date3 = new Date();
			LOGGER.info("Total Milisecond for data copy:" + (date3.getTime() - date2.getTime()));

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
			// On an error path the pool is shut down without waiting, and the data sources are
			// then closed.
			if (parallelExecutorService != null) {
				parallelExecutorService.shutdown();
			}
			closeDataSource(mysqlDS);
			closeDataSource(db2DataSource);
		}
		
		return copyTableDataTaskResults;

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
	 * Reads the MySQL model from mysqlDS and the DB2 model for schema db2User, then clears and
	 * rebuilds that schema. Returns each copied MySQL table name with its DB2 name, and wraps any
	 * later failure in a PublishingException.
	 */
	public static Map<String, String> createSchema(DataSource mysqlDS, DataSource db2DataSource, String db2User)
			throws PublishingException {
		Database mysqlDatabase = null;
		Platform db2Platform = null;
		Database db2Database = null;

		try {
			Platform mysqlPlatform = PlatformFactory.createNewPlatformInstance(mysqlDS);
			mysqlDatabase = mysqlPlatform.readModelFromDatabase(null);
		} catch (DatabaseOperationException e) {
			LOGGER.error("MySQL Database connection error occurred.", e);
			throw new PublishingException(
					"MySQL Database connection error occurred. One or more connection parameters are incorrect.");
		}

		try {
			db2Platform = PlatformFactory.createNewPlatformInstance(db2DataSource);
			// The factory-made platform is replaced by a Db2v8Platform bound to the same data
			// source, and that platform is the one used from here on.
			db2Platform = new Db2v8Platform();
			db2Platform.setDataSource(db2DataSource);
			// Arguments are model name, catalog, schema and table types, so only tables in the
			// db2User schema are read.
			db2Database = db2Platform.readModelFromDatabase(db2User, null, db2User, null);
		} catch (DatabaseOperationException e) {
			LOGGER.error("DB2 Database connection error occurred.", e);
			throw new PublishingException(
					"DB2 Database connection error occurred. One or more connection parameters are incorrect.");
		}

		try {
			int count = 1;
			List<String> indexs = new ArrayList<String>();
			Map<String, String> tableNameMapping = new HashMap<String, String>();

			boolean fact_detail_present = false;

			// Every table except FACT_SPEND_TRANSACTION_DETAIL is removed from the model, and the
			// flag records whether that table was seen.
			for (Table table : db2Database.getTables()) {
				if (table.getName().equalsIgnoreCase(FACT_SPEND_TRANSACTION_DETAIL)) {
					fact_detail_present = true;
					continue;
				}
				db2Database.removeTable(table);
			}

			// alterTables makes the live schema match the model, so the removed tables are
			// dropped. With continueOnError false, the first failing statement throws.
			db2Platform.alterTables(null, db2User, null, db2Database, false);
			// A second pass drops the detail table kept back above, taking the first table still
			// left in the model.
			if (fact_detail_present) {
				db2Database.removeTable(db2Database.getTables()[0]);
				db2Platform.alterTables(null, db2User, null, db2Database, false);
			}

			LOGGER.info("Dropped pre-existing tables from in DB2 database.");

			for (Table table : mysqlDatabase.getTables()) {

				// The prefixes are matched case-sensitively, and any other MySQL table is neither
				// created nor copied.
				if (table.getName().startsWith("detail_") || table.getName().startsWith("flattened_")
						|| table.getName().startsWith("fact_spend_transaction")) {
					// The mapping is recorded before the existence check below, so a skipped table
					// still gets a copy task aimed at the matching DB2 table.
					tableNameMapping.put(table.getName(), db2Platform.getSqlBuilder().getTableName(table));

					// The DB2 model was cleared above, so a match here means an earlier table in
					// this loop already took the same DB2 name.
					if (db2Database.findTable(db2Platform.getSqlBuilder().getTableName(table)) != null) {
						continue;
					}

					// indexs spans all tables, so index names stay unique across the schema after
					// shortening. If "idx_a" is taken, "idx_a1", "idx_a2", … are tried until the
					// shortened name is free.
					for (Index index : table.getIndices()) {

						if (indexs.contains(getIndexShortenName(db2Platform, index.getName()))) {
							while (indexs.contains(getIndexShortenName(db2Platform, index.getName() + count))) {
								count++;
							}
							index.setName(index.getName() + count);
							count = 1;
						}
						indexs.add(getIndexShortenName(db2Platform, index.getName()));
					}

					// The detail table's auto-increment columns are created as plain columns, so
					// DB2 does not generate their values.
					if (table.getName().equalsIgnoreCase(FACT_SPEND_TRANSACTION_DETAIL)) {
						for (Column column : table.getAutoIncrementColumns()) {
							column.setAutoIncrement(false);
						}
					}

					// Shortened names already used in this table, checked so that two long column
					// names cannot collapse to one.
					List<String> shortenColumnNames = new ArrayList<String>();
					for (Column column : table.getColumns()) {
						
						// A DECIMAL size is capped at 31, the
						// largest DB2 decimal precision.
						if(column.getTypeCode() == Types.DECIMAL && column.getSizeAsInt() > 31){
							column.setSizeAndScale(31, column.getScale());
						}
						
						// A VARCHAR length is multiplied by a
						// configured factor, default 4: VARCHAR(50) becomes VARCHAR(200). A
						// non-numeric setting falls back to 4.
						if(column.getTypeCode() == Types.VARCHAR){
							Integer VARCHAR_LENGTH_MULTIPLIER = 4;
							try {
								VARCHAR_LENGTH_MULTIPLIER = Integer.parseInt(EPASSConfig.getInstance().getProperty("spend.publish.varchar.size.multiplier", "4"));
							}
							catch (NumberFormatException nfe) {
								LOGGER.info("Property 'spend.publish.varchar.size.multiplier' is not numeric. Setting it default 4");
							}
							
							column.setSize(String.valueOf(column.getSizeAsInt() * VARCHAR_LENGTH_MULTIPLIER));
						}
						
						// A column named "date" matches the reserved list and is renamed, for
						// example to "date1". The new name must not be an existing column, a
						// reserved word or a shortened name already in use.
						if (reserverKeywordList.contains(column.getName().toUpperCase()) || shortenColumnNames.contains(
								getColumnShortenName(db2Platform, column.getName()))) {
							while (table.findColumn(column.getName() + count) != null
									|| reserverKeywordList.contains(column.getName() + count)
									|| shortenColumnNames.contains(
											getColumnShortenName(db2Platform, column.getName() + count))) {
								count++;
							}
							column.setName(column.getName() + count);

							// Index columns that point at the renamed column take its new name, so
							// the index DDL refers to a column that exists.
							for (Index index : table.getIndices()) {

								for (IndexColumn indexCoulmn : index.getColumns()) {
									if (indexCoulmn.getColumn().equals(column))
										indexCoulmn.setName(column.getName());
								}

							}
							// count is shared with the index loop, so it is reset to 1 after each
							// rename.
							count = 1;
						}
						shortenColumnNames.add(getColumnShortenName(db2Platform, column.getName()));

						// getType() is the JDBC type name. A DATE default of "0000-00-00" becomes
						// "1900-01-01" on a required column and no default on a nullable one.
						if (columnDefaultValuesNotAllowd.get(column.getType()) != null
								&& columnDefaultValuesNotAllowd.get(column.getType()).contains(column.getDefaultValue())) {
							if (column.isRequired())
								column.setDefaultValue(columnDefaultValue.get(column.getType()));
							else
								column.setDefaultValue(null);
						}
					}
					// The adapted table object from the MySQL model is moved into the DB2 model.
					db2Database.addTable(table);
				}
			}

			// One alterTables call creates every table added to the model.
			db2Platform.alterTables(null, db2User, null, db2Database, false);
			LOGGER.info("Required tables created successfully in DB2 database");
			return tableNameMapping;
		} catch (Exception e) {
			LOGGER.error("Got Exception while creating schema in DB2 database.", e);
			throw new PublishingException("Error occured while creating schema in DB2 database.");
		}
	}

	/**
	 * A new platform is auto-detected from the data source on each call. The index name is cut to
	 * that builder's maximum column name length.
	 */
	private static String getIndexShortenName(Platform db2Platform, String columnName) {
		db2Platform = PlatformFactory.createNewPlatformInstance(db2Platform.getDataSource());

		return db2Platform.getSqlBuilder().shortenName(columnName,
				db2Platform.getSqlBuilder().getMaxColumnNameLength());
	}

	/**
	 * Shortens with a Db2v8Builder over the given platform, to the platform's maximum column name
	 * length.
	 */
	private static String getColumnShortenName(Platform db2Platform, String columnName) {
		return new Db2v8Builder(db2Platform).shortenName(columnName,
				db2Platform.getSqlBuilder().getMaxColumnNameLength());
	}

	/**
	 * Pool of at most 15 active and 10 idle connections. Connections are tested on borrow and
	 * while idle, and an idle one is evicted after 30 s, checked every 60 s ten at a time.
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
		// A borrow that waits more than 50 ms for a free connection fails.
		ds.setMaxWait(50);
		ds.setMinEvictableIdleTimeMillis(30 * 1000);
		ds.setTimeBetweenEvictionRunsMillis(60 * 1000);
		ds.setNumTestsPerEvictionRun(10);
		ds.setTestWhileIdle(true);
		ds.setTestOnBorrow(true);

		return ds;
	}
}
