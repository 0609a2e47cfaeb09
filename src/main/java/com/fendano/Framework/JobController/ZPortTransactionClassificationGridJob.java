/*
 * Runs transaction classification on the grid by supplying a TransactionClassificationJobProcessor
 * to the adapter, reading batch size and retry threshold from config, and enabling task failover.
 */
package com.fendano.Framework.JobController;

public class ZPortTransactionClassificationGridJob extends ZPortDataEnrichmentLegacyJobAdapter
{
	private static final long serialVersionUID = -7415104277896352367L;
	protected static final String CLASSIFICATION_BATCH_SIZE_CONFIG_PROPERTY = "classification.task.batchsize";

	public String getName()
	{
		return this.getClass().getSimpleName();
	}

	public int getBatchSize()
	{
		// Yields 0 when the property is absent.
		return config.getIntParameter(CLASSIFICATION_BATCH_SIZE_CONFIG_PROPERTY, 0);
	}

	protected String getTaskImplementationClassname()
	{
		return "com.melnenix.spendmanager.components.dataenrichment.tasks.ClassificationTask";
	}

	@Override
	public int getTaskFailuresThresholdForFailover()
	{
		// The failover threshold reuses the grid retry setting and yields 0 when it is unset.
		return config.getIntParameter("grid.task.max.retries", 0);
	}

	@Override
	public boolean isTaskFailoverEnabled()
	{
		return true;
	}

	@Override
	protected AbstractGRIDJobProcessor createLegacyJobProcessor()
	{
		return new TransactionClassificationJobProcessor();
	}
}
