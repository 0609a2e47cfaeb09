package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import com.melnenix.spendmanager.constants.jobs.GridJobType;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;

import org.apache.log4j.Logger;

/**
 * This class is responsible for submitting job controller job execution to the grid.
 * For a given job controller job we check if it has corresponding grid job
 * implementation and, if yes, invoke it. 
 *
 */
public class JobControllerJobHelper {

  private static Logger logger = Logger.getLogger(JobControllerJobHelper.class); 
  
  /**
   * Default constructor.
   */
  public JobControllerJobHelper() {
    // no special init here
  }
  
  /**
   * Creates and executes grid job for corresponding job controller job.
   * @param ctx - Context with information about job that is about to be executed.
   */
  public void executeJobOnGrid(final JobExecutionContext ctx) {
    try {
      GridJob gridJob = getGridJob(ctx.getJobDetails());
      Grid grid = GridServiceProvider.getGridService();
      // A value of 0 disables request expiration, so submitJob receives no expiry for jobs started
      // from the job controller.
      long jobRequestExpiration = 0; // no expiration for job-controller grid jobs
      long jobExecutionTimeout = 0; // no timeout for job-controller grid jobs
      grid.submitJob(gridJob, jobRequestExpiration, jobExecutionTimeout);
    } catch(NoActiveNodesGridException e) {
      logger.error("Error while trying to submit job to grid: ", e);
      throw new RuntimeException("There are no active grid nodes.", e);
    } catch(GridException e) {
      logger.error("Error while trying to submit job to grid: ", e);
      throw new RuntimeException("Unexpected grid error while trying to submit grid job to the grid." +
          " Exception message: " + e.getMessage(), e);
    }
  }
  
  /**
   * Prepares grid job for execution.
   * @param jobInfo - Job controller job jobInfo
   * @return true if calling code should proceed with execution, 
   *         false if calling code should stop job execution.
   */
  public boolean prepareGridJob(JobData jobInfo) {
    // Each call builds and initializes a new grid job instance, so no state is carried over
    // between prepare and cleanup.
    GridJob gridJob = getGridJob(jobInfo);
    return gridJob.prepare();
  }
  
  /**
   * Performs cleanup operation when whether grid job execution succeeded or failed.
   * @param jobInfo - Job controller job jobInfo
   */
  public void cleanupAfterGridJob(JobData jobInfo) {
    GridJob gridJob = getGridJob(jobInfo);
    gridJob.cleanup();
  }
  
  private GridJob getGridJob(JobData jobInfo) {
    try {
      String jobType = jobInfo.getJobType();
      String gridJobType = GridJobType.getGridJobTypeForJobControllerJobType(jobType);
      // A job type with no grid mapping ends up as a RuntimeException thrown by the catch below.
      if(gridJobType == null) {
        throw new GridException(
            "Can't find mapping from job controller jobType to grid job (jobType = '"
                + jobType + "'");
      }
      GridJobInfo gridJobInfo = new GridJobInfo();
      // The job controller job id is stored, in string form, as the grid job's client id.
      gridJobInfo.setClientId(String.valueOf(jobInfo.getJobId()));
      gridJobInfo.setType(gridJobType);
      GridJob gridJob = getGridJob(gridJobInfo, jobInfo);
      return gridJob;
    } catch(Exception e) {
      throw new RuntimeException("Failed to load grid job: ", e);
    }
  }
  
  private GridJob getGridJob(GridJobInfo gridJobInfo, JobData jobInfo) {
    try {
      GridJobFactory jobFactory = new GridJobFactory();
      GridJob gridJob = jobFactory.createUnitializedJob(gridJobInfo);
      // Only BaseGridJob instances can accept the job data, so the job data must be set before
      // init().
      if(!(gridJob instanceof BaseGridJob)) {
        throw new GridException("Unexpected grid job implementation - can't set jobInfo.");
      }
      BaseGridJob jobInstance = (BaseGridJob)gridJob;
      jobInstance.setJobInfo(jobInfo);
      gridJob.init();
      return gridJob;
    } catch(Exception e) {
      throw new RuntimeException("Failed to load grid job: ", e);
    }
  }
  
}
