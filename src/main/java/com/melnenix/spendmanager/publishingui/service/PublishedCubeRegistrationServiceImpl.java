/*
 * Registers a published cube as a reporting data set on a background thread and reports the
 * outcome to the job service. startCubeRegistration starts the worker, which reads the cube's
 * CUBE.INPUTSET attribute and JDBC info. It then either publishes only version metadata against an
 * existing data set of the same cube family, or copies the cube to the reporting host and creates
 * a new data set. Afterwards, if the job's properties name a source feedback rule set, the applied
 * feedback for its stored ids is counted per submitter and type and traced. Success or failure is
 * recorded on the job by completeCubeRegistration or failCubeRegistration, and both leave an
 * already complete job as it is.
 */
package com.melnenix.spendmanager.publishingui.service;

import com.melnenix.cubem.service.DatasetService;
import com.melnenix.cubem.service.SAPublishService;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.PrepareOnlineFeedbackRulesRequest;
import com.melnenix.spendmanager.components.publishing.spi.publishedcube.PublishedCube;
import com.melnenix.spendmanager.components.publishing.spi.publishedcube.PublishedCubeProvider;
import com.melnenix.spendmanager.components.publishing.spi.registration.PublishedCubeRegistrationService;
import com.melnenix.spendmanager.components.publishing.spi.registration.PublishedCubeRegistrationServiceProvider;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.spendmanager.publishingui.dao.OnlineFeedbackDao;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.acl.model.ACCompany;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.acl.model.impl.ACCompanyImpl;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.web.ClickTrace;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.interceptor.DefaultTransactionAttribute;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

@SuppressWarnings("deprecation")
public class PublishedCubeRegistrationServiceImpl implements PublishedCubeRegistrationService {

	private static final Logger logger = Logger.getLogger(PublishedCubeRegistrationServiceImpl.class);

    public static final String DATAMANAGERMESSAGEBUNDLE = "ExpensemapMessagesBundle";
    
    /**
     * Marks the job SUCCESS only if it is not yet complete, so a repeated call just logs. jobId
     * must parse as an int or Integer.parseInt throws NumberFormatException, and an unknown job
     * raises a RuntimeException.
     */
    public void completeCubeRegistration(String jobId) {
        logger.info("Complete CubeRegistration for jobId " + jobId);
        JobService jobService = JobServiceProvider.getJobService();
        JobData jobState = jobService.findJob(Integer.parseInt(jobId));
        if (jobState == null) {
            throw new RuntimeException("Failed to find job with jobId: " + jobId);
        }
        if (jobState.isComplete()) {
            logger.info("The job is already complete (jobId=" + jobId + ").");
        } else {
            jobService.notifyAboutJobStatusChange(jobState.getJobId(), "SUCCESS", null, "SUCCESS");
        }
    }
    
    /**
     * Same checks as completeCubeRegistration, but reports FAILED with the given message, which
     * the worker builds from a localized prefix plus the exception text.
     */
    private void failCubeRegistration(String jobId, String message) {
        logger.info("Fail CubeRegistration for jobId " + jobId);
        JobService jobService = JobServiceProvider.getJobService();
        JobData jobState = jobService.findJob(Integer.parseInt(jobId));
        if (jobState == null) {
            throw new RuntimeException("Failed to find job with jobId: " + jobId);
        }
        if (jobState.isComplete()) {
            logger.info("The job is already complete (jobId=" + jobId + ").");
        } else {
            jobService.notifyAboutJobStatusChange(jobState.getJobId(), "FAILED", message, "FAILED");
        }
    }

    /**
     * Returns at once after starting the thread; the outcome becomes visible only later, through
     * the job status the worker sets.
     */
    public void startCubeRegistration(String originalCubeId, String publishedCubeDatabaseName, String jobId, boolean copyMetadataIfAvailable) {
        logger.info("Starting cube registration for database: , databaseName=" + publishedCubeDatabaseName + ", originalCubeId=" + originalCubeId
                + ", jobId=" + jobId + ", copyMetadataIfAvailable = " + copyMetadataIfAvailable);
        // Final copy so the anonymous Runnable can capture the job id.
        final String tmpJobId = jobId;

        // Register the cube asynchronously.
        new Thread(new Runnable() {
            public void run() {
                try {
                    registerCube();

                    // Completion goes through the provider's registered service rather than
                    // directly through this instance.
                    PublishedCubeRegistrationService registrationService = PublishedCubeRegistrationServiceProvider.getService();
                    registrationService.completeCubeRegistration(tmpJobId);
                } catch (Exception e) {
                    logger.error("startCubeRegistration(): Got exception in Cube registeration process.", e);

                    // The message bundle is loaded for the JVM default locale.
                    EmResourceBundle emResourceBundle = EmLocalizationManager.getBundle(DATAMANAGERMESSAGEBUNDLE, Locale.getDefault());
                    String genericMessage = emResourceBundle.getValue("ui.msg.publish.cube.registration.error.message");
                    // The exception message is appended right after the localized text with no
                    // separator added here; a null message is appended as the text null.
                    genericMessage = genericMessage + e.getMessage();

                    failCubeRegistration(tmpJobId, genericMessage);
                }
            }

            private void registerCube() throws Exception {
                try {
                    PublishedCube pCube = PublishedCubeProvider.getPublishedCube(publishedCubeDatabaseName);
                    // CUBE.INPUTSET serves as the cube version; the part before its first dot is
                    // the family id that getLatestCubeId matches on.
                    String cubeVersion = pCube.getAttributeValue("CUBE.INPUTSET");
                    JdbcInfo jdbcInfo = pCube.getJdbcInfo();

                    JobService jobService = JobServiceProvider.getJobService();
                    JobData jobState = jobService.findJob(Integer.parseInt(tmpJobId));
                    // When the job is not found, the company name stays empty, and so does the
                    // user id below; registration still goes ahead.
                    String tmpCompanyName = "";
                    if (jobState != null) {
                        tmpCompanyName = findComapyForCube(jobState);
                    }
                    
                    long startTime = System.currentTimeMillis();
                    logger.info("Starting cube registration ");
                    
                 // step 1: call the metadata publish API
                    SAPublishService publishService = ApplicationContextLocator.getBean(
                            "saPublishService", SAPublishService.class);

                    // With metadata copying on, an existing data set is reused whenever one is
                    // known or can be found in the family. Otherwise the full cube is copied and a
                    // new data set is created.
                    if (copyMetadataIfAvailable) {
                    	String tmpUserId = "";
                        if (jobState != null) {
                            tmpUserId = findUserIdForCube(jobState);
                        }
                        
                        // An explicit original cube id takes precedence, and only version-specific
                        // metadata is published against it.
                        if (originalCubeId != null && !"".equalsIgnoreCase(originalCubeId)) {
                            publishService.publishDataSet(originalCubeId, cubeVersion, jdbcInfo.getUrl(), tmpUserId);
                        } else {
                        	// Null means no existing data set shares this cube family. The data sets' cube meta is
                        	// read lazily: in a transaction, as traceEvent's look-ups below.
                        	String cubeId = (String) new TransactionTemplate(ApplicationContextLocator.getBean(
                        	        "transactionManager", PlatformTransactionManager.class)).execute(new TransactionCallback() {
                        	    public Object doInTransaction(TransactionStatus status) {
                        	        return getLatestCubeId(cubeVersion);
                        	    }
                        	});
                        	// No data set of this family exists, so this path does the same full
                        	// copy and new data set as the non-copy branch.
                        	if (cubeId == null) {
                        		// Publish full metadata
                                publishService.copyPublishedCubeToDefaultReportingHost(jdbcInfo.getUrl());
                                publishService.publishNewDataSet(cubeVersion, jdbcInfo.getUrl(), tmpCompanyName);
                        	} else {
                        		// Publish only version specific metadata 
                                publishService.publishDataSet(cubeId, cubeVersion, jdbcInfo.getUrl(), tmpUserId);
                        	}
                        }
                    } else {
                        // Copy the published cube to the reporting host and create a new data set.
                        publishService.copyPublishedCubeToDefaultReportingHost(jdbcInfo.getUrl());
                        publishService.publishNewDataSet(cubeVersion, jdbcInfo.getUrl(), tmpCompanyName);
                        
                    }
                    logger.info("Completed cube registration ");
                    logger.info("Time taken to completed cube registration " + (System.currentTimeMillis() - startTime));
                    
                    // Feedback tracing runs only after publishing succeeded and needs the job,
                    // because the job properties hold the source rule set id; an empty id skips
                    // it.
                    if (jobState != null) {
                    	String sourceFeedbackRuleSetId = findSourceFeedbackRuleSetId(jobState);
                        if (sourceFeedbackRuleSetId != null && !"".equals(sourceFeedbackRuleSetId)) {
                            PlatformTransactionManager transactionManager = ApplicationContextLocator.getBean("transactionManager",
                                    PlatformTransactionManager.class);

                        	// PROPAGATION_REQUIRED joins a running transaction or starts a new
                        	// one, so traceEvent's data-set and feedback look-ups run inside a
                        	// transaction.
                        	TransactionDefinition transactionDefinition = new DefaultTransactionAttribute(
                                    TransactionDefinition.PROPAGATION_REQUIRED);
                            new TransactionTemplate(transactionManager, transactionDefinition).execute(new TransactionCallbackWithoutResult() {
                    
                                protected void doInTransactionWithoutResult(TransactionStatus status) {
                                	// Trace the feedback Event for version specific feedback.
                                	traceEvent(sourceFeedbackRuleSetId, cubeVersion);
                                }
                    
                            });
                        }
                    }
                } catch (Exception e) {
                    logger.error("SA publish failed ",e);
                    // Rethrown so run() records the failure on the job instead of completing it.
                    throw e;
                }
            }
        }).start();
    }

	/**
	 * Resolves the company name passed to publishNewDataSet: the cube configuration's company if
	 * its id is set and found, else the first company from getAllCompanies, else a new company
	 * named by the publish-default property, which is saved as a side effect.
	 */
	private String findComapyForCube(JobData jobState) {
		CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
        CubeConfiguration cubeConfig = cubeRegistry.findCubeConfiguration(jobState.getAppLevelId());
        ACCompany company = null;
        ACManagerSession acManagerSession = ModelUtil.getACManagerSession();
        if (cubeConfig.getCompanyId() != null && !"".equals(cubeConfig.getCompanyId())) {
        	company = acManagerSession.getCompanyById(cubeConfig.getCompanyId());
        }
        
        if (company == null) {
        	List<ACCompany> companyList = acManagerSession.getAllCompanies();
        	if (companyList.size() > 0) {
        		company = companyList.get(0);
        	} else {
                // Create a new company
        		company = new ACCompanyImpl();
                company.setName(ExpenseMapAppProperties.getPublishDefaultCompany());
                acManagerSession.saveCompany(company);
        	}
        }
		return company.getName();
	}

	/**
	 * Uses the job's user id, and if that is null or empty, the configured admin user's id. If the
	 * admin user is not found either, the value stays as getUserId returned it, null or empty.
	 */
	private String findUserIdForCube(JobData jobState) {
		String userId = "";
		userId = jobState.getUserId();
		
		if (userId == null || userId.equals("")) {
			ACUser rootUser = ModelUtil.getACManagerSession().getUserByName(ExpenseMapAppProperties.getAdminUser());
			if (rootUser != null) { userId = rootUser.getId(); }
		}
        
		return userId;
	}
	
	/**
	 * Among all data sets whose cube meta sdmId starts with the family id and a dot, returns the
	 * sdmId with the lowest numeric version, preferring enabled data sets over disabled ones;
	 * returns null when none match. Example: input set AB.7.x with enabled AB.12.1 and AB.9.4
	 * gives family AB and versions 12 and 9, so it returns AB.9.4.
	 */
	@SuppressWarnings("unchecked")
	private String getLatestCubeId(String cubeInputSet) {
		String cubeFamilyId = getCubeFamilyId(cubeInputSet);
		List<DataSet> allDatasets = null; 
		Map<Long, String> enabledDataSets = new HashMap<Long, String>();
		Map<Long, String> disabledDataSets = new HashMap<Long, String>();
		
		allDatasets = Model3Util.getDataSetHome().findAll();
		for (DataSet dataSet : allDatasets) {
			// The family id must be followed by a dot, so family "AB" does not match "ABC" ids.
			if (dataSet.getCubeMeta().getSdmId().startsWith(cubeFamilyId + ".")) {
				if (dataSet.isEnabled()) {
					// Versions are map keys, so when two data sets share a version only the later
					// one found is kept; a non-numeric version makes new Long throw
					// NumberFormatException.
					enabledDataSets.put(new Long(exatractVersionId(dataSet.getCubeMeta().getSdmId())), dataSet.getCubeMeta().getSdmId());
				} else {
					disabledDataSets.put(new Long(exatractVersionId(dataSet.getCubeMeta().getSdmId())), dataSet.getCubeMeta().getSdmId());
				}
			}
		}
		if (!enabledDataSets.isEmpty()) {
			// get the lowest version id
			Long[] arr = enabledDataSets.keySet().toArray(new Long[enabledDataSets.keySet().size()]);
			// Ascending sort, so arr[0] is the smallest version number.
			Arrays.sort(arr);
			return enabledDataSets.get(arr[0]);
		} else if (!disabledDataSets.isEmpty()) {
			// get the lowest version id
			Long[] arr = disabledDataSets.keySet().toArray(new Long[disabledDataSets.keySet().size()]);
			Arrays.sort(arr);
			return disabledDataSets.get(arr[0]);
		}
		
		return null;
	}

	/**
	 * Returns the text before the first dot, e.g. AB for AB.7.x. A non-empty input without a dot
	 * makes substring throw StringIndexOutOfBoundsException, and null or empty input is returned
	 * unchanged.
	 */
	private String getCubeFamilyId(String cubeInputSet) {
		if (cubeInputSet != null && !"".equals(cubeInputSet)) {
			return cubeInputSet.substring(0, cubeInputSet.indexOf("."));
		}
		return cubeInputSet;
	}
	
	/**
	 * Returns the text between the first and the last dot, e.g. 12 for AB.12.1. With only one dot
	 * the begin index is past the end index and substring throws.
	 */
	private String exatractVersionId(String cubeId) {
		if (cubeId != null && !"".equals(cubeId)) {
			return cubeId.substring(cubeId.indexOf(".") + 1, cubeId.lastIndexOf("."));
		}
		return cubeId;
	}

	/**
	 * Returns an empty string, never null, when the job properties carry no request or no source
	 * id; the caller treats that as nothing to trace.
	 */
	private String findSourceFeedbackRuleSetId(JobData jobState) {
	    String sourceFeedbackRuleSetId = "";
	    PrepareOnlineFeedbackRulesRequest feedbackRulesRequest = PrepareOnlineFeedbackRulesRequest.toVo(jobState.getPropertiesMap());
	    if (feedbackRulesRequest !=null && feedbackRulesRequest.getSourceFeedbackRuleSetId() != null ) {
	    	sourceFeedbackRuleSetId = feedbackRulesRequest.getSourceFeedbackRuleSetId();
	    }
	    return sourceFeedbackRuleSetId;
	}

	/*
	 *  Counts the successfully applied feedback per submitter and feedback type and traces it for the dataset
	 */
    private void traceEvent(String sourceFeedbackRuleSetId, String cubeVersion) {
		
        String[] idsArray = null;
        String dataSetDisplayName = " ";
        
        try {
        	// Any DAO failure, including a missing ONLINE_FEEDBACK row, leaves idsArray null and
        	// skips tracing entirely. The stored list is split on commas without trimming, so each
        	// id must match a stored feedback id exactly.
        	idsArray = new OnlineFeedbackDao().getOnlineFeedbackIds(sourceFeedbackRuleSetId).split(",");
        } catch (DaoFailedException dfe) {
		// Ignore
        }

        DatasetService datasetService = ApplicationContextLocator.getBean("datasetService", DatasetService.class);
        
        if (idsArray != null) {
	        Map<String, Map<String, Integer>> feedbackDetails = new HashMap<String, Map<String, Integer>>(0);
	        Map<String, Integer> feedbackTypeCountDetails = null;
	        EMFeedback currentEMFeedback = null;
	        try {
	        	// An exception from here on, other than a single missing feedback, ends the loop;
	        	// counts gathered up to then are still traced below.
	        	DataSet dataset = datasetService.getSDMCubeMetaID(cubeVersion);	
	        	dataSetDisplayName = dataset.getDisplayName();
	        	for(int index = 0; index < idsArray.length; index++) {
	        		try {
	        			currentEMFeedback = com.dorsavik.cubem.model.ModelUtil.getEMFeedbackHome().findByCubeMetaIDAndSdmFeedbackID(dataset.getCubeMeta().getId(), idsArray[index]);
	        		} catch(ObjectNotFoundException finderException) {
	        			logger.error("Exception while fetching details for Emfeedback id :  " + idsArray[index] , finderException);
	        			continue;
	        		}
	        		if (currentEMFeedback != null) {
	        			// Only feedback whose disposition is Applied, in any letter case, is
	        			// counted.
	        			if ("Applied".equalsIgnoreCase(currentEMFeedback.getDisposition())) {
	        				String feedbackSubmitterUserName = currentEMFeedback.getAcUser().getName();
	        				if(feedbackDetails.containsKey(feedbackSubmitterUserName)) {
	        					feedbackTypeCountDetails = feedbackDetails.get(feedbackSubmitterUserName);
	        				} else {
	        					feedbackTypeCountDetails = new HashMap<String, Integer> (4);
	        				}
	        			
	        				// Each type's count starts at zero. Example: two Applied feedbacks of
	        				// type T from user u1 give the map {u1={T=2}}.
	        				if(feedbackTypeCountDetails.get(currentEMFeedback.getFeedbackType()) == null) {
	        					feedbackTypeCountDetails.put(currentEMFeedback.getFeedbackType(), 0);
	        				}
	        				int count = (feedbackTypeCountDetails.get(currentEMFeedback.getFeedbackType())).intValue();
	        				feedbackTypeCountDetails.put(currentEMFeedback.getFeedbackType(), (++count));
	        				feedbackDetails.put(feedbackSubmitterUserName, feedbackTypeCountDetails);
	        			}
	        		}
	        	}
	        } catch (Exception e)   {
	        	logger.error("Exception before tracing : " + e);
	        }
	        // Nothing is traced when no applied feedback was counted.
	        if (feedbackDetails.size() > 0) {
			ClickTrace.doTrace("OLF_FEEDBACK_APPLIED_EVENT", feedbackDetails, dataSetDisplayName );
	        }
        }

	}

}
