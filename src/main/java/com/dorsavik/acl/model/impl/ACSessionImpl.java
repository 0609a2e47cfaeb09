/*
 * Holds a session's id, its last activity time and the id of its user, and looks the user up again
 * on each read instead of keeping the user object. create returns a fresh session, and each one
 * gets a new generated id.
 */
package com.dorsavik.acl.model.impl;

import com.melnenix.framework.persistence.HibernateUUIDGenerator;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.acl.model.ACSession;
import com.dorsavik.acl.model.ACSessionHome;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;

import java.io.Serializable;
import java.sql.Timestamp;

public class ACSessionImpl implements ACSessionHome, ACSession, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Generated at construction through the application context, so a context with a uuidGenerator
     * bean must be available before any session is created.
     */
    private String id = (ApplicationContextLocator.getBean("uuidGenerator", HibernateUUIDGenerator.class)).generateId().toString();
    private Timestamp lastActivityTime;
    /**
     * Only the user id is stored; setUser(null) clears it, and getUser then returns null without a
     * lookup.
     */
    private String user;

    public String getId(){
        return id;
    }

    public void setId(String val){
        id = val;
    }

    public Timestamp getLastActivityTime(){
        return lastActivityTime;
    }

    public void setLastActivityTime(Timestamp val){
        lastActivityTime = val;
    }

    public ACUser getUser(){
        if (user == null){
            return null;
        }
        else{
            // Fetches the user by id through the manager session on every call.
            return ModelUtil.getACManagerSession().getUserById(user);
        }
    }

    public void setUser(ACUser user){
        if (user != null){
           this.user=user.getId();
        }
        else{
            this.user=null;
        }
    }

    public ACSession create(){
        return new ACSessionImpl();
    }

}
