/*
 * Holds what a grid node reports about one task; the monitor copies these fields into the stored
 * task when refreshing it, and treats the lack of any instance as the node not knowing the task.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import com.melnenix.spendmanager.coreservices.grid.spi.shared.RemoteTaskData;

public class RemoteTaskState {
  private String remoteNodeRequestId;
  /**
   * Copied as the local task status, which then decides failure counting, failover and whether the
   * job hears of completion.
   */
  private String remoteTaskStatus;
  /**
   * Saved as the TASK_STATUS_MESSAGE task property only when not null.
   */
  private String statusMessage;
  private String progressMessage;
  /**
   * May be null; otherwise each entry is saved as a task property under its key.
   */
  private RemoteTaskData taskResult;
  
  /**
   * Default constructor.
   */
  public RemoteTaskState() {
    super();
  }
  public String getRemoteNodeRequestId() {
    return remoteNodeRequestId;
  }
  public void setRemoteNodeRequestId(String remoteNodeRequestId) {
    this.remoteNodeRequestId = remoteNodeRequestId;
  }
  public String getRemoteTaskStatus() {
    return remoteTaskStatus;
  }
  public void setRemoteTaskStatus(String remoteTaskStatus) {
    this.remoteTaskStatus = remoteTaskStatus;
  }
  public RemoteTaskData getTaskResult() {
    return taskResult;
  }
  public void setTaskResult(RemoteTaskData taskResult) {
    this.taskResult = taskResult;
  }
  public String getStatusMessage() {
    return statusMessage;
  }
  public void setStatusMessage(String statusMessage) {
    this.statusMessage = statusMessage;
  }
  public String getProgressMessage() {
    return progressMessage;
  }
  public void setProgressMessage(String progressMessage) {
    this.progressMessage = progressMessage;
  }
}
