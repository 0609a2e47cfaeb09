/*
 * Runs a background polling loop that starts, cancels and tracks the jobs held by the job server.
 * start() launches run() on its own thread; run() reads the pool size and poll interval from
 * configuration and runs the JobCleaner startup pass. Each pass then handles cancel requests,
 * matches the futures in runningJobs against the jobs the server reports as RUNNING, and feeds
 * runnable jobs to processJob. Regular jobs run on a fixed-size thread pool and hold one slot
 * until their future is done and the server no longer reports them RUNNING; composite jobs take no
 * slot and run one step of their type's controller inline. stop() clears the running flag and
 * interrupts the loop, whose finally block shuts down the pool and cancels unfinished tasks.
 */
package com.melnenix.spendmanager.coreservices.jobs.controller;

import com.fendano.Utility.EPASSConfig;
import com.fendano.Utility.startup.Startable;
import com.fendano.Utility.startup.StartupLauncher;
import com.melnenix.spendmanager.coreservices.jobs.CompositeJobController;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;
import com.melnenix.spendmanager.coreservices.jobs.JobRequest;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.JobStateModification;
import com.melnenix.spendmanager.coreservices.jobs.registry.JobType;
import com.melnenix.spendmanager.coreservices.jobs.server.JobServer;
import com.melnenix.spendmanager.coreservices.jobs.util.JobServerParameters;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * JobDispatcherThread is responsible for: - cleaning up orphaned jobs on system
 * start-up (jobs that were interrupted due to server death) - processing
 * runnable jobs: executing regular jobs and managing composite-jobs
 * 
 * Regular jobs are executed on an internal worker thread pool. For composite
 * jobs, an instance of the job type's <code>CompositeJobController</code> is
 * created to submit child jobs and update the parent job's state.
 */

public class JobDispatcherThread implements java.lang.Runnable, Startable {
  private final static Logger log = Logger.getLogger(JobDispatcherThread.class);

  /**
   * Created anew by each run() with the configured number of threads; static, so it is shared by
   * every instance of the class.
   */
  private static ThreadPoolExecutor exec = null;
  /**
   * Set by start() to the instance most recently started; null until start() is called.
   */
  private static JobDispatcherThread _self = null;

  /**
   * Fetched once at construction and used for all job lookups and status updates made by this
   * class.
   */
  private JobServer jobServer = JobServer.getInstance();

  private JobService jobService = JobServiceProvider.getJobService();

  private EPASSConfig config = EPASSConfig.getInstance();

  public static JobDispatcherThread getInstance() {
    return _self;
  }

  public void run() {
    log.info("starting job server thread");

    JobServerParameters parms = JobServerParameters.getInstance();

    log.info("finshed loading job server configuration.");

    String WAKE_UP_TIME_PROPERTY = "epass.jobController.wakeUpTimeSec";
    long WAKE_UP_TIME_DEFAULT = 60L;
    // -1 is passed as the fallback, so -1 marks a missing property and selects the default; with
    // no property the loop waits 60 s, i.e. 60000 ms, between idle passes.
    long wakeUpTimeSeconds = config.getIntParameter(WAKE_UP_TIME_PROPERTY, -1);
    if (wakeUpTimeSeconds == -1) {
      log.info("Property  '" + WAKE_UP_TIME_PROPERTY + "' is not found. "
          + "job dispatcher will be using default value: " + WAKE_UP_TIME_DEFAULT + " seconds.");
      wakeUpTimeSeconds = WAKE_UP_TIME_DEFAULT;
    }
    log.info("job dispatcher thread is configured to pause for: " + wakeUpTimeSeconds
        + " seconds.");
    long wakeUpTimeMillis = wakeUpTimeSeconds * 1000;

    String MAX_CONCURRENT_JOBS_PROPERTY = "epass.jobController.maxJobsAtATime";
    int MAX_CONCURRENT_JOBS_DEFAULT = 1;
    // Same -1 rule; the value fixes the pool size and is later passed to cleanupFuturesMap as the
    // slot limit, e.g. 4 threads with 3 tracked futures leaves 1 free slot.
    int nProcessingThreads = config.getIntParameter(MAX_CONCURRENT_JOBS_PROPERTY, -1);
    if (nProcessingThreads == -1) {
      log.info("Property  '" + MAX_CONCURRENT_JOBS_PROPERTY + "' is not found. "
          + "job dispatcher will be using default value: " + MAX_CONCURRENT_JOBS_DEFAULT + ".");
      nProcessingThreads = MAX_CONCURRENT_JOBS_DEFAULT;
    }
    log
        .info("job dispatcher thread is configured with " + nProcessingThreads
            + " threads for processing internally managed jobs.");

    //Create thread pool for internally managed jobs
    exec = (ThreadPoolExecutor) Executors.newFixedThreadPool(nProcessingThreads);

    // The finally block shuts the pool down however the loop ends, including when an unchecked
    // exception escapes the startup steps.
    try {

      // Optional configured delay (in minutes) before the dispatcher starts
      int delay = parms.getServerDelayMinutes();
      if (delay > 0) {
        try {
          // Minutes are converted to milliseconds, e.g. a delay of 2 gives 120000 ms; an interrupt
          // ends the delay early and startup continues.
          Thread.sleep(delay * 1000 * 60);
        } catch (Exception e) {

        }
      }

      JobCleaner jobCleaner = new JobCleaner(jobServer);
      // immediately fail all jobs that are eligible for failing and release any
      // locks that are obsolete
      jobCleaner.failEligibleJobsOnServerStartup();
      jobCleaner.lockCleanup();

      //Main job loop
      while (_isRunning && !StartupLauncher.isStopping()) {
        try {
          // Runs on every pass, not only at startup, so locks that become obsolete while the
          // server is up are also released.
          jobCleaner.lockCleanup();

          // Pending cancellations are handled regardless of server availability or free threads,
          // so a queued job can be canceled while getServerAvailable() is false or every worker is
          // busy.
          processCancelRequestsForPendingJobs();
          processCancelRequestsForRunningJobs();

          // Matching futures against server state before new work is taken means slots freed by
          // finished jobs can be used in this same pass.
          int nAvailableThreads = cleanupFuturesMap(nProcessingThreads);

          boolean hadWork = false;

          // When the server is marked unavailable no new jobs are started, but cancellation and
          // cleanup above still run.
          if (parms.getServerAvailable()) {
            try {
              for (JobData jobInfo : getAvailableJobs()) {
                // Composite jobs need no worker thread because their controller runs inline on
                // this thread, so they are processed even when every slot is taken.
                if (jobInfo.isCompositeJob()) {
                  hadWork = true;
                  // processJob reports true only after handing a job to the pool; a composite
                  // controller step reports false, so on its own it never keeps the loop from
                  // sleeping.
                  if (!processJob(jobInfo)) {
                    hadWork = false;
                  }
                } else {
                  // Regular jobs met after the slots run out are not touched and are tried again
                  // on a later pass.
                  if (nAvailableThreads > 0) {
                    hadWork = true;
                    if (processJob(jobInfo)) {
                      nAvailableThreads--;
                    } else {
                      hadWork = false;
                    }
                  } else {
                    log.info("All worker threads are busy. Job will have to wait... jobId="
                        + jobInfo.getJobId());
                  }
                }
              }
            } catch (Exception e) {
              //This is important: make sure to catch here.
              log.error("Job control loop", e);
            }
          }
          try {
            // hadWork holds the outcome of the last job attempted, so the loop yields and starts a
            // new pass at once only when that job was submitted; otherwise it waits
            // wakeUpTimeMillis. An interrupt from stop() cuts the wait short so the loop condition
            // is rechecked.
            if (!hadWork) {
              Thread.sleep(wakeUpTimeMillis);
            } else {
              Thread.yield();
            }
          } catch (InterruptedException e) {
          }

        } catch (Throwable t) {
          // Any other failure in a pass is logged and followed by a 5 s pause, so a repeating
          // error does not spin the loop.
          log.error("Unexpected exception in job server thread:", t);
          try {
            Thread.sleep(5000);
          } catch (Exception e) {

          }
        }
      }
    } finally {
      log.info("job dispatcher service is stopping: shutting dowsn executor service...");
      // shutdown() refuses new submissions but lets running tasks go on; shutdownRunningJobs then
      // interrupts the unfinished ones, and the wait for them is capped at one second.
      exec.shutdown();

      log.info("cancelling running jobs...");
      shutdownRunningJobs();

      try {
        exec.awaitTermination(1000, TimeUnit.MILLISECONDS);
      } catch (InterruptedException ignore) {
        log.info("exception while awaiting termination of the executor: ", ignore);
      }
      log.info("job dispatcher service is stopped.");
    }
  }

  /**
   * process job
   * 
   * @param jobInfo
   * @return true if job has been submitted for processing
   */
  private boolean processJob(JobData jobInfo) throws Exception {
    // job stays null until createJobInstance runs; the catch block relies on that to decide
    // whether cleanup and a FAILED status are needed.
    Job job = null;
    boolean jobStarted = false;

    String jobTypeId = jobInfo.getJobType();
    Integer jobId = jobInfo.getJobId();

    log.info("Processing job: jobId=" + jobInfo.getJobId() + ", jobType=" + jobInfo.getJobType()
        + ", jobName=" + jobInfo.getJobName() + ", description=" + jobInfo.getJobDescription()
        + ", parentJobId=" + jobInfo.getParentJobId() + ", sequenceWithinParentJob="
        + jobInfo.getSequenceWithinParentJob() + ", appLevelId=" + jobInfo.getAppLevelId()
        + ", scheduledStartDate=" + jobInfo.getScheduledStartDate() + ", expirationDate="
        + jobInfo.getExpirationDate());

    // Looked up in the JobServerParameters registry; null means the type id is not registered.
    JobType jobType = getJobType(jobInfo);

    // job type validation
    if (jobType == null) { // check that job type is defined
      String statusMessage = "Unknown jobType: " + jobTypeId;
      log.error("Failing job with id: " + jobId + ", " + statusMessage);
      String appLevelStatus = null;

      // The job is failed at once so it is not picked up again on the next pass.
      updateJob(jobId, "FAILED", statusMessage, appLevelStatus);
      return false;
    }

    if (jobType.getProcessorClass() == null) {
      // check that job type has a processor class defined
      String statusMessage = "Missing jobProcessorClass for jobType: " + jobTypeId;
      log.error("Failing job with id: " + jobId + ", " + statusMessage);
      String appLevelStatus = null;

      updateJob(jobId, "FAILED", statusMessage, appLevelStatus);
      return false;
    }

    // createJobInstance marks the job FAILED itself and returns null when no instance can be made.
    job = createJobInstance(jobInfo);

    try {

      // Cancel expired jobs, and skip jobs whose scheduledStartDate
      // hasn't been reached yet until that date arrives.
      Date startDate = new Date();

      // Expiry is checked before the start date, so a job that is both expired and not yet due is
      // canceled, e.g. expiration yesterday with scheduled start tomorrow gives CANCELED.
      if (jobInfo.getExpirationDate() != null && startDate.after(jobInfo.getExpirationDate())) {
        updateJob(jobId, "CANCELED", "Expired", jobServer
            .getDefaultAppLevelStatus("CANCELED"));
        return false;
      }
      // Jobs not yet due get no status change here and are reconsidered on every pass until the
      // date arrives.
      if (jobInfo.getScheduledStartDate() != null
          && startDate.before(jobInfo.getScheduledStartDate())) {
        log.debug("Job won't run because scheduledStartDate hasn't been reached yet: "
            + jobInfo.toString());
        return false;
      }

      JobExecutionContext ctx = createJobExecutionContext(jobInfo);
      job.init(ctx);

      // Only pending jobs whose type is not executed on submit are started here; for any other
      // runnable job this method does nothing after init and returns false.
      if (jobInfo.isPending() && !jobType.isExecuteOnSubmit()) {
        if (jobInfo.isCancelRequested()) {
          // if cancellation request came in before the job has started, don't
          // start processing it. Just cancell it.
          updateJob(jobId, "CANCELED",
              "Job was cancelled before it was started", null);
          log.info("Cancelled pending job: jobId=" + jobInfo.getJobId());
        } else {
          // When prepare() returns false this method changes no status and returns false.
          if (job.prepare()) {
            // call prepare() to perform any job-specific setup tasks. Skip
            // if job failed to prepare.
            updateJob(jobId, "RUNNING", null, null);
            // The job is re-read after the RUNNING update so the worker task and the controller
            // receive the stored state rather than the pending snapshot.
            jobInfo = jobServer.findJob(jobId);
            if (!jobInfo.isCompositeJob()) {
              executeRegularJob(jobInfo, job);
              jobStarted = true;
            } else {//this is a composite job
              log.info("Executing job controller for composite job[jobId=" + jobId + ", jobType="
                  + jobType.getJobTypeId());
              // A new controller instance is created for every step, so its instance fields do not
              // carry over between passes; it receives the parent and child states as arguments
              // instead.
              CompositeJobController cjcImpl = (CompositeJobController) jobType
                  .getCompositeJobController().newInstance();
              executeCompositeJobController(cjcImpl, jobInfo);
              jobStarted = false;
            }
          }
        }
      }
    } catch (Throwable t) {
      // Any failure while starting, including from init, prepare or the controller, runs the job's
      // cleanup and marks it FAILED, but only when an instance was created.
      jobStarted = false;
      String jobDetails = "jobId=" + jobId + ", jobType=" + jobTypeId;
      log.error("There was an error while trying to start the job (" + jobDetails + ") :", t);
      try {
        log.error("Performing clean up and and changing job status to FAILED");
        if (job != null) { // job instance has been created
          job.cleanup();
          updateJob(jobId, "FAILED", null, null);
        }
      } catch (Throwable ignore) {
        log.error("Failed to clean up after job failure , jobType=" + jobTypeId + "): ", ignore);
      }
    }
    return jobStarted;
  }

  /**
   * The future recorded under the job id is what counts against the pool in cleanupFuturesMap and
   * what cancel requests interrupt.
   */
  private void executeRegularJob(JobData jobInfo, Job job) {
    Callable<Void> callableTask = new JobCallableTask(jobInfo, job);
    Future<Void> f = exec.submit(callableTask);
    runningJobs.put(jobInfo.getJobId(), f);

    log.info("futures list size: " + runningJobs.size());
  }

  /**
   * Futures of regular jobs submitted to exec, keyed by job id in submission order; only read and
   * changed from within run() on the dispatcher thread.
   */
  private Map<Integer, Future<Void>> runningJobs = new LinkedHashMap<Integer, Future<Void>>();

  /**
   * 
   * @param max
   *          an integer value representing size of the worker thread pool
   * @return current number of available threads in the worker pool
   */
  private int cleanupFuturesMap(int max) {
    // Jobs the server reports as RUNNING, indexed by id for the lookups below.
    List<JobData> runningJobsList = jobServer.getRunningJobs();
    Map<Integer, JobData> jobsInRunningStatus = new HashMap<Integer, JobData>();
    for (JobData j : runningJobsList) {
      jobsInRunningStatus.put(j.getJobId(), j);
    }

    for (JobData j : runningJobsList) {
      // A regular, internally managed job in RUNNING status with no future here is not being run
      // by this dispatcher, so it is failed.
      if (!j.isExternallyManaged() && (!j.isCompositeJob())) {
        if (!runningJobs.containsKey(j.getJobId())) {
          updateJob(j.getJobId(), "FAILED", "Job Dispatcher is not aware of this job.",
              null);
        }
      }
    }

    Iterator<Map.Entry<Integer, Future<Void>>> iter = runningJobs.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<Integer, Future<Void>> e = iter.next();
      Integer jobId = e.getKey();

      // A finished future whose job the server still reports as RUNNING is kept and keeps holding
      // a slot; the entry is removed only once the status has changed.
      if (e.getValue().isDone()) {
        if (jobsInRunningStatus.containsKey(jobId)) {
          JobData jobData = jobsInRunningStatus.get(jobId);
          if (!jobData.isExternallyManaged()) {
            if (e.getValue().isCancelled()) {
              log.error("UNRESPONSIVE JOB: jobId=" + jobId
                  + " Cancel request was issued but the job didn't respond to it so far.");
            } else {
              log.error("UNRESPONSIVE JOB: jobId=" + jobId
                  + " Job dispatcher considers job as Done but job status is still RUNNING.");
            }
          }
          continue;
        }
        iter.remove();
        log.info("removed completed future for jobId=" + e.getKey() + ", isCancelled="
            + e.getValue().isCancelled() + ", isDone=" + e.getValue().isDone());
      }
    }
    // Example: max 4 with three entries, one done and no longer RUNNING, leaves two entries and
    // returns 2.
    return max - runningJobs.size();
  }

  /**
   * Externally managed jobs are canceled through a fresh Job instance's cancel(), followed by
   * cleanup() only when cancel() returns true; internal jobs are canceled by interrupting their
   * future. Neither path changes the job status here.
   */
  private void processCancelRequestsForRunningJobs() {
    for (JobData j : jobServer.getRunningJobs()) {
      if (isEligibleForCancelProcessing(j)) {
        if (j.isExternallyManaged()) {
          Job job = createJobInstance(j);

          JobExecutionContext ctx = createJobExecutionContext(j);
          job.init(ctx);

          if (job.cancel()) {
            // tear down the job's resources
            job.cleanup();
          }
          log.info("Processed cancel request for externally managed job: " + j.getJobId());
        } else {
          Integer jobId = j.getJobId();
          Future<Void> f = runningJobs.get(jobId);
          // A running internal job without a future is left to cleanupFuturesMap, which fails it.
          if (f == null) {
            log.info("jobId not found in futures list: jobId=" + jobId);
            continue;
          }
          boolean mayInterruptIfRunning = true;
          boolean result = f.cancel(mayInterruptIfRunning);
          log.info("cancel request returned: " + result + " for jobId=" + jobId);
        }
      }
    }
  }

  /**
   * Jobs with an unregistered type are skipped here; processJob fails them when it reaches them.
   */
  private void processCancelRequestsForPendingJobs() {
    for (JobData jobInfo : jobServer.getRunnableJobs()) {
      JobType jobType = getJobType(jobInfo);
      if (jobInfo.isPending() && jobType != null && !jobType.isExecuteOnSubmit()) {
        if (jobInfo.isCancelRequested()) {
          updateJob(jobInfo.getJobId(), "CANCELED",
              "Job was cancelled before it was started", null);
          log.info("Cancelled pending job: jobId=" + jobInfo.getJobId());
        }
      }
    }
  }

  /**
   * cancel(true) interrupts the worker threads of tasks still in progress; finished futures are
   * left alone.
   */
  private void shutdownRunningJobs() {
    for (Map.Entry<Integer, Future<Void>> e : runningJobs.entrySet()) {
      if (!e.getValue().isDone()) {
        e.getValue().cancel(true);
      }
    }
  }

  /**
   * 
   * @return true if the job is eligible to be cancelled due to cancellation
   *         request. Composite jobs are excluded because they don't process
   *         cancellation requests
   */
  private boolean isEligibleForCancelProcessing(JobData j) {
    return j.isCancelRequested() && j.isRunning() && !j.isCompositeJob();
  }

  private JobType getJobType(JobData jobInfo) {
    String jobTypeId = jobInfo.getJobType();
    JobType jobType = JobServerParameters.getInstance().getJobType(jobTypeId);
    return jobType;
  }

  /**
   * One step of a composite job: the controller may return one child request, which is submitted;
   * the child list is then re-read so the new child is included when the controller derives the
   * parent's state. The parent is written only when isDifferentFromJobState reports a change, so a
   * controller returning the current state causes no update.
   */
  private void executeCompositeJobController(CompositeJobController jobController, JobData jobInfo) {
    JobData compositeJobState = jobInfo;

    Integer parentJobId = compositeJobState.getJobId();
    List<JobData> childJobStates = jobService.findChildJobs(parentJobId);

    //retrieve next job from composite job controller
    JobRequest jobRequest = jobController.getNextJob(compositeJobState, childJobStates);
    if (jobRequest != null) {
      log.info("submitting child job: jobType=" + jobRequest.getJobType() + ", parentJobId="
          + jobRequest.getParentJobId() + ", jobSequenceWithinParent="
          + jobRequest.getJobSequenceWithinParent() + ", appLevelId=" + jobRequest.getAppLevelId()
          + ", jobName=" + jobRequest.getJobName() + ", jobDescription="
          + jobRequest.getJobDescription());
      jobService.submitJob(jobRequest);
    }

    List<JobData> latestChildJobStates = jobService.findChildJobs(parentJobId);
    //update parent job to reflect state of the child jobs
    JobStateModification jobStateModification = jobController.updateJobState(compositeJobState,
        latestChildJobStates);
    if (jobStateModification.isDifferentFromJobState(jobInfo)) {
      log.info("Updating composite job state: jobId=" + parentJobId + ", new state: jobStatus="
          + jobStateModification.getJobStatus() + ", appLevelStatus="
          + jobStateModification.getAppLevelStatus() + ", statusMessage="
          + jobStateModification.getStatusMessage());
      updateJob(parentJobId, jobStateModification.getJobStatus(), jobStateModification
          .getStatusMessage(), jobStateModification.getAppLevelStatus());
    }
  }

  /**
   * Every status change made by the dispatcher passes false as the external-status-change flag.
   */
  private void updateJob(Integer jobId, String jobStatus, String statusMessage, String appLevelStatus) {
    boolean externalStatusChange = false;
    jobServer.updateJob(jobId, jobStatus, statusMessage, appLevelStatus, externalStatusChange);
  }

  private JobExecutionContext createJobExecutionContext(JobData jobInfo) {
    return jobServer.createJobExecutionContext(jobInfo);
  }

  /**
   * Callers must handle a null result; by then the job has already been marked FAILED.
   */
  private Job createJobInstance(JobData jobInfo) {
    Job jobImpl = null;
    String _jobType = jobInfo.getJobType();
    jobImpl = jobServer.createJobInstance(_jobType);
    if (jobImpl == null) {
      // fail the job if no instance could be created for its type
      String statusMessage = "Failed to create job instance for jobType " + _jobType;
      log.error("Failing job with id: " + jobInfo.getJobId() + ", " + statusMessage);
      String appLevelStatus = null;
      jobServer
          .updateJob(jobInfo.getJobId(), "FAILED", statusMessage, appLevelStatus, false);
      return null;
    }
    return jobImpl;
  }

  /**
   * A second call only reassigns _self; the thread check keeps it from starting another loop.
   */
  public synchronized void start() throws Exception {
    _self = this;
    if (thread == null) {
      JobServerParameters.getInstance();
      _isRunning = true;
      thread = new Thread(this, getClass().getName());
      thread.start();
    }
    log.debug("JobProcessThread started");
  }

  /**
   * Clearing the flag ends the loop after the current pass; the interrupt breaks an idle sleep so
   * that happens promptly, and the caller then blocks for 10 s while run() performs its shutdown
   * steps.
   */
  public synchronized void stop() {
    _isRunning = false;
    try {
      thread.interrupt();
      Thread.sleep(10000);//Blocking call to let the other thread stop.
    } catch (InterruptedException e) {
    }
  }

  /**
   * Builds a new list from the server's runnable jobs, so the loop iterates its own list while
   * processJob changes job statuses.
   */
  public List<JobData> getAvailableJobs() {
    List<JobData> runnableJobsList = new ArrayList<JobData>();
    for (JobData j : jobServer.getRunnableJobs()) {
      runnableJobsList.add(j);
    }
    return runnableJobsList;
  }

  public void setParams(Hashtable params) {
  }

  public synchronized boolean isRunning() {
    return _isRunning;
  }

  /**
   * Set once by start(); non-null means the dispatcher thread has been created.
   */
  protected Thread thread = null;

  /**
   * Set by start() and cleared by stop(); the loop in run() checks it before each pass.
   */
  private boolean _isRunning = false;

}
