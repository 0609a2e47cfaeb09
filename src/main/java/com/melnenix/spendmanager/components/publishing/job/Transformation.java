/*
 * Copies every table from a source database to a destination database in parallel, in two phases.
 * A subclass supplies createSchema, which prepares the destination and returns a map of source to
 * destination table names. transform then opens one connection pool per side, counts each source
 * table's rows, and submits one or more CopyTableData tasks per table to a fixed thread pool. It
 * waits for every task, gathers all results that start with "FAILED:" into one
 * PublishingException, and always shuts down the executor and closes both pools on exit.
 */
package com.melnenix.spendmanager.components.publishing.job;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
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
import org.apache.log4j.Logger;

public abstract class Transformation {
	private static final Logger LOGGER = Logger.getLogger(Transformation.class);

	/**
	 * Every future in the returned list has already been waited on, so callers get finished
	 * results. Note that the destination user in the caller's JdbcInfo is changed in place.
	 */
	public List<Future<String>> transform(JdbcInfo mysqlJdbcInfo, JdbcInfo destinationJdbcInfo) throws PublishingException {
		List<Future<String>> copyTableDataTaskResults = new ArrayList<Future<String>>();
		BasicDataSource mysqlDS = null;
		BasicDataSource db2DataSource = null;
		ExecutorService parallelExecutorService = null;
		try {
			Date date1 = new Date();

			// Defaults to 20 threads; a non-numeric property value is logged and the default is
			// kept.
			Integer TABLE_POOL_SIZE = 20;
			try {
				TABLE_POOL_SIZE = Integer.parseInt(EPASSConfig.getInstance().getProperty("spend.publish.table.insert.thread.pool.size", "20"));
			} catch (NumberFormatException nfe) {
				LOGGER.info("Property 'spend.publish.table.insert.thread.pool.size' is not numeric. Setting it default 20");
			}
			LOGGER.info("Property 'spend.publish.table.insert.thread.pool.size' value is : " + TABLE_POOL_SIZE);

			// The same size also drives the connection limits of both pools, so each worker thread
			// can hold a connection on each side.
			mysqlDS = createBasicDataSource(mysqlJdbcInfo, TABLE_POOL_SIZE);
			// The uppercased user is used both to log in and as the user name given to
			// createSchema.
			destinationJdbcInfo.setUser(destinationJdbcInfo.getUser().toUpperCase());
			db2DataSource = createBasicDataSource(destinationJdbcInfo, TABLE_POOL_SIZE);

			Map<String, String> tableNameMapping = createSchema(mysqlDS, db2DataSource, destinationJdbcInfo.getUser());

			Date date2 = new Date();
			LOGGER.info("Total Milisecond for tables creation:" + (date2.getTime() - date1.getTime()));

			parallelExecutorService = Executors.newFixedThreadPool(TABLE_POOL_SIZE);
			LOGGER.info("Total No of Tables to be copied -> " + tableNameMapping.entrySet().size());

			Callable<String> copyTableDataTask = null;
			int i = 0;
			// One flag object is handed to every task of this run; once it reads true, tables not
			// yet scheduled are skipped, while tasks already submitted are not stopped here.
			ExecutionStatus executionStatus = new ExecutionStatus();
			for (Map.Entry<String, String> mapping : tableNameMapping.entrySet()) {
				if (executionStatus.getCancelTask()) {
					LOGGER.info("CopyTableData Task for table " + mapping.getKey() + " not executed, due to error while inserting records in previous tables.");
					continue;
				}
				int rowCount = getTableRowCount(mysqlDS, mapping.getKey());
				// Large tables are split into chunks of 100000 rows. For example, 250000 rows
				// gives 250000/100000+1 = 3 tasks, with offsets 0, 100000 and 200000, each of size
				// 100000.
				if (rowCount > 100000) {
					int taskCount = (rowCount / 100000) + 1;
					for (int j = 0; j < taskCount; j++) {
						i++;
						copyTableDataTask = new CopyTableData("CopyData of " + mapping.getKey() + " for " + j, mapping.getKey(), mapping.getValue(), mysqlDS, db2DataSource, executionStatus, (j * 100000), 100000);
						LOGGER.info("CopyTableData Task created no : " + i);
						copyTableDataTaskResults.add(parallelExecutorService.submit(copyTableDataTask));
					}
				} else {
					i++;
					// Small tables are copied by one task, which gets -1 for both the offset and
					// the chunk size.
					copyTableDataTask = new CopyTableData("CopyData of " + mapping.getKey(), mapping.getKey(), mapping.getValue(), mysqlDS, db2DataSource, executionStatus, -1, -1);
					LOGGER.info("CopyTableData Task created no : " + i);
					copyTableDataTaskResults.add(parallelExecutorService.submit(copyTableDataTask));
				}
			}
			// This stops new submissions only; tasks already queued still run to completion.
			parallelExecutorService.shutdown();
			StringBuffer publishError = new StringBuffer();
			String tablePublishingStatus;
			// get blocks on each task in submission order, so the loop ends only after every task
			// has finished.
			for (Future<String> copyTableDataTaskResult : copyTableDataTaskResults) {
				tablePublishingStatus = copyTableDataTaskResult.get();
				if (tablePublishingStatus != null && tablePublishingStatus.startsWith("FAILED:")) {
					publishError.append(tablePublishingStatus);
				}
			}
			// Several failures are joined into a single message with no separator between them.
			if (StringUtils.isNotBlank(publishError.toString())) {
				throw new PublishingException(publishError.toString());
			}

			Date date3 = new Date();
			LOGGER.info("Total Milisecond for data copy:" + (date3.getTime() - date2.getTime()));
			return copyTableDataTaskResults;
		} catch (PublishingException e) {
			throw e;
		} catch (ExecutionException e) {
			LOGGER.error("Received exception while executing copy table task.");
			throw new PublishingException("Received exception while executing copy table task.", e);
		} catch (InterruptedException e) {
			LOGGER.error("Received exception while executing copy table task.");
			throw new PublishingException("Received exception while executing copy table task.", e);
		} catch (Exception e) {
			LOGGER.error("Received exception while transforming cube database.", e);
			throw new PublishingException("Received exception while transforming cube database.", e);
		} finally {
			if (parallelExecutorService != null) {
				parallelExecutorService.shutdown();
			}
			closeDataSource(mysqlDS);
			closeDataSource(db2DataSource);
		}
	}

	/**
	 * A null pool is ignored, and a close failure is logged rather than thrown, so the second pool
	 * still gets closed.
	 */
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
	 * The table name goes straight into the SQL text. If the query returns no row, the result is
	 * 0, which takes the single-task path.
	 */
	private int getTableRowCount(DataSource mysqlDS, String tableName) throws SQLException {
		Connection sourceConnection = null;
		Statement selectStatement = null;
		ResultSet mysqlResultSet = null;
		try {
			sourceConnection = mysqlDS.getConnection();
			selectStatement = sourceConnection.createStatement();
			mysqlResultSet = selectStatement.executeQuery("select count(*) from " + tableName);
			if (mysqlResultSet.next()) {
				return mysqlResultSet.getInt(1);
			} else {
				return 0;
			}
		} finally {
			// Resources are closed in reverse order of opening, and each close failure is only
			// logged so it cannot hide the result or the original exception.
			if (mysqlResultSet != null) {
				try {
					mysqlResultSet.close();
				} catch (SQLException e) {
					LOGGER.error("Error while closing mysqlResultSet.", e);
				}
			}
			if (selectStatement != null) {
				try {
					selectStatement.close();
				} catch (SQLException e) {
					LOGGER.error("Error while closing selectStatement.", e);
				}
			}
			if (sourceConnection != null) {
				try {
					sourceConnection.close();
				} catch (SQLException e) {
					LOGGER.error("Error while closing sourceConnection.", e);
				}
			}
		}
	}

	/**
	 * The returned map's keys are counted on the source pool; each key and its value are passed
	 * together to the copy task.
	 */
	protected abstract Map<String, String> createSchema(DataSource mysqlDS, DataSource destinationDS, String destinationUser) throws PublishingException;

	private static BasicDataSource createBasicDataSource(JdbcInfo jdbcInfo, int TABLE_POOL_SIZE) {
		BasicDataSource ds = new BasicDataSource();
		ds.setDriverClassName(jdbcInfo.getDriver());
		ds.setUrl(jdbcInfo.getUrl());
		ds.setUsername(jdbcInfo.getUser());
		ds.setPassword(jdbcInfo.getPassword());

		ds.setPoolPreparedStatements(false);
		// Allows half again as many active connections as threads: 20 gives 30, and 7 gives (int)
		// 10.5 = 10.
		ds.setMaxActive((int) (TABLE_POOL_SIZE * 1.5));
		ds.setMaxIdle(TABLE_POOL_SIZE);
		// A borrower waits at most 50 milliseconds for a free connection before the pool fails the
		// request.
		ds.setMaxWait(50);
		ds.setMinEvictableIdleTimeMillis(30000);
		ds.setTimeBetweenEvictionRunsMillis(60000);
		ds.setNumTestsPerEvictionRun(10);
		ds.setTestWhileIdle(true);
		// With testOnBorrow and testWhileIdle both set, connections are validated when handed out
		// and while idle, and eviction checks 10 idle connections every 60 seconds.
		ds.setTestOnBorrow(true);
		return ds;
	}

	/**
	 * A non-static inner class, so it is tied to this Transformation instance; its flag starts
	 * false.
	 */
	class ExecutionStatus {
		Boolean cancelTask = false;

		public Boolean getCancelTask() {
			return cancelTask;
		}

		public void setCancelTask(Boolean cancelTask) {
			this.cancelTask = cancelTask;
		}

	}
}
