package com.melnenix.spendmanager.coreservices.jobs;

/**
 * Job interface defines method which jobs must implement for integration
 * with Job Runtime Service.
 */
public interface Job {
    /**
     * This method is called by job infrastructure at the very beginning of job's lifecycle.
     * It provides main API to interact with jobInfrastructure.
     *
     * @param execContext Job execution context
     */
    void init(JobExecutionContext execContext);

    /**
     * This method is called by the job infrastructure right before execute method.
     * It is intended to provide hook for the job to initialize execution environment.
     * If this method
     * returns false, it means that job should be aborted - do not proceed with calling execute.
     *
     * @return initialization status. True - initialization completed successfully.
     * False - initialization failed.
     */
    boolean prepare();

    /**
     * This method is where actual work is performed by the job.
     */
    void execute();

    /**
     * This is a cleanup hook. It will be called by the job infrastructure after the execute method returns.
     * It should clean up any resources used by the job. This is a convenient point to release any
     * resources allocated by prepare method.
     */
    void cleanup();

    /**
     * Implements canceling logic for this job.
     *
     * @return cancel result
     */
    boolean cancel();
}
