/*
 * Grid job that runs ClassificationTask tasks through the legacy ClassificationWRTKBJobProcessor,
 * with task failover enabled. The batch size and failover threshold come from
 * classification.task.batchsize and grid.task.max.retries, each defaulting to 0. It differs from
 * the WRTED job only in the processor it creates.
 */
package com.fendano.Framework.JobController;

public class ZPortClassificationWRTKBGridJob extends ZPortDataEnrichmentLegacyJobAdapter {

    private static final long serialVersionUID = 6710937464604045634L;

    protected static final String CLASSIFICATION_BATCH_SIZE_CONFIG_PROPERTY = "classification.task.batchsize";

    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int getBatchSize() {
        // Returns 0 when classification.task.batchsize is not configured.
        return config.getIntParameter(CLASSIFICATION_BATCH_SIZE_CONFIG_PROPERTY, 0);
    }

    @Override
    protected String getTaskImplementationClassname() {
        return "com.melnenix.spendmanager.components.dataenrichment.tasks.ClassificationTask";
    }

    public int getTaskFailuresThresholdForFailover() {
        return config.getIntParameter("grid.task.max.retries", 0);
    }

    public boolean isTaskFailoverEnabled() {
        return true;
    }

    @Override
    protected AbstractGRIDJobProcessor createLegacyJobProcessor() {
        return new ClassificationWRTKBJobProcessor();
    }
}
