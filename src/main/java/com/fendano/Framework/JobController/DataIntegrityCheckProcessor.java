/*
 * Runs a data-integrity check job against a cube through the Job lifecycle. prepare can lock the
 * cube and, when dimensions are named and a rule compares fact rows with dimensions, adds indexes
 * on the detail fact table's foreign-key columns for those dimensions. execute hands the checks to
 * a DataIntegrityJobExecutor from a provider and then judges the result only from the error files
 * left in the per-job directory. cleanup drops the indexes this instance created, which indexmap
 * records, and releases the lock in a finally block. All index SQL runs through a new
 * single-connection JdbcTemplate built for each call.
 */
package com.fendano.Framework.JobController;

import com.melnenix.spendmanager.components.cube.common.CubeHelper;
import com.melnenix.spendmanager.components.cube.common.ErrorFiles;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DimensionLink;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceService;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityCheckJobRequestData;
import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityJobExecutor;
import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityJobRuleInfo;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockService;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.language.DefaultTemplateLexer;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * init sets ctx, cubeId and request, so it must run before prepare, execute or cleanup.
 */
public class DataIntegrityCheckProcessor implements Job {

    private static final Logger log = Logger.getLogger(DataIntegrityCheckProcessor.class);
    private JobExecutionContext ctx = null;
    private DataIntegrityCheckJobRequestData request;
    protected String cubeId = null;
    protected CubeLockService cubeLockService = CubeLockServiceProvider.getCubeLockService();

    public void execute() {
        try {
            log.debug("inside DataIntegrityCheckProcessor process method");
            final CubeConfiguration cubeConfiguration = CubeHelper.getCubeConfig(cubeId);
            // The directory is keyed by the job id; the executor writes its error files here and
            // they are inspected afterwards.
            final File errorDir = ErrorDirUtils.prepareErrorDirectoryForJob(cubeConfiguration,
                            String.valueOf(ctx.getJobDetails().getJobId()));

            final DataIntegrityJobExecutor dataIntegrityJobExecutor =
                            DataIntegrityJobExecutorProvider.getDataIntegrityJobExecutorImpl();

            // The executor's errors reach this method only as exceptions or as files in errorDir;
            // nothing is returned.
            dataIntegrityJobExecutor.execute(cubeConfiguration, request,
                            errorDir.getAbsolutePath(), ctx.getJobDetails().getJobId());


            String appLevelStatus = "SUCCESS";
            String jobStatus = "SUCCESS";
            List<String> errFileUrls = getErrorFileUrls(errorDir.getAbsolutePath());
            // A null or empty list writes no events.
            if (errFileUrls != null && errFileUrls.size() > 0) {
                new JobEventWriter().writeEventsForErrorFiles(ctx.getJobDetails().getJobId(), errFileUrls);
            }
            // Error files lower only the app-level status, to PARTIALLY_COMPLETE; the job status
            // stays SUCCESS.
            if (errorsExist(errorDir.getAbsolutePath())) {
                appLevelStatus = "PARTIALLY_COMPLETE";
            } else {
                appLevelStatus = "SUCCESS";
                jobStatus = "SUCCESS";
            }
            ctx.updateJobStatus(jobStatus, appLevelStatus);
        } catch (Throwable t) {
            log.error("Exception during DataIntegerityCheckJob.", t);
            ctx.updateJobStatus("FAILED", "FAILED", t);
        }
    }

    private boolean errorsExist(String errorPath) {

        return ErrorFiles.exists(errorPath);
    }

    private List<String> getErrorFileUrls(String errorPath) {
        return ErrorFiles.getErrorFileUrls(errorPath);
    }

    /**
     * Maps each dimension name to the detail fact view's column for its foreign key. The path runs
     * from the dimension to the fact's link to that dimension, then the owner's id field, the
     * field name, and finally the view column. A dimension with no link, or whose field id has no
     * name, is skipped, so the result can be shorter than the input. A name with no matching
     * dimension makes getDimensionId fail.
     */
    private List<String> getDimensionFKColumnNames(CubeConfiguration cubeConfig, String[] dimensions) {
        final List<String> dimensionFKColumnNames = new ArrayList<String>();
        final CmddModel cmddModel = CubeCmddUtils.toModel(cubeConfig.getCmdd());
        final Fact fact = cmddModel.getCube().getFact();
        final DetailFactDbView factDbView = fact.getDetailFactDbView();

        for (String dimensionName : dimensions) {
            final Dimension dimension = cmddModel.getCube().findDimensionByName(dimensionName);
            final DimensionLink link = fact.findDimensionLink(dimension.getDimensionId());
            String fkIdFieldId = null;
            String fkIdFieldName = null;
            String dimensionFKColumnName = null;
            if (link != null) {
                // dim FK
                fkIdFieldId = link.getIdFieldForLinkOwner();
                fkIdFieldName = fact.findFieldNameById(fkIdFieldId);
                if (fkIdFieldName != null) {
                    dimensionFKColumnName =
                                    factDbView.getColumnName(fkIdFieldName);
                    dimensionFKColumnNames.add(dimensionFKColumnName);
                }
            }
        }
        return dimensionFKColumnNames;
    }


    public void cleanup() {
        try {
            // Splits the names the same way prepare does, so the same foreign-key columns are
            // resolved for dropping.
            if (!StringUtils.isEmpty(request.getDimensions())) {
                dropIndexOnFactTables(request.getDimensions().split(","));
            }
        } finally {
            if (request.isReleaseCubeLock()) {
                cubeLockService.releaseCubeLock(cubeId, ctx.getJobDetails(), true);
            }
        }
    }

    public boolean prepare() {
        if (request.isAcquireCubeLock()) {
            final boolean lockAcquired = cubeLockService.lockCube(cubeId, ctx.getJobDetails(), true);

            if (!lockAcquired) {
                ctx.updateJobStatus("FAILED",
                                "Job can't run because it couldn't lock the cube: cubeId=" + cubeId, "FAILED");
                return false;
            }
        }
        // Indexes are built only when dimensions are named and at least one rule needs
        // fact-to-dimension comparison.
        if ((!StringUtils.isEmpty(request.getDimensions())) && isIndexOnFactRequired()){
            createIndexOnFactTables(request.getDimensions().split(","));
        }
        return true;
    }

    public boolean cancel() {
        return false;
    }

    public void init(JobExecutionContext ctx) {
        this.ctx = ctx;
        this.cubeId = ctx.getJobDetails().getAppLevelId();
        try {
            // A parse failure is logged and rethrown as a RuntimeException built from the original
            // exception's cause.
            this.request = DataIntegrityCheckJobRequestData.toVo(ctx.getJobDetails().getPropertiesMap());
        } catch (Exception e) {
            log.error("Exception during DataIntegerityCheckJob.", e);

            throw new RuntimeException(e.getCause());
        }

    }

    // FK columns indexed by this job in prepare(), so cleanup() drops only those
    private Map<String, String> indexmap = new HashMap<String, String>();

    /**
     * Builds one ALTER TABLE with an ADD INDEX clause for each column that has no index yet. For
     * columns DIM_A_ID and DIM_B_ID, neither indexed, it yields "alter table
     * fact_spend_transaction_detail add index dim_a_id_index (dim_a_id), add index dim_b_id_index
     * (dim_b_id)".
     */
    private void createIndexOnFactTables(String[] dimensions) {
        final CubeConfiguration cubeConfiguration = CubeHelper.getCubeConfig(cubeId);
        final String cubeDataBase = cubeConfiguration.getCubeDatabaseInfo().getDatabase();
        List<String> dimensionFKColumns = getDimensionFKColumnNames(cubeConfiguration, dimensions);
        StringBuffer alterSql = new StringBuffer("alter table ");
        alterSql.append("fact_spend_transaction_detail");
        String appendAddIndex;
        for (String dimFkCol : dimensionFKColumns) {
            // The lookup searches for index names of the form column_index, matching the names
            // created below.
            if (!isIndexExistForColumn(cubeDataBase, "fact_spend_transaction_detail", dimFkCol)) {
                appendAddIndex =
                                new StringBuffer().append(" add index ").append(dimFkCol.toLowerCase())
                                .append("_index (").append(dimFkCol.toLowerCase()).append("),")
                                .toString();
                alterSql.append(appendAddIndex);
                // The column is stored in its original case, which dropIndexOnFactTables later
                // matches against.
                indexmap.put(dimFkCol, dimFkCol);
            }
        }
        // Strips the comma left after the last clause.
        getJdbcTemplate().update(StringUtils.removeEnd(alterSql.toString(), ","));
    }

    private void dropIndexOnFactTables(String[] dimensions) {
        final CubeConfiguration cubeConfiguration = CubeHelper.getCubeConfig(cubeId);
        List<String> dimensionFKColumns = getDimensionFKColumnNames(cubeConfiguration, dimensions);
        final StringBuilder dropQuery = new StringBuilder();

        // Only columns this instance indexed are dropped, and each is removed from the map so it
        // is dropped once.
        for (String dimFkCol : dimensionFKColumns) {
            if (indexmap.containsKey(dimFkCol)) {
                indexmap.remove(dimFkCol);
                dropQuery.append(" DROP INDEX ").append(dimFkCol).append("_index").append(",");
            }
        }
        // When nothing was recorded, no statement is issued.
        if (dropQuery.length() > 0) {
            StringBuilder alterQuery = new StringBuilder("ALTER TABLE ");
            alterQuery.append("fact_spend_transaction_detail".toLowerCase());

            dropQuery.insert(0, alterQuery);
            // No attributes are set on the template, so the rendered text is the built statement
            // itself.
            StringTemplate query =
                            new StringTemplate(StringUtils.removeEnd(dropQuery.toString(), ","),
                                            DefaultTemplateLexer.class);
            getJdbcTemplate().update(query.toString());

        }
    }

    private JdbcTemplate getJdbcTemplate() {
        final CubeConfiguration cubeConfiguration = CubeHelper.getCubeConfig(cubeId);
        final CubeDataSourceService dsService = CubeDataSourceServiceProvider
                        .getCubeDataSourceService();
        final JdbcInfo cubeJdbcInfo = cubeConfiguration.getCubeDatabaseJdbcInfo();
        DataSource scDS = dsService.getSingleConnectionDataSource(cubeJdbcInfo);
        JdbcTemplate jdbcQuery = new JdbcTemplate(scDS);
        return jdbcQuery;
    }

    /**
     * Counts the INFORMATION_SCHEMA.STATISTICS rows for an index named <column>_index in the cube
     * schema and table, with all three values lowercased. A count above zero means the index
     * exists.
     */
    private boolean isIndexExistForColumn(String cubeDbName, String tableName, String columnName) {
        boolean isIndexExistForColumn = false;
        String sql =
                        " SELECT count(*) FROM INFORMATION_SCHEMA.STATISTICS "
                        + " WHERE table_schema = '$cubeDatabase$' AND table_name = '$tableName$' "
                        + " AND index_name = '$columnName$_index'";
        StringTemplate query = new StringTemplate(sql, DefaultTemplateLexer.class);
        query.setAttribute("cubeDatabase", cubeDbName.toLowerCase());
        query.setAttribute("tableName", tableName.toLowerCase());
        query.setAttribute("columnName", columnName.toLowerCase());
        int count = getJdbcTemplate().queryForInt(query.toString());
        if (count > 0) {
            isIndexExistForColumn = true;
        }
        return isIndexExistForColumn;
    }



    /**
     * Returns true if any rule enables either the legacy-id check or the not-in-sync check; the
     * loop runs through the whole list, but the result is the same.
     */
    private boolean isIndexOnFactRequired() {
        boolean isIndexOnFactRequired = false;
        for (DataIntegrityJobRuleInfo jobInfo : request.getDataIntegrityJobInfo()) {
            if (jobInfo.isCheckFactDimLegacyIdNotInDimensionRuleEnable()
                            || jobInfo.isCheckFactNotInSyncWithDimensionEnable() ) {
                isIndexOnFactRequired = true;
            }
        }
        return isIndexOnFactRequired;
    }


}
