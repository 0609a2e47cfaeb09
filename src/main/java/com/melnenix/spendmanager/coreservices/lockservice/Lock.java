/*
 * Pairs the id of the locking job with the locked resource, with no logic beyond the accessors.
 */
package com.melnenix.spendmanager.coreservices.lockservice;

/**
 * A lock held by a job on a resource.
 */
public class Lock {
    private Integer      jobId;
    private LockResource resource;

    public Integer getJobId() {
        return jobId;
    }

    public void setJobId(Integer jobId) {
        this.jobId = jobId;
    }

    public LockResource getResource() {
        return resource;
    }

    public void setResource(LockResource resource) {
        this.resource = resource;
    }

    @Override
    public String toString() {
        // The resource part comes from LockResource.toString; a null field prints as "null".
        return "[jobId=" + jobId + ", resource=" + resource + "]";
    }
}
