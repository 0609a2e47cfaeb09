/*
 * Grid job that runs ClusteringTask tasks through the legacy ClusteringJobProcessor, with batch
 * size 0, failover off and a failure threshold of 0. When the job's application-level status is
 * CANCELED or FAILED, isRollbackRequired reports true. rollback then gives
 * ClusteringRollbackHandler the cube's data source, the SQL-formatted dimension table and its id
 * column so that it can roll back the clusters.
 */
package com.fendano.Framework.JobController;

import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.tasks.ClusteringRollbackHandler;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridException;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class ZPortClusteringGridJob extends ZPortDataEnrichmentLegacyJobAdapter {

    private static final long serialVersionUID = -1685395913445546408L;

    private static final Logger log = Logger.getLogger(ZPortClusteringGridJob.class);

    public String getName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Returns a fixed 0, whereas the other data enrichment jobs read their batch size from
     * configuration.
     */
    @Override
    public int getBatchSize() {
        return 0;
    }
    
    @Override
    protected String getTaskImplementationClassname() {
        return "com.melnenix.spendmanager.components.dataenrichment.tasks.ClusteringTask";
    }

    public int getTaskFailuresThresholdForFailover() {
        return 0;
    }

    public boolean isTaskFailoverEnabled() {
        return false;
    }

    /**
     * The status comparison is exact and case-sensitive. Any other status, including null, means
     * no rollback.
     */
    protected boolean isRollbackRequired() {
        boolean performRollback = false;

        String appLevelStatus = jobInfo.getAppLevelStatus();
        if ("CANCELED".equals(appLevelStatus)
                || "FAILED".equals(appLevelStatus)) {
            performRollback = true;
        }

        return performRollback;
    }

    protected void rollback() throws GridException {
        rollbackClusteringInfo();
    }

    private void rollbackClusteringInfo() throws GridException {

        Map saJobParams = getJobInfo().getPropertiesMap();

        // The table and key column come from the "dimensionName" and "dimensionIdColumnName" job
        // properties.
        String dimentionName = (String) saJobParams.get("dimensionName");
        String dimensionTableName = SqlUtils.formatEntityForSQL(dimentionName);

        String pkColName = (String) saJobParams.get("dimensionIdColumnName");
        String inputsetId = getJobInfo().getAppLevelId();

        DataSource cubeDataSource;
        try {
            // A data source lookup failure is rethrown as GridException with its cause kept, so
            // rollback reports it through the grid's exception type.
            cubeDataSource = DataEnrichmentDaoHelper.getCubeDataSource(inputsetId);
        } catch (DaoFailedException e) {
            throw new GridException("Failed to get cube datasource.", e);
        }
        ClusteringRollbackHandler rollbackHandler = new ClusteringRollbackHandler(cubeDataSource,
                dimensionTableName, pkColName);
        rollbackHandler.rollbackClusters();
    }
    
    @Override
    protected AbstractGRIDJobProcessor createLegacyJobProcessor() {
        return new ClusteringJobProcessor();
    }
}
