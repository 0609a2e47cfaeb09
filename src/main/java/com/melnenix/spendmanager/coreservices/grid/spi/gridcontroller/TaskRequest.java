package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import java.io.Serializable;

/**
 * One unit of work that a grid job creates: the task's properties, the client's own id for it and,
 * optionally, the grid node that must run it.
 */
public class TaskRequest implements Serializable {

    /**
     * Fixed id keeps serialized requests compatible across compatible changes to the class.
     */
    private static final long serialVersionUID = -2329624457190359412L;

    /**
     * Held by reference: the setter and getter share the caller's TaskProperties instance, so
     * later changes through either show here.
     */
    private TaskProperties properties;

    private String clientId;

    /**
     * Null lets the grid controller pick any active node of the job's node type.
     */
    private String requestedGridNodeId;

    public TaskProperties getProperties() {
        return properties;
    }

    public void setProperties( TaskProperties properties ) {
        this.properties = properties;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId( String clientId ) {
        this.clientId = clientId;
    }

    public String getRequestedGridNodeId() {
        return requestedGridNodeId;
    }

    public void setRequestedGridNodeId( String requestedGridNodeId ) {
        this.requestedGridNodeId = requestedGridNodeId;
    }
}
