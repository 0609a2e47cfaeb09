/*
 * Looks for rows in a dimension table whose legacy id column is the empty string and writes up to
 * a configured number of their sys ids into one error file message. The legacy id column name
 * comes from a setter, so the method first counts an index named <table>_<legacy column>_index for
 * the cube database in INFORMATION_SCHEMA.STATISTICS, creates it when the count is zero, and drops
 * it after reporting only if this run created it. execute runs the check and then records a job
 * event naming the dimension. The table, dimension, both column names, cube database, error
 * directory and job id come from the setters and must be set before execute.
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

public class FindTopNNullReferencesOfLegacyIdTaskLet extends SqlUpdateTasklet {
	private static final Logger LOGGER = Logger
			.getLogger(FindTopNNullReferencesOfLegacyIdTaskLet.class);

	private String dimensionTableName;
	private String dimensionName;
	private String dimesionLagacyId;
	private String dimesionSysId;
	private String errorDirectoryPath;
	private String cubeDataBase;
	private ErrorFileWriter errWriter;
	private Integer jobId;

	/**
	 * The job event is written only after the check finishes; any exception from the query, the
	 * index statements or the error file write propagates instead.
	 */
	public ExitStatus execute() throws Exception {
		ExitStatus finalStatus = ExitStatus.FINISHED;
		logTopNNullReferencesOfLegacyId();
		JobEventWriter jobEventWriter = new JobEventWriter();
		jobEventWriter.writeEvent(jobId, "Performed 'Dimension legacy id empty' for dimension "+dimensionName);
		return finalStatus;
	}

	/**
	 * This tasklet checks the legacy id column of the dimension table for empty values.
	 * If it finds records whose legacy id is empty, it writes the first top n issues to the error file
	 *  
	 * @throws Exception
	 */
	private void logTopNNullReferencesOfLegacyId() throws Exception {
		// The map acts only as a marker: a key equal to the legacy id column means this run
		// created the index and must drop it.
		Map<String, String> indexOnColumnMap = new HashMap<String, String>();

		//check if index exists on the legacy id column
		int indexCount = isIndexExistForColumn(cubeDataBase, dimensionTableName, dimesionLagacyId);
		// Zero means no index with the expected lowercase name exists; an index on the same column
		// under another name is not counted, so a new one is still created.
		if (indexCount == 0) {
			//create a temporary index
			createIndexForTable(dimensionTableName, dimesionLagacyId);	
			// The key is the column name as set, the same value the check before the drop uses.
			indexOnColumnMap.put(dimesionLagacyId, dimesionLagacyId);//add index name to map
		}

		String sql = getSql();
		LOGGER.info("logTopNNullReferencesOfLegacyId : " + sql);
		StringBuilder builder = new StringBuilder();
		// The final alias lets the anonymous callback append to the builder that is checked after
		// the query.
		final StringBuilder StringBlder = builder;
		// The callback reads the sys id column, not the legacy id column, so the report lists sys
		// ids. Ids 3 and 5 give "3,5,"; a read failure is logged and rethrown wrapped, stopping
		// the query.
		getJdbcTemplate().query(sql, new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				try {
					StringBlder.append(rs.getString(dimesionSysId));
					StringBlder.append(",");
				} catch (SQLException e) {
					LOGGER.error("Failed to process record : ", e);
					throw new SQLException("Failed to process record : ", e);
				}
			}
		});
		try {
			// With no matching rows no error file is created. Otherwise, for dimension D, the
			// message is "legacy_id missing from detail_D table. [ node_ids : 3,5 ]".
			if (builder.length() > 0) {
				errWriter = new ErrorFileWriter(errorDirectoryPath,
						dimensionName, "DIMENSION_HAS_EMPTY_LEGACY_ID");
				errWriter
						.writeMessage("legacy_id missing from detail_" + dimensionName
								+ " table. [ node_ids : "
								+ StringUtils.removeEnd(builder.toString(), ",")
								+ " ]");
			}
		} catch (DataOutputException e) {
			LOGGER.error("Failed to write message : ", e);
			throw e;
		}
		//drop the temporary index
		if (indexOnColumnMap.containsKey(dimesionLagacyId)) {
			dropIndexForTable(dimensionTableName, dimesionLagacyId);
		}
	}

	/**
	 * This method returns sql query for getting top n issues of legacy_id empty
	 * 
	 * @return
	 */
	private String getSql() {
		// The dimesionId placeholder is filled with the sys id column. "limit 0, N" returns at
		// most N rows, with N from epass.data.integrity.topn.issue.count or 1000 when unset.
		String sql = "SELECT $dimesionId$ FROM $dimensionTableName$ where $dimesionLagacyId$ = '' limit 0, $reportTopN$";
		StringTemplate query = new StringTemplate(sql,
				DefaultTemplateLexer.class);
		query.setAttribute("dimesionLagacyId", dimesionLagacyId);
		query.setAttribute("dimensionTableName", dimensionTableName);
		query.setAttribute("dimesionId", dimesionSysId);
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

	public void setDimesionLagacyId(String dimesionLagacyId) {
		this.dimesionLagacyId = dimesionLagacyId;
	}

	public void setDimesionSysId(String dimesionSysId) {
		this.dimesionSysId = dimesionSysId;
	}

	public void setErrorDirectoryPath(String errorDirectoryPath) {
		this.errorDirectoryPath = errorDirectoryPath;
	}

	public void setCubeDataBase(String cubeDataBase) {
		this.cubeDataBase = cubeDataBase;
	}

	public void setErrWriter(ErrorFileWriter errWriter) {
		this.errWriter = errWriter;
	}

	/**
	 * Counts the indexes named $tableName$_$columnName$_index on the provided table
	 * @param cubeDbName
	 * @return
	 */
	public int isIndexExistForColumn(String cubeDbName, String tableName, String columnName) {
		// Schema, table and column are lowercased before substitution, matching
		// createIndexForTable's naming. For table DIM_B and column LEGACY_ID it looks for
		// index_name dim_b_legacy_id_index in table dim_b.
		String sql = " SELECT count(*) FROM INFORMATION_SCHEMA.STATISTICS "+
		" WHERE table_schema = '$cubeDatabase$' AND table_name = '$tableName$' " +
		" AND index_name = '$tableName$_$columnName$_index'";

		StringTemplate query = new StringTemplate(sql,
				DefaultTemplateLexer.class);
		query.setAttribute("cubeDatabase", cubeDbName.toLowerCase());
		query.setAttribute("tableName", tableName.toLowerCase());
		query.setAttribute("columnName", columnName.toLowerCase());

		// count(*) yields one row; the value is zero or the number of STATISTICS rows for that
		// index name, one per indexed column.
		int result = this.getJdbcTemplate().queryForInt(query.toString());
		return result;
	}

	/**
	 * Creates index named $tableName$_$columnName$_index on the provided table
	 * @param tableName
	 */
	public String createIndexForTable(String tableName, String columnName) {
		
		// With table DIM_B and column LEGACY_ID this renders "CREATE INDEX dim_b_legacy_id_index
		// ON dim_b (legacy_id)".
		String sql = "CREATE INDEX $tableName$_$columnName$_index ON $tableName$ ($columnName$)";
		
		StringTemplate query = new StringTemplate(sql, DefaultTemplateLexer.class);
		query.setAttribute("tableName", tableName.toLowerCase());
		query.setAttribute("columnName", columnName.toLowerCase());
		
		this.getJdbcTemplate().update(query.toString());
		// The returned string keeps the caller's case and has no _index suffix;
		// logTopNNullReferencesOfLegacyId ignores it.
		return tableName + "_" + columnName;
	}
	
	/**
	 * Drops index named $tableName$_$columnName$_index on the provided table
	 * @param tableName
	 */
	public void dropIndexForTable(String tableName, String columnName) {
		
		// Builds the same lowercase name as createIndexForTable, so it drops the index that method
		// created.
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
