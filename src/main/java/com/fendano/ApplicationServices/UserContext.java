/*
 * Holds the identity of a session's user and organization as public fields, built one of three
 * ways: the no-argument constructor sets organization 1 and US English, the two-argument
 * constructor copies from a BusinessUser and an Organization, and getTutorialContext clones an
 * existing context under configured tutorial ids.
 */
package com.fendano.ApplicationServices;

import com.fendano.Utility.EPASSConfig;

import java.io.Serializable;
import java.util.Locale;

/**
 *
 * Login object which encapsulates the information requires to perform the
 * user tracking for a given session.
 */
public class UserContext implements Serializable {

    public int userId;
    public String userLogin;
    public String userFirstName;
    public String userLastName;
    public String userLanguage;
    public int orgId;
    /**
     * Boxed unlike orgType, so the no-argument constructor leaves it null rather than 0.
     */
    public Integer serviceType;
    public int orgType;
    public String orgName;
    public String orgCode;

    /**
     * Creates a new instance with the default organization and US language
     */
    public UserContext() {
        orgId = 1;
        userLanguage = Locale.US.getLanguage();

    }
    /**
     * Copies every field except userId and orgId, which are read from EPASSConfig under
     * tutorial.user.id and tutorial.org.id with 9999 given as the default argument.
     */
    public UserContext getTutorialContext(){
        UserContext userContext = new UserContext();
        userContext.userId = EPASSConfig.getInstance().getIntParameter("tutorial.user.id", 9999);
        userContext.orgId = EPASSConfig.getInstance().getIntParameter("tutorial.org.id", 9999);
        userContext.userLogin = this.userLogin;
        userContext.userFirstName = this.userFirstName;
        userContext.userLastName = this.userLastName;
        userContext.userLanguage = this.userLanguage;
        userContext.serviceType = this.serviceType;
        userContext.orgType = this.orgType;
        userContext.orgName = this.orgName;
        userContext.orgCode=this.orgCode;
        return userContext;
    }
    /**
     * Both arguments must be non-null, since each is dereferenced at once.
     */
    public UserContext(BusinessUser user, Organization org) {
        this.userId = user.getId();
        this.userLogin = user.getLoginName();
        this.userFirstName = user.getFirstName();
        this.userLastName = user.getLastName();
        this.userLanguage = user.getPreferredLanguage();
        this.orgId = org.getId();
        this.serviceType = org.getServiceType();
        this.orgType =org.getOrgType();
        this.orgName =org.getOrgName();
        this.orgCode=org.getOrgCode();
    }

}
