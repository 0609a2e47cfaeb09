/*
 * Looks for rows in a dimension table whose FULL_NM column is the empty string and writes up to a
 * configured number of their ids into one error file message. Because the lookup filters on
 * FULL_NM, it first counts an index named <table>_full_nm_index for the cube database in
 * INFORMATION_SCHEMA.STATISTICS, creates that index when the count is zero, and after reporting
 * drops it only if this run created it. execute runs the check and then records a job event naming
 * the dimension. The table, dimension, id column, cube database, error directory and job id come
 * from the setters and must be set before execute.
 */
package com.melnenix.spendmanager.components.cubemanagement.implementation.CubeManager;

import com.fendano.Framework.JobController.JobEventWriter;
import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.dataloading.spi.etl.tasklet.SqlUpdateTasklet;
import com.melnenix.spendmanager.framework.errorfile.DataOutputException;
import com.melnenix.spendmanager.framework.errorfile.ErrorFileWriter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.language.DefaultTemplateLexer;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.batch.repeat.ExitStatus;
import org.springframework.jdbc.core.RowCallbackHandler;

public class FindTopNNullReferencesOfFULLNMTaskLet extends SqlUpdateTasklet {
	private static final Logger LOGGER = Logger
	.getLogger(FindTopNNullReferencesOfFULLNMTaskLet.class);
	
	private String dimensionTableName;
	private String dimensionName;
	private String dimesionId;
	private String errorDirectoryPath;
	private ErrorFileWriter errWriter;
	private String cubeDataBase;
	private Integer jobId;

	/**
	 * The job event is written only after the check finishes; an exception from the query, the
	 * index statements or the error file write propagates instead.
	 */
	public ExitStatus execute() throws Exception {
		ExitStatus finalStatus = ExitStatus.FINISHED;
		logTopNNullReferencesOfFULLNM();
		JobEventWriter jobEventWriter = new JobEventWriter();
		jobEventWriter.writeEvent(jobId, "Performed 'Dimension node name empty' for dimension "+dimensionName);
		return finalStatus;
	}


	/**
	 * This tasklet checks 'full_nm' column of the dimension table for empty
	 * values. If it finds records whose full_nm is empty, it writes the
	 * first top n issues to the error file
	 * 
	 * @throws Exception
	 */
	private void logTopNNullReferencesOfFULLNM() throws Exception {
		// The map serves only as a marker: a FULL_NM key means this run created the index and must
		// drop it.
		Map<String, String> indexOnColumnMap = new HashMap<String, String>();

		//check if index exists on the full_nm column
		int indexCount = isIndexExistForColumn(cubeDataBase, dimensionTableName, "FULL_NM");
		// A count of zero means no index with the expected name exists. An index on FULL_NM under
		// any other name is not counted, so a second one is created next to it.
		if (indexCount == 0) {
			//create a temporary index
			createIndexForTable(dimensionTableName, "FULL_NM");	
			indexOnColumnMap.put("FULL_NM", "FULL_NM");//add index name to map
		}
		String sql = getSql();
		LOGGER.info("logTopNNullReferencesOfFULLNM : " + sql);
		StringBuilder builder = new StringBuilder();
		// The final alias lets the anonymous callback append to the same builder that is checked
		// below.
		final StringBuilder StringBlder = builder;
		// Each row appends the id column's value and a comma, so nodes 12 and 40 give "12,40,". A
		// read failure is logged and rethrown wrapped, which stops the query.
		getJdbcTemplate().query(sql, new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				try {
					StringBlder.append(rs.getString(dimesionId));
					StringBlder.append(",");
				} catch (SQLException e) {
					LOGGER.error("Failed to process record : ", e);
					throw new SQLException("Failed to process record : ", e);
				}
			}
		});
		try {
			// With no matching rows nothing is written. Otherwise the message is, for dimension D,
			// "Full_nm missing from detail_D table. [ node_ids : 12,40 ]".
			if (builder.length() > 0) {
				errWriter = new ErrorFileWriter(errorDirectoryPath,
						dimensionName, "DIMENSION_HAS_EMPTY_FULL_NM");
				errWriter
						.writeMessage("Full_nm missing from detail_" + dimensionName
								+ " table. [ node_ids : "
								+ StringUtils.removeEnd(builder.toString(), ",")
								+ " ]");
			}
		} catch (DataOutputException e) {
			LOGGER.error("Failed to write message : ", e);
			throw e;
		}
		//drop the temporary index
		if (indexOnColumnMap.containsKey("FULL_NM")) {
			dropIndexForTable(dimensionTableName, "FULL_NM");
		}
	}

	/**
	 * This method returns sql query for getting top n issues of full_nm empty
	 * 
	 * @return
	 */
	private String getSql() {
		// nodeName is always FULL_NM; "limit 0, N" returns at most N rows, with N from
		// epass.data.integrity.topn.issue.count or 1000 when unset.
		String sql = "SELECT $dimesionId$ FROM $dimensionTableName$ where $nodeName$ = '' limit 0, $reportTopN$";
		StringTemplate query = new StringTemplate(sql,
				DefaultTemplateLexer.class);
		query.setAttribute("dimesionId", dimesionId);
		query.setAttribute("dimensionTableName", dimensionTableName);
		query.setAttribute("nodeName", "FULL_NM");
		query.setAttribute("reportTopN", EPASSConfig.getInstance()
				.getIntParameter("epass.data.integrity.topn.issue.count", 1000));
		return query.toString();
	}

	public void setDimensionTableName(String dimensionTableName) {
		this.dimensionTableName = dimensionTableName;
	}

	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}

	public void setDimesionId(String dimesionId) {
		this.dimesionId = dimesionId;
	}

	public void setErrorDirectoryPath(String errorDirectoryPath) {
		this.errorDirectoryPath = errorDirectoryPath;
	}

	public void setErrWriter(ErrorFileWriter errWriter) {
		this.errWriter = errWriter;
	}

	public void setCubeDataBase(String cubeDataBase) {
		this.cubeDataBase = cubeDataBase;
	}

	/**
	 * Counts the indexes named $tableName$_$columnName$_index on the provided table
	 * @param cubeDbName
	 * @return
	 */
	private int isIndexExistForColumn(String cubeDbName, String tableName, String columnName) {
		// Table, column and schema are lowercased before substitution, matching how
		// createIndexForTable names the index. For table DIM_A the lookup is for index_name
		// dim_a_full_nm_index in table dim_a.
		String sql = " SELECT count(*) FROM INFORMATION_SCHEMA.STATISTICS "+
		" WHERE table_schema = '$cubeDatabase$' AND table_name = '$tableName$' " +
		" AND index_name = '$tableName$_$columnName$_index'";

		StringTemplate query = new StringTemplate(sql,
				DefaultTemplateLexer.class);
		query.setAttribute("cubeDatabase", cubeDbName.toLowerCase());
		query.setAttribute("tableName", tableName.toLowerCase());
		query.setAttribute("columnName", columnName.toLowerCase());

		// count(*) returns one row, so the result is zero or the number of STATISTICS rows for
		// that index (one per indexed column).
		int result = this.getJdbcTemplate().queryForInt(query.toString());
		return result;
	}

	/**
	 * Creates index named $tableName$_$columnName$_index on the provided table
	 * @param tableName
	 */
	private String createIndexForTable(String tableName, String columnName) {
		
		// With table DIM_A and column FULL_NM this renders "CREATE INDEX dim_a_full_nm_index ON
		// dim_a (full_nm)".
		String sql = "CREATE INDEX $tableName$_$columnName$_index ON $tableName$ ($columnName$)";
		
		StringTemplate query = new StringTemplate(sql, DefaultTemplateLexer.class);
		query.setAttribute("tableName", tableName.toLowerCase());
		query.setAttribute("columnName", columnName.toLowerCase());
		
		this.getJdbcTemplate().update(query.toString());
		// The returned string keeps the caller's case and has no _index suffix;
		// logTopNNullReferencesOfFULLNM ignores it.
		return tableName + "_" + columnName;
	}
	
	/**
	 * Drops index named $tableName$_$columnName$_index on the provided table
	 * @param tableName
	 */
	private void dropIndexForTable(String tableName, String columnName) {
		
		// Uses the same lowercase naming as createIndexForTable, so it removes exactly the index
		// that method made.
		String sql = "DROP INDEX $tableName$_$columnName$_index on $tableName$";
		
		StringTemplate query = new StringTemplate(sql, DefaultTemplateLexer.class);
		query.setAttribute("tableName", tableName.toLowerCase());
		query.setAttribute("columnName", columnName.toLowerCase());
		
		this.getJdbcTemplate().update(query.toString());
	}

	public void setJobId(Integer jobId) {
		this.jobId = jobId;
	}	
}
