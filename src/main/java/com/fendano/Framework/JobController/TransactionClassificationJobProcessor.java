/*
 * Prepares, splits and finishes a transaction classification grid job. doPreProcess creates the
 * transaction match and training-set tables for the target dimension and drops the match table's
 * indexes. It also stores the dimension's name column and whether it is the default UNSPSC
 * dimension as job properties, then runs a rollup. doProcess builds a grouped-transactions table,
 * asks for batch boundaries sized to the available logical nodes, adds the fact table name and
 * uncategorized node id to the job properties, and turns each batch into a TaskRequest through the
 * grid splitter. doPostProcess recreates the match-table indexes.
 */
package com.fendano.Framework.JobController;

import com.fendano.Framework.Grid.dataenrichment.dataaccess.DEClassificationDBHelper;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.TransactionMatchDao;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.GroupedTransactionDataInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.GroupedTransactionDataProvider;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridJdbcInfo;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.TaskRequest;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This is the job processor for Transaction classification. Logical node
 * requests get created from doProcess.
 * 
 */

public class TransactionClassificationJobProcessor extends AbstractGRIDJobProcessor {

    private static final Logger log = Logger.getLogger(TransactionClassificationJobProcessor.class);

    private static final int INIT_SIZE = 1;

    /**
     * Any exception from the setup steps is logged and rethrown, wrapped in
     * EPASSApplicationException with the err.dataenrich.job.preprocess.failed key. Steps that
     * already completed are left as they are.
     */
    @Override
    public void doPreProcess() throws EPASSApplicationException {
        try {
            log.debug("In doPreProcess method of TransactionClassificationJobProcessor... start");
            JobData saJobsInfoStruct = getJobInfo();

            String cubeId = saJobsInfoStruct.getAppLevelId();

            Map jobInfo = saJobsInfoStruct.getPropertiesMap();

            // The name passed to init, the training-table lookup, the column lookup and the rollup
            // is this SQL-formatted form, not the raw property.
            String targetDimensionName = SqlUtils.formatEntityForSQL((String) jobInfo.get("targetDimensionName"));

            // The fact table name is only logged here. doProcess looks it up again and stores it
            // in the job properties.
            String factTableName = DataEnrichmentDaoHelper.getFactTableName(cubeId);
            log.debug("Fact table name :: " + factTableName);

            TransactionMatchDao matchDao = DataEnrichmentDaoProvider.getTransactionMatchDaoImpl();

            // init must run before the create, drop and training-table calls on this DAO instance.
            // The indexes dropped below are recreated in doPostProcess.
            matchDao.init(cubeId, targetDimensionName);

            // Create Transaction Match Table
            matchDao.createTransactionMatchTable();

            // Drop Indexes on Transaction Match Table
            matchDao.dropIndexOnTransactionMatchTable();

            String trainingSetTableName = DataEnrichmentDaoHelper.getTrainingSetTableName(targetDimensionName);
            
            matchDao.createTransactionTrainingTable(trainingSetTableName);

            Map<String, String> targetDimTabColumns = DataEnrichmentDaoHelper.getDimensionTableColumns(cubeId,
                    targetDimensionName);
 
            boolean isDefaultUnspscDimension = DataEnrichmentDaoHelper.isDefaultUnspscDimension(
                    cubeId, targetDimensionName);

            // These values go into the job properties so that later stages can read them. The
            // column name is taken from the "dimensionNameColumnName" entry of the column map.
            modifyJobProperties(saJobsInfoStruct, "targetDimensionNameColumnName",
                    (targetDimTabColumns.get("dimensionNameColumnName")));
            modifyJobProperties(saJobsInfoStruct, "isDefaultUNSPSCDimension", Boolean
                    .toString(isDefaultUnspscDimension));
            
            DEClassificationDBHelper dbHelper = new DEClassificationDBHelper();
            
            // The application-level id is parsed again, as an Integer. A non-numeric id throws
            // NumberFormatException, which the catch below wraps like any other failure.
            dbHelper.rollup(Integer.valueOf(saJobsInfoStruct.getAppLevelId()), targetDimensionName);

        } catch (Exception doPreProcessException) {

            log.error("err.dataenrich.job.preprocess.failed ", doPreProcessException);

            throw new EPASSApplicationException("err.dataenrich.job.preprocess.failed ", null,
                    doPreProcessException);
        }
        log.debug("In doPreProcess method of TransactionClassificationJobProcessor... end");
    }

    /**
     * Unlike the other two steps, every failure here, including Errors, is only logged. A failed
     * index rebuild therefore never fails the job.
     */
    @Override
    public void doPostProcess() throws EPASSApplicationException {
        log.debug("In doPostProcess method of ClassificationJobProcessor... start");
        try {
            JobData jobInfo = this.getJobInfo();
            Integer inputsetId = Integer.valueOf(jobInfo.getAppLevelId());
            // The dimension comes from the working table named in the job parameters, formatted
            // for SQL, and not from targetDimensionName as in doPreProcess.
            String workingTable = DEJobParameterUtils.getWorkingTable(jobInfo.getPropertiesMap());
            String dimensionName = SqlUtils.formatEntityForSQL(workingTable);
            TransactionMatchDao matchDao = DataEnrichmentDaoProvider.getTransactionMatchDaoImpl();
            matchDao.init(inputsetId.toString(), dimensionName);
            matchDao.createIndexOnTransactionMatchTable();
        } catch (Throwable t) {
            log.error("Error in post processing", t);
        }
        log.debug("In doPostProcess method of ClassificationWRTKBJobProcessor... end");
    }

    /**
     * Returns an empty list, and builds no tables, when no logical node is available. It also
     * returns an empty list when the grouped batches come back null. Other failures are wrapped
     * with the err.dataenrich.job.doprocess.failed key.
     */
    @Override
    public List<TaskRequest> doProcess() throws EPASSApplicationException {
        log.debug("In doProcess method of TransactionClassificationJobProcessor method ... start");
        List<TaskRequest> logicalNodeRequests = new ArrayList<TaskRequest>();
        try {
            int noOfLogicalNodesToUse = this.getAvaliableLNNodes();
            if (noOfLogicalNodesToUse > 0) {
                Map<String, String> jobInfoMap = this.getJobInfo().getPropertiesMap();

                String nodeCreationDate = jobInfoMap.get("nodeCreationDate");
                String createDateColumn = jobInfoMap.get("createDateColumn");
                JobData saJobsInfoStruct = this.getJobInfo();
                String cubeId = saJobsInfoStruct.getAppLevelId();

                String targetDimensionName = jobInfoMap.get("targetDimensionName");

                // This second availability query is only logged. The batching uses
                // noOfLogicalNodesToUse.
                int noOfLogicalNodesToAvailable = this.getAvaliableLNNodes();
                log.debug("noOfLogicalNodesToAvailable = " + noOfLogicalNodesToAvailable);
                String factTableName = DataEnrichmentDaoHelper.getFactTableName(cubeId);

                log.debug("Fact table name :: " + factTableName);

                String transactionFieldToEnrich = jobInfoMap.get("transactionFieldToEnrich");

                GroupedTransactionDataInterface groupedTransactionDataImplObject = GroupedTransactionDataProvider
                        .getGroupedTransactionDataImpl();

                TransactionMatchDao auxDao = DataEnrichmentDaoProvider.getTransactionMatchDaoImpl();

                // The DAO is bound to the cube with no dimension and cleaned before the grouped
                // table is built.
                auxDao.init(cubeId, null);

                auxDao.clean();

                // The date column and the date come straight from the job properties. Either one
                // is null if its property is unset.
                groupedTransactionDataImplObject
                        .createGroupedTransactionsTable(cubeId, transactionFieldToEnrich,
                                createDateColumn, nodeCreationDate);

                // The splitter reads index [0] as comma separated start indexes and [1] as comma
                // separated end indexes, one pair per task. For example, {"1,501", "500,1000"}
                // gives two tasks, covering 1–500 and 501–1000.
                String[] factStartEndIndexes = groupedTransactionDataImplObject
                        .getGroupedTransactionBatches(cubeId, noOfLogicalNodesToUse);

                if (factStartEndIndexes != null) {

                    // These properties are written before the requests are generated because the
                    // splitter copies the whole property map into every task. "factTableNAme" is
                    // also the key the review processor reads back.
                    modifyJobProperties(saJobsInfoStruct, "factTableNAme", factTableName);

                    String uncategorizedNodeIdValue = DataEnrichmentDaoHelper
                            .getUncategorizedNodeIdForGivenDimension(targetDimensionName);

                    modifyJobProperties(saJobsInfoStruct, "uncategorizedDimensionNodeID",
                            uncategorizedNodeIdValue);

                    GridJdbcInfo gridJdbcInfo = createGridJdbcInfo(cubeId);

                    logicalNodeRequests = getGridNodeJobSplitter().generateLogicalNodeRequests(
                            getJobInfo(), factStartEndIndexes, gridJdbcInfo);
                }
            }
        } catch (Exception doProcessException) {
            log.error("err.dataenrich.job.doprocess.failed ", doProcessException);
            throw new EPASSApplicationException("err.dataenrich.job.doprocess.failed ", null,
                    doProcessException);
        }

        log.debug("Number of logicalNodeRequests created = " + logicalNodeRequests.size());
        return logicalNodeRequests;
    }

    /**
     * Always reports that this job has an expiration date.
     */
    public boolean hasJobExpirationDate() throws EPASSApplicationException {
        return true;
    }

}
