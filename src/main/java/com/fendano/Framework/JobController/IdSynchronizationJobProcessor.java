/*
 * Applies id synchronization rules to one cube as a scheduled job. init must run first to store
 * the context. prepare locks the cube by cube id and job id and marks the job FAILED if the lock
 * is refused, and cleanup releases that lock. execute bumps the cube revision, turns the job
 * properties into rule objects, and hands them with the cube's configuration to a new executor. It
 * then records SUCCESS, or FAILED on any Throwable.
 */
package com.fendano.Framework.JobController;

import com.melnenix.spendmanager.components.cube.common.CubeHelper;
import com.melnenix.spendmanager.components.cube.job.IdSyncHelper;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.job.IdSyncJobExecutor;
import com.melnenix.spendmanager.components.cube.spi.job.IdSyncRuleInfo;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockService;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockServiceProvider;
import com.melnenix.spendmanager.components.cubemanagement.implementation.idsynchronization.IdSyncJobExecutorImpl;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;

import java.util.List;

import org.apache.log4j.Logger;

public class IdSynchronizationJobProcessor implements Job {
	
	private static final Logger log = Logger.getLogger(IdSynchronizationJobProcessor.class);

	private JobExecutionContext ctx = null;
	private CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();

	public void execute() {
		
		// The class's simple name is used only to label the start and failure log messages.
		String jobName = IdSynchronizationJobProcessor.class.getSimpleName();
		log.info("Started job: "+jobName);

		try {
			
			JobData jobInfo = this.ctx.getJobDetails();

			// increment the revision of cube before running id synchronization
			this.incrementCubeVersion();
			
			// run processor
			List<IdSyncRuleInfo> idSyncRuleInfos = IdSyncHelper.toVo(jobInfo.getPropertiesMap());
			IdSyncJobExecutor idSyncJobExecutor = new IdSyncJobExecutorImpl();
			// The cube configuration is looked up by the job's app-level id, the same id used for
			// locking and for the revision bump.
			idSyncJobExecutor.execute(CubeHelper.getCubeConfig(jobInfo.getAppLevelId()), idSyncRuleInfos);
			
			this.ctx.updateJobStatus("SUCCESS", "SUCCESS");

		} catch (Throwable t) {

			// The status is set to FAILED before logging, and the revision bumped earlier is left
			// incremented.
			this.ctx.updateJobStatus("FAILED", "FAILED", t);
			log.error( jobName +  "Id Synchronization : exception during processing", t);

		} 
	}

	public void cleanup() {

		CubeLockService lockService = CubeLockServiceProvider.getCubeLockService();
		JobData jobInfo = this.ctx.getJobDetails();
		
		String cubeId = jobInfo.getAppLevelId();
		Integer jobId = jobInfo.getJobId();
		
		lockService.releaseCubeLock(cubeId, jobId);

	}

	public boolean prepare() {

		CubeLockService lockService = CubeLockServiceProvider.getCubeLockService();
		JobData jobInfo = this.ctx.getJobDetails();
		String cubeId = jobInfo.getAppLevelId();
		Integer jobId = jobInfo.getJobId();
		// Locking uses the same cube id and job id pair that cleanup later passes to
		// releaseCubeLock.
		boolean lockAcquired = lockService.lockCube(cubeId, jobId);
		if (!lockAcquired) {
			this.ctx.updateJobStatus("FAILED", "Job can't run because it couldn't lock the cube: cubeId=" + cubeId, "FAILED");
		}
		
		return lockAcquired;
	}

	/**
	 * Increments the revision of the cube.
	 */
	private void incrementCubeVersion() {
		String cubeId = this.ctx.getJobDetails().getAppLevelId();
		this.cubeRegistry.incrementCubeRevision(cubeId);
	}
	
	/**
	 * Cancellation is not supported.
	 */
	public boolean cancel() {

		return false;
	}

	public void init(JobExecutionContext ctx) {

		this.ctx = ctx;

	}

}
