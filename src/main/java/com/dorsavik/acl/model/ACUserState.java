/*
 * Holds the login time and last activity time of one ACUser, which reaches it back through
 * getUserState and setUserState.
 */
package com.dorsavik.acl.model;

import java.io.Serializable;
import java.util.Date;

public interface ACUserState extends Serializable {

    public String getId();
    
    public void setId(String id);

    public Date getLastActivity();

    public void setLastActivity(Date lastActivity);

    public Date getLoggedIn();

    public void setLoggedIn(Date loggedIn);

    public ACUser getUser();

    public void setUser(ACUser user);
}
