/*
 * Reports values of a configured foreign-key column in fact_spend_transaction_detail that have no
 * matching legacy id in a dimension table. It writes up to a configured number of them to an error
 * file, then records a job event. execute runs the check, which first makes sure an index named
 * <table>_<column>_index exists on the dimension's legacy id column and creates it when absent. It
 * then runs the query from getSql, gathers each returned value into a comma-separated list, and
 * writes one message only when that list is not empty. An index created here is dropped at the
 * end, while one that already existed is left alone; every setter must be called before execute,
 * since all queries are built from those fields.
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

public class FindTopNReferencesInFactDimLegacyIdNotInDimTaskLet extends SqlUpdateTasklet {
    private static final Logger LOGGER = Logger
            .getLogger(FindTopNReferencesInFactDimLegacyIdNotInDimTaskLet.class);
    /**
     * A writer given through setErrWriter is not used by the check, which creates its own writer
     * whenever there are rows to report.
     */
    private ErrorFileWriter errWriter;
    private String errorDirectoryPath;
    private String dimensionLegacyIdColumnName;
    private String dimensionFKColumnName;
    private String dimensionTableName;
    private String dimensionName;
    private String cubeDataBase;
    private Integer jobId;

    @Override
    public ExitStatus execute() throws Exception {
        // The status is FINISHED whenever execute returns normally; a failure surfaces only as an
        // exception, which also skips the job event below.
        ExitStatus finalStatus = ExitStatus.FINISHED;
        logTopNReferencesInFactDetailDimLegacyIdNotInDiemnsion();
        JobEventWriter jobEventWriter = new JobEventWriter();
        jobEventWriter.writeEvent(jobId, "Performed 'Fact detail dimension legacy id missing in dimension' for dimension " + dimensionName);
        return finalStatus;
    }

    private String getSql() {
        // Anti-join: the LEFT JOIN leaves the dimension column NULL for detail rows with no
        // matching legacy id, and ISNULL keeps only those rows. DISTINCT lists each missing value
        // once, and LIMIT 0, N returns at most N values counted from the first row.
        String sqlTemplate = " SELECT DISTINCT fstd.$dimensionFKColumnName$ FROM $detailDbViewTableName$ fstd"
                + " LEFT JOIN $dimensionTableName$ dimTable on fstd.$dimensionFKColumnName$ = dimTable.$dimensionLegacyIdColumnName$ "
                + " WHERE ISNULL(dimTable.$dimensionLegacyIdColumnName$) "
                + " LIMIT 0, $reportTopN$";

        final StringTemplate query = new StringTemplate(sqlTemplate, DefaultTemplateLexer.class);

        query.setAttribute("dimensionLegacyIdColumnName", dimensionLegacyIdColumnName);
        query.setAttribute("dimensionFKColumnName", dimensionFKColumnName);
        query.setAttribute("dimensionTableName", dimensionTableName);
        query.setAttribute("detailDbViewTableName", "fact_spend_transaction_detail");

        // The row cap comes from the epass.data.integrity.topn.issue.count setting, with 1000
        // passed as the default.
        query.setAttribute("reportTopN",
                EPASSConfig.getInstance().getIntParameter("epass.data.integrity.topn.issue.count", 1000));

        return query.toString();
    }

    private void logTopNReferencesInFactDetailDimLegacyIdNotInDiemnsion() throws Exception {
        // Holds only the columns indexed during this run, so the cleanup at the end drops those
        // and never an index that was already present.
        final Map<String, String> indexOnColumnMap = new HashMap<String, String>();
        // The check and the create lowercase the names into the same pattern, so they agree on the
        // index name: table Detail_Supplier and column Legacy_ID give
        // detail_supplier_legacy_id_index.
        if (isIndexExistForColumn(cubeDataBase, dimensionTableName, dimensionLegacyIdColumnName) == 0) {
            createIndexForTable(dimensionTableName, dimensionLegacyIdColumnName);
            indexOnColumnMap.put(dimensionLegacyIdColumnName, dimensionLegacyIdColumnName);
        }

        final String sql = getSql();
        LOGGER
                .info("logTopNReferencesInFactDetailDimLegacyIdNotInDiemnsion : "
                        + sql);

        // Each value is followed by a comma, so values A and B give A,B, and the trailing comma is
        // stripped when the message is built.
        final StringBuilder builder = new StringBuilder();
        this.getJdbcTemplate().query(sql, new RowCallbackHandler() {

            // JdbcTemplate calls this once per result row, and the value is read by the
            // foreign-key column name, which is the only column the query selects.
            public void processRow(ResultSet rs) throws SQLException {
                try {
                    builder.append(rs
                            .getString(dimensionFKColumnName));
                    builder.append(",");
                } catch (SQLException e) {
                    LOGGER.error("Failed to process record : ", e);
                    // The failure is logged and then rethrown wrapped, which stops the query and
                    // the whole check.
                    throw new SQLException("Failed to process record : ", e);
                }
            }
        });

        try {
            // When the query finds no missing ids, no error file is created and nothing is
            // written.
            if (builder.length() > 0) {

                // A new writer is built for each report from the configured directory, the
                // dimension name and a fixed label.
                errWriter = new ErrorFileWriter(errorDirectoryPath, dimensionName,
                        "DIMENSION_LEGACY_ID_MISSING_IN_DIMENSION_TABLE");

                errWriter.writeMessage("Legacy_ID in Fact_Detail missing from detail_" + dimensionName
                        + " table. [ legacy_ids : "
                        + StringUtils.removeEnd(builder.toString(), ",")
                        + " ]");
            }
        } catch (DataOutputException e) {
            LOGGER.error("Failed to write message : ", e);
            // Rethrown after logging, so execute fails and no job event is written.
            throw e;
        }

        // The index is dropped only if this run created it.
        if (indexOnColumnMap.containsKey(dimensionLegacyIdColumnName)) {
            dropIndexForTable(dimensionTableName, dimensionLegacyIdColumnName);
        }
    }

    public void setErrWriter(ErrorFileWriter errWriter) {
    	this.errWriter = errWriter;
    }
    
    public void setErrorDirectoryPath(String errorDirectoryPath) {
        this.errorDirectoryPath = errorDirectoryPath;
    }

    public void setDimensionLegacyIdColumnName(String dimensionLegacyIdColumnName) {
        this.dimensionLegacyIdColumnName = dimensionLegacyIdColumnName;
    }

    public void setDimensionFKColumnName(String dimensionFKColumnName) {
        this.dimensionFKColumnName = dimensionFKColumnName;
    }

    public void setDimensionTableName(String dimensionTableName) {
        this.dimensionTableName = dimensionTableName;
    }

    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }

    public void setCubeDataBase(String cubeDataBase) {
        this.cubeDataBase = cubeDataBase;
    }

    /**
     * Counts the rows in INFORMATION_SCHEMA.STATISTICS for an index with the generated lowercase
     * name in the given schema, and callers treat 0 as absent.
     */
    public int isIndexExistForColumn(String cubeDbName, String tableName, String columnName) {
        String sql = " SELECT count(*) FROM INFORMATION_SCHEMA.STATISTICS "
                + " WHERE table_schema = '$cubeDatabase$' AND table_name = '$tableName$' "
                + " AND index_name = '$tableName$_$columnName$_index'";

        final StringTemplate query = new StringTemplate(sql, DefaultTemplateLexer.class);

        query.setAttribute("cubeDatabase", cubeDbName.toLowerCase());
        query.setAttribute("tableName", tableName.toLowerCase());
        query.setAttribute("columnName", columnName.toLowerCase());
        return getJdbcTemplate().queryForInt(query.toString());
    }

    /**
     * Uses the same naming pattern as the existence check and the drop. The returned string joins
     * the original-case table and column with an underscore and has no _index suffix.
     */
    public String createIndexForTable(String tableName, String columnName) {
        String sql = "CREATE INDEX $tableName$_$columnName$_index ON $tableName$ ($columnName$)";

        final StringTemplate query = new StringTemplate(sql, DefaultTemplateLexer.class);

        query.setAttribute("tableName", tableName.toLowerCase());
        query.setAttribute("columnName", columnName.toLowerCase());
        getJdbcTemplate().update(query.toString());
        return tableName + "_" + columnName;
    }

    /**
     * The drop must receive the same table and column that were used to create the index, so that
     * the lowercased name matches.
     */
    public void dropIndexForTable(String tableName, String columnName) {
        String dropIndexSql = "DROP INDEX $tableName$_$columnName$_index on $tableName$";

        final StringTemplate query = new StringTemplate(dropIndexSql, DefaultTemplateLexer.class);

        query.setAttribute("tableName", tableName.toLowerCase());
        query.setAttribute("columnName", columnName.toLowerCase());
        getJdbcTemplate().update(query.toString());

    }
    
    public void setJobId (Integer jobId) {
    	this.jobId = jobId;
    }
}
