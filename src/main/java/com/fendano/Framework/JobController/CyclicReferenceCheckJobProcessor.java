/*
 * Runs a cyclic-reference validation over a cube's dimensions as a job, through the Job lifecycle
 * of init, prepare, execute and cleanup. init reads the job details and request properties that
 * every later call depends on, so it must run first. prepare locks the cube and cleanup releases
 * it, each only when the request asks for it. execute chooses the dimensions, runs the validator
 * against a cube connection that writes error files into a per-job directory, records a job event
 * for each error file, then turns the count of failed dimensions into the job status.
 */
package com.fendano.Framework.JobController;

import com.melnenix.spendmanager.components.cube.common.CubeHelper;
import com.melnenix.spendmanager.components.cube.common.DataSourceHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.job.CyclicReferenceCheckJobRequestData;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockService;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockServiceProvider;
import com.melnenix.spendmanager.components.cube.validation.CyclicReferenceValidator;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Every field except the logger, writer and lock service is set in init; prepare, execute and
 * cleanup dereference request and ctx, so calling them before init throws NullPointerException.
 */
public class CyclicReferenceCheckJobProcessor implements Job {

    private static final Logger log = Logger.getLogger(CyclicReferenceCheckJobProcessor.class);

    private JobExecutionContext ctx = null;

    private JobData info;
    private CyclicReferenceCheckJobRequestData request;
    protected String cubeId = null;
    protected Integer jobId = null;
    private JobEventWriter jobEventWriter = new JobEventWriter();

    /**
     * Fetched once per instance; prepare locks and cleanup releases through this same service.
     */
    protected CubeLockService cubeLockService = CubeLockServiceProvider.getCubeLockService();

    public void execute() {
        Connection conn = null;
        try {
            int failDimensionCount = 0;
            String saJobId = String.valueOf(info.getJobId());
            // Read again from the job details; it holds the same value init stored in the cubeId
            // field.
            String cubeId = info.getAppLevelId();
            CubeConfiguration cubeConfig = CubeHelper.getCubeConfig(cubeId);
            // The directory is keyed by the job id, and the validator writes its error files here.
            File errorDir = ErrorDirUtils.prepareErrorDirectoryForJob(cubeConfig, saJobId);
            conn = DataSourceHelper.getCubeConnection(cubeConfig);

            List<Dimension> dimensions = null;
            String dimensionNames = request.getDimensions();
            // The names are split on commas with no trimming, so "a,b" becomes ["a","b"]. A null
            // or empty string falls back to every eligible dimension in the cube.
            if (dimensionNames != null && dimensionNames.length() > 0) {
                String[] names = dimensionNames.split(",");
                dimensions = CubeHelper.getDimensions(cubeConfig, names);
            } else {
                dimensions = getAllEligibleDimensions(cubeConfig);
            }

            CyclicReferenceValidator task = new CyclicReferenceValidator();
            task.setDimensions(dimensions);
            task.setErrorDirectoryPath(errorDir.getAbsolutePath());
            task.setConnection(conn);

            try {
                task.validate();
            } finally {
                // Runs even when validate throws, so events are still written for any error files
                // already produced. A failure while writing them is only logged, so it cannot hide
                // the validation exception, which then reaches the outer catch.
                try {
                    Map<String, String> errorFileUrls = task.getAllErrorFileUrls();
                    jobEventWriter.writeEventsForDimensionErrorFiles(jobId, errorFileUrls);
                } catch (Exception e) {
                    log.error("Failed to create job event: " + e);
                }
            }

            failDimensionCount = task.getFailDimensionCount();
            String jobAppLevelStatus = "SUCCESS";
            String jobStatus = "SUCCESS";
            // With 3 dimensions and 3 failures, both statuses are FAILED and an event is written.
            // With 1 failure, the job status stays SUCCESS and the app-level status becomes
            // PARTIALLY_COMPLETE. With 0 failures, both are SUCCESS. An empty dimension list also
            // matches here, because 0 == 0.
            if (failDimensionCount == dimensions.size()) {
                jobAppLevelStatus = "FAILED";
                jobStatus = "FAILED";
                final String msg = "Job failed for all selected dimensions";
                jobEventWriter.writeEvent(jobId, msg);
            } else if (failDimensionCount > 0) {
                jobAppLevelStatus = "PARTIALLY_COMPLETE";
            }
            ctx.updateJobStatus(jobStatus, jobAppLevelStatus);
        } catch (Throwable t) {
            log.error("CyclicReferenceCheckJobProcessor: exception during processing", t);
            ctx.updateJobStatus("FAILED", "FAILED", t);
        } finally {
            // The connection is closed whatever the outcome; a close failure is only logged.
            if (conn != null) {
                try { conn.close(); } catch (Exception ignore) {
                    log.error("Error while closing connection: ", ignore);
                }
            }
        }
    }

    /**
     * Keeps the cube's own dimension order and leaves out rule, time and dataset-derived
     * dimensions.
     */
    private List<Dimension> getAllEligibleDimensions(CubeConfiguration cubeConfig) {
        List<Dimension> dimensionList = new ArrayList<Dimension>();
        CmddModel model = CubeCmddUtils.toModel(cubeConfig.getCmdd());
        Cube cube = model.getCube();

        for (Dimension d : cube.getDimensions()) {
            if (d.isRuleDimension() || d.isTimeDimension() || d.isDerivedFromDataset()) {
                continue;
            }
            dimensionList.add(d);
        }

        return dimensionList;
    }

    public void cleanup() {
        // Uses the cubeId field set in init.
        if (request.isReleaseCubeLock()) {
            cubeLockService.releaseCubeLock(cubeId, ctx.getJobDetails(), true);
        }
    }

    /**
     * Cancellation is not supported, so this always reports false.
     */
    public boolean cancel() {
        return false;
    }

    public void init(JobExecutionContext ctx) {
        this.ctx = ctx;
        this.info = ctx.getJobDetails();
        this.cubeId = info.getAppLevelId();
        this.jobId = info.getJobId();
        this.request = CyclicReferenceCheckJobRequestData.toVo(info.getPropertiesMap());
    }

    public boolean prepare() {
        // If the lock cannot be taken, the job is marked FAILED with the cube id in the message,
        // and false is returned to stop the run.
        if (request.isAcquireCubeLock()) {
            final boolean lockAcquired =
                cubeLockService.lockCube(cubeId, ctx.getJobDetails(), true);
            if (!lockAcquired) {
                ctx.updateJobStatus("FAILED",
                                "Job can't run because it couldn't lock the cube: cubeId="
                                + cubeId,
                                "FAILED");
                return false;
            }
        }
        return true;
    }
}
