/*
 * Reports fact transactions whose foreign-key value in fact_spend_transaction_detail differs from
 * the legacy id of the dimension row that fact_spend_transaction refers to. It writes up to a
 * configured number of identifiers to an error file, then records a job event. execute makes sure
 * indexes exist on both the dimension id and legacy id columns, creating each one that is absent.
 * It then runs the three-table join from getSql and gathers one identifier per mismatched row into
 * a comma-separated list. A message is written only when the list is not empty, only indexes
 * created in this run are dropped afterwards, and every setter must be called first, as all
 * queries are built from those fields.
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

public class FindTopNReferencesInFactNotInSyncWithDiemnsion extends SqlUpdateTasklet {
	
	private static final Logger LOGGER = Logger.getLogger(FindTopNReferencesInFactNotInSyncWithDiemnsion.class);
	private String cubeDataBase;
	private String dimensionName;
	private String dimensionTableName;
	private String dimensionIdColumnName;
	private String factDetailSysIdColumn;
	private String dimensionLegacyIdColumnName;
	private String dimensionFKColumnName;
	private String factIdColumn;
	private String errorDirectoryPath;
	/**
	 * A writer given through setErrWriter is not used by the check, which creates its own writer
	 * whenever rows are found.
	 */
	private ErrorFileWriter errWriter;
	private Integer jobId;

	@Override
	public ExitStatus execute() throws Exception {
		// Returns FINISHED whenever the check completes; exceptions propagate before the job event
		// is written.
		ExitStatus finalStatus = ExitStatus.FINISHED;
		logTopNReferencesInFactNotInSyncWithDiemnsion();
		JobEventWriter jobEventWriter = new JobEventWriter();
		jobEventWriter.writeEvent(jobId,
				"Performed 'Fact dimension id not synch with fact detail dimension legacy id' for dimension "
						+ dimensionName);
		return finalStatus;
	}

	private void logTopNReferencesInFactNotInSyncWithDiemnsion() throws Exception {
		//create multipe index on dimTable.dimension_id, dimTable.dimension_legacy_id
		final Map<String, String> indexOnColumnMap = new HashMap<String, String>();
		// The names are lowercased into the pattern <table>_<column>_index, so table Dim_Region
		// with column Region_Id gives dim_region_region_id_index.
		if (isIndexExistForColumn(cubeDataBase, dimensionTableName, dimensionIdColumnName) == 0) {
			createIndexForTable(dimensionTableName, dimensionIdColumnName);
			indexOnColumnMap.put(dimensionIdColumnName, dimensionIdColumnName);			
		}
		// The legacy id column is checked separately because the query also compares against it.
		if (isIndexExistForColumn(cubeDataBase, dimensionTableName, dimensionLegacyIdColumnName) == 0) {
			createIndexForTable(dimensionTableName, dimensionLegacyIdColumnName);
			indexOnColumnMap.put(dimensionLegacyIdColumnName, dimensionLegacyIdColumnName);			
		}
		
		// Run the select query.
		final String sql = getSql();
		LOGGER.info("logTopNReferencesInFactNotInSyncWithDiemnsion : "	+ sql);
		
		// Each identifier is followed by a comma, and the trailing comma is removed when the
		// message is built.
		final StringBuilder builder = new StringBuilder();
		this.getJdbcTemplate().query(sql, new RowCallbackHandler() {
		    public void processRow(ResultSet rs) throws SQLException {
				try {
					// Uses the transaction id and falls back to the detail system id when the
					// transaction id is null or empty. For example, a row with an empty
					// transaction id and detail id 42 adds 42, so the list can mix both kinds of
					// value.
					String transactionId = rs.getString(factIdColumn);
					builder.append(StringUtils.isNotEmpty(transactionId) ? transactionId : rs.getString(factDetailSysIdColumn));
					builder.append(",");
	            } catch (SQLException e) {
	                LOGGER.error("Failed to process record : ", e);
	                // The failure is logged, then rethrown wrapped, which stops the query and the
	                // check.
	                throw new SQLException("Failed to process record : ", e);
	            }
	        }
		});
		
        try {
            // When no mismatches are found, no error file is created.
            if(builder.length() > 0) {
                // Write the data to the errorfile.
                errWriter = new ErrorFileWriter(errorDirectoryPath,  dimensionName, "FACT_TRANSACTION_ID_NOT_IN_SYNC_WITH_DIMENSION");
                errWriter.writeMessage("Legacy Foreign Key missing for " + dimensionName + " from FACT_SPEND_TRANSACTION_DETAIL table."
                                + " Please refer 'TRANSACTION_ID' to get details. [ " + StringUtils.removeEnd(builder.toString(), ",") + " ]");
            }
        } catch (DataOutputException e) {
            LOGGER.error("Failed to write message : ",e);
            // Rethrown after logging, so execute fails and no job event is written.
            throw e;
        }
        
		// Each index is dropped only if this run created it, and the two are handled
		// independently.
		if (indexOnColumnMap
				.containsKey(dimensionIdColumnName)) {
			dropIndexForTable(dimensionTableName, dimensionIdColumnName);
		}
		if (indexOnColumnMap
				.containsKey(dimensionLegacyIdColumnName)) {
			dropIndexForTable(dimensionTableName, dimensionLegacyIdColumnName);
		}
	}

	private String getSql() {
		// Joins each fact row to its detail row and to the dimension row its id column points at,
		// then keeps rows where the detail's foreign key differs from that dimension row's legacy
		// id. Inner joins leave out facts with no detail row or no dimension row, and != is never
		// true when either side is NULL, so those rows are not reported. With no DISTINCT, every
		// mismatched row counts against the cap.
		final String sqlTemplate = " SELECT fstd.$factDetailSysIdColumn$ ,fstd.$factIdColumn$, fstd.$dimensionFKColumnName$ FROM $relationDbViewTableName$ fst " 
                + " INNER JOIN $detailDbViewTableName$ fstd ON fst.$factSysIdColumn$ = fstd.$factDetailSysIdColumn$"
                + " INNER JOIN $dimensionTableName$ dimTable ON dimTable.$dimensionIdColumnName$ = fst.$dimensionFactIdColumnName$"
                + " WHERE fstd.$dimensionFKColumnName$ != dimTable.$dimensionLegacyIdColumnName$ "
                + " LIMIT 0, $reportTopN$";
		
		final StringTemplate query = new StringTemplate(sqlTemplate, DefaultTemplateLexer.class);
		
        query.setAttribute("factDetailSysIdColumn", factDetailSysIdColumn);
		query.setAttribute("dimensionFKColumnName", dimensionFKColumnName);
        // The fact-side key of the first join gets the same column name as the detail side, so
        // both tables must have a column with that name.
        query.setAttribute("factSysIdColumn", factDetailSysIdColumn);
		query.setAttribute("dimensionTableName", dimensionTableName);
		query.setAttribute("dimensionLegacyIdColumnName", dimensionLegacyIdColumnName);
        query.setAttribute("dimensionIdColumnName", dimensionIdColumnName);
        // The fact's dimension reference also uses the dimension id column name, so
        // fact_spend_transaction must carry a column of that name.
        query.setAttribute("dimensionFactIdColumnName", dimensionIdColumnName);
        query.setAttribute("factIdColumn", factIdColumn);
        query.setAttribute("relationDbViewTableName", "fact_spend_transaction");
        query.setAttribute("detailDbViewTableName", "fact_spend_transaction_detail");
        // The row cap comes from the epass.data.integrity.topn.issue.count setting, with 1000
        // passed as the default.
        query.setAttribute("reportTopN", EPASSConfig.getInstance().getIntParameter("epass.data.integrity.topn.issue.count", 1000));
		return query.toString();
	}
	
	public void setCubeDataBase(String cubeDataBase) {
		this.cubeDataBase = cubeDataBase;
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

	public void setFactDetailSysIdColumn(String factDetailSysIdColumn) {
		this.factDetailSysIdColumn = factDetailSysIdColumn;
	}

	public void setDimensionLegacyIdColumnName(String dimensionLegacyIdColumnName) {
		this.dimensionLegacyIdColumnName = dimensionLegacyIdColumnName;
	}

	public void setDimensionFKColumnName(String dimensionFKColumnName) {
		this.dimensionFKColumnName = dimensionFKColumnName;
	}

	public void setFactIdColumn(String factIdColumn) {
		this.factIdColumn = factIdColumn;
	}

	public void setErrorDirectoryPath(String errorDirectoryPath) {
		this.errorDirectoryPath = errorDirectoryPath;
	}

	public void setErrWriter(ErrorFileWriter errWriter) {
		this.errWriter = errWriter;
	}
	
	/**
	 * Counts the matching index rows in INFORMATION_SCHEMA.STATISTICS using lowercased names, and
	 * the caller treats 0 as absent.
	 */
	private int isIndexExistForColumn(String cubeDbName, String tableName, String columnName) {
		final String sql = " SELECT count(*) FROM INFORMATION_SCHEMA.STATISTICS "
				         + " WHERE table_schema = '$cubeDatabase$' AND table_name = '$tableName$' "
			             + " AND index_name = '$tableName$_$columnName$_index'";
        
		final StringTemplate query = new StringTemplate(sql, DefaultTemplateLexer.class);

        query.setAttribute("cubeDatabase", cubeDbName.toLowerCase());
		query.setAttribute("tableName", tableName.toLowerCase());
		query.setAttribute("columnName", columnName.toLowerCase());
		return getJdbcTemplate().queryForInt(query.toString());
	}

	/**
	 * Creates the index under the shared naming pattern. The returned string keeps the original
	 * case and has no _index suffix.
	 */
	private String createIndexForTable(String tableName, String columnName) {
		final String sql = "CREATE INDEX $tableName$_$columnName$_index ON $tableName$ ($columnName$)";

		final StringTemplate query = new StringTemplate(sql, DefaultTemplateLexer.class);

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

		final StringTemplate query = new StringTemplate(dropIndexSql, DefaultTemplateLexer.class);

		query.setAttribute("tableName", tableName.toLowerCase());
		query.setAttribute("columnName", columnName.toLowerCase());
		getJdbcTemplate().update(query.toString());

	}

	/**
	 * @param jobId the jobId to set
	 */
	public void setJobId(Integer jobId) {
		this.jobId = jobId;
	}
}
