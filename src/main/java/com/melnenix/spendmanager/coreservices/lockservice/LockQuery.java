/*
 * Holds five optional filters: the job id and the four parts that also make up a LockResource,
 * with no logic of its own.
 */
package com.melnenix.spendmanager.coreservices.lockservice;

/**
 * Criteria for finding or releasing locks. Every field left null matches any value, so an empty
 * query matches all locks.
 */
public class LockQuery {
    /**
     * Integer rather than int, so an unset job id can stay null and match any job.
     */
    private Integer jobId;
    private String  domainType;
    private String  domainId;
    private String  entityType;
    /**
     * A null entity id here matches any entity id, unlike a null id on LockResource, where it
     * means the whole entity type.
     */
    private String  entityId;

    public Integer getJobId() {
        return jobId;
    }

    public void setJobId(Integer jobId) {
        this.jobId = jobId;
    }

    public String getDomainType() {
        return domainType;
    }

    public void setDomainType(String domainType) {
        this.domainType = domainType;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
}
