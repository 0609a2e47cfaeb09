/*
 * Loads records into one MySQL table by turning each batch into quoted, comma-separated text in
 * memory and streaming it through a LOAD DATA LOCAL INFILE statement. Both write hooks of the base
 * class lead to sendData: writeMultipleItems passes the whole list, and writeSingleItem wraps one
 * item. setValues builds one line per record from the configured field positions, and
 * formatValueForCommand escapes each value. The data source, table name, column names and field
 * positions must be set before the first write. The text buffer and date format are instance
 * fields that every call reuses.
 */
package com.melnenix.spendmanager.dataloading.etl.writers.mysql;

import com.melnenix.spendmanager.components.cube.spi.io.data.Record;
import com.melnenix.spendmanager.dataloading.etl.writers.NonTxnBatchItemWriter;
import com.mysql.jdbc.PreparedStatement;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class MySqlLoadDataItemWriter extends NonTxnBatchItemWriter
{
	private static final Logger logger = Logger.getLogger(MySqlLoadDataItemWriter.class);

	private String resourceKey = MySqlLoadDataItemWriter.class.getName() + "@" + this.hashCode()
	+ ".ITEMS_PROCESSED";
	private String tableName;
	private String[] columnNames;
	private int[] fieldPositions;
	private DataSource ds;
	
	public void setDataSource(DataSource ds)
	{
		this.ds = ds;
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	protected String getResourceKey()
	{
		return this.resourceKey;
	}

	public void setResourceKey(String resourceKey)
	{
		this.resourceKey = resourceKey;
	}

	@Override
	protected void writeSingleItem(final Object item)
	{
		// A one-element list lets a retried item go through the same LOAD DATA path as a full
		// batch.
		List tmp = new ArrayList();
		tmp.add(item);
		sendData(tmp.iterator());
	}

	protected void writeMultipleItems(final List items)
	{
		sendData(items.iterator());
	}

	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
	 * doubled again; for example, a"b\c becomes a\"b\\c.
	 */
	private String formatValueForCommand(Serializable value)
	{
		String valueAsText = null;
		if (value instanceof String)
		{
			valueAsText = (String) value;
			
			if (valueAsText.indexOf('\\') > -1) {
				valueAsText = valueAsText.replace("\\", "\\\\");
			}
			
			if (valueAsText.indexOf('"') > -1) {
				valueAsText = valueAsText.replace("\"", "\\\"");
			}							
		}
		else if (value instanceof Number)
		{
			valueAsText = String.valueOf(value);
		}
		else if (value instanceof Date)
		{
			// Only year, month and day are written, so any time of day is dropped.
			valueAsText = df.format(value);
		}
		else if (value instanceof Boolean)
		{
			valueAsText = value.toString();
		}
		else
		{
			if (value != null)
			{
				// An unsupported type aborts the whole batch; sendData catches it, logs it and
				// rethrows it wrapped in a RuntimeException.
				throw new RuntimeException("Unexpected value: '"
						+ value + "'" + ", class: "
						+ value.getClass().getName());				
			}
			else
			{
				// NULL marker for 'LOAD DATA'.
				valueAsText = "\\N";
			}
		}
		return valueAsText;
	}
	
	/**
	 * Each line matches the FIELDS, ENCLOSED BY and LINES clauses built in sendData; for example,
	 * positions {2,0} holding "x" and 5 give "x","5" followed by a newline.
	 */
	private void setValues(int[] selectedFields, Record record, final StringBuilder writer)
	{
		int n = selectedFields.length;

		for (int i = 0; i < n; i++)
		{
			int fieldPosition = selectedFields[i];
			Serializable value = record.getFieldValue(fieldPosition);
			String valueAsText = formatValueForCommand(value);
			
			writer.append("\"").append(valueAsText).append("\"");
			if (i < (n-1))
				writer.append(",");
		}
		writer.append("\n");
	}
	
	/**
	 * Reset to length zero at the start of each sendData, so its contents last for one call only.
	 */
	StringBuilder builder = new StringBuilder();
	private void sendData(Iterator processed) throws EmptyResultDataAccessException
	{
		Connection conn = null;
		PreparedStatement mysqlStmt = null;
		try
		{
			// Execute the 'LOAD DATA' command.
			conn = this.ds.getConnection();
			
			builder.setLength(0);
			String resourceName = null;
			// Tracks the range of source lines in the batch, used only in the skipped-records log
			// message.
			int minLineInBatch = -1;
			int maxLineInBatch = -1;
			
			int batchSize = 0;
			
			Iterator iterator = processed; 
			while (iterator.hasNext())
			{
				Record item = (Record) iterator.next();
				// -1 means no record has been seen yet, so the first record sets the minimum.
				if (minLineInBatch == -1) {
					minLineInBatch = item.getSourceLine();
				} else {
					minLineInBatch = Math.min(minLineInBatch, item.getSourceLine());
				}
				
				maxLineInBatch = Math.max(maxLineInBatch, item.getSourceLine());
				
				// The source name is taken from the first record only.
				if (resourceName == null){
					resourceName = item.getSourceName();
				}
					
				batchSize++;
				setValues(this.fieldPositions, item, builder);
			}
			
			boolean sourceLineInfoAvailable = true;
			// A minimum of zero or below leaves the line range out of the log message.
			if (minLineInBatch <= 0) {
				sourceLineInfoAvailable = false;
			}
			
			
			String data = builder.toString();
			// No records were given, so no command is built or run.
			if (data.length() == 0) {
				return;
			}
			
			InputStream inStream = new ByteArrayInputStream(data.getBytes("UTF-8"));		
			Assert.notNull(tableName, "Table name is required.");
			String command = null;
			// The empty file name with LOCAL works together with setLocalInfileInputStream below,
			// which supplies the rows from the in-memory stream. The i-th quoted value goes to the
			// i-th column name, so columnNames and fieldPositions must have the same length and
			// order.
			command = "LOAD DATA " + " LOCAL INFILE '' INTO TABLE "
					+ tableName + " FIELDS TERMINATED BY ',' "
					+ " ENCLOSED BY '\"' "
					+ "LINES TERMINATED BY '\n'" + " ( "
					+ StringUtils.arrayToCommaDelimitedString(columnNames) + " ) ";

			// The cast to the driver's own PreparedStatement is needed because
			// setLocalInfileInputStream is not part of the standard JDBC interface.
			mysqlStmt = (com.mysql.jdbc.PreparedStatement)conn.prepareCall(command);
			
			mysqlStmt.setLocalInfileInputStream(inStream);
			mysqlStmt.execute();
			
			int	updateCount = mysqlStmt.getUpdateCount();
			// A short count is only logged, not thrown; for example, 100 lines with an update
			// count of 97 logs "3 record(s) were skipped". The base class then treats the batch as
			// written and marks none of its items as failed.
			if (updateCount < batchSize)
			{
				String sourceInfo = "";
				if (sourceLineInfoAvailable) {
					sourceInfo = "Batch consisted of lines from source: [" + minLineInBatch + ".." + maxLineInBatch + "], sourceResourceName: '" + resourceName + "' .";
				}
				logger.info((batchSize - updateCount) 
						+ " record(s) were skipped while loading batch. " 
						+ sourceInfo
						+ " Usually this error happens if new record " +
								"had primary key value (sys id) that already exists in the table.");
			}
			
			inStream.close();
			inStream = null;
			mysqlStmt.close();
			conn.close();
		}
		catch (Throwable e)
		{
			// Rethrowing as a RuntimeException lets the base class flush catch it and record the
			// accumulated items as failed, so they are retried later.
			logger.error("Error: ", e);
			try {
				if (mysqlStmt != null) {
					mysqlStmt.close();
				}
				if (conn != null && (!conn.isClosed())) {
					conn.close();
					conn = null;
				}
			} catch (Exception logOnly) {
				logger.info("Failed to close connection: ", logOnly);
			}
			
			throw new RuntimeException("Failed to execute 'LOAD DATA' command: ", e);
		}
	}
	

	public void setColumnNames(String[] columnNames)
	{
		this.columnNames = columnNames;
	}

	public void setFieldPositions(int[] fieldPositions)
	{
		this.fieldPositions = fieldPositions;
	}
}
