/*
 * Configuration bean describing one kind of job: its id and display name, and the Job subclass
 * that processes it. A composite job also names its controller class, and the bean carries
 * scheduling flags and limits. Only executeOnSubmit is given an explicit initial value (false).
 * The other booleans and ints start at Java's defaults, so an unset concurrency limit, retry count
 * or priority reads as 0.
 */
package com.melnenix.spendmanager.coreservices.jobs.registry;

import com.melnenix.spendmanager.coreservices.jobs.CompositeJobController;
import com.melnenix.spendmanager.coreservices.jobs.Job;

public class JobType {

    private String jobTypeId;
    /**
     * Holds a Class bounded to Job subtypes, so only Job implementations can be assigned. No
     * instance is created by this bean.
     */
    private Class<? extends Job> processorClass;
    /**
     * Independent of compositeJob: setting one does not set or check the other.
     */
    private Class<? extends CompositeJobController> compositeJobController;
    private String name;

    private boolean compositeJob;
    private boolean executeOnSubmit = false;
    private boolean cancelSupported;
    private int maxNumberOfConcurrentJobsAllowed;
    private int retryCount;
    private int priority;
    private boolean externallyManaged;

    public String getJobTypeId() {
        return jobTypeId;
    }

    public void setJobTypeId(String jobTypeId) {
        this.jobTypeId = jobTypeId;
    }
    
    public Class<? extends Job> getProcessorClass() {
        return processorClass;
    }

    public void setProcessorClass(Class<? extends Job> processorClass) {
        this.processorClass = processorClass;
    }

    public boolean isCompositeJob() {
        return compositeJob;
    }

    public void setCompositeJob(boolean compositeJob) {
        this.compositeJob = compositeJob;
    }

    public boolean isCancelSupported() {
        return cancelSupported;
    }

    public void setCancelSupported(boolean cancelSupported) {
        this.cancelSupported = cancelSupported;
    }

    public int getMaxNumberOfConcurrentJobsAllowed() {
        return maxNumberOfConcurrentJobsAllowed;
    }

    /**
     * Setters store values exactly as given. Zero or negative limits, retry counts and priorities
     * pass through unchanged.
     */
    public void setMaxNumberOfConcurrentJobsAllowed(int maxNumberOfConcurrentJobsAllowed) {
        this.maxNumberOfConcurrentJobsAllowed = maxNumberOfConcurrentJobsAllowed;
    }
    
    public int getRetryCount() {
        return retryCount;
    }
    
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
    
    public int getPriority() {
        return priority;
    }
    
    public void setPriority(int priority) {
        this.priority = priority;
    }

    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public Class<? extends CompositeJobController> getCompositeJobController() {
        return compositeJobController;
    }
    
    public void setCompositeJobController(Class<? extends CompositeJobController> compositeJobController) {
        this.compositeJobController = compositeJobController;
    }
    
    public boolean isExternallyManaged() {
        return externallyManaged;
    }
    
    public void setExternallyManaged(boolean externallyManaged) {
        this.externallyManaged = externallyManaged;
    }

    public boolean isExecuteOnSubmit() {
        return executeOnSubmit;
    }

    public void setExecuteOnSubmit(boolean executeOnSubmit) {
        this.executeOnSubmit = executeOnSubmit;
    }
}
