/*
 * Holds the controller's record of one grid task as a plain bean and turns its status string into
 * five yes-or-no states. Each is* method checks status against one or two of the six constants
 * with equalsIgnoreCase called on the constant, so a null status never throws. A non-null status
 * that matches no constant makes all five predicates return false.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

/**
 * A grid task as the grid controller keeps it (a grid_task row with its properties): the node it
 * was given to, the node's request id and the last status the node reported.
 * <p>
 * A task without status has not been run yet. Statuses are compared case-insensitively.
 */
public class TaskState {

    /**
     * Counted, like PENDING, as still waiting by isPending.
     */
    private final static String STATUS_SUBMITTED = "SUBMITTED";

    private final static String STATUS_PENDING = "PENDING";

    private final static String STATUS_RUNNING = "RUNNING";

    private final static String STATUS_FAILED = "FAILED";

    private final static String STATUS_CANCELED = "CANCELED";

    private final static String STATUS_EXPIRED = "EXPIRED";

    private String taskId;
    private String gridJobId;
    private String taskUUID;
    private String nodeId;
    private String nodeRequestId;
    private String status;
    private String progressMessage;
    /**
     * Primitive int, so a new TaskState starts with 0 failures rather than null.
     */
    private int numberOfFailures;
    private String clientId;
    private String requestedNodeId;
    /**
     * The setter stores the given object itself, so later puts on it show through
     * getTaskProperties.
     */
    private TaskProperties taskProperties;

    /**
     * True while the task waits to be run: no status yet, or submitted/pending on the node.
     */
    public boolean isPending() {
        return status == null || STATUS_SUBMITTED.equalsIgnoreCase( status ) || STATUS_PENDING.equalsIgnoreCase( status );
    }

    public boolean isRunning() {
        // Calling equalsIgnoreCase on the constant gives false for a null status; "Running" and
        // "RUNNING" both give true.
        return STATUS_RUNNING.equalsIgnoreCase( status );
    }

    public boolean isFailed() {
        return STATUS_FAILED.equalsIgnoreCase( status );
    }

    public boolean isCanceled() {
        return STATUS_CANCELED.equalsIgnoreCase( status );
    }

    public boolean isExpired() {
        // Each check compares against its own constant, so at most one of isRunning, isFailed,
        // isCanceled and isExpired is true for any status.
        return STATUS_EXPIRED.equalsIgnoreCase( status );
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId( String taskId ) {
        this.taskId = taskId;
    }

    public String getGridJobId() {
        return gridJobId;
    }

    public void setGridJobId( String gridJobId ) {
        this.gridJobId = gridJobId;
    }

    public String getTaskUUID() {
        return taskUUID;
    }

    public void setTaskUUID( String taskUUID ) {
        this.taskUUID = taskUUID;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId( String nodeId ) {
        this.nodeId = nodeId;
    }

    public String getNodeRequestId() {
        return nodeRequestId;
    }

    public void setNodeRequestId( String nodeRequestId ) {
        this.nodeRequestId = nodeRequestId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus( String status ) {
        // No check against the constants: any string is stored, and null moves the task back to
        // pending as isPending reads it.
        this.status = status;
    }

    public String getProgressMessage() {
        return progressMessage;
    }

    public void setProgressMessage( String progressMessage ) {
        this.progressMessage = progressMessage;
    }

    public int getNumberOfFailures() {
        return numberOfFailures;
    }

    public void setNumberOfFailures( int numberOfFailures ) {
        // Any int is stored as given; nothing here counts failures up.
        this.numberOfFailures = numberOfFailures;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId( String clientId ) {
        this.clientId = clientId;
    }

    public String getRequestedNodeId() {
        return requestedNodeId;
    }

    public void setRequestedNodeId( String requestedNodeId ) {
        this.requestedNodeId = requestedNodeId;
    }

    public TaskProperties getTaskProperties() {
        return taskProperties;
    }

    public void setTaskProperties( TaskProperties taskProperties ) {
        this.taskProperties = taskProperties;
    }
}
