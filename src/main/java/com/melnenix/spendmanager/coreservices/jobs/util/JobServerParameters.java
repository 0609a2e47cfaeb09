package com.melnenix.spendmanager.coreservices.jobs.util;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.coreservices.jobs.CompositeJobController;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.registry.JobType;
import com.melnenix.spendmanager.coreservices.jobs.registry.JobTypeRegistry;
import com.melnenix.spendmanager.coreservices.jobs.registry.JobTypeRegistryException;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * This class is to contain the information and properties of the JobServer.
 */
public class JobServerParameters {

	// ====================================================
	// Static Field
	// ====================================================
	/**
	 * Default Logger
	 */
	private static final Logger log = Logger.getLogger(JobServerParameters.class);

	// ====================================================
	// Instance Field
	// ====================================================
	/**
	 * Job type registry
	 */
	private JobTypeRegistry jtRegistry = JobServiceProvider.getJobTypeRegistry();
	
	/**
	 * Handle to the configuration parameters
	 */
	private static EPASSConfig epassConfig= EPASSConfig.getInstance();

	/**
	 * Configuration Properties for the epass job controller
	 */
	private static String PROPERTY_SERVER_ID = "epass.jobController.server_id";

	/**
	 * Configuration Properties for the epass job controller
	 */
	private static String PROPERTY_SERVER_DELAY_MINUTES = "epass.jobController.serverStartupDelayMinutes";

	/**
	 * Configuration Properties for the epass job controller
	 */
	private static String PROPERTY_SERVER_AVAILABLE = "epass.jobController.server_available";

	/**
	 * Configuration Properties for the epass job controller
	 */
	private static String PROPERTY_SERVER_JOBIDS = "epass.jobController.job_ids";

	/**
	 * Configuration Properties for the epass job controller
	 */
	private static String PROPERTY_SERVER_MAXCLEANUPATATIME = "epass.jobController.maxCleanupAtATime";

	/**
	 * Configuration Properties for the epass job controller
	 */
	private static String PROPERTY_SERVER_JOBSMAX = "epass.jobController.maxJobsAtATime";
	
	/**
	 * Configuration Properties for the epass job controller
	 */
	private static String PROPERTY_SERVER_JOB_INSTANCE = "epass.jobController.job.parm.instanceCount.";
	
	/**
	 * Configuration Properties for the epass job controller
	 */
	private static String PROPERTY_SERVER_JOB_RETRY_COUNT = "epass.jobController.job.parm.retry_count.";	
	
	/**
	 * Configuration Properties for the epass job controller
	 */
	private static String PROPERTY_SERVER_JOB_PRIORITY = "epass.jobController.job.parm.priority.";		
	
	/**
	 * Configuration Properties for the epass job controller
	 */
	public static String PROPERTY_SERVER_RUN_CLEANUP = "epass.jobController.runCleanup";	

	/**
	 * Configuration Properties for the epass job controller
	 */
	private static String PROPERTY_SERVER_RUN_CLEANUPONSTARTUP = "epass.jobController.runCleanupOnStartUp";	

	/**
	 * Configuration Properties for the epass job controller
	 */
	private static String PROPERTY_SERVER_RUN_CLEANUPEVERYXHOURS = "epass.jobController.runCleanupEveryXHours";	

	/**
	 * Configuration Properties for the epass job controller
	 */
	private static String PROPERTY_SERVER_RUN_CLEANUPAGEDAYS = "epass.jobController.cleanupAgeDays";	

	/**
	 * Configuration Properties for the epass job controller
	 */
	private static String PROPERTY_SERVER_REMOVEINPUTONCOMPLETEJOBS = "epass.jobController.removeInputOnCompleteJobs";	

	/**
	 * Configuration Properties for the epass job controller
	 */
	private static String PROPERTY_FAILEXTERNALJOBSONSTARTUP_JOBIDS = "epass.jobController.failExternalJobsOnStartup.jobIds";		
	
	/**
	 * Configuration Properties for the epass job controller
	 */
	private static boolean _PROPERTY_SERVER_RUN_CLEANUP = epassConfig.getBooleanParameter(PROPERTY_SERVER_RUN_CLEANUP,false);
	
	/**
	 * Configuration Properties for the epass job controller
	 */
	private static boolean _PROPERTY_SERVER_RUN_CLEANUPONSTARTUP = epassConfig.getBooleanParameter(PROPERTY_SERVER_RUN_CLEANUPONSTARTUP,false);
	
	/**
	 * Configuration Properties for the epass job controller
	 */
	private static int _PROPERTY_SERVER_RUN_CLEANUPEVERYXHOURS = epassConfig.getIntParameter(PROPERTY_SERVER_RUN_CLEANUPEVERYXHOURS,1);
	
	/**
	 * Configuration Properties for the epass job controller
	 */
	private static int _PROPERTY_SERVER_RUN_CLEANUPAGEDAYS = epassConfig.getIntParameter(PROPERTY_SERVER_RUN_CLEANUPAGEDAYS,10);
	
	/**
	 * Configuration Properties for the epass job controller
	 */
	private static boolean _PROPERTY_SERVER_REMOVEINPUTONCOMPLETEJOBS = epassConfig.getBooleanParameter(PROPERTY_SERVER_REMOVEINPUTONCOMPLETEJOBS,true);
	
	/**
	 * Configuration Properties for the epass job controller
	 */
	private static int _PROPERTY_SERVER_MAXCLEANUPATATIME = epassConfig.getIntParameter(PROPERTY_SERVER_MAXCLEANUPATATIME,1000);

	/**
	 * Configuration Properties for the epass job controller
	 */
	private static String _PROPERTY_FAILEXTERNALJOBSONSTARTUP_JOBIDS = epassConfig.getStringParameter(PROPERTY_FAILEXTERNALJOBSONSTARTUP_JOBIDS,"");

	//----------------------------------------------------
	// Job Server Properties
	//----------------------------------------------------
	private String _serverId = null;
	private boolean _serverAvailable = false;
	private int _serverDelayMinutes = 0;
	private int _maxJobsAllowed;

	/**
	 * Construction happens only through getInstance, which sets up the instance from configuration
	 * before returning it.
	 */
	private JobServerParameters() {};

	/**
	 * Singleton
	 */
	private static JobServerParameters jobServerParameters = null;

	/**
	 * @return the singleton instance, set up from the configuration on first use
	 */
	public static JobServerParameters getInstance() {
		if (jobServerParameters == null) {
			synchronized(JobServerParameters.class) {
				if (jobServerParameters == null) {
					JobServerParameters temp = new JobServerParameters();
					temp.setupFromProperties();
					// The instance is published only after setupFromProperties finishes, so a
					// caller that passes the outer null check never gets a half-configured object.
					// If setup throws, the field stays null, and the next call runs the whole
					// setup again, including registering job types that were already registered.
					jobServerParameters = temp;
				}
			}
		}
		return jobServerParameters;
	}
	
	/**
	 * Reads the server settings and registers the configured job types.
	 */
	private void setupFromProperties(){

		//
		//  Setup the server id, or use the ip address if not set
		//
		String sId = epassConfig.getStringParameter(PROPERTY_SERVER_ID);
		_serverId=sId;
		{
			// The availability flag and the maximum job count are read before the host lookup,
			// because that lookup may override availability.
			_serverAvailable = epassConfig.getBooleanParameter(PROPERTY_SERVER_AVAILABLE,false);
			_maxJobsAllowed = 	epassConfig.getIntParameter(PROPERTY_SERVER_JOBSMAX,1);
			if ((_serverId == null) || (_serverId.length()==0))
			{
				try {
					_serverId = InetAddress.getLocalHost().toString();
					log.debug("Set server id to: " + _serverId);
				} catch (Exception e) {
					log.error("Unable to determine ip address", e);
					// If the local address can't be found, the server is marked unavailable even
					// when configuration enabled it. The server id is then left null or empty.
					_serverAvailable = false;
				}
			}
		}

		//
		//  The number of minutes to wait for a restart of the server
		//
		_serverDelayMinutes = epassConfig.getIntParameter(PROPERTY_SERVER_DELAY_MINUTES,0);

		
		//
		// Load job type definitions (including our controllers)
		//
		Map<String, JobType> jobTypes = loadJobTypes();

		//
		//  Determine which job types this server will start
		//
		String _PROPERTY_SERVER_JOBIDS = epassConfig.getStringParameter(PROPERTY_SERVER_JOBIDS);
		// Ids are split on commas only and are not trimmed, so "a, b" looks up " b" and logs it as
		// unknown. An empty value yields no tokens and registers nothing. An id listed twice is
		// passed to register twice.
		StringTokenizer stringTokenizer = new StringTokenizer(_PROPERTY_SERVER_JOBIDS,",");
		while (stringTokenizer.hasMoreTokens()) {
			String jId = stringTokenizer.nextToken();
			// Only ids defined in loadJobTypes can be registered. Any other configured id is
			// logged and skipped, so a typo disables a job type without failing startup.
			if (jobTypes.containsKey(jId)) {
				JobType jType = jobTypes.get(jId);
				// Register in the job type registry
				try {
					jtRegistry.register(jType);
                } catch (JobTypeRegistryException e) {
                   // A registry failure stops the whole setup, and getInstance propagates the
                   // exception to its caller. Ids that come later in the list are not registered.
                   throw new RuntimeException("Failed to register jobType '"+jId+"':", e);
                }				
				log.info("Registering job:  jobTypeId=" + jType.getJobTypeId() + ", instance="+jType.getMaxNumberOfConcurrentJobsAllowed()+", retryCount="+jType.getRetryCount()+", priority="+jType.getPriority());
			} else {
				log.info("Unknown job type '" + jId + "' won't be registered.");
			}
		}	
		
		// Each status maps to the same name. A status not listed here makes
		// getDefaultAppLevelStatus return null.
		jobStatusToAppStatusMap.put("CANCELED", "CANCELED");
		jobStatusToAppStatusMap.put("PENDING", "PENDING");
		jobStatusToAppStatusMap.put("RUNNING", "RUNNING");
		jobStatusToAppStatusMap.put("SUCCESS", "SUCCESS");
		jobStatusToAppStatusMap.put("FAILED", "FAILED");		
		
	}
	
	/**
	 * This initializer runs during construction, before getInstance calls setupFromProperties, so
	 * the map exists when the status entries are added to it.
	 */
	private Map<String,String> jobStatusToAppStatusMap = new HashMap<String,String>();
	
	/**
	 * Default status mapping (i.e., for jobs that
	 * don't override the status map.
	 * 
	 * @param jobStatus the job status
	 * @return the app status (null if no mapping)
	 */
	public String getDefaultAppLevelStatus(String jobStatus) {
		return jobStatusToAppStatusMap.get(jobStatus);
	}
	
	/**
	 * Load a single job type definition.  Loads metadata and configuration
	 * settings.
	 * 
	 * @param jobTypeId the identifier for the job type
	 * @param name the job type name
	 * @param jobImpl the implementation class for processing the job
	 * @param controllerImpl the implementation class for controlling orchestrated jobs
	 * @param externallyManaged is external management required
	 * @return the job type configuration definition
	 */
    @SuppressWarnings("unchecked")
	private JobType loadJobTypeDefinition(String jobTypeId, String name, String jobImpl, String controllerImpl, boolean externallyManaged) {
		
    	//
        // Setup job type (any processor and/or controller must
    	// exist in the parent class path)
    	//
        JobType jobType = new JobType();
        jobType.setJobTypeId(jobTypeId);

    	// Processor details
        if (jobImpl != null) {
	        try {
	        	// The cast is unchecked. A loadable class that does not extend Job passes here and
	        	// only fails later, where it is used. A class that is not found, or fails to
	        	// initialize, stops setup with a RuntimeException.
	        	Class<? extends Job> processor = (Class<? extends Job>)Class.forName(jobImpl);
	        	jobType.setProcessorClass(processor);
	        } catch (Exception e) {
	           throw new RuntimeException("Failed to load job processor class: '"+jobImpl+"':", e);
	        }
        } else {
        	// A null processor leaves the job type with no processor class. Every definition in
        	// loadJobTypes supplies one.
        	jobType.setProcessorClass(null);;
        }
        
    	// Process composite
        if (controllerImpl != null) {
	        try {
	        	// The same unchecked cast applies to controllers. Giving a controller is what
	        	// marks the type as composite. With no controller, the type is not composite.
	        	Class<? extends CompositeJobController> ctrl = (Class<? extends CompositeJobController>)Class.forName(controllerImpl);
	        	jobType.setCompositeJobController(ctrl);
	        	jobType.setCompositeJob(true);
	        } catch (Exception e) {
	           throw new RuntimeException("Failed to load job controller class: '"+controllerImpl+"':", e);
	        }
        } else {
        	jobType.setCompositeJobController(null);
        	jobType.setCompositeJob(false);
        }

        // Externally managed?
        jobType.setExternallyManaged(externallyManaged);
        
    	// Other fields
    	jobType.setName(name);
    	// Per-type settings are keyed by the prefix plus the job type id. For an id "X" the
    	// instance count is read from "epass.jobController.job.parm.instanceCount.X". The instance
    	// count, retry count and priority each default to 1 when unset.
    	jobType.setMaxNumberOfConcurrentJobsAllowed( epassConfig.getIntParameter(PROPERTY_SERVER_JOB_INSTANCE+jobTypeId,1) );
    	jobType.setRetryCount( epassConfig.getIntParameter(PROPERTY_SERVER_JOB_RETRY_COUNT+jobTypeId,1) );
    	jobType.setPriority( epassConfig.getIntParameter(PROPERTY_SERVER_JOB_PRIORITY+jobTypeId,1) );
    	
    	// done
    	return jobType;
    }
    
    
	/**
	 * Load job type definitions (including controllers for orchestrated jobs);
	 */
    private Map<String, JobType> loadJobTypes() {
		// Keys come from getJobTypeId, so two definitions with the same id constant would keep
		// only the later one.
		Map<String, JobType> jobTypes = new HashMap<String, JobType>();

		// local load jobs
        JobType jt = loadJobTypeDefinition(AppJobType.JT_LoadKBJob, "Load Knowledge Base Job", "com.fendano.Framework.JobController.LoadKBJobProcessor",
        						null, false);
        jobTypes.put(jt.getJobTypeId(), jt);

        // clean kb jobs
        jt = loadJobTypeDefinition(AppJobType.JT_CleanKBJob, "Clean Knowledge Base Job", "com.fendano.Framework.JobController.CleanKBJobProcessor", 
        						null, false);
        jobTypes.put(jt.getJobTypeId(), jt);

        // cube process
        jt = loadJobTypeDefinition(AppJobType.JT_CubeProcessingJob, "Cube Processing Job", "com.fendano.Framework.JobController.CubeProcessingJob", 
						null, false);
        jobTypes.put(jt.getJobTypeId(), jt);

        // data integrity
        jt = loadJobTypeDefinition(AppJobType.JT_DataIntegityCheck, "Data Integrity Check Job", "com.fendano.Framework.JobController.DataIntegrityCheckProcessor", 
						null, false);
        jobTypes.put(jt.getJobTypeId(), jt);

        // cyclic Reference
        jt = loadJobTypeDefinition(AppJobType.JT_CyclicReferenceCheck, "Cyclic Reference Check Job", "com.fendano.Framework.JobController.CyclicReferenceCheckJobProcessor", 
						null, false);
        jobTypes.put(jt.getJobTypeId(), jt);

        // custom sql job
        jt = loadJobTypeDefinition(AppJobType.JT_ExecuteCustomSqlJob, "Execute Custom Sql Job", "com.fendano.Framework.JobController.ExecuteCustomSqlJobProcessor", 
						null, false);
        jobTypes.put(jt.getJobTypeId(), jt);

        // publish kb Job
        jt = loadJobTypeDefinition(AppJobType.JT_TrainKnowldgeBaseJob, "Publish KnowledgeBase Job", "com.fendano.Framework.JobController.TrainKnowldgeBaseJobProcessor", 
						null, false);
        jobTypes.put(jt.getJobTypeId(), jt);

        // publish cube Job
        jt = loadJobTypeDefinition(AppJobType.JT_PublishCubeJob, "Publish Cube Job", "com.melnenix.spendmanager.components.publishing.job.CubePublishingJobProcessor", 
						null, false);
        jobTypes.put(jt.getJobTypeId(), jt);

        // export dimension job
        jt = loadJobTypeDefinition(AppJobType.JT_ExportDimensionJob, "Export Dimension Job", "com.fendano.Framework.JobController.ExportDimensionJobProcessor", 
						null, false);
        jobTypes.put(jt.getJobTypeId(), jt);

        // Id synchronization job
        jt = loadJobTypeDefinition(AppJobType.JT_IdSynchronizationJob, "Id Synchronization Job", "com.fendano.Framework.JobController.IdSynchronizationJobProcessor", 
						null, false);
        jobTypes.put(jt.getJobTypeId(), jt);
        
        // rule application job
        jt = loadJobTypeDefinition(AppJobType.JT_RuleApplicationJob, "Rule Application Job", "com.fendano.Framework.JobController.basic.RuleApplicationJobProcessor", 
						null, true);
        jobTypes.put(jt.getJobTypeId(), jt);        
        
        // background job for performing augmentation
        jt = loadJobTypeDefinition(AppJobType.JT_DimensionClassificationWrtKnowledgeBaseJob, "Dimension Classification with respect to Knowledge Base Job", 
        						"com.fendano.Framework.JobController.basic.DimensionClassificationWrtKBJobProcessor", null, true);
        jobTypes.put(jt.getJobTypeId(), jt);

        // background job for performing augmentation
        jt = loadJobTypeDefinition(AppJobType.JT_DimensionClassificationWrtExistingDimensionJob, "Dimension Classification with respect to Existing Dimension Job", 
						"com.fendano.Framework.JobController.basic.DimensionClassificationWrtEDJobProcessor", null, true);
        jobTypes.put(jt.getJobTypeId(), jt);
        
        // background job for performing augmentation
        jt = loadJobTypeDefinition(AppJobType.JT_TransactionalClassificationJob, "Transactional Classification Job", 
						"com.fendano.Framework.JobController.basic.TransactionClassificationJobProcessor", null, true);
        jobTypes.put(jt.getJobTypeId(), jt);
        
        // background job for dimensional clustering
        jt = loadJobTypeDefinition(AppJobType.JT_DimensionClusteringJob, "Dimension Clustering Job", "com.fendano.Framework.JobController.basic.DimensionClusteringJobProcessor", 
						null, true);
        jobTypes.put(jt.getJobTypeId(), jt);        
        
        // Manual review job background job -- clustering
        jt = loadJobTypeDefinition(AppJobType.JT_ManualReviewJobForClustering, "Manual Review Job for Clustering", "com.fendano.Framework.JobController.ManualReviewJobProcessor", 
						null, true);
        // The manual review and cube structure types are set to execute on submit. Types that
        // never call setExecuteOnSubmit keep whatever default JobType gives.
        jt.setExecuteOnSubmit(true);
        jobTypes.put(jt.getJobTypeId(), jt);  
        
        // Manual review job background job -- KB
        jt = loadJobTypeDefinition(AppJobType.JT_ManualReviewJobForClassificationWrtKnowledgeBase, "Manual Review Job for Classification WRT KB", "com.fendano.Framework.JobController.ManualReviewJobProcessor", 
			null, true);
        jt.setExecuteOnSubmit(true);
        jobTypes.put(jt.getJobTypeId(), jt);        
        
        // Manual review job background job -- ED
        jt = loadJobTypeDefinition(AppJobType.JT_ManualReviewJobForClassificationWrtExistingDimension, "Manual Review Job for Classification  WRT Existing Dimension", 
						"com.fendano.Framework.JobController.ManualReviewJobProcessor", null, true);
        jt.setExecuteOnSubmit(true);
        jobTypes.put(jt.getJobTypeId(), jt);

        // Manual review job background job - Tx
        jt = loadJobTypeDefinition(AppJobType.JT_ManualReviewJobForTransactionalClassification, "Manual Review Job for Transaction Classification", 
						"com.fendano.Framework.JobController.ManualReviewJobProcessor", null, true);
        jt.setExecuteOnSubmit(true);
        jobTypes.put(jt.getJobTypeId(), jt);
        
        // Review job for dimensional clustering
        jt = loadJobTypeDefinition(AppJobType.JT_CloseReviewJobForClustering, "Close Review Job for Clustering", "com.fendano.Framework.JobController.ReviewClusteringJobProcessor", 
						null, false);
        jobTypes.put(jt.getJobTypeId(), jt);

        // Review job for KB
        jt = loadJobTypeDefinition(AppJobType.JT_CloseReviewJobForClassificationWrtKnowledgeBase, "Close Review Job for Classification WRT KB", "com.fendano.Framework.JobController.ReviewClassificationWrtKbJobProcessor", 
							null, false);
        jobTypes.put(jt.getJobTypeId(), jt);        
        
        // Review job for ED
        jt = loadJobTypeDefinition(AppJobType.JT_CloseReviewJobForClassificationWrtExistingDimension, "Close Review Job for Classification  WRT Existing Dimension", 
        						"com.fendano.Framework.JobController.ReviewClassificationWrtEdJobProcessor", null, false);
        jobTypes.put(jt.getJobTypeId(), jt);
        
        // Review job for Tx
        jt = loadJobTypeDefinition(AppJobType.JT_CloseReviewJobForTransactionalClassification, "Close Review Job for Transaction Classification", 
						"com.fendano.Framework.JobController.ReviewTransactionClassificationJobProcessor", null, false);
        jobTypes.put(jt.getJobTypeId(), jt);
        
        // Composite Job for Clustering, mapped to ClusteringJobController
        jt = loadJobTypeDefinition(AppJobType.JT_CompositeDimensionClusteringJob, "Clustering Job", "com.fendano.Framework.JobController.composite.DataEnrichmentCompositeJobProcessor", 
        						"com.fendano.Framework.JobController.composite.ClusteringJobController", false);
        jobTypes.put(jt.getJobTypeId(), jt);        
        
        // Composite Job for Dimension Classification WRT ED Job,
        jt = loadJobTypeDefinition(AppJobType.JT_CompositeDimensionClassificationWrtExistingDimensionJob, "Dimension Classification Wrt Existing Dimension Job", 
        						"com.fendano.Framework.JobController.composite.DataEnrichmentCompositeJobProcessor", "com.fendano.Framework.JobController.composite.ClassificationWRTEDJobController", false);
        jobTypes.put(jt.getJobTypeId(), jt);
        
        // Composite Job for Dimension Classification WRT KB
        jt = loadJobTypeDefinition(AppJobType.JT_CompositeDimensionClassificationWrtKnowledgeBaseJob, "Dimension Classification Wrt Knowledge Base Job", 
        						"com.fendano.Framework.JobController.composite.DataEnrichmentCompositeJobProcessor", "com.fendano.Framework.JobController.composite.ClassificationWRTKnowledgeBaseJobController", false);
        jobTypes.put(jt.getJobTypeId(), jt);
        
        // Composite job for transactional classification 
        jt = loadJobTypeDefinition(AppJobType.JT_CompositeTransactionalClassificationJob, "Transactional Classification Job", "com.fendano.Framework.JobController.composite.DataEnrichmentCompositeJobProcessor", 
        						"com.fendano.Framework.JobController.composite.TransactionalClassificationJobController", false);
        jobTypes.put(jt.getJobTypeId(), jt);

        
        // Manual, interactive cube steps
        
        // Manual review job background job -- cube property creation
        jt = loadJobTypeDefinition(AppJobType.JT_ManualCubeStructureChange, "Cube Structure Change", 
 							"com.fendano.Framework.JobController.CubeStructureChangeJobProcessor", null, true);
        jt.setExecuteOnSubmit(true);
        jobTypes.put(jt.getJobTypeId(), jt); 
        
     // Composite Job for Online Feedback
        jt = loadJobTypeDefinition(AppJobType.JT_CompositeOnlineFeedBackJob, "Online Feedback Job", 
						"com.fendano.Framework.JobController.composite.DataEnrichmentCompositeJobProcessor", "com.fendano.Framework.JobController.composite.OnlineFeedbackJobController", false);
        jobTypes.put(jt.getJobTypeId(), jt);
                      
        
        // Register published cube in the cube sets
        jt = loadJobTypeDefinition(AppJobType.JT_RegisterPublishedCubeJob, "Register Published Cube Job", 
						"com.fendano.Framework.JobController.RegisterPublishedCubeJobProcessor", null, true);
        // Execute-on-submit is set to false explicitly here, unlike the types above that set it to
        // true.
        jt.setExecuteOnSubmit(false);
        jobTypes.put(jt.getJobTypeId(), jt);          
                
        // Import published cube
        jt = loadJobTypeDefinition(AppJobType.JT_ImportPublishedCubeJob, "Import Published Cube Job", 
						"com.fendano.Framework.JobController.ImportPublishedCubeJobProcessor", null, false);
        jt.setExecuteOnSubmit(false);
        jobTypes.put(jt.getJobTypeId(), jt);                  
        
        
        // Composite Job for Publishing and Register cube
        jt = loadJobTypeDefinition(AppJobType.JT_CompositePublishAndRegisterCubeJob, "Publish And Register Cube Job", 
        						"com.fendano.Framework.JobController.composite.DataEnrichmentCompositeJobProcessor", "com.fendano.Framework.JobController.composite.PublishAndRegisterCubeJobController", false);
        jobTypes.put(jt.getJobTypeId(), jt);
        
        // Prepare feedback rules...
        jt = loadJobTypeDefinition(AppJobType.JT_PrepareOnlineFeedbackRulesJob, "Prepare Online Feedback Rules Job", 
						"com.fendano.Framework.JobController.PrepareOnlineFeedbackRulesJobProcessor", null, false);
        jt.setExecuteOnSubmit(false);
        jobTypes.put(jt.getJobTypeId(), jt);         
        
        // Composite Job for Process,Publish and Register Cube
        jt = loadJobTypeDefinition(AppJobType.JT_CompositeProcessPublishRegisterCubeJob, "Process, Publish And Register Cube Job", 
        						"com.fendano.Framework.JobController.composite.DataEnrichmentCompositeJobProcessor", "com.fendano.Framework.JobController.composite.ProcessPublishRegisterCubeJobController", false);
        jobTypes.put(jt.getJobTypeId(), jt);   
        
        // Composite Job for Process and Validate Cube
        jt = loadJobTypeDefinition(AppJobType.JT_CompositeProcessAndValidateCubeJob, "Process and Validate Cube Job", 
        						"com.fendano.Framework.JobController.composite.DataEnrichmentCompositeJobProcessor", "com.fendano.Framework.JobController.composite.ProcessAndValidateCubeCompositeJobController", false);
        jobTypes.put(jt.getJobTypeId(), jt);           
        
        return jobTypes;
    }
    

	/**
	 * Look up a configured job for execution
	 * 
	 * @param jobTypeId the type to lookup
	 * @return the registered job type (null if not registered)
	 */
    public JobType getJobType(String jobTypeId) {
    	// This reads the shared registry rather than the local map from loadJobTypes, so it
    	// returns only ids listed in the server job ids property, plus anything else registered
    	// there.
    	return jtRegistry.findJobType(jobTypeId);
    }
    
	/**
	 * Return job types for execution
	 */
    public List<JobType> getJobTypes() {
    	// Like getJobType, this returns whatever the shared registry holds.
    	return jtRegistry.findAll();
    }    
    
	/**
	 * Return allowed job types for execution
	 */
    public Map<String,JobType> getAllowedJobs(){
		Map<String,JobType> m = new HashMap<String,JobType>();
		// A new map is built on every call, so changes to it do not affect the registry.
		for (JobType jt : getJobTypes()) {
			String key = jt.getJobTypeId();
			// A type whose configured instance count is 0 or negative stays registered but is left
			// out of the allowed map. Setting instanceCount to 0 therefore stops this server from
			// running that type.
			if (jt.getMaxNumberOfConcurrentJobsAllowed()>0) {
				m.put(key, jt);				
			}
		}
		
		return m;
	}

    /**
     * Return the number of jobs to execute in parallel
     */
	public int getMaxJobsAllowedAtATime() {
		// This value is read once at setup with a default of 1. Changing the configuration later
		// has no effect until a new instance is built.
		return _maxJobsAllowed;
	}

	/**
	 * @return the _PROPERTY_SERVER_MAXCLEANUPATATIME
	 */
	public int getMaxCleanupAtATime() {
		// Like the other static settings, this is read once when the class loads, with a default
		// of 1000.
		return _PROPERTY_SERVER_MAXCLEANUPATATIME;
	}
	
	/**
	 * @return the serverId
	 */
	public String getServerId() {
		return _serverId;
	}

	/**
	 * @return the serverDelayMinutes
	 */
	public int getServerDelayMinutes() {
		return _serverDelayMinutes;
	}
	/**
	 * @return the serverAvailable
	 */
	public boolean getServerAvailable() {
		return _serverAvailable;
	}

	/**
	 * @param enabled the serverAvailable to set
	 */
	public void setServerAvailable(boolean enabled) {
		// This changes availability for every user of the singleton and does not write back to
		// configuration.
		_serverAvailable = enabled;
	}

	/**
	 * The value is read once at class load and defaults to false.
	 */
	public boolean getPROPERTY_SERVER_RUN_CLEANUP() {
		return _PROPERTY_SERVER_RUN_CLEANUP;
	}
	
	/**
	 * The value is read once at class load and defaults to false.
	 */
	public boolean getPROPERTY_SERVER_RUN_CLEANUPONSTARTUP() {
		return _PROPERTY_SERVER_RUN_CLEANUPONSTARTUP;
	}	
	
	/**
	 * The value is read once at class load and defaults to 1 hour.
	 */
	public int getPROPERTY_SERVER_RUN_CLEANUPEVERYXHOURS() {
		return _PROPERTY_SERVER_RUN_CLEANUPEVERYXHOURS;
	}	

	/**
	 * The value is read once at class load and defaults to 10 days.
	 */
	public int getPROPERTY_SERVER_RUN_CLEANUPAGEDAYS() {
		return _PROPERTY_SERVER_RUN_CLEANUPAGEDAYS;
	}	

	/**
	 * The value is read once at class load and defaults to true.
	 */
	public boolean getPROPERTY_SERVER_REMOVEINPUTONCOMPLETEJOBS() {
		return _PROPERTY_SERVER_REMOVEINPUTONCOMPLETEJOBS;
	}

	/**
	 * This returns the raw configured text, with an empty string as the default. Any splitting
	 * into ids is left to the caller.
	 */
	public String getPROPERTY_FAILEXTERNALJOBSONSTARTUP_JOBIDS() {
		return _PROPERTY_FAILEXTERNALJOBSONSTARTUP_JOBIDS;
	}	
	
}
