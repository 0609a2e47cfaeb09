/*
 * Implements the job lifecycle without doing any work: prepare returns true, cancel returns false,
 * execute and cleanup are empty, and init only stores the context.
 */
package com.fendano.Framework.JobController.composite;

import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;

public class DataEnrichmentCompositeJobProcessor implements Job {

	private JobExecutionContext ctx = null; 
	
	@Override
	public void cleanup() {
	}

	@Override
	public void execute() {
	}

	@Override
	public boolean prepare() {
		return true;
	}

	@Override
	public boolean cancel() {
		return false;
	}

	@Override
	public void init(JobExecutionContext ctx) {
		this.ctx = ctx;
	}

}
