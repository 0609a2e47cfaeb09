/*
 * Wraps a cube configuration for test fixtures and forwards most reads to it. It also holds a job
 * id and job statuses that callers set after a load. For a structure change, call
 * startCubeStructureChangeJob to submit the job and get its id. Then pass that id, while the job
 * still runs, to updateAndSaveCube. That method reloads the cube from the registry, stores the
 * model's XML as its cmdd, saves it and marks the job SUCCESS.
 */
package com.melnenix.spendmanager.framework.unittest;

import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.job.CubeJobException;
import com.melnenix.spendmanager.components.cube.spi.job.CubeJobSubmissionService;
import com.melnenix.spendmanager.components.cube.spi.job.CubeJobSubmissionServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;

/**
 * Holder class for cube information. Class will be used primarily by test fixtures.
 */
public class TestCube {

    /**
     * Set by the constructor and replaced by updateAndSaveCube with the copy re-read from the
     * registry.
     */
    private CubeConfiguration cube = null;
    /**
     * These three fields stay null until the setters below fill them, e.g. after a loading job
     * completes.
     */
    private Integer jobId = null;
    private String jobStatus = null;
    private String appLevelStatus = null;

    public TestCube(CubeConfiguration cube) {
        // Rejecting null here lets every getter dereference cube without a check.
        if(cube == null) {
            throw new IllegalArgumentException("Loaded cube info is null");
        }

        this.cube = cube;
    }


    public String getAcobjId() {
        return cube.getAcobjId();
    }

    public String getUserId() {
        return cube.getAcobjId();
    }

    public CubeConfiguration getCube() {
        return cube;
    }

    public Integer getId() {
        return cube.getId();
    }

    public String getCubeId() {
        // This is the same id as getId, as text, and a null id gives the string null through
        // String.valueOf(Object).
        return String.valueOf(cube.getId());
    }

    public String getCmdd() {
        return cube.getCmdd();
    }

    public String getErrorDirectoryPathForJob(Integer jobId) {
        return cube.getErrorDirectoryPathForJob(jobId);
    }

    public String getName() {
        return cube.getName();
    }

    public String getCubeFamilyGUID() {
        return cube.getCubeFamilyGUID();
    }

    public String getCubeGUID() {
        return cube.getCubeGUID();
    }

    public Long getCubeRevision() {
        return cube.getCubeRevision();
    }

    /**
     * The registry and job service are looked up once per instance, as field initializers run
     * during construction.
     */
    private CubeRegistryService cubeRegistry = CubeRegistryServiceProvider
        .getCubeRegistry();

    public CmddModel getModel() {
        String cmdd = cube.getCmdd();
        // Parses the cube's current cmdd text on each call, so an edited model is only stored once
        // it is passed to updateAndSaveCube.
        CmddModel model = CubeCmddUtils.toModel(cmdd);
        return model;
    }

    private JobService jobService = JobServiceProvider.getJobService();

    public Integer startCubeStructureChangeJob() {
        Integer jobId = null;

        CubeJobSubmissionService jobSubmitService = CubeJobSubmissionServiceProvider.getService();

        try {
            jobId = jobSubmitService
                .startCubeStructureChangeJob(getCube(), "1247130732338_MTAuNC4zMC4xOTE6NjAwMQ__");
        } catch (CubeJobException e) {
            // Wraps the checked CubeJobException so callers need no throws clause.
            throw new RuntimeException(e);
        }

        // check that job is running
        if (!jobService.isJobRunning(jobId)) {
            // Fails at once if the submitted job is not reported as running, since
            // updateAndSaveCube rejects an id whose job has stopped.
            throw new IllegalStateException(
                "CubeStructureChangeJob is not running jobId=" + jobId);
        }

        return jobId;
    }

    public void updateAndSaveCube(Integer cubeStructureChangeJobId, CmddModel model) {
        // check that job is running
        if (!jobService.isJobRunning(cubeStructureChangeJobId)) {
            // The cube is left untouched unless the job is still running.
            throw new IllegalStateException(
                "CubeStructureChangeJob is not running jobId=" + cubeStructureChangeJobId);
        }

        // reload cube to avoid stale data
        cube = cubeRegistry.findCubeConfiguration(String.valueOf(cube.getId()));

        // Only the cmdd comes from the caller's model, and every other field comes from the
        // freshly reloaded configuration.
        String modifiedCmdd = CubeCmddUtils.toXml(model);
        cube.setCmdd(modifiedCmdd);
        // The save happens before the status notice, so the job is marked SUCCESS only after the
        // new definition is stored.
        cubeRegistry.saveCubeConfiguration(cube);

        // save overall job info as SUCCESS
        jobService
            .notifyAboutJobStatusChange(cubeStructureChangeJobId, "SUCCESS", null, "SUCCESS");
    }

    public String getJobStatus() {
        // This status is not read from the cube and only reflects the last value passed to the
        // setter.
        return jobStatus;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public String getAppLevelStatus() {
        return appLevelStatus;
    }

    public void setAppLevelStatus(String appLevelStatus) {
        this.appLevelStatus = appLevelStatus;
    }


    public Integer getJobId() {
        // This value is distinct from the job id that startCubeStructureChangeJob returns, and it
        // only changes through setJobId.
        return jobId;
    }

    public void setJobId(Integer jobId) {
        this.jobId = jobId;
    }
}
