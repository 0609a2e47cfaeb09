/*
 * Builds cube jobs and submits them through the shared JobService. Each public method assembles a
 * string map of job parameters, taken from a request-data object's toMap, from IdSyncHelper, or
 * built directly. It picks a type and name from CubeJobConstants and passes everything to
 * submitJob. submitJob wraps them in a JobRequest tagged with the cube id and returns the job id.
 * Exceptions from submission are rewrapped as CubeJobException with the original as cause. The
 * process-cube job merges three request maps into one job, and its lock flags have the first step
 * acquire the cube lock and the last step release it.
 */
package com.melnenix.spendmanager.components.cube.job;

import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.job.CubeJobException;
import com.melnenix.spendmanager.components.cube.spi.job.CubeJobSubmissionService;
import com.melnenix.spendmanager.components.cube.spi.job.CubeProcessingRequestData;
import com.melnenix.spendmanager.components.cube.spi.job.CyclicReferenceCheckJobRequestData;
import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityCheckJobRequestData;
import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityJobRuleInfo;
import com.melnenix.spendmanager.components.cube.spi.job.IdSyncRuleInfo;
import com.melnenix.spendmanager.coreservices.jobs.JobRequest;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Default CubeJobSubmissionService implementation.
 *
 */
public class CubeJobSubmissionServiceImpl implements CubeJobSubmissionService {

	/**
	 * Obtained once, when the instance is created, and shared by all submissions.
	 */
	private JobService jobFinderHelper = JobServiceProvider.getJobService();

	 // Generic, reusable method that builds a job request for the given cube and submits it.
	 // All other job submissions go through this method; it returns the id of the submitted job.
    private Integer submitJob(CubeConfiguration c, String jobName, Integer jobType, String jobDescription, String userId, Map<String, String> jobData)  {

	   	// The cube id becomes the request's app-level id, which ties each job to its cube.
	   	Integer cubeId = c.getId();
        JobRequest jobRequest = new JobRequest();
        jobRequest.setJobType(String.valueOf(jobType));
        jobRequest.setProperties(jobData);
        jobRequest.setAppLevelId(String.valueOf(cubeId));
        jobRequest.setJobName(jobName);
        jobRequest.setJobDescription(jobDescription);
        jobRequest.setUserId(userId);
        
        Integer jobId = jobFinderHelper.submitJob(jobRequest);
        
  	return jobId;
    	
    }
    
    // submit cycle reference check Job
    public Integer submitCycleReferenceCheckJob(CubeConfiguration cubeConfig, String dimensionsSelected, String userId) throws CubeJobException {
    	
    	// Null is rejected for this standalone job, whereas the process-cube job passes null
    	// dimensions on purpose.
    	if (dimensionsSelected == null) {
    		throw new CubeJobException("dimensionsSelected is null");
    	}
    	
    	String jobName = CubeJobConstants.JOB_NAME_CYCLIC_REFERENCE_CHECK;
    	Integer jobType = CubeJobConstants.JOB_TYPE_CYCLIC_REFERENCE_CHECK;
   	    String jobDescription = jobName + " - " + cubeConfig.getName();
   	    
    	CyclicReferenceCheckJobRequestData r = new CyclicReferenceCheckJobRequestData();
    	// Run on its own, the job both acquires and releases the cube lock.
    	r.setAcquireCubeLock(true);
    	r.setReleaseCubeLock(true);
    	r.setCubeId(String.valueOf(cubeConfig.getId()));
    	r.setUserId(userId);
    	r.setDimensions(dimensionsSelected);
    	
    	Map<String, String> inputArgs = CyclicReferenceCheckJobRequestData.toMap(r); 
    	
    	Integer jobId = null;
		try {
			// Any exception from submission, including runtime ones, comes back as
			// CubeJobException.
			jobId = submitJob(cubeConfig, jobName, jobType, jobDescription, userId, inputArgs);
		} catch (Exception e) {
			throw new CubeJobException("Filed to submit job: ", e);
		}

    	
    	
        return jobId;
    }
    
    

    // Start the Data Integrity Check job
    public Integer submitDataIntegrityCheckJob(String dimensionsSelected, CubeConfiguration cubeConfig, String userId,
                                               List<DataIntegrityJobRuleInfo> integrityRuleInfo, boolean checkfactIntegrity) throws CubeJobException {


   	    String jobName = CubeJobConstants.JOB_NAME_DATA_INTEGRITY_CHECK;
   	    Integer jobType = CubeJobConstants.JOB_TYPE_DATA_INTEGRITY_CHECK;
   	    String jobDescription = jobName + " - " + cubeConfig.getName();
        
  	    DataIntegrityCheckJobRequestData r = new DataIntegrityCheckJobRequestData();
  	    r.setAcquireCubeLock(true);  	    
  	    r.setReleaseCubeLock(true);
  	    r.setCubeId( String.valueOf(cubeConfig.getId()) );
  	    r.setUserId(userId);
  	    r.setDimensions( dimensionsSelected );
  	    r.setDataIntegrityJobInfo(integrityRuleInfo);
  	    // The checkfactIntegrity argument drives the fact null-transaction-id check.
  	    r.setCheckFactNullTransactionId(checkfactIntegrity);
  	    
  	    Map<String, String> inputArgs = null;
  	    try {
  	    	// A failure to convert the request to a map is reported with the same
  	    	// submission-failure message.
  	    	inputArgs = DataIntegrityCheckJobRequestData.toMap(r);
  	    } catch (Exception e) {
			throw new CubeJobException("Filed to submit job: ", e);
		}

		Integer jobId = null;
		try {
			jobId = submitJob(cubeConfig, jobName, jobType, jobDescription, userId, inputArgs);
		} catch (Exception e) {
			throw new CubeJobException("Filed to submit job: ", e);
		}

  	return jobId;
    	
    }
    
    
    
    // submit Execute Custom SQL Job
    public Integer submitExecuteCustomSqlJob(CubeConfiguration cubeConfig, String customSqlFileName, String userId) throws CubeJobException {
    	if (customSqlFileName == null) {
    		throw new CubeJobException("CustomSqlFileName is null");
    	}

    	String jobName = CubeJobConstants.JOB_NAME_EXECUTE_CUSTOM_SQL;
    	Integer jobType = CubeJobConstants.JOB_TYPE_EXECUTE_CUSTOM_SQL;
   	    String jobDescription = jobName + " - " + cubeConfig.getName();
 
      //input args
    	Map<String, String> inputArgs = new HashMap<String, String>();
    	// The SQL file name is the job's only parameter, under the key "customSqlFileName".
    	inputArgs.put("customSqlFileName", customSqlFileName);
    	
    	Integer jobId = null;
 		try {
 			jobId = submitJob(cubeConfig, jobName, jobType, jobDescription, userId, inputArgs);
 		} catch (Exception e) {
 			throw new CubeJobException("Filed to submit job: ", e);
 		}

    	
    	
        return jobId;

    }

    
    
    // submit Id Synchronization Job
    public Integer submitIdSynchronizationJob(CubeConfiguration cubeConfig, String userId, List<IdSyncRuleInfo> idSyncRuleInfo) throws CubeJobException {


    	String jobName = CubeJobConstants.JOB_NAME_ID_SYNCHRONIZATION;
    	Integer jobType = CubeJobConstants.JOB_TYPE_ID_SYNCHRONIZATION;
   	    String jobDescription = jobName + " - " + cubeConfig.getName();
      //input args
    	
  		Map<String, String> inputArgs = IdSyncHelper.toMap(idSyncRuleInfo);
  		
  	    Integer jobId = null;
        try {
        	jobId = submitJob(cubeConfig, jobName, jobType, jobDescription, userId, inputArgs);
        } catch (Exception e) {
            throw new CubeJobException("Filed to submit job: ", e);
        }
       
        return jobId;

    }
    
    
    
    
    // The master process cube job
    public Integer submitProcessCubeJob(CubeConfiguration cubeConfig, String userId, List<DataIntegrityJobRuleInfo> integrityRuleInfo, boolean checkfactIntegrity) throws CubeJobException {

    	// The job name is the cube's own name, not a constant.
    	String jobName = cubeConfig.getName();
    	Integer jobType = CubeJobConstants.JOB_TYPE_PROCESS_AND_VALIDATE_CUBE;
   	    String jobDescription = "Processing Cube - " + cubeConfig.getName();

    	// #1 - data process job runtime args
        CubeProcessingRequestData r1 = new CubeProcessingRequestData();
    	r1.setAcquireCubeLock(true);
    	// Step 1 acquires the lock without releasing it and step 2 neither acquires nor releases
    	// it. Step 3 releases it, so the lock is held across all three steps of the one job.
    	r1.setReleaseCubeLock(false);
    	r1.setCubeId( String.valueOf(cubeConfig.getId()) );
    	r1.setUserId(userId);
    	
    	
    	// All three request maps go into this one map. If a key appears in more than one, the
    	// value from the later putAll wins.
    	Map jobParams = new HashMap();
    	jobParams.putAll(CubeProcessingRequestData.toMap(r1) );
    	
    	// #2 - Integrity Check Job
  	    DataIntegrityCheckJobRequestData r2 = new DataIntegrityCheckJobRequestData();
  	    
  	    r2.setAcquireCubeLock(false);
  	    r2.setReleaseCubeLock(false);
  	    r2.setCubeId( String.valueOf(cubeConfig.getId()) );
  	    r2.setUserId(userId);
  	    // Example: rule infos for VENDOR and ITEM give "VENDOR,ITEM".
  	    r2.setDimensions(getAllDimensions( integrityRuleInfo ) );
  	    r2.setDataIntegrityJobInfo(integrityRuleInfo);
  	    r2.setCheckFactNullTransactionId(checkfactIntegrity);
  	    
  	    try {
  	    	jobParams.putAll(DataIntegrityCheckJobRequestData.toMap(r2));
  	    } catch (Exception e) {
			throw new CubeJobException("Filed to submit job: ", e);
		}
  	    
    	
    	// #3 - Cycle Reference Check

    	CyclicReferenceCheckJobRequestData r3 = new CyclicReferenceCheckJobRequestData();
    	r3.setAcquireCubeLock(false);
    	r3.setReleaseCubeLock(true);
    	r3.setCubeId(String.valueOf(cubeConfig.getId()));
    	r3.setUserId(userId);
    	r3.setDimensions(null); // indiates all dims
    	
    	jobParams.putAll(CyclicReferenceCheckJobRequestData.toMap(r3));

    	
    	Integer jobId = null;
        try {
        	jobId = submitJob(cubeConfig, jobName, jobType, jobDescription, userId, jobParams);
        } catch (Exception e) {
            throw new CubeJobException("Filed to submit job: ", e);
        }
        
        return jobId;

    };
    
    
    /**
     * Submits with an empty parameter map; only the cube and user identify the work.
     */
    public Integer startCubeStructureChangeJob(CubeConfiguration cubeConfig, String userId) throws CubeJobException {
    	String jobName = CubeJobConstants.JOB_NAME_CUBE_STRUCTURE_CHANGE;
    	Integer jobType = CubeJobConstants.JOB_TYPE_CUBE_STRUCTURE_CHANGE;
   	    String jobDescription = jobName + " - " + cubeConfig.getName();
      //input args
  		Map<String, String> inputArgs = new HashMap<String, String>();
 
  	    Integer jobId = null;
        try {
        	jobId = submitJob(cubeConfig, jobName, jobType, jobDescription, userId, inputArgs);
        } catch (Exception e) {
            throw new CubeJobException("Filed to submit job: ", e);
        }
       
        return jobId;
    }
    
    
    
    
    /**
     * Joins the rule infos' dimension names with commas, keeping duplicates, and strips the
     * trailing comma. An empty list gives "".
     */
    private String getAllDimensions(List<DataIntegrityJobRuleInfo> integrityRuleInfo) {
   	    StringBuffer dimensionNames = new StringBuffer();
	    for(DataIntegrityJobRuleInfo ruleInfo : integrityRuleInfo) {    	    
		    dimensionNames.append(ruleInfo.getDimensionName());
		    dimensionNames.append(",");
	    }

	    return  StringUtils.removeEnd(dimensionNames.toString(), ",");
        
    }
    
    

}
