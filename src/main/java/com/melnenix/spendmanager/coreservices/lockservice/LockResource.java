package com.melnenix.spendmanager.coreservices.lockservice;

/**
 * The thing a lock is held on: an entity (type and id) within a domain (type and id), e.g. the
 * dimension "A" of the cube "10728". A null entity id stands for the whole entity type, as in a
 * lock on a whole cube.
 */
public class LockResource {
    private String domainType;
    private String domainId;
    private String entityType;
    /**
     * Null means the lock covers every entity of the entity type in the domain, rather than one
     * entity.
     */
    private String entityId;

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

    @Override
    public String toString() {
        // All four fields print even when null, so a whole-entity-type lock shows "entityId=null".
        return "[domainType=" + domainType + ", domainId=" + domainId + ", entityType=" + entityType
                + ", entityId=" + entityId + "]";
    }
}
