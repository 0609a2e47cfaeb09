package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Implementation of {@link Grid}.
 * Main responsibilities:
 * <ul>
 *  <li>maintain information about grid job/task</li>
 *  <li>break grid jobs into grid tasks that will be stored for the grid nodes</li>
 *  <li>delegate the work of evaluating grid task results to a job implementation</li>
 * </ul>
 * 
 * The grid offers the following services:
 * <ol>
 *   <li>submit grid job</li>
 *   <li>retrieve grid job execution status</li>
 *   <li>cancel grid job</li>
 * </ol>
 */
public class GridImpl implements Grid {

  private static Logger logger = Logger.getLogger(GridImpl.class);

  private GridJobFactory gridJobFactory = new GridJobFactory();
  
  /**
   * Marks an existing job as cancel-requested.
   */
  public void cancelJob(String gridJobId) {
    logger.info("Recevied request to cancel grid job (gridJobId=" + gridJobId);
    DataSource dataSource = GridControllerDataSourceProvider.getDataSource();
    GridJobDao gridJobDao = new GridJobDao(dataSource);

    GridJobInfo gridJobState = gridJobDao.getGridJobInfo(gridJobId);
    gridJobState.setCancelRequestDate(new Date());

    gridJobDao.saveGridJob(gridJobState);
  }

  /**
   * Submits the job and waits for completion or for time out to be reached.
   * 
   * @throws GridJobExecutionTimeoutException if timeout was reached before the job completed
   * @throws GridJobFailureException if the job completed but was reported as failed
   */
  public String executeJob(GridJob job,
		  long jobRequestExpiration,
		  long jobTimeout,
		  boolean throwExceptionOnJobFailure,
		  long statusCheckInterval) throws GridException {
		  
    String jobId = submitJob(job, jobRequestExpiration, jobTimeout);
    waitForGridJob(jobId, jobTimeout, throwExceptionOnJobFailure, statusCheckInterval);
    return jobId;
  }

  /**
   * Polls until the job stops running or the timeout elapses. A timeout of zero or less waits with
   * no limit. The first status check happens only after one full statusCheckInterval.
   */
  private void waitForGridJob(String jobId, 
		  long timeout,
		  boolean throwExceptionOnJobFailure,
		  long statusCheckInterval) throws GridException {

    long startTime = System.currentTimeMillis();
    long currentTime = startTime;
    GridJobResult currentJobState = null;

    do {
      try {
        // An interrupt is swallowed and the loop simply goes on polling.
        Thread.sleep(statusCheckInterval);
      } catch (InterruptedException e) {
      }

      currentTime = System.currentTimeMillis();
      // Reset before each lookup so that a failed lookup ends the loop and is reported below,
      // rather than acting on a stale state.
      currentJobState = null;
      try {
        currentJobState = getJobStatus(jobId);
      } catch (Exception e) {
        logger.error("Unexpected exception while trying to lookup grid job status for jobId=" + jobId, e);
      }
    } while ((timeout <= 0 || (currentTime - startTime) < timeout) && 
    		 (currentJobState != null && currentJobState.isRunning()));
    
    // A lookup failure is thrown as an unchecked exception, not as a GridException.
    if (currentJobState == null) {
      throw new RuntimeException("Failed to retrieve job state. jobId=" + jobId);
    }
    
    // A failed job is only thrown when the caller asks for it; otherwise the method returns
    // normally, because a failed job is no longer running.
    if (currentJobState.isFailed() && throwExceptionOnJobFailure) {
      throw new GridJobFailureException("Grid job was reported as failed. gridJobId=" + String.valueOf(jobId));
    }
    
    // Still running here means the loop stopped on the timeout, e.g. timeout 5000 ms with a 2000
    // ms interval gives up after about three checks.
    if (currentJobState.isRunning()) {
      throw new GridJobExecutionTimeoutException("Timeout reached while waiting for job completion. jobId=" + jobId);
    }
  }

  /**
   * Saves the job and one task row per request, then returns the job id without waiting. The
   * expiration and timeout arguments are not used in this method.
   */
  public String submitJob(GridJob job, long jobRequestExpiration, long jobTimeout) throws GridException {

    DataSource dataSource = GridControllerDataSourceProvider.getDataSource();
    GridJobDao gridJobDao = new GridJobDao(dataSource);
    GridTaskDao gridTaskDao = new GridTaskDao(dataSource);

    GridJobInfo gridJobInfo = job.getGridJobInfo();
    GridJobDefinition gridJobDef = 
      GridControllerConfiguration.getInstance().findGridJobDefinition(gridJobInfo.getType());

    // onJobStart runs before the node check, so it still runs when the submit later fails for lack
    // of nodes.
    job.onJobStart();

    // find # of active nodes
    GridNodeInfoDao gridNodeDao = new GridNodeInfoDao();
    GridNodeInfo[] gridNodes = gridNodeDao.findNodesByStatus("ACTIVE");
    int numberOfActiveNodes = 0;
    
    String requiredGridNodeType = gridJobDef.getGridNodeType();
    // The node type "UNKNOWN" means any active node counts.
    if ("UNKNOWN".equals(requiredGridNodeType)) {
      numberOfActiveNodes = gridNodes.length;
    } else {
      // count only the active nodes of the required type
      for (GridNodeInfo gridNodeInfo : gridNodes) {
        if (requiredGridNodeType.equals(gridNodeInfo.getType())) {
            numberOfActiveNodes++;
        }
      }
    }
    
    if (numberOfActiveNodes == 0) {
      throw new NoActiveNodesGridException("Failed to send job to grid. There are no active grid nodes with type: " + gridJobDef.getGridNodeType());
    }

    // The job splits itself by the active node count, e.g. 4 matching nodes gives createTasks(4).
    List<TaskRequest> taskRequests = job.createTasks(numberOfActiveNodes);
    List<TaskState> taskResults = new ArrayList<TaskState>();

    if (taskRequests.size() > 0) {
      // Saving a job without an id assigns one, so the job id is set before the tasks reference
      // it.
      gridJobDao.saveGridJob(gridJobInfo);

      Iterator<TaskRequest> iter = taskRequests.iterator();
      while (iter.hasNext()) {
        TaskRequest taskRequest = iter.next();

        TaskState taskResult = new TaskState();
        taskResult.setGridJobId(gridJobInfo.getGridJobId());
        taskResult.setTaskProperties(taskRequest.getProperties());
        taskResult.setClientId(taskRequest.getClientId());
        taskResult.setRequestedNodeId(taskRequest.getRequestedGridNodeId());
        gridTaskDao.saveTask(taskResult);
        taskResults.add(taskResult);
      }
    } 
    else {
      // no tasks, so job is implicitely complete and the onJobCompletion method is called.
      job.onJobCompletionAsSuccess(null, null);
    }

    return gridJobInfo.getGridJobId();
  }
  
  /**
   * Returns the job status evaluated from all tasks of the job.
   */
  public GridJobResult getJobStatus(String gridJobId) throws GridException {
    DataSource dataSource = GridControllerDataSourceProvider.getDataSource();
    GridJobDao gridJobDao = new GridJobDao(dataSource);
    GridTaskDao gridTaskDao = new GridTaskDao(dataSource);
    GridJobInfo gridJobInfo = gridJobDao.getGridJobInfo(gridJobId);

    // A job object is rebuilt from the stored row so that job-specific logic evaluates the task
    // states.
    GridJob gridJob = gridJobFactory.createJob(gridJobInfo);

    TaskState[] tasks = gridTaskDao.findTasksByGridJobId(gridJobId);
    return gridJob.evaluateTaskResults(tasks);
  }
  
  public List<TaskRequest> getTaskStatus(String gridJobId) {
    throw new UnsupportedOperationException("Not implemented yet.");
  }

  /**
   * Returns the status of the client's most recent grid job, carrying its grid job id; null when
   * the client has no grid job.
   */
  public GridJobResult getJobStatusForClientId(String clientId) throws GridException {
    GridJobDao gridJobDao = new GridJobDao(GridControllerDataSourceProvider.getDataSource());
    GridJobInfo gridJobInfo = gridJobDao.findGridJobInfoByClientId(clientId);
    if (gridJobInfo == null) {
      return null;
    }
    GridJobResult gridJobResult = getJobStatus(gridJobInfo.getGridJobId());
    gridJobResult.setGridJobId(gridJobInfo.getGridJobId());
    return gridJobResult;
  }
}
