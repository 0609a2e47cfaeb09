package com.fendano.ApplicationServices;

/**
 * The organization a user belongs to, as a {@link UserContext} is made from it.
 */
public interface Organization {

    public int getId();

    /** @return the service type, null when none is set. */
    public Integer getServiceType();

    /**
     * A primitive int, unlike the service type, so never null.
     */
    public int getOrgType();

    public String getOrgName();

    public String getOrgCode();
}
