/*
 * Grid job that runs ApplyRulesTask tasks through the legacy ApplyRulesJobProcessor, with failover
 * enabled. The batch size and retry limit come from configuration and default to 0. Before the
 * inherited job start, it increments the cube revision for the job's application-level id.
 */
package com.fendano.Framework.JobController;

import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridException;

public class ZPortApplyRulesGridJob extends ZPortDataEnrichmentLegacyJobAdapter {

    private static final long serialVersionUID = -4732180695627814683L;

    protected static final String APPLY_RULES_BATCH_SIZE_CONFIG_PROPERTY = "applyrules.task.batchsize";

    /**
     * The registry is fetched once, when the job object is created.
     */
    private CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();

    /**
     * The revision is bumped first, so it has already changed even if super.onJobStart throws.
     */
    @Override
    public void onJobStart() throws GridException {
        incrementCubeVersion();

        super.onJobStart();
    }

    @Override
    public int getBatchSize() {
        return config.getIntParameter(APPLY_RULES_BATCH_SIZE_CONFIG_PROPERTY, 0);
    }

    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected String getTaskImplementationClassname() {
        return "com.melnenix.spendmanager.components.dataenrichment.tasks.ApplyRulesTask";
    }

    public int getTaskFailuresThresholdForFailover() {
        return config.getIntParameter("grid.task.max.retries", 0);
    }

    public boolean isTaskFailoverEnabled() {
        return true;
    }

    @Override
    protected AbstractGRIDJobProcessor createLegacyJobProcessor() {
        return new ApplyRulesJobProcessor();
    }

    /**
     * Returns false without doing any cancellation work.
     */
    public boolean cancel() {
        return false;
    }

    private void incrementCubeVersion() {
        String cubeId = jobInfo.getAppLevelId();
        cubeRegistry.incrementCubeRevision(cubeId);
    }
}
