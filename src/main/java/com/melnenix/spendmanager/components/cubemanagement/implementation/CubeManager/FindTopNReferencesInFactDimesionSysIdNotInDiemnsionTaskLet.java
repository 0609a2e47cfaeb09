/*
 * Reports values of a configured id column in fact_spend_transaction that have no row with the
 * same id in a dimension table. It writes up to a configured number of them to an error file, then
 * records a job event. execute makes sure an index named <table>_<column>_index exists on the
 * dimension's id column and creates it when absent. It then runs the query from getSql, gathers
 * the returned ids into a comma-separated list, and writes one message only when that list is not
 * empty. Only an index created in this run is dropped afterwards, and every setter must be called
 * first, since all queries are built from those fields.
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

public class FindTopNReferencesInFactDimesionSysIdNotInDiemnsionTaskLet extends SqlUpdateTasklet {
	private static final Logger LOGGER = Logger.getLogger(FindTopNReferencesInFactDimesionSysIdNotInDiemnsionTaskLet.class);
	private String errorDirectoryPath;
	/**
	 * A writer given through setErrWriter is not used by the check, which creates its own writer
	 * whenever ids are found.
	 */
	private ErrorFileWriter errWriter;
	private String dimensionName;
	private String dimensionTableName;
	private String dimensionIdColumnName;
	private String cubeDataBase;
	private Integer jobId;

	@Override
	public ExitStatus execute() throws Exception {
		// Returns FINISHED whenever the check completes; any failure propagates as an exception
		// before the job event is written.
		ExitStatus finalStatus = ExitStatus.FINISHED;
		logTopNReferencesInFactDimSysIdNotInDiemnsion();
		JobEventWriter jobEventWriter = new JobEventWriter();
		jobEventWriter.writeEvent(jobId,
				"Performed 'Fact dimension id missing in dimension' for dimension "
						+ dimensionName);
		return finalStatus;
	}

	private void logTopNReferencesInFactDimSysIdNotInDiemnsion() throws Exception {
		// create a temporary index on dimTable.dimension_id when it is missing
		final Map<String, String> indexOnColumnMap = new HashMap<String, String>();
		// Names are lowercased in the check, the create and the drop, so table Dim_Region with
		// column Node_Id always maps to dim_region_node_id_index.
		if (isIndexExistForColumn(cubeDataBase, dimensionTableName,
				dimensionIdColumnName) == 0) {
			createIndexForTable(dimensionTableName, dimensionIdColumnName);
			indexOnColumnMap.put(dimensionIdColumnName, dimensionIdColumnName);
		}
		// Run the select query.
		final String sql = getSql();
		LOGGER.info("logTopNReferencesInFactDimSysIdNotInDiemnsion : " + sql);
		// Collects each id followed by a comma, so ids 7 and 9 become 7,9, and the trailing comma
		// is removed when the message is written.
		final StringBuilder builder = new StringBuilder();
		this.getJdbcTemplate().query(sql, new RowCallbackHandler() {
			// JdbcTemplate calls this once per result row, and the value is read by the configured
			// id column name, the only column the query selects.
			public void processRow(ResultSet rs) throws SQLException {
				try {
					builder.append(
							rs.getString(dimensionIdColumnName)).append(",");
				} catch (SQLException e) {
					LOGGER.error("Failed to process record : ", e);
					// The failure is logged, then rethrown wrapped, which stops the query and the
					// check.
					throw new SQLException("Failed to process record : ", e);
				}
			}
		});

		try {
			// When no missing ids are found, no error file is created.
			if (builder.length() > 0) {
				// Write the data to the errorfile.
				errWriter = new ErrorFileWriter(errorDirectoryPath, dimensionName,
						"DIMENSION_SYS_ID_MISSING_IN_DIMENSION_TABLE");

				errWriter.writeMessage("node_id missing from detail_"
								+ dimensionName + " table. [ legacy_ids : "
								+ StringUtils.removeEnd(builder.toString(),
										",") + " ]");
			}
		} catch (DataOutputException e) {
			LOGGER.error("Failed to write message : ", e);
			// Rethrown after logging, so execute fails and no job event is written.
			throw e;
		}

		// The index is dropped only if this run created it.
		if (indexOnColumnMap
				.containsKey(dimensionIdColumnName)) {
			dropIndexForTable(dimensionTableName, dimensionIdColumnName);
		}
	}
	
	/**
	 * The same column name is used on both sides of the join, so the fact table and the dimension
	 * table must both have a column with that name. DISTINCT makes each missing id count only
	 * once against the row cap.
	 */
	private String getSql() {
		// The LEFT JOIN leaves t1's column NULL where no dimension row matches, and ISNULL keeps
		// only those rows. A fact row whose own id is NULL also qualifies, because NULL never
		// joins, and it shows up in the list as the text null.
		final String sqlTemplate = " SELECT DISTINCT t0.$dimensionIdColumnName$ FROM $relationDbViewTableName$ t0"
				+ " LEFT JOIN $dimensionTableName$ t1 on t0.$dimensionIdColumnName$ = t1.$dimensionIdColumnName$ "
				+ " WHERE ISNULL(t1.$dimensionIdColumnName$) "
				+ " LIMIT 0, $reportTopN$";

		final StringTemplate query = new StringTemplate(sqlTemplate,
				DefaultTemplateLexer.class);

		query.setAttribute("dimensionIdColumnName", dimensionIdColumnName);
		query.setAttribute("dimensionTableName", dimensionTableName);
		query.setAttribute("relationDbViewTableName", "fact_spend_transaction");
		// The cap comes from the epass.data.integrity.topn.issue.count setting, with 1000 passed
		// as the default.
		query.setAttribute("reportTopN",EPASSConfig.getInstance().getIntParameter("epass.data.integrity.topn.issue.count", 1000));
		return query.toString();
	}

	public void setErrorDirectoryPath(String errorDirectoryPath) {
		this.errorDirectoryPath = errorDirectoryPath;
	}

	public void setErrWriter(ErrorFileWriter errWriter) {
		this.errWriter = errWriter;
	}

	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}

	public void setDimensionTableName(String dimensionTableName) {
		this.dimensionTableName = dimensionTableName;
	}

	public void setDimensionIdColumnName(String dimensionIdColumnName) {
		this.dimensionIdColumnName = dimensionIdColumnName;
	}

	public void setCubeDataBase(String cubeDataBase) {
		this.cubeDataBase = cubeDataBase;
	}

	/**
	 * Counts the matching index rows in INFORMATION_SCHEMA.STATISTICS for the lowercased schema,
	 * table and generated index name, and the caller only tests for 0.
	 */
	private int isIndexExistForColumn(String cubeDbName, String tableName,
			String columnName) {
		final String sql = " SELECT count(*) FROM INFORMATION_SCHEMA.STATISTICS "
				+ " WHERE table_schema = '$cubeDatabase$' AND table_name = '$tableName$' "
				+ " AND index_name = '$tableName$_$columnName$_index'";

		final StringTemplate query = new StringTemplate(sql,
				DefaultTemplateLexer.class);

		query.setAttribute("cubeDatabase", cubeDbName.toLowerCase());
		query.setAttribute("tableName", tableName.toLowerCase());
		query.setAttribute("columnName", columnName.toLowerCase());
		return getJdbcTemplate().queryForInt(query.toString());
	}

	/**
	 * Builds the index name with the same pattern as the check and the drop. The returned string
	 * keeps the original case and has no _index suffix.
	 */
	private String createIndexForTable(String tableName, String columnName) {
		final String sql = "CREATE INDEX $tableName$_$columnName$_index ON $tableName$ ($columnName$)";

		final StringTemplate query = new StringTemplate(sql,
				DefaultTemplateLexer.class);

		query.setAttribute("tableName", tableName.toLowerCase());
		query.setAttribute("columnName", columnName.toLowerCase());
		getJdbcTemplate().update(query.toString());
		return tableName + "_" + columnName;
	}

	/**
	 * The drop must be given the same table and column as the create, so that the lowercased index
	 * name matches.
	 */
	private void dropIndexForTable(String tableName, String columnName) {
		final String dropIndexSql = "DROP INDEX $tableName$_$columnName$_index on $tableName$";

		final StringTemplate query = new StringTemplate(dropIndexSql,
				DefaultTemplateLexer.class);

		query.setAttribute("tableName", tableName.toLowerCase());
		query.setAttribute("columnName", columnName.toLowerCase());
		getJdbcTemplate().update(query.toString());

	}

	public void setJobId(Integer jobId) {
		this.jobId = jobId;
	}

}
