/*
 * Finds dimension rows whose id column equals their parent-id column, ignoring id 0, writes those
 * ids to an error file, and then records a job event for the dimension. getSql fills a
 * StringTemplate with the configured table and column names. A RowCallbackHandler collects each
 * returned id into a comma-separated list, and an ErrorFileWriter is opened only when that list is
 * not empty. The table name, both column names, the error directory, the dimension name and the
 * job id must be set before execute.
 */
package com.melnenix.spendmanager.components.cubemanagement.implementation.CubeManager;

import com.fendano.Framework.JobController.JobEventWriter;
import com.melnenix.spendmanager.dataloading.spi.etl.tasklet.SqlUpdateTasklet;
import com.melnenix.spendmanager.framework.errorfile.DataOutputException;
import com.melnenix.spendmanager.framework.errorfile.ErrorFileWriter;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.language.DefaultTemplateLexer;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.batch.repeat.ExitStatus;
import org.springframework.jdbc.core.RowCallbackHandler;

public class FindMultiOccurencesOfDimParentIdTaskLet extends SqlUpdateTasklet {

    private static final Logger LOGGER = Logger
            .getLogger(FindMultiOccurencesOfDimParentIdTaskLet.class);

    /**
     * These column and table names are inserted into the SQL text as given.
     */
    private String dimensionIdColumnName;
    private String dimensionTableName;
    private String dimensionParentIdColumnName;
    private String errorDirectoryPath;
    /**
     * Replaced by a new writer whenever ids are found, so the message is written through that new
     * writer, not one passed to setErrWriter.
     */
    private ErrorFileWriter errWriter;
    private String dimensionName;

    private Integer jobId;
    /**
     * Returns FINISHED after the scan and the event write; exceptions from either propagate.
     */
    public ExitStatus execute() throws Exception {
        ExitStatus finalStatus = ExitStatus.FINISHED;
        logMultiOccurencesOfDimParentId();
        JobEventWriter jobEventWriter = new JobEventWriter();
        jobEventWriter.writeEvent(jobId,"Performed 'Dimension node's parent referring to him-self' for dimension "  + dimensionName);
        return finalStatus;
    }

    private void logMultiOccurencesOfDimParentId() throws Exception {
        final String sql = getSql();
        LOGGER.info("logMultiOccurencesOfDimParentId : " + sql);
        final StringBuilder builder = new StringBuilder();
        getJdbcTemplate().query(sql, new RowCallbackHandler() {
            public void processRow(ResultSet rs) throws SQLException {
                try {
                    // Each id is followed by a comma, so ids 5 and 9 give "5,9,"; the trailing
                    // comma is removed when the message is written.
                    builder.append(rs.getString(dimensionIdColumnName));
                    builder.append(",");
                } catch (SQLException e) {
                    LOGGER.error("Failed to process record : ", e);
                    // Rethrowing as SQLException lets JdbcTemplate translate it into a
                    // DataAccessException, which ends the query.
                    throw new SQLException("Failed to process record : ", e);
                }
            }
        });
        try {
            // With no matching rows the builder stays empty and no error file is created.
            if (builder.length() > 0) {
                errWriter = new ErrorFileWriter(errorDirectoryPath,
                        dimensionName, "MULTI_OCCURENCES_OF_DIMENSION_PARENT_ID");
                // The message names the detail_<dimensionName> table and lists the ids, e.g. "[
                // node_ids : 5,9 ]".
                errWriter.writeMessage("node_id from detail_"+dimensionName+" table referring to same parent_node_id. ["
                        + " node_ids : "
                        + StringUtils.removeEnd(builder.toString(),",") + " ]");
            }
        } catch (DataOutputException e) {
            // The write failure is logged and rethrown, so execute does not reach the job-event
            // step.
            LOGGER.error("Failed to write message : ", e);
            throw e;
        }
    }

    /**
     * Sql Template:
     * "SELECT $dimensionIdColumnName$ from $dimensionTableName$ where $dimensionIdColumnName$=$dimensionParentIdColumnName$ and $dimensionIdColumnName$ <> 0"
     * 
     */
    private String getSql() {
        // DefaultTemplateLexer fills the $name$ placeholders. For example, node_id, detail_x and
        // parent_node_id give "SELECT node_id from detail_x where node_id=parent_node_id and
        // node_id <> 0".
        String sqlTemplate = "SELECT $dimensionIdColumnName$ from $dimensionTableName$ where $dimensionIdColumnName$=$dimensionParentIdColumnName$ and $dimensionIdColumnName$ <> 0";
        StringTemplate query = new StringTemplate(sqlTemplate,
                DefaultTemplateLexer.class);
        query.setAttribute("dimensionIdColumnName", dimensionIdColumnName);
        query.setAttribute("dimensionTableName", dimensionTableName);
        query.setAttribute("dimensionParentIdColumnName",
                dimensionParentIdColumnName);
        return query.toString();
    }

    // Setters

    public void setDimensionIdColumnName(String dimensionIdColumnName) {
        this.dimensionIdColumnName = dimensionIdColumnName;
    }

    public void setDimensionTableName(String dimensionTableName) {
        this.dimensionTableName = dimensionTableName;
    }

    public void setDimensionParentIdColumnName(
            String dimensionParentIdColumnName) {
        this.dimensionParentIdColumnName = dimensionParentIdColumnName;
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
    public void setJobId(Integer jobId) {
    	this.jobId = jobId;		
    }

}
