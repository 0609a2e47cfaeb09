/*
 * Puts a job into manual review. execute marks the job RUNNING with the app-level status
 * UNDER_REVIEW and returns without writing SUCCESS or FAILED, so the job keeps those statuses.
 * init must run first to store the context. cancel marks both statuses CANCELED and returns true.
 */
package com.fendano.Framework.JobController;

import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;

import org.apache.log4j.Logger;

public class ManualReviewJobProcessor implements Job
{
    private static final Logger log                         = Logger.getLogger(ManualReviewJobProcessor.class);
    private JobExecutionContext ctx                         = null;
    @Override
    public void execute()
    {
        
        log.info("jobId=" + ctx.getJobDetails().getJobId() + ", appLevelId=" + ctx.getJobDetails().getAppLevelId() + " : changing appLevelStatus to UNDER_REVIEW.");
        // The first argument is the job status and the second is the app-level status. That is why
        // the job can be RUNNING while the app shows UNDER_REVIEW.
        ctx.updateJobStatus("RUNNING", "UNDER_REVIEW");
        
        
    }
    @Override
    public void cleanup()
    {
        
        
    }
    @Override
    public boolean prepare()
    {
        
        return true;
    }
    @Override
    public boolean cancel()
    {
        ctx.updateJobStatus("CANCELED", "CANCELED");
        return true;
    }
    @Override
    public void init(JobExecutionContext ctx)
    {
        this.ctx = ctx;
        
    }
    
}
