/*
 * A test job that does no real work. init stores the execution context, and prepare loads the job
 * details from it. execute then reads the job's properties to pick a behaviour: a "fail" property
 * makes it throw, an "unresponsive" property makes it spin forever, and otherwise it sleeps ten
 * seconds. It reports SUCCESS or CANCELED back through the context. The calls must come in the
 * order init, prepare, execute, because each one reads the field the previous one set.
 */
package com.melnenix.spendmanager.coreservices.jobs.util;

import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;

import java.util.Map;

import org.apache.log4j.Logger;

public class NoopJob implements Job
{
    private static final Logger logger =
        Logger.getLogger(NoopJob.class);
        
    /**
     * Set by init. Both prepare and execute dereference it, so either fails with a
     * NullPointerException if init was not called first.
     */
    private JobExecutionContext ctx = null;
    private JobData jobData = null;
    
    /**
     * Constructs a new noop job instance.
     */
    public NoopJob()
    {
        logger.info("job created");
    }
    
    /**
     * @see com.melnenix.spendmanager.coreservices.jobs.Job#cleanup()
     */
    public void cleanup()
    {
        logger.info("job cleanup invoked.");
    }

    /**
     * @see com.melnenix.spendmanager.coreservices.jobs.Job#execute()
     */
    public void execute()
    {
        logger.info("job execute invoked: jobId=" + jobData.getJobId() + ", prop count: " + jobData.getProperties().size() + ", properties: " + jobData.getProperties());
        
        // This check sits before the try, so the exception leaves execute directly and is never
        // turned into a CANCELED status.
        if (jobData.getProperties().size() == 0)
        {
            throw new IllegalStateException("Job was started before its properties were saved");
        }
        
        boolean cancelled = false;
        try
        {
            Map<String,String> props = jobData.getPropertiesMap();
            // If an interrupt arrives during the one-second sleep, it is caught below and the job
            // reports CANCELED. Otherwise the RuntimeException leaves execute with no status
            // update at all.
            if (props.containsKey("fail"))
            {
                Thread.sleep(1000);
                throw new RuntimeException("BOOM!!!");
            }
            else if (props.containsKey("unresponsive"))
            {
                System.out.println("Starting unresponsive loop...");
                // A busy loop with no sleep and no interrupt check. It never returns, and
                // interrupting the thread does not end it.
                for (;;)
                {
                    for (int i=0; i < 5000000; i++)
                    {
                        double a = 45675.67674;
                        double b = 3123453453456234.5;
                        double x = b / a;
                    }
                }
            }
            // On the default path, an interrupt within these ten seconds is the only way to end as
            // CANCELED. Without one, the job ends as SUCCESS.
            Thread.sleep(10000);
            logger.info("woke up after sleep");
        }
        catch (InterruptedException ie)
        {
            logger.info("job interrupted...");
            cancelled = true;
        }
        logger.info("completing job...");
        if (!cancelled)
        {
            ctx.updateJobStatus("SUCCESS", "SUCCESS");            
        }
        else
        {
            ctx.updateJobStatus("CANCELED", "CANCELED");            
        }
    }

    /**
     * @see com.melnenix.spendmanager.coreservices.jobs.Job#prepare()
     */
    public boolean prepare()
    {
        logger.info("job prepare invoked.");
        jobData = ctx.getJobDetails();
        return true;
    }

    /**
     * @see com.melnenix.spendmanager.coreservices.jobs.Job#cancel()
     */
    public boolean cancel()
    {
        // Always returns false. Only interrupting the running thread leads execute to report
        // CANCELED.
        return false;
    }

    /**
     * @see com.melnenix.spendmanager.coreservices.jobs.Job#init(com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext)
     */
    public void init(JobExecutionContext ctx)
    {
        this.ctx = ctx;
    }
}
