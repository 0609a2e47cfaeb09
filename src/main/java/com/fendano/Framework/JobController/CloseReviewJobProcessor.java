/*
 * Base for jobs that close a review on a cube. init stores the context and reads the cube id and
 * job id; prepare optionally locks the cube; execute increments the cube revision and then runs
 * the subclass's closeReview; cleanup releases the lock. init must run first, because prepare,
 * execute and cleanup all use the stored context and cube id.
 */
package com.fendano.Framework.JobController;

import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockService;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;

import org.apache.log4j.Logger;

public abstract class CloseReviewJobProcessor implements Job 
{
    /**
     * Logger for this class
     */
    private static final Logger log = Logger.getLogger(CloseReviewJobProcessor.class);
	
	protected JobExecutionContext ctx = null;
	protected String cubeId = null;
	protected Integer jobId = null;
	
	protected CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();

    protected CubeLockService cubeLockService = CubeLockServiceProvider.getCubeLockService();

    /**
     * By default prepare takes no lock, yet cleanup still releases one; subclasses change this
     * through these protected flags.
     */
    protected boolean acquireCubeLock = false;

    protected boolean releaseCubeLock = true;

    public void cleanup() 
    {
        if (releaseCubeLock) 
        {
            cubeLockService.releaseCubeLock(cubeId, ctx.getJobDetails(), true);
        }
    }
	public boolean prepare() 
	{
        if (acquireCubeLock) {
            boolean lockAcquired = cubeLockService.lockCube(cubeId, ctx.getJobDetails(), true);
            // When locking fails, the job status is set to FAILED here and false is returned; with
            // locking off, prepare always returns true.
            if (!lockAcquired) {
                ctx.updateJobStatus("FAILED", "Job can't run because it couldn't lock the cube: cubeId=" + cubeId, "FAILED");
            }
            return lockAcquired;
        } else {
            return true;
        }
	}
	
	public boolean cancel() 
	{
		return false;
	}
	
	public void execute()
	{
		log.debug("In process method ... start");
		
		String jobStatus = "SUCCESS";
        String appLevelStatus = "REVIEWED";

        String statusMessage = null;
        
        try 
        {
        	try 
        	{
        		// The revision is incremented before closeReview, so if closeReview throws, the
        		// revision stays incremented and the job is recorded as FAILED rather than
        		// REVIEWED.
        		incrementCubeVersion();

        		closeReview();
        		
    			ctx.updateJobStatus(jobStatus, statusMessage, appLevelStatus);

    		} 
        	catch (Throwable t) 
        	{
                // Any Throwable from either step is logged and recorded as a FAILED status instead
                // of being propagated.
                log.error("Job Processor exception.", t);
                ctx.updateJobStatus("FAILED", "FAILED", t);
            }
        } 
        catch (Throwable e) 
        {
            throw e;
        } 
        log.debug("In process method ... end");
	}
	
	public void init(JobExecutionContext ctx) 
	{
		this.ctx = ctx;
        this.cubeId = ctx.getJobDetails().getAppLevelId();
        this.jobId = ctx.getJobDetails().getJobId();
	}	
	
	protected void incrementCubeVersion() 
	{
        cubeRegistry.incrementCubeRevision(this.cubeId);	
	}	
	/**
	 * The method is abstract with package access, so only subclasses in this package can implement
	 * it.
	 */
	abstract void closeReview()
	throws Exception;
}
