package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import com.melnenix.spendmanager.coreservices.grid.spi.shared.RemoteTaskData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * This class is responsible for monitoring of the status of the
 * all incomplete tasks in the grid. Must be run from single thread.
 * This way this class doesn't need any synchronization at all.
 */
public class GridTaskMonitor {

  private static final org.apache.log4j.Logger log = 
    org.apache.log4j.Logger.getLogger(GridTaskMonitor.class);
  
  /**
   * Proxy that wraps communication with grid nodes.
   * It is used to submit task to the grid nodes and 
   * fetch their status.
   */
  private SDMGridNodeCommunicationProxy gridNodeProxy = new SDMGridNodeCommunicationProxy();
  
  /**
   * Default constructor.
   */
  public GridTaskMonitor() {
    
  }
  
  /**
   * Goes over all incomplete tasks and does the following:
   * <ol>
   * <li>Assigns a grid node to all the pending tasks (grid node which should execute the task).</li>
   * <li>Sends tasks to the assigned grid nodes.</li>
   * <li>Updates status of all tasks submitted to the grid nodes.</li>
   * </ol>
   * All the tasks are grouped by grid job so if all tasks for one job completed,
   * then corresponding job is notified.
   * @throws GridException
   */
  public void processIncompleteJobs() throws GridException {
    DataSource dataSource = GridControllerDataSourceProvider.getDataSource();
    GridJobDao gridJobDao = new GridJobDao(dataSource);
    GridJobInfo[] incompleteJobs = gridJobDao.findIncompleteGridJobs();
    if(incompleteJobs == null || incompleteJobs.length == 0) {
      log.debug("There are no incomplete grid jobs.");
      return;
    }
    
    // Each job is processed on its own, so an exception in one job is logged and the loop moves on
    // to the next job.
    for(int i=0; i<incompleteJobs.length; i++) {
      GridJobInfo gridJobInfo = incompleteJobs[i];
      try {
        processIncompleteJob(gridJobInfo);
      } catch(Exception e) {
        String errMsg = "Failed to load grid job status for "
            + "gridJobId = " + gridJobInfo.getGridJobId()
            + ", clientId = " + gridJobInfo.getClientId()
            + ".";
        log.error(errMsg, e);
        continue; // Skip this bad job and process the next one...
      }
    }
  }
  
  private void processIncompleteJob(GridJobInfo gridJobInfo) throws GridException {
    GridJobFactory gridJobFactory = new GridJobFactory();    
    GridJob gridJob = null;
    try {
      gridJob = gridJobFactory.createJob(gridJobInfo);
    } catch(Exception e) {
      // The grid job could not be created; only the submitted tasks
      // of this job are refreshed, without a job to notify.
      log.error("Failed to initialize grid job for: gridJobId=" + gridJobInfo.getGridJobId());
      // With no job object, submitted tasks are still polled so their stored state follows the
      // nodes. Pending tasks are left untouched.
      refreshTasksForMissingGridJob(gridJobInfo.getGridJobId());
    }
    if(gridJob != null) {
      boolean isJobCancelled = gridJob.isCancelRequested();
      if(isJobCancelled) {
        // Cancellation runs before the refresh, so tasks cancelled here are already final when the
        // refresh reloads and evaluates them.
        cancelJobTasks(gridJob);
      }
      refreshGridJobStatus(gridJob);  
    }
  }
  
  private void cancelJobTasks(GridJob gridJob) throws GridException {
    GridTaskDao gridTaskDao = new GridTaskDao();
    String gridJobId = gridJob.getGridJobInfo().getGridJobId();
    TaskState[] jobTasks = gridTaskDao.findTasksByGridJobId(gridJobId);
    cancelJobTasks(gridJob, jobTasks);
  }
  
  /**
   * Only pending or running tasks are touched. A task whose node is assigned but whose request id
   * is still null is skipped and left to the submit path.
   */
  private void cancelJobTasks(GridJob gridJob, TaskState[] jobTasks) throws GridException {
    GridTaskDao gridTaskDao = new GridTaskDao();
    GridNodeInfoDao gridNodesDao = new GridNodeInfoDao();
    final int n = jobTasks.length;
    for(int i=0; i<n; i++) {
      TaskState task = jobTasks[i];
      if(!task.isPending() && !task.isRunning()) {
        continue;
      }
      // An unfinished task can be in one of these states:
      //   - nodeId is null and nodeRequestId is null (no node assigned).
      //   - nodeId is set and nodeRequestId is null (node assigned, task not submitted).
      //   - nodeId is set and nodeRequestId is not null (task submitted to the node).
      if(task.getNodeId() == null && task.getNodeRequestId() == null) {
        // No node assigned - mark as canceled.
        task.setStatus("CANCELED");
        gridTaskDao.saveTask(task);
        gridJob.onTaskCompletion(task);
      } else if(task.getNodeId() != null && task.getNodeRequestId() != null) {
        // Node is assigned and task submitted to it.
        // Fetch node by nodeId and submit cancel request to it.
        String nodeId = task.getNodeId();
        GridNodeInfo gridNode = null;
        // A task pointing at an unregistered node is failed and the loop moves on to the next task.
        gridNode = gridNodesDao.getNode(nodeId);
        if(gridNode == null) {
          failTaskWithUnknownGridNodeId(nodeId, gridJob, task);
          continue;
        }
        String url = gridNode.getUrl();
        boolean isSuccess = false;
        // If cancelTask returns false or throws, the finally block marks the task FAILED and
        // notifies the job. Any exception still propagates after that.
        try {
          isSuccess = gridNodeProxy.cancelTask(url, task);
        } finally {
          if(!isSuccess) {
            task.setStatus("FAILED");
            gridTaskDao.saveTask(task);
            gridJob.onTaskCompletion(task);  
          }
        }
      } else if(task.getNodeId() != null && task.getNodeRequestId() == null) {
        // Node is assigned but task is not submitted yet. Do nothing here.
      }
    }
  }
  
  private void submitTask(GridNodeInfo gridNode, TaskState task) throws GridException {
    GridTaskDao gridTaskDao = new GridTaskDao();
    
    /* We flush now nodeId, later we may put nodeRequestId as well. */
    String nodeId = gridNode.getNodeId();
    // The nodeId is persisted before the remote call, so a crash mid-submit leaves the task
    // assigned with no request id, which the refresh later resets.
    task.setNodeId(nodeId);
    gridTaskDao.saveTask(task);
    
    
    String nodeRequestId = null;
    try {
      nodeRequestId = gridNodeProxy.submitTask(gridNode.getUrl(), task);
    } catch(Exception e) {
      // Presumably node is bad (it's not accessible).
      // We set nodeId and reset nodeRequestId so that task can be submitted
      // to another node on the next time. 
      String msg = "Error while sending request to grid node.";
      log.error(msg, e);
    } finally {
      // This runs whether or not the submit succeeded. A failed submit stores a null nodeRequestId
      // with the nodeId still set, and refreshSubmittedTask then clears the assignment when the
      // node does not know the task.
      task.setNodeId(nodeId);
      task.setNodeRequestId(nodeRequestId);
      try {
        gridTaskDao.saveTask(task);  
      } catch(Exception e) {
        String msg = "Failed to save task information. (gridJobId=" + task.getGridJobId() 
            + ", taskId=" + task.getTaskId()
            + ", taskUUID=" + task.getTaskUUID()
            + ").";
        log.error(msg, e);
        throw new GridException(msg, e);
      }
    }
  }
  
  /**
   * Fails task with error message that means that task failed because grid controller
   * didn't know anything about grid node which is assigned to the task.
   * One of the reasons: referred grid node (by its id) is not registered on the controller yet.
   * @param unknownNodeId
   * @param gridJob 
   * @param task
   */
  private void failTaskWithUnknownGridNodeId(String unknownNodeId, GridJob gridJob, TaskState task) throws GridException {
    GridTaskDao gridTaskDao = new GridTaskDao();
    String errorMsg = new StringBuilder()
        .append("Task failed because grid controller doesn't is not "
            + "aware about grid node with nodeId: '")
        .append(unknownNodeId).append("'. ")
        .append("taskId=").append(task.getTaskId()).append(". ")
        .toString();
    
    log.error(errorMsg);
    task.setStatus("FAILED");
    task.setProgressMessage(errorMsg);
    gridTaskDao.saveTask(task);
    if(gridJob != null) {
      gridJob.onTaskCompletion(task);
    }
  }
    
  
  /**
   * Assumption is that node is already assigned for this task. 
   * This method supposed to handle following situations:
   * <ol>
   * <li>Grid node is unknown to the controller or connection with it is lost -
   *     task is put in failed state.</li>
   * <li>Node doesn't have info about this task although task has been submitted
   *     to the node (nodeRequestId is set), so task state on the grid controller
   *     and grid node are not synchronized.<br/>
   *     In this case we put task in failed state and save error message.</li>
   * <li>Node doesn't have info about this task and task has not been submitted
   *     to it - task node assignment is erased so that task can be reassigned
   *     and resubmitted later.</li>
   * <li>Node have task status, this means task is submitted, make sure local task state
   *     is consistent with remote.</li>
   * </ol>
   * @param gridJob - The job where task belong to. Can be null in case if job
   *                  could not be loaded.
   * @param task - Submitted task to refresh state for.
   */
  
  private void refreshSubmittedTask(GridJob gridJob, TaskState task) throws GridException {
    GridTaskDao gridTaskDao = new GridTaskDao();
    GridNodeInfoDao gridNodesDao = new GridNodeInfoDao();
    
    String nodeId = task.getNodeId();
    GridNodeInfo gridNode = null;
    // A null node means the id is not registered, and the task is failed rather than retried.
    gridNode = gridNodesDao.getNode(nodeId);
    if(gridNode == null) {
      failTaskWithUnknownGridNodeId(nodeId, gridJob, task);
      return;      
    }
    
    String url = gridNode.getUrl();    
    String nodeRequestId = task.getNodeRequestId();
    RemoteTaskState remoteState = null;
    
    
    if(gridNode.isActive()) { // Node is live.
      // A null remote state means the node has no record of this task. The branches below decide
      // between failing the task and resetting it, depending on whether a request id was stored.
      remoteState = gridNodeProxy.getTaskStatus(url, task);
      if(remoteState != null) {
        String taskStatus = remoteState.getRemoteTaskStatus();
        String taskStatusMessage = remoteState.getStatusMessage();
        if(taskStatusMessage != null) {
          gridTaskDao.saveTaskProperty(task.getTaskId(), "TASK_STATUS_MESSAGE", taskStatusMessage);
        }
        String taskProgressMessage = remoteState.getProgressMessage();
        task.setStatus(taskStatus);
        task.setProgressMessage(taskProgressMessage);
        if(task.isFailed()) {
          // The failure counter goes up only when the node reports a failed status. It feeds the
          // failover threshold check.
          int numberOfFailures = task.getNumberOfFailures() + 1;
          task.setNumberOfFailures(numberOfFailures);
        }
        gridTaskDao.saveTask(task);
        
        RemoteTaskData responseData = remoteState.getTaskResult();
        if(responseData != null) {
        	for(Map.Entry<String, String> e : responseData.getAll().entrySet()) {
        		gridTaskDao.saveTaskProperty(task.getTaskId(), e.getKey(), e.getValue());
        	}
        }
        
        
        // Failover may reset a failed task to RUNNING, so it must run before the final-state check
        // below. Otherwise the job would be notified of a failure that is being retried.
        if(task.isFailed() && gridJob != null && gridJob.isTaskFailoverEnabled()) {
          attemptTaskFailover(gridJob, task);
        }
        if(!task.isPending() && !task.isRunning() && gridJob != null) {
          // task is in final state. Job have to be notified...
          gridJob.onTaskCompletion(task);
        }
      } else if(nodeRequestId != null) {
        String errorMsg = "Task failed due to mismatch between grid controller and grid node. "
            + "Grid node reported 'unknown task' status."
            + "" + "taskId=" + task.getTaskId()
            + ", gridNodeId=" + nodeId 
            + ", gridNodeRequestId=" + nodeRequestId
            + ". ";
        log.error(errorMsg);
        task.setStatus("FAILED");
        task.setProgressMessage(errorMsg);
        gridTaskDao.saveTask(task);
        if(gridJob != null) {
          gridJob.onTaskCompletion(task);
        }
      } else {
        // Node have no id about this task and this task haven't been submitted to the node. Reset task assignment.
        task.setNodeId(null);
        gridTaskDao.saveTask(task);
      }
    } else { // node is dead - task failed
      String errorMsg = "Task failed because we lost connection with grid node."
          + "taskId=" + task.getTaskId()
          + ", gridNodeId=" + nodeId 
          + ", gridNodeRequestId=" + nodeRequestId
          + ". ";
      log.error(errorMsg);
      task.setProgressMessage(errorMsg);
      task.setStatus("FAILED");
      gridTaskDao.saveTask(task);
      if(gridJob != null) {
        gridJob.onTaskCompletion(task);
      }
    }
  }

  /**
   * Resets task node assignment so it can be reassigned to another node.
   * @param gridJob
   * @param task
   */
  private void attemptTaskFailover(GridJob gridJob, TaskState task) throws GridException {
    GridTaskDao gridTaskDao = new GridTaskDao();
    if(gridJob.isTaskFailoverEnabled()) {
      // The comparison is inclusive. With a threshold of 2, the failures numbered 1 and 2 are
      // retried and the third failure stays failed.
      if(task.getNumberOfFailures() <= gridJob.getTaskFailuresThresholdForFailover()) {
        // Each failure is recorded under its own key, for example "Failure2", so earlier attempts
        // are kept.
        gridTaskDao.saveTaskProperty(task.getTaskId(), "Failure" + task.getNumberOfFailures(), 
            "Failed on nodeId=" + task.getNodeId() +  ", failed nodeRequestId=" + task.getNodeRequestId());
        task.setNodeId(null);
        task.setNodeRequestId(null);      
        task.setStatus("RUNNING"); // task is back into RUNNING state.
        gridTaskDao.saveTask(task);
      } // do nothing if too many failures.
    }
  }
  
  private GridJobResult refreshGridJobStatus(GridJob gridJob) throws GridException {
    String gridJobId = gridJob.getGridJobInfo().getGridJobId();
    GridTaskDao gridTaskDao = new GridTaskDao();
    TaskState[] jobTasks = gridTaskDao.findTasksByGridJobId(gridJobId);
    List<TaskState> pendingTasks = new ArrayList<TaskState>();
    List<TaskState> submittedTasks = new ArrayList<TaskState>();
    // Tasks are grouped by whether a node is assigned. An unfinished task with no nodeId is pending,
    // and every other task, including finished ones, counts as submitted.
    for(int i=0, n=jobTasks.length; i<n; i++) {
      TaskState task = jobTasks[i];
      if(task.getNodeId() == null && (task.isPending() || task.isRunning())) {
        pendingTasks.add(task);
      } else {
        submittedTasks.add(task);
      }
    }
    submitPendingTasks(gridJob, pendingTasks);
    refreshSubmittedTasks(gridJob, submittedTasks);
    
    // This uses the array loaded before submit and refresh. Those steps update the same TaskState
    // objects, so the statuses seen here are the ones just refreshed.
    failFast(gridJob, jobTasks);
    
    // The job result is evaluated only after fail-fast cancellation has run.
    GridJobResult gridJobResult = gridJob.evaluateTaskResults(jobTasks);
    notifyJob(gridJob, gridJobResult, jobTasks);

    return gridJobResult;
  }

  /**
   * Checks if any of the task in the job is failed and in this is case cancels all other tasks.
   * @param gridJob
   * @param jobTasks
   * @throws GridException
   */
  private void failFast(GridJob gridJob, TaskState[] jobTasks) throws GridException {
    boolean failedTaskExists = false;
    
    for(int i=0, n=jobTasks.length; i<n; i++) {
      TaskState task = jobTasks[i];
      if(task.isFailed()) {
        failedTaskExists = true;
      }
    }
    // A single failed task cancels every other pending or running task in the job.
    if(failedTaskExists) {
      // One of the tasks is failed, then cancel the others (fail fast behavior).
      cancelJobTasks(gridJob, jobTasks);
    }
  }

  /**
   * Refreshes the submitted tasks of a grid job that could not be loaded.
   * @param gridJobId
   * @throws GridException
   */
  private void refreshTasksForMissingGridJob(String gridJobId) throws GridException {
    GridTaskDao gridTaskDao = new GridTaskDao();
    TaskState[] jobTasks = gridTaskDao.findTasksByGridJobId(gridJobId);
    List<TaskState> pendingTasks = new ArrayList<TaskState>();
    List<TaskState> submittedTasks = new ArrayList<TaskState>();
    // We sort tasks to pending and submitted.
    for(int i=0, n=jobTasks.length; i<n; i++) {
      TaskState task = jobTasks[i];
      if(task.getNodeId() == null) {
        pendingTasks.add(task);
      } else {
        submittedTasks.add(task);
      }
    }
    // Only submitted tasks are refreshed.
    refreshSubmittedTasks(null, submittedTasks);
  }
  
  /**
   * Checks tasks for the job and for each task which doesn't have grid node assigned to it,
   * assigns that task to the grid node.
   * Tasks that are pending and cannot submitted to the grid node
   * (because, for example, target node are not yet available) 
   * are not affected.
   * @param zcGridJob - The job which tasks to process.
   * @param tasks - Tasks of the job without assigned grid node.
   * @throws GridException 
   */
  private void submitPendingTasks(GridJob zcGridJob, List<TaskState> tasks) throws GridException {
    // gridJobDef is used without a null check, so a job type with no definition raises an
    // exception on the first unrequested task.
    GridJobInfo gridJobInfo = zcGridJob.getGridJobInfo();
    GridControllerConfiguration gridControllerConfiguration 
      = GridControllerConfiguration.getInstance();  
    GridJobDefinition gridJobDef 
      = gridControllerConfiguration.findGridJobDefinition(gridJobInfo.getType());
    
    GridNodeInfoDao gridNodesDao = new GridNodeInfoDao();
    GridNodeInfo[] activeGridNodes = gridNodesDao.findNodesByStatus("ACTIVE");
    
    // The round-robin index is shared across tasks, so successive tasks start at different nodes.
    // With 3 nodes, task 1 tries node 0 and task 2 starts at node 1.
    int iGridNode = 0;
    final int maxNodes = activeGridNodes.length;
    for(int i=0; i<tasks.size(); i++) {
      TaskState task = tasks.get(i);
      if(task.getRequestedNodeId() == null) {
        boolean taskSubmitted = false;
        int nodesTried = 0;
        // Round-robin over the active nodes of the matching type.
        while(nodesTried < maxNodes && !taskSubmitted) {
          GridNodeInfo gridNodeInfo = activeGridNodes[iGridNode];
          if(gridJobDef.getGridNodeType().equals(gridNodeInfo.getType())) {
            submitTask(activeGridNodes[iGridNode], task);
          }
          // submitTask always sets nodeId, even when the remote call fails, so the first node of
          // the matching type ends the search.
          if(task.getNodeId() != null) { // task is now either submitted or failed so we stop to go over nodes.
            taskSubmitted = true;
          }
          nodesTried++;
          iGridNode++;
          if(iGridNode == maxNodes) {
            iGridNode = 0;
          }          
        }
      } else {
        // Try to get node by id.
        GridNodeInfo nodeInfo = gridNodesDao.getNode(task.getRequestedNodeId());
        if(nodeInfo == null) {
          failTaskWithUnknownGridNodeId(task.getRequestedNodeId(), zcGridJob, task);
          // This returns instead of continuing, so the remaining tasks in the list are not
          // submitted on this pass.
          return;
        }
        submitTask(nodeInfo, task);
      }
    }
  }


  /**
   * Refreshes the status of a tasks submitted to the grid node.
   * @param tasks
   */
  private void refreshSubmittedTasks(GridJob gridJob, List<TaskState> tasks) throws GridException {
    for(int i=0; i<tasks.size(); i++) {
      TaskState task = tasks.get(i);
      // Finished tasks are skipped, so only pending or running tasks are polled from their node.
      if(task.isRunning() || task.isPending()) {
        refreshSubmittedTask(gridJob, task);
      }
    }
  }
  
  /**
   * Makes a decision on what method should be called in a client job and calls
   * corresponding method.
   * @param gridJob
   * @param gridJobResult
   */
  private void notifyJob(GridJob gridJob, GridJobResult gridJobResult, TaskState[] jobTasks) throws GridException {
    // The result flags are checked in a fixed order: failed, success, canceled, expired. Only the
    // first one that is true triggers a callback.
    if(gridJobResult.isFailed()) {
      gridJob.onJobCompletionAsFailure(gridJobResult, jobTasks);
    } else if(gridJobResult.isSuccess()) {
      gridJob.onJobCompletionAsSuccess(gridJobResult, jobTasks);
    } else if(gridJobResult.isCanceled()) {
      /*
       * This is really unlikely situation. It can happen if current
       * thread does not see job as cancelled on the first call to this method 
       * but at the same time some of the task is cancelled for other reason.
       * In this case we may land here. 
       */
      gridJob.onJobCompletionAsCancel(gridJobResult, jobTasks);
    } else if(gridJobResult.isExpired()) {
      gridJob.onJobCompletionAsExpired(gridJobResult, jobTasks);
    } else if(gridJobResult.isRunning()) {
      // do nothing in this case - job is not completed yet.
    }
  }
}
