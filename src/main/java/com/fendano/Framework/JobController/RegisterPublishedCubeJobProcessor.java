/*
 * Runs the registration step of publishing a cube as a job. init reads the job id, the cube id and
 * a request from the job properties. prepare optionally locks that cube. execute either records
 * SUCCESS at once when the request skips registration, or hands the original cube id, the
 * published database name and the job id to the registration service. cleanup optionally releases
 * the lock. prepare, execute and cleanup all read the request without a null check, so init must
 * have produced one.
 */
package com.fendano.Framework.JobController;

import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockService;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockServiceProvider;
import com.melnenix.spendmanager.components.publishing.spi.registration.PublishedCubeRegistrationService;
import com.melnenix.spendmanager.components.publishing.spi.registration.PublishedCubeRegistrationServiceProvider;
import com.melnenix.spendmanager.components.publishing.spi.registration.RegisterPublishedCubeRequest;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;

import org.apache.log4j.Logger;

/**
 * This job controller assists in publishing of the cube. It starts the registration of the
 * published cube, unless the request asks to skip registration, and optionally locks the cube
 * while running.
 */
public class RegisterPublishedCubeJobProcessor implements Job
{
	private static final Logger log	= Logger.getLogger(RegisterPublishedCubeJobProcessor.class);	
	private JobExecutionContext ctx = null;		
	private JobData jobData			= null;
	private Integer jobId 			= null;
	private String cubeId 			= null;
	private RegisterPublishedCubeRequest request = null;
    /**
     * The lock service is fetched once for each instance, when the instance is created.
     */
    private CubeLockService cubeLockService = CubeLockServiceProvider.getCubeLockService();	

	@Override
	public void execute() 
	{
		log.info("jobId=" + jobId + ", cubeId=" + cubeId + " : changing appLevelStatus to RUNNING.");
		ctx.updateJobStatus("RUNNING", "RUNNING");
		// The job's app-level id is used as the published cube id, but only for logging here.
		String publishedCubeId = cubeId;
		log.info("published cube id: "+publishedCubeId);
		String publishedCubeDbName = request.getDbName();
		String originalCubeId = request.getOriginalCubeId();
		// Only the skip branch writes SUCCESS in this method. After registration starts, the
		// statuses stay as RUNNING.
		if ( request.isSkipRegistration() )
			ctx.updateJobStatus("SUCCESS", "request contains skipRegistration == true", "SUCCESS");
		else
		{
			PublishedCubeRegistrationService registrationService = PublishedCubeRegistrationServiceProvider.getService();
			// The job id is passed as text. A null id becomes the string "null" through
			// String.valueOf.
			registrationService.startCubeRegistration(originalCubeId, publishedCubeDbName, String.valueOf(jobId), request.isCopyMetadataIfAvailable());
		}
	}

	@Override
	public void cleanup() {
		// Release depends only on the request flag, not on whether prepare took the lock.
		if ( request.isReleaseCubeLock() )
			cubeLockService.releaseCubeLock(cubeId, ctx.getJobDetails(), true);		

	}

	@Override
	public boolean prepare() {
		if ( request.isAcquireCubeLock() )
		{
			boolean lockAcquired = cubeLockService.lockCube(cubeId, ctx.getJobDetails(), true);
			// The message is the second argument and the app-level status the third.
			if (!lockAcquired)
				ctx.updateJobStatus("FAILED", "Job can't run because it couldn't lock the cube: cubeId="+cubeId, "FAILED");
			return lockAcquired;
		}
		return true;
	}

	@Override
	public boolean cancel() {
		ctx.updateJobStatus("CANCELED", "CANCELED");
		return true;
	}	
	

	public void init(JobExecutionContext ctx) 
	{
		this.ctx = ctx;
		jobData = ctx.getJobDetails();
		jobId = jobData.getJobId();
		cubeId = jobData.getAppLevelId();
		// The request is rebuilt from the job properties. Every other method reads its flags
		// directly.
		request = RegisterPublishedCubeRequest.toVo(ctx.getJobDetails().getPropertiesMap());
	}
}
