/*
 * Loads an uploaded dataset's cube and then brings objects that depend on it up to date, recording
 * each stage as a step of a numbered job so that a failed load can resume. Both public entry
 * points delegate to loadDataset and differ only in transaction propagation. loadDataset registers
 * the dataset, takes either a fresh job id or the failed job's id and step, loads the cube through
 * getCube, and then runs the executeStep methods in a fixed order through a fall-through switch.
 * Each step method opens a step record as IN-PROGRESS, calls one collaborator and marks the record
 * COMPLETED. On any error the catch marks the open step and the dataset FAILED, and the final
 * dataset is kept in a field that getDataset returns.
 */
package com.melnenix.cubem.service.support;

import com.melnenix.analytics.model.helpers.AnalyticsDataSourceInitialzer;
import com.melnenix.cubem.service.DatasetSaveException;
import com.melnenix.service.cube.dao.CubeMetadataDao;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.cube.init.CubeInitializer;
import com.melnenix.service.cube.init.DataSourceInitialzer;
import com.melnenix.service.dbaccess.DBConnectionParameters;
import com.melnenix.viewer.feedback.service.FeedbackService;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.FactMeta;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.DatasetLoadingStep;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation which provides method to load uploaded cubes into different dbs.
 *
 */

@Repository("cubePublishSupport")
@Transactional(propagation = Propagation.SUPPORTS)
public class CubePublishSupportImpl implements CubePublishSupport {

    private static final ClassLogger LOGGER = ClassLogger.getInstance(CubePublishSupportImpl.class);
    private static final Logger DATAREFRESHLOGGER = Logger.getLogger("DataRefreshLogger");
    /**
     * Feedback dispositions matched by the IN clause in executeStepEleven; filled once in the
     * static block below.
     */
    private static final List<String> DISPOSITIONS = new ArrayList<String>();

    static {
        DISPOSITIONS.add("Open");
        DISPOSITIONS.add("Accepted");
        DISPOSITIONS.add("Submitted");
    }

    /**
     * Injected only when a FeedbackService bean exists, otherwise left null; only executeStepTen
     * uses it.
     */
    @Autowired(required = false)
    private FeedbackService feedbackService;

    /**
     * These six DatasetUpdateSupport beans share one interface and are told apart by bean name;
     * each gets an updateOnCubeRefresh(ds, changeInfo) call from its own step method.
     */
    @Resource(name = "securityFilterUpdateSupport")
    private DatasetUpdateSupport securityfilterUpdateSupport;

    @Resource(name = "sessionFilterUpdateSupport")
    private DatasetUpdateSupport sessionFilterUpdateSupport;

    @Resource(name = "bookmarkUpdateSupport")
    private DatasetUpdateSupport bookmarkUpdateSupport;

    @Resource(name = "analyticsUpdateSupport")
    private DatasetUpdateSupport analyticsUpdateSupport;

    @Resource(name = "preferencesUpdateSupport")
    private DatasetUpdateSupport preferencesUpdateSupport;

    @Resource(name = "cubeSummaryUpdateSupport")
    private DatasetUpdateSupport cubeSummaryUpdateSupport;

    @Resource(name = "updateDatasetService")
    private UpdateDatasetService updateDatasetService;

    @Resource(name = "stepUpdateService")
    private StepUpdateService stepUpdateService;

    @Autowired
    private DashboardUpdateSupport dashboardUpdateSupport;

    /**
     * Container-managed EntityManager, used only for the feedback query in executeStepEleven.
     */
    @PersistenceContext
    private EntityManager em;

    /**
     * Holds the dataset of the most recent load on this bean once that load ends. After a failure
     * it holds the instance marked FAILED, which getDataset then returns.
     */
    private DataSet dataset;

    private DataSet loadDataset(final DataSet ds, final ACUser user) throws DatasetSaveException {
        // Declared outside the try so the catch can use it to find the open step; it stays 0 if
        // the failure comes before a job id is chosen.
        int jobId = 0;
        // Local to this call, as concurrent loads share this bean.
        DataSet dataset = ds;
        try {
            dataset = updateDatasetService.updateDataset(ds);
            // Looks up a failed step of the job id already stored on the dataset; a non-empty
            // result means the previous run broke off and this call resumes it.
            List<DatasetLoadingStep> lastFailedStep = stepUpdateService.getLastFailedStep(dataset.getId(), dataset.getJobId());
            // Read before the switch so that a resume entering after step one can use the change
            // info that an earlier run saved; the success path deletes it.
            DatasetChangeInfo changeInfo = stepUpdateService.getDatasetChangeInfo(dataset.getId());

            int stepId = 0;
            if (lastFailedStep.isEmpty()) {
                // No earlier failure: a new job id is fetched and stored on the dataset, and
                // stepId stays 0 so every step runs.
                jobId = stepUpdateService.getJobId(dataset.getId());
                dataset.setJobId(jobId);
            } else {
                // Resume: job and step ids come from the first failed step returned, so new step
                // records join the failed job.
                jobId = Integer.valueOf(lastFailedStep.get(0).getComId().getJobId());
                stepId = Integer.valueOf(lastFailedStep.get(0).getComId().getStepId());
            }

            dataset = updateDatasetService.updateDatasetStatus(dataset, "PROCESSING");

            // The cube-loading step runs on every call, resumed or not, because step one, step
            // eleven and ensureDefaultSecurityFilter all need the loaded cube.
            DatasetLoadingStep step = stepUpdateService.createStep(dataset.getId(), jobId,
                    DatasetJobEnum.LOAD_CUBE_FOR_DATASET.getId(), DatasetJobEnum.LOAD_CUBE_FOR_DATASET.getName(),
                    "IN-PROGRESS");
            Cube cube = getCube(dataset);
            stepUpdateService.updateStep(step, "COMPLETED");

            // The returned instance replaces the local dataset and is the one passed to every
            // later step.
            dataset = updateDatasetService.ensureDefaultSecurityFilter(dataset, cube, user);
            CubeMeta cubeMeta = dataset.getCubeMeta();

            // resume from the failed step; each case falls through to the remaining steps
            switch (stepId) {
                // stepId 0 (fresh run) and 2 enter here; step one recomputes changeInfo and then
                // all later steps run. For example, a failed stepId of 5 enters at case 5 and runs
                // steps four to twelve with the stored changeInfo. Any stepId not listed goes to
                // default and runs no numbered step.
                case 0:
                case 2:
                    changeInfo = executeStepOne(dataset, cube, cubeMeta, jobId);
                // Entering at case 3 skips step one, so changeInfo is the value read from
                // stepUpdateService above.
                case 3:
                    executeStepTwo(dataset, changeInfo, jobId);
                case 4:
                    executeStepThree(dataset, changeInfo, jobId);
                case 5:
                    executeStepFour(dataset, changeInfo, jobId);
                case 6:
                    executeStepFive(dataset, changeInfo, jobId);
                case 7:
                    executeStepSix(dataset, changeInfo, jobId);
                case 8:
                    executeStepSeven(dataset, changeInfo, jobId);
                case 9:
                    executeStepEight(dataset, changeInfo, jobId);
                case 10:
                    executeStepNine(dataset, changeInfo, jobId);
                case 11:
                    executeStepTen(dataset, jobId);
                // Cases 12 and 13 end with break, so step twelve runs exactly once on every path
                // that reaches it.
                case 12:
                    executeStepEleven(dataset, cube, cubeMeta, jobId);
                    executeStepTwelve(dataset, cubeMeta, jobId);
                    break;
                case 13:
                    executeStepTwelve(dataset, cubeMeta, jobId);
                    break;
                // Reached for any stepId without its own case; the dataset is then marked LOADED
                // without running a numbered step.
                default:
                    break;
            }
        } catch (Throwable e) {
            // Catches Throwable, so errors such as a missing fact meta in step one also mark the
            // load FAILED.
            LOGGER.error("loadDataset", e.getMessage(), e);
            dataset = updateDatasetService.updateDatasetStatus(dataset, "FAILED");
            // Stored before rethrowing so that getDataset returns the FAILED instance to callers
            // after the exception.
            this.dataset = dataset;
            // The step method that threw never reached its COMPLETED update, so its record is
            // still IN-PROGRESS and is found here under the same job id.
            List<DatasetLoadingStep> steps = stepUpdateService.getLastInProgressStep(dataset.getId(), jobId);
            stepUpdateService.updateStep(steps.get(0), "FAILED");

            // A DatasetSaveException keeps its own message key; anything else is wrapped under the
            // generic unknown-error key.
            if (e instanceof DatasetSaveException) {
                throw (DatasetSaveException) e;
            }

            throw new DatasetSaveException("error.com.melnenix.viewer.unknownError", e.getMessage(), e);
        }
        // Reached only when every step for this run returned; the change info is deleted because a
        // finished job has nothing to resume.
        dataset = updateDatasetService.updateDatasetStatus(dataset, "LOADED");
        stepUpdateService.deleteDatasetChangeInfo(dataset.getId());
        this.dataset = dataset;

        return dataset;
    }

    /**
     * Regenerates the dataset's crosstab top-N reports; it is the last step on every path through
     * the switch that runs it.
     */
    private void executeStepTwelve(DataSet ds, CubeMeta cubeMeta, int jobId)
            throws DatasetSaveException {
        DatasetLoadingStep step = stepUpdateService.createStep(ds.getId(), jobId,
                DatasetJobEnum.REGENERATE_CROSSTABS.getId(), DatasetJobEnum.REGENERATE_CROSSTABS.getName(), "IN-PROGRESS");
        LOGGER.info("Check for topn reports that need re generation for cube id " + cubeMeta.getId());
        updateDatasetService.regenerateCrossTabTopReports(ds);
        stepUpdateService.updateStep(step, "COMPLETED");
    }

    private void executeStepEleven(DataSet ds, Cube cube, CubeMeta cubeMeta, int jobId)
            throws DatasetSaveException {
        DatasetLoadingStep step = stepUpdateService.createStep(ds.getId(), jobId,
                DatasetJobEnum.UPDATE_FEEDBACK_MEASURE.getId(), DatasetJobEnum.UPDATE_FEEDBACK_MEASURE.getName(), "IN-PROGRESS");
        // Positional parameters: ?1 is the cube meta and ?2 the disposition list, so only Open,
        // Accepted or Submitted feedback for this cube is passed on.
        List<EMFeedback> feedbacks = em.createQuery(
                "select f from EMFeedbackImpl f where f.cubeMeta = ?1 and f.disposition in (?2)")
                .setParameter(1, cubeMeta).setParameter(2, DISPOSITIONS).getResultList();

        updateDatasetService.updateFeedbackMeasures(cube, ds, feedbacks);
        stepUpdateService.updateStep(step, "COMPLETED");
    }

    private void executeStepTen(DataSet ds, int jobId) throws DatasetSaveException {
        DatasetLoadingStep step = stepUpdateService.createStep(ds.getId(), jobId,
                DatasetJobEnum.UPDATE_FEEDBACK_STATUS.getId(), DatasetJobEnum.UPDATE_FEEDBACK_STATUS.getName(), "IN-PROGRESS");
        // Uses the cube meta id, not the dataset id, to update the status of feedback for that
        // cube.
        feedbackService.updateFeedbackStatusDuringCubeRefresh(ds.getCubeMeta().getId());
        stepUpdateService.updateStep(step, "COMPLETED");
    }

    private void executeStepNine(DataSet ds, DatasetChangeInfo changeInfo, int jobId) throws DatasetSaveException {
        DatasetLoadingStep step = stepUpdateService.createStep(ds.getId(), jobId,
                DatasetJobEnum.REMOVE_DIMENSION_MEASURE.getId(), DatasetJobEnum.REMOVE_DIMENSION_MEASURE.getName(), "IN-PROGRESS");
        // Removes dimensions and measures using the change info from step one, or from the stored
        // record when the run resumed past step one.
        updateDatasetService.removeDimensionMeasure(changeInfo,
                ds.getId());
        stepUpdateService.updateStep(step, "COMPLETED");
    }

    private void executeStepEight(DataSet ds, DatasetChangeInfo changeInfo, int jobId) throws DatasetSaveException {
        DatasetLoadingStep step = stepUpdateService.createStep(ds.getId(), jobId,
                DatasetJobEnum.UPDATE_PREFERENCES.getId(), DatasetJobEnum.UPDATE_PREFERENCES.getName(), "IN-PROGRESS");
        preferencesUpdateSupport.updateOnCubeRefresh(ds, changeInfo);
        stepUpdateService.updateStep(step, "COMPLETED");
    }

    private void executeStepSeven(DataSet ds, DatasetChangeInfo changeInfo, int jobId)
            throws DatasetSaveException {
        DatasetLoadingStep step = stepUpdateService.createStep(ds.getId(), jobId,
                DatasetJobEnum.UPDATE_CUBE_SUMMARY.getId(), DatasetJobEnum.UPDATE_CUBE_SUMMARY.getName(), "IN-PROGRESS");
        cubeSummaryUpdateSupport.updateOnCubeRefresh(ds, changeInfo);
        stepUpdateService.updateStep(step, "COMPLETED");
    }

    private void executeStepSix(DataSet ds, DatasetChangeInfo changeInfo, int jobId)
            throws DatasetSaveException {
        DatasetLoadingStep step = stepUpdateService.createStep(ds.getId(), jobId,
                DatasetJobEnum.UPDATE_SESSION_FILTERS.getId(), DatasetJobEnum.UPDATE_SESSION_FILTERS.getName(), "IN-PROGRESS");
        sessionFilterUpdateSupport.updateOnCubeRefresh(ds, changeInfo);
        stepUpdateService.updateStep(step, "COMPLETED");
    }

    private void executeStepFive(DataSet ds, DatasetChangeInfo changeInfo, int jobId)
            throws DatasetSaveException {
        DatasetLoadingStep step = stepUpdateService.createStep(ds.getId(), jobId,
                DatasetJobEnum.UPDATE_DASHBOARD.getId(), DatasetJobEnum.UPDATE_DASHBOARD.getName(), "IN-PROGRESS");
        dashboardUpdateSupport.updateOnCubeRefresh(ds, changeInfo);
        stepUpdateService.updateStep(step, "COMPLETED");
    }

    private void executeStepFour(DataSet ds, DatasetChangeInfo changeInfo, int jobId)
            throws DatasetSaveException {
        DatasetLoadingStep step = stepUpdateService.createStep(ds.getId(), jobId,
                DatasetJobEnum.UPDATE_BOOKMARKS.getId(), DatasetJobEnum.UPDATE_BOOKMARKS.getName(), "IN-PROGRESS");
        bookmarkUpdateSupport.updateOnCubeRefresh(ds, changeInfo);
        stepUpdateService.updateStep(step, "COMPLETED");
    }

    private void executeStepThree(DataSet ds, DatasetChangeInfo changeInfo, int jobId)
            throws DatasetSaveException {
        DatasetLoadingStep step = stepUpdateService.createStep(ds.getId(), jobId,
                DatasetJobEnum.UPDATE_ANALYTICS.getId(), DatasetJobEnum.UPDATE_ANALYTICS.getName(), "IN-PROGRESS");
        analyticsUpdateSupport.updateOnCubeRefresh(ds, changeInfo);
        stepUpdateService.updateStep(step, "COMPLETED");
    }

    private void executeStepTwo(DataSet ds, DatasetChangeInfo changeInfo, int jobId)
            throws DatasetSaveException {
        DatasetLoadingStep step = stepUpdateService.createStep(ds.getId(), jobId,
                DatasetJobEnum.UPDATE_SECURITY_FILTER.getId(), DatasetJobEnum.UPDATE_SECURITY_FILTER.getName(), "IN-PROGRESS");
        securityfilterUpdateSupport.updateOnCubeRefresh(ds, changeInfo);
        stepUpdateService.updateStep(step, "COMPLETED");
    }

    /**
     * Produces the change info that steps two to nine consume; after a fresh run or a resume at
     * step 2 its return value replaces the stored one.
     */
    private DatasetChangeInfo executeStepOne(DataSet ds, Cube cube, CubeMeta cubeMeta, int jobId)
            throws DatasetSaveException {
        DatasetLoadingStep step = stepUpdateService.createStep(ds.getId(), jobId,
                DatasetJobEnum.UPDATE_CUBEMETA_FOR_CHANGED_MEMBERS.getId(),
                DatasetJobEnum.UPDATE_CUBEMETA_FOR_CHANGED_MEMBERS.getName(), "IN-PROGRESS");
        // Uses only the first fact meta the set's iterator yields; an empty set throws here and
        // the load fails through the catch in loadDataset.
        FactMeta fact = cubeMeta.getFactMetas().iterator().next();
        DatasetChangeInfo changeLog =
            updateDatasetService.updateCubeMetaForChangedMembers(cube, ds, fact);
        stepUpdateService.updateStep(step, "COMPLETED");

        return changeLog;
    }

    private Cube getCube(DataSet ds) throws DatasetSaveException {
        Cube cube = null;
        SingleConnectionDataSource dataSource = null;
        try {
            // determine the cube id
            DBConnectionParameters dbParams = new DBConnectionParameters(ds.getJdbcURL());
            // The fourth argument suppresses close on returned connections, so the single physical
            // connection stays open until destroy in the finally block.
            dataSource = new SingleConnectionDataSource(
                dbParams.getJdbcUrl(), dbParams.getUserName(), dbParams.getPassword(), true);

            CubeMetadataDao cubeMetadataDao = new CubeMetadataDao();
            cubeMetadataDao.setDataSource(dataSource);
            // The cube id read from the cube's own database is compared, ignoring case, with the
            // sdm id stored on the cube meta, which guards against loading a different cube.
            String cubeId = cubeMetadataDao.getCubeId();
            if (!cubeId.equalsIgnoreCase(ds.getCubeMeta().getSdmId())) {
                //There is a possibility that the cube was processed using the SEM. So we should check for
                //the same.
                if (!cubeMetadataDao.isSEMProcessedCube()) {
                    DatasetSaveException e =
                        new DatasetSaveException("errkey.cubeidintegrityfailure.10001", null, null);
                    LOGGER.error("updateDataset", "exception while saving the dataset", e);
                    throw e;
                } else {
                    // A SEM-processed cube is accepted despite the mismatch, and the cube meta
                    // takes the id found in the database.
                    ds.getCubeMeta().setSdmId(cubeId);
                }
            }
            LOGGER.info("Creating dataseource for dataset : " + ds.getCubeMeta().getId());
            // Data sources are set up before loadCube runs, as the cube load follows them.
            DataSourceInitialzer.loadDataSources(ds);
            AnalyticsDataSourceInitialzer.loadDataSource(ds);
            LOGGER.info("Loading cube for dataset : " + ds.getCubeMeta().getId());
            cube = CubeInitializer.getInstance().loadCube(ds);
        } catch (CubeException ce) {
            // Converts a CubeException into a DatasetSaveException that keeps its i18n key and
            // message.
            DatasetSaveException e = new DatasetSaveException(ce.getIl8nKey(), ce.getMessage(), ce);
            LOGGER.error("updateDataset", "exception while saving the dataset", e);
            throw e;
        } finally {
            // Null when DBConnectionParameters or the constructor failed before assignment;
            // otherwise destroy closes the connection on both success and failure.
            if (dataSource != null) {
                dataSource.destroy();
            }
        }
        return cube;
    }

    /**
     * SUPPORTS joins a caller's transaction if one exists and otherwise runs without one.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public DataSet loadUIDataset(final DataSet ds, final ACUser user) throws DatasetSaveException {
        return loadDataset(ds, user);
    }

    /**
     * REQUIRED joins a caller's transaction or starts a new one, so the whole load commits or
     * rolls back as one unit.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public DataSet loadOLFDataset(final DataSet ds, final ACUser user) throws DatasetSaveException {
        return loadDataset(ds, user);
    }

    /**
     * Returns null until a load on this bean has ended, and after that the dataset of whichever
     * load ended last.
     */
    public DataSet getDataset() {
        return dataset;
    }
}
