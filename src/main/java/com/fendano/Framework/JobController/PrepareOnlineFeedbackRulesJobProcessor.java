/*
 * Prepares online feedback rules for one cube as a job, optionally holding a cube lock while it
 * runs. init reads the job id, the cube id and a request built from the job properties into fields
 * that prepare, execute and cleanup all share, so init must come first. prepare takes the lock
 * when the request asks for it and fails the job if it can't. execute calls the feedback-rules
 * service and marks SUCCESS. cleanup releases the lock when the request asks for that.
 */
package com.fendano.Framework.JobController;

import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockService;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.PrepareOnlineFeedbackRulesService;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.PrepareOnlineFeedbackRulesServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.PrepareOnlineFeedbackRulesRequest;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;

import org.apache.log4j.Logger;

public class PrepareOnlineFeedbackRulesJobProcessor implements Job
{
	private static final Logger log	= Logger.getLogger(PrepareOnlineFeedbackRulesJobProcessor.class);	
	private JobExecutionContext ctx = null;		
	private JobData jobData			= null;
	private Integer jobId 			= null;
	private String cubeId 			= null;
	private PrepareOnlineFeedbackRulesRequest request = null;
    /**
     * The lock service is fetched once for each instance, when the instance is created.
     */
    private CubeLockService cubeLockService = CubeLockServiceProvider.getCubeLockService();	
	
	@Override
	public void execute() {
		
		log.info("jobId=" + jobId + ", cubeId=" + cubeId + " : changing appLevelStatus to RUNNING.");
        ctx.updateJobStatus("RUNNING", "RUNNING");        
		// With no request the service call is skipped, but the job still ends with SUCCESS.
		if (request != null )
		{
			PrepareOnlineFeedbackRulesService service = PrepareOnlineFeedbackRulesServiceProvider.getService();
			service.prepareOnlineFeedbackRules(request.getSourceDatasetId(), request.getSourceFeedbackRuleSetId(), cubeId, request.getUserId(), request.getHostURL());
		}		
		
        ctx.updateJobStatus("SUCCESS", "SUCCESS");				
	}

	@Override
	public void cleanup() {
		// Release depends only on its own request flag, not on whether prepare actually took the
		// lock.
		if ( request != null && request.isReleaseCubeLock() )
			cubeLockService.releaseCubeLock(cubeId, ctx.getJobDetails(), true);	
	}

	@Override
	public boolean prepare() {
		if ( request != null && request.isAcquireCubeLock() )
		{
			boolean lockAcquired = cubeLockService.lockCube(cubeId, ctx.getJobDetails(), true);
			if (!lockAcquired)
				ctx.updateJobStatus("FAILED", "Job can't run because it couldn't lock the cube: cubeId="+cubeId, "FAILED");
			// false is returned exactly when the lock was not obtained, matching the FAILED status
			// just written.
			return lockAcquired;
		}
		return true;
	}

	@Override
	public boolean cancel() {
		ctx.updateJobStatus("CANCELED", "CANCELED");
		return true;
	}		
	
	
	@Override
	public void init(JobExecutionContext ctx) {
		this.ctx = ctx;
		jobData = ctx.getJobDetails();
		jobId = jobData.getJobId();
		cubeId = jobData.getAppLevelId();
		request = PrepareOnlineFeedbackRulesRequest.toVo(ctx.getJobDetails().getPropertiesMap());
		
	}

}
