/*
 * Static helpers that let component tests drive the server's asynchronous jobs. Most submit
 * methods hand a request to one of the job services cached in static fields, then block in
 * waitForJob until the job leaves its in-progress statuses or the timeout passes, and return the
 * job id for later checks. waitForJob polls the job service about every 5 seconds and turns a
 * failed lookup, a failed job (when asked) and a timeout into RuntimeExceptions. Other helpers
 * build publishing requests, read job properties (searching child jobs too), copy a feed file into
 * the cube root directory and register a local database host.
 */
package com.melnenix.spendmanager.components.test;

import com.fendano.ApplicationServices.SessionService;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddSerializer;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddSerializerProvider;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.job.CubeJobSubmissionService;
import com.melnenix.spendmanager.components.cube.spi.job.CubeJobSubmissionServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityJobRuleInfo;
import com.melnenix.spendmanager.components.cubemanagement.spi.valueobjects.ExportInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClusteringInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ImportPublishedCubeRequest;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ProcessOnlineFeedbackRequest;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.RuleInfoStruct;
import com.melnenix.spendmanager.components.knowledgebase.spi.job.KnowledgeBaseJobSubmissionService;
import com.melnenix.spendmanager.components.knowledgebase.spi.job.KnowledgeBaseJobSubmissionServiceProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.job.TrainKbRequestVo;
import com.melnenix.spendmanager.components.publishing.spi.CubePublishingRequestData;
import com.melnenix.spendmanager.components.publishing.spi.DestinationCubeDbNameGenerator;
import com.melnenix.spendmanager.components.publishing.spi.job.PublishingJobSubmissionService;
import com.melnenix.spendmanager.components.publishing.spi.job.PublishingJobSubmissionServiceProvider;
import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseCopyConfigurationService;
import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseCopyConfigurationServiceProvider;
import com.melnenix.spendmanager.coreservices.jobcontroller.spi.DEJobServiceIntf;
import com.melnenix.spendmanager.coreservices.jobcontroller.spi.DEJobServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEvent;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventService;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventServiceProvider;
import com.melnenix.spendmanager.framework.unittest.BasicTestUtils;
import com.melnenix.spendmanager.framework.unittest.SdmRequest;
import com.melnenix.spendmanager.framework.unittest.TestAppConfig;
import com.melnenix.spendmanager.framework.unittest.TestCube;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Every member is static, and the service fields are resolved once when the class loads, so all
 * tests in the JVM share the same service instances.
 */
public class TestUtils {

  private static final Logger log = Logger.getLogger(TestUtils.class);

  /**
   * Must stay above DDL_ROOT_DIR: static fields initialize in source order, and DDL_ROOT_DIR reads
   * from this config.
   */
  private static TestAppConfig appConfig =
                                           new TestAppConfig();
  
  public final static String DDL_ROOT_DIR = appConfig.getCubeRootDir();
  
  private static CubeJobSubmissionService cubeJobSubmissionService = 
                                                  CubeJobSubmissionServiceProvider.getService();
  
  private static DEJobServiceIntf deJobService = 
                                                  DEJobServiceProvider.getDEJobServiceImpl();
  
  private static PublishingJobSubmissionService publishingJobSubmissionService = 
                                                  PublishingJobSubmissionServiceProvider.getService();
  
  private static KnowledgeBaseJobSubmissionService kbJobSubmissionService = 
                                                  KnowledgeBaseJobSubmissionServiceProvider.getService();
  
  private static JobService jobService = JobServiceProvider.getJobService();
  
  /**
   * Copies the default UNSPSC feed file from the scenario folder into the cube root directory.
   * Both paths are built by plain string concatenation, so fullScenarioPath must already end with
   * a separator. An IOException is logged with the destination path and then rethrown unchanged.
   */
  public static void copyUNSPSCFile(String fullScenarioPath) throws IOException {
    String destDir = null;
    try  {
      String UNSPSC_FILE = appConfig.getDefaultUnspscFeedFile();
      File src = new File(fullScenarioPath + UNSPSC_FILE);
      destDir = DDL_ROOT_DIR+ UNSPSC_FILE;
      File dest = new File(destDir);
      BasicTestUtils.copyDirectory(src,dest);
    } catch(IOException e) {
      log.error("Got an unexpected exception while copying UNSPSC feed files to" + destDir, e);
      throw e;
    }
  }
    
    
   
    /**
     * Each call reads the clock again, so two calls return slightly different dates.
     */
    public static Date getFutureDate() {

      long time = new Date().getTime() 
                + TestConstants.JOB_EXPIRATION_TIME;

      return new Date(time);
    }
    
    /**
     * Parses the cube's CMDD XML and returns the names of the dimensions flagged as derived from
     * file, in the order the model lists them. The result is an empty list, not null, when no
     * dimension qualifies.
     */
    public static List<String> getSimpleDimensionNames(TestCube testCube) {
      String cmdd = testCube.getCmdd();
      CubeCmddSerializer cmddSerializer =
                                          CubeCmddSerializerProvider.getCubeCmddSerializer();
      CmddModel cmddModel = cmddSerializer.fromXML(cmdd);
      List<Dimension> dimensions 
             = cmddModel.getCube().getDimensions();
      
      List<Dimension> simpleDimensions 
             = new ArrayList<Dimension>();
      
      for(Dimension d : dimensions) {
        if(d.isDerivedFromFile()) {
          simpleDimensions.add(d);
        }
      }
      
      List<String> allNamesList = new ArrayList<String>();
      for(Dimension d : simpleDimensions) {
        allNamesList.add(d.getDimensionName());
      }
      return allNamesList;
    }
   
    
    /**
     * Submits a cycle reference check for the selected dimensions and blocks until it ends; the
     * two-argument waitForJob throws if the job fails. The same fixed identifier string is passed
     * to all three cube job submissions here.
     */
    public static Integer doCycleReferenceCheckJob(SdmRequest applicationRequestContext, 
                                    String dimensionsSelected, 
                                    TestCube testCube)
    throws Exception {
      Integer jobId =  null;
      jobId = cubeJobSubmissionService.submitCycleReferenceCheckJob(testCube.getCube(), dimensionsSelected, 
          "1247130732338_MTAuNC4zMC4xOTE6NjAwMQ__");
      waitForJob(jobId, TestConstants.JOB_TIMEOUT);
      return jobId;
    }

    /**
     * Lets the caller decide whether a failed job throws, so a test can expect a failure and
     * inspect it afterwards through findJob. The rule list and the fact transaction flag go
     * straight to the service.
     */
    public static Integer doDataIntegrityCheckJob(SdmRequest applicationRequestContext, 
                                    String dimensionsSelected, 
                                    TestCube testCube,
                                    boolean throwExceptionOnJobFailure,
                                    List<DataIntegrityJobRuleInfo> ruleinfo,
                                    boolean isFactTransactionIdEmpty) 
    throws Exception {

      Integer jobId =  null;
      jobId = cubeJobSubmissionService.submitDataIntegrityCheckJob(dimensionsSelected,
          testCube.getCube(), "1247130732338_MTAuNC4zMC4xOTE6NjAwMQ__",
          ruleinfo, isFactTransactionIdEmpty);
      waitForJob (jobId, TestConstants.JOB_TIMEOUT, throwExceptionOnJobFailure);
      return jobId;
    }
    
    /**
     * Runs the named custom SQL file against the test cube as a job and waits for it; a failed job
     * throws.
     */
    public static Integer doExecuteCustomSqlJob(SdmRequest applicationRequestContext, 
                                   String customSqlFileName,
                                    TestCube testCube) 
    throws Exception {
      Integer jobId =  null; 
      jobId = cubeJobSubmissionService.submitExecuteCustomSqlJob(testCube.getCube(), 
           customSqlFileName, "1247130732338_MTAuNC4zMC4xOTE6NjAwMQ__");
        waitForJob(jobId, TestConstants.JOB_TIMEOUT);
        return jobId;
    }
  /**
   * Pass-through to the job service; waitForJob calls it on each poll.
   */
  public static JobData findJob(Integer jobId) throws Exception {
    return jobService.findJob(jobId);
  }

  /**
   * Sets the status to CANCEL_IN_PROGRESS; waitForJob treats that status as still running, so a
   * wait after cancelling keeps polling until the service moves the job on or the timeout passes.
   */
  public static void cancelJob(Integer jobId) {
    jobService.cancelJob(jobId, "CANCEL_IN_PROGRESS");
  }

  /**
   * Always waits for the job, with failures thrown.
   */
  public static Integer doClassification(SessionService sessionService,
      ClassificationInfoStruct classificationInfoStruct) throws Exception {
    
    return doClassification (sessionService, classificationInfoStruct, true);
  }
  
  /**
   * With waitForJob false the id comes back right after submission, and the caller must poll it,
   * for example with waitForJob, before checking results.
   */
  public static Integer doClassification(SessionService sessionService,
      ClassificationInfoStruct classificationInfoStruct,boolean waitForJob) throws Exception {
    Integer jobId = null;
    jobId = deJobService.submitClassificationJob(classificationInfoStruct);
    if(waitForJob) {
       waitForJob (jobId, TestConstants.JOB_TIMEOUT);
    }
    return jobId;
  }

  /**
   * Completes the manual review of the parent job and then waits on that same parent id;
   * REVIEW_CLOSED and REVIEWED_IN_PROGRESS keep the wait polling until the job reaches another
   * status.
   */
  public static void doCloseReview(SdmRequest sdmRequest, Integer parentJobId, int jobType) throws Exception {
   
    deJobService.completeManualReviewJob(parentJobId);
    waitForJob(parentJobId, TestConstants.JOB_TIMEOUT);
  }

  /**
   * Builds a training request from the four values and blocks until the training job ends,
   * throwing if it fails.
   */
  public static Integer trainKnowledgeBase(String cubeId, String kbType, 
                                           String kbVersion, 
                                           String targetDimensionName) 
  throws java.lang.Exception {

      TrainKbRequestVo trainKbRequestVo = new TrainKbRequestVo();
      trainKbRequestVo.setCubeId(cubeId);
      trainKbRequestVo.setKbType(kbType);
      trainKbRequestVo.setKbVersion(kbVersion);
      trainKbRequestVo.setTargetDimensionName(targetDimensionName);

      Integer trainingJobId = kbJobSubmissionService.submitTrainKnowledgeBaseJob(trainKbRequestVo);
      waitForJob(trainingJobId, TestConstants.JOB_TIMEOUT);
      return trainingJobId;
  }

  public static Integer doClustering (SdmRequest sdmRequest, ClusteringInfoStruct clusteringInfoStruct) throws Exception {
    return doClustering (sdmRequest, clusteringInfoStruct, true);
  }
  /**
   * The two-argument form passes true; pass false to inspect a failed clustering job instead of
   * getting an exception.
   */
  public static Integer doClustering (SdmRequest sdmRequest, ClusteringInfoStruct clusteringInfoStruct, boolean throwExceptionOnJobFailure) throws Exception {
    // submit a clustering job
    Integer jobId = null;
    jobId = deJobService.submitClusteringJob (clusteringInfoStruct);
    waitForJob (jobId, TestConstants.JOB_TIMEOUT, throwExceptionOnJobFailure);
    return jobId;
  }

  /**
   * Sets both cube lock flags to true on the caller's own struct before submitting, so any lock
   * settings the caller made are overwritten.
   */
  public static Integer applyRules(SdmRequest sdmRequest, RuleInfoStruct ruleInfoStruct) throws Exception {
    Integer applyRuleJob = null;
    ruleInfoStruct.setAcquireCubeLock(true);
    ruleInfoStruct.setReleaseCubeLock(true);
    applyRuleJob = deJobService.submitApplyRulesJob (ruleInfoStruct);
    waitForJob (applyRuleJob, TestConstants.JOB_TIMEOUT);
    return applyRuleJob;
  }
  
  /**
   * Submits a dimension export job and waits; a failed job throws.
   */
  public static Integer exportDimention(SdmRequest sdmRequest, ExportInfoStruct exportInfoStruct) throws Exception {
    Integer loadingJob = null;
    loadingJob = deJobService.submitExportDimDataJob (exportInfoStruct);
    waitForJob (loadingJob, TestConstants.JOB_TIMEOUT);
    return loadingJob;
  }



  /**
   * Builds publishing request data. With a cubeId, the cube's registered name is looked up and
   * turned into a unique destination database name; with null, the destination name stays null.
   * The two lock flags are copied as given.
   */
  public static CubePublishingRequestData 
  buildCubePublishRequest(String cubeId, 
                          boolean acquireCubeLock, 
                          boolean releaseCubeLock) 
  throws Exception {
     

      CubePublishingRequestData requestData = new CubePublishingRequestData();

      if (cubeId != null) { 
        CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
        CubeConfiguration cubeConfig = cubeRegistry.findCubeConfiguration(cubeId);
        String originalCubeName = cubeConfig.getName();

        // Get the unique name for the destination database
        DestinationCubeDbNameGenerator destinationCubeDbNameGenerator = new DestinationCubeDbNameGenerator();
        String destinationCubeDbName = destinationCubeDbNameGenerator.generateUniqueDatabaseName(originalCubeName);
      
        requestData.setDestinationCubeDbName( destinationCubeDbName );
      } else { 
        requestData.setDestinationCubeDbName( null );
      }
        requestData.setCubeFormatVersion("");
        requestData.setAcquireCubeLock(acquireCubeLock);
        requestData.setReleaseCubeLock(releaseCubeLock);
        
        return requestData;
  }
  
 
  
  /**
   * Publishes with both acquire and release lock set to true.
   */
  public static Integer publishCube(SdmRequest sdmRequest, String cubeId) 
  throws Exception {
   
      CubePublishingRequestData requestData = 
                                     buildCubePublishRequest(cubeId, true, true);
      return publishCube(sdmRequest, requestData, cubeId);
  }
    
  /**
   * Submits the prepared request for the cube and waits; a failed publish throws.
   */
  public static Integer publishCube(SdmRequest sdmRequest, 
                                    CubePublishingRequestData requestData, 
                                    String cubeId) 
  throws Exception {
      Integer jobId = publishingJobSubmissionService.submitPublishingJob(requestData, cubeId);
      waitForJob(jobId, TestConstants.JOB_TIMEOUT);
      return jobId;
  }
  
  /**
   * Waits with failure reporting on; all helpers here except doDataIntegrityCheckJob and
   * doClustering use this form.
   */
  public static void waitForJob(Integer jobId, long timeout) {

    waitForJob (jobId, timeout, true);
  }
  
  /**
   * The loop continues while elapsed time is under the timeout, the lookup returned a job, and the
   * status is null or one of PENDING, RUNNING, CANCEL_IN_PROGRESS, REVIEW_CLOSED or
   * REVIEWED_IN_PROGRESS. After it, a job that could not be looked up, a failed job (when
   * throwExceptionOnJobFailure is true) or a job that is neither complete nor UNDER_REVIEW each
   * raise a RuntimeException.
   */
  public static void waitForJob(Integer jobId, long timeout, boolean throwExceptionOnJobFailure) {
    long startTime = System.currentTimeMillis();
    long currentTime = startTime;
    JobData currentJobState = null;
    String appLevelStatus = null;

    do {
        // The sleep comes before the first lookup, so even a job that is already done costs about
        // 5 seconds; an interrupt only cuts that sleep short.
        try { Thread.sleep (5 * 1000); } catch (InterruptedException e) { }
        currentTime = System.currentTimeMillis();
        // Reset on each pass so that a failed lookup shows as null instead of the state from the
        // previous pass.
        currentJobState = null;
        try {
            currentJobState = TestUtils.findJob(jobId);
        }
        catch (Exception e) {
            // A lookup error is logged rather than thrown; the null state then ends the loop and
            // triggers the exception below.
            log.error("Unexpected exception while trying to lookup job status for jobId=" + jobId, e);
        }

        if (currentJobState != null) {
            // A null status from the job is kept as null, which the loop condition treats as still
            // in progress.
            appLevelStatus = currentJobState.getAppLevelStatus();
        }
    }
    while (   (currentTime - startTime < timeout)
           && (currentJobState != null)
           && ((appLevelStatus == null)
               || ("PENDING".equals(appLevelStatus))
               || ("RUNNING".equals(appLevelStatus))
               || ("CANCEL_IN_PROGRESS".equals(appLevelStatus))
               || ("REVIEW_CLOSED".equals(appLevelStatus))
               || ("REVIEWED_IN_PROGRESS".equals(appLevelStatus))));

    if (currentJobState == null) {
        throw new RuntimeException("Failed to retrieve job state. jobId=" + jobId);
    }

    // Checked before the completion test, so a failed job is reported as failed rather than as a
    // timeout when throwing is enabled.
    if (currentJobState.isFailed() && (throwExceptionOnJobFailure))
    {
        throw new RuntimeException("Job was reported as failed. jobId=" + jobId);
    }

    // apps can decide how to handle this
    if (!currentJobState.isComplete() &&
        (!"UNDER_REVIEW".equals(appLevelStatus))) {
        // An UNDER_REVIEW job skips this and returns normally even though it is not complete.
        throw new RuntimeException("Timeout reached while waiting for "
                                    + "job completion. jobId=" + jobId);
    }
  }

  /**
   * Logs every event recorded for the job at info level.
   */
  public static void printJobEvents(Integer jobId) {
    JobEventService jobEventService = JobEventServiceProvider.getJobEventService();
    List<JobEvent> jobEvents = jobEventService.getEvents(jobId);
    for (JobEvent jobEvent : jobEvents) {
      log.info("job event: " + jobEvent.toString());
    }
  }

  /**
   * Submits online feedback and waits; the exceptions waitForJob raises are unchecked, so this
   * method needs no throws clause.
   */
  public static Integer applyOnlineFeedback(SdmRequest sdmRequest, ProcessOnlineFeedbackRequest requestVo) {
    Integer jobId  = deJobService.submitOnlineFeedbackJob(requestVo);
    waitForJob (jobId, TestConstants.JOB_TIMEOUT);
    return jobId;
  }

  /**
   * Same submit-and-wait pattern, for importing a published cube.
   */
  public static Integer importPublishedCube(SdmRequest sdmRequest,ImportPublishedCubeRequest requestVo) {
    Integer jobId  = deJobService.submitImportPublishedCubeJob(requestVo);
    waitForJob (jobId, TestConstants.JOB_TIMEOUT);
    return jobId;
  }

  /**
   * Returns the named property of the job. If it is absent and checkChildJobs is true, the job's
   * direct children are searched in the order findChildJobs returns them, and the first non-null
   * value wins; grandchildren are not searched. For example, a parent without the property whose
   * children are A (none) and B ("x") gives "x".
   */
  public static String getJobProperty(Integer jobId, String name, boolean checkChildJobs) {
    JobData jobData = jobService.findJob (jobId);
    String value = jobData.getPropertiesMap().get(name);

    if ((value == null) && (checkChildJobs)) {
      // Didn't find the property in the specified jobId, so
      // let's try one level deeper by checking all of its
      // child jobs.

      List<JobData> childJobs = jobService.findChildJobs(jobId);
      for (JobData j : childJobs) {
        String childJobPropertyValue = j.getPropertiesMap().get(name);
        if (childJobPropertyValue != null) {
          value = childJobPropertyValue;
          break;
        }
      }
    }

    return value;
  }

  /**
   * Registers localhost on port 3306 under a fixed grid node name with the database copy
   * configuration service.
   */
  public static void configureDatabaseCopyService() {
    DatabaseCopyConfigurationService dbCopyConfig = DatabaseCopyConfigurationServiceProvider.getDatabaseCopyService();
    dbCopyConfig.registerGridNodeForDatabaseHost("localhost", 3306, "PLINTHOS-NODE-LOCALHOST-8888");
  }




}
