/*
 * Marks this job to lock the cube in prepare and never release it in cleanup, by setting both
 * flags before super.init.
 */
package com.fendano.Framework.JobController.basic;

import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;

public class DimensionClusteringJobProcessor extends DataEnrichmentJobProcessor
{
	@Override
	public void init(JobExecutionContext ctx)
	{
		super.acquireCubeLock = true;
		super.releaseCubeLock = false;
		super.init(ctx);
	}
}
