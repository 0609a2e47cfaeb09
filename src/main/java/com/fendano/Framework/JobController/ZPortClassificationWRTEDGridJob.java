/*
 * Grid job that runs ClassificationTask tasks through the legacy ClassificationWRTEDJobProcessor,
 * with task failover enabled. The batch size comes from classification.task.batchsize and the
 * failover threshold from grid.task.max.retries. Each defaults to 0 when unset.
 */
package com.fendano.Framework.JobController;

public class ZPortClassificationWRTEDGridJob extends ZPortDataEnrichmentLegacyJobAdapter {

    private static final long serialVersionUID = 5416923898226309617L;

    protected static final String CLASSIFICATION_BATCH_SIZE_CONFIG_PROPERTY = "classification.task.batchsize";

    @Override
    public int getBatchSize() {
        return config.getIntParameter(CLASSIFICATION_BATCH_SIZE_CONFIG_PROPERTY, 0);

    }

    public String getName() {
        return this.getClass().getSimpleName();
    }

    public int getTaskFailuresThresholdForFailover() {
        return config.getIntParameter("grid.task.max.retries", 0);
    }

    /**
     * Failover is always on. How many failures trigger it is set by the grid.task.max.retries
     * value.
     */
    public boolean isTaskFailoverEnabled() {
        return true;
    }

    @Override
    protected String getTaskImplementationClassname() {
        return "com.melnenix.spendmanager.components.dataenrichment.tasks.ClassificationTask";
    }

    @Override
    protected AbstractGRIDJobProcessor createLegacyJobProcessor() {
        return new ClassificationWRTEDJobProcessor();
    }
}
