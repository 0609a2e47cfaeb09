/*
 * Builds and submits data-enrichment and cube jobs to the JobService. Each submit method fills a
 * JobRequest with the job type, name, description and user, builds a map of string job parameters,
 * and returns the id that submitJob gives back. Apply-rules parameters come from
 * getApplyRulesParameterMap through prepareApplyRulesJobParameters, which also rewrites the rule
 * request, and the composite online-feedback job reuses them. Clustering parameters add column
 * names read from the cube's current dimension model through the static cube registry.
 * completeManualReviewJob closes the manual-review child of a composite job, matched against the
 * job types listed in the constructor.
 */
package com.fendano.BusinessLogic.Bean.DataEnrichment;

import com.fendano.Framework.JobController.DEJobParameterUtils;
import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilder;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilderProvider;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.job.CubeProcessingRequestData;
import com.melnenix.spendmanager.components.cubemanagement.spi.valueobjects.ExportInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.constants.DEJobConstants;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.RulesConstant;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClusteringInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ImportPublishedCubeRequest;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.PrepareOnlineFeedbackRulesRequest;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ProcessOnlineFeedbackRequest;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ProcessPublishRegisterCubeRequest;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.RuleInfoStruct;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseConfigurationService;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseConfigurationServiceProvider;
import com.melnenix.spendmanager.components.publishing.spi.CubePublishingRequestData;
import com.melnenix.spendmanager.components.publishing.spi.registration.PublishAndRegisterCubeRequest;
import com.melnenix.spendmanager.components.publishing.spi.registration.RegisterPublishedCubeRequest;
import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.coreservices.jobcontroller.spi.DEJobServiceIntf;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobRequest;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class DEJobServiceImpl implements DEJobServiceIntf {
	private static final Logger log =  Logger.getLogger(DEJobServiceImpl.class);
	
	// get JobService instance
	JobService jobService = JobServiceProvider.getJobService();
	
	/**
	 * The field initializer of manualReviewJobTypes runs before this body, so the list already
	 * exists here. These four types are the ones completeManualReviewJob treats as a manual-review
	 * child.
	 */
	public DEJobServiceImpl() {
		manualReviewJobTypes.add(AppJobType.JT_ManualReviewJobForClassificationWrtExistingDimension);
		manualReviewJobTypes.add(AppJobType.JT_ManualReviewJobForClassificationWrtKnowledgeBase);
		manualReviewJobTypes.add(AppJobType.JT_ManualReviewJobForClustering);
		manualReviewJobTypes.add(AppJobType.JT_ManualReviewJobForTransactionalClassification);
	}
	
	/*
	 * @return Integer. jobId is returned 
	 * @see com.melnenix.spendmanager.coreservices.jobcontroller.spi.DEJobServiceIntf#submitClassificationJob(com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationInfoStruct)
	 */
	public Integer submitClassificationJob(ClassificationInfoStruct classificationInfoStruct) {
		log.debug("In submitClassificationJob method ... start"); 
		// The dimension to enrich becomes the job's working table and the target dimension becomes
		// its target table. Both are recorded just before submission.
		String dimensionName = classificationInfoStruct.getDimensionToEnrich();
	    String targetDimensionName = classificationInfoStruct.getTargetDimension();
	    Integer inputsetId = classificationInfoStruct.getInputSetId();
		Integer jobType = classificationInfoStruct.getJobType(); 
		
		JobRequest jobRequest = new JobRequest(jobType);
		// Classification jobs carry the input set as the cube id, while apply-rules jobs carry it
		// as the app-level id.
		jobRequest.setCubeId(inputsetId);
    	jobRequest.setJobName(classificationInfoStruct.getJobName());
    	jobRequest.setJobDescription(classificationInfoStruct.getDescription());
    	jobRequest.setUserId(classificationInfoStruct.getUserId());
    	jobRequest.setExpirationDate(classificationInfoStruct.getJobExpirationDate());
    	// job will start execution on the scheduled start date.
    	jobRequest.setScheduledStartDate(classificationInfoStruct.getScheduledStartDate());
    	
	    String knownAttributes = classificationInfoStruct.getKnownAttributes();
	    String kbType = classificationInfoStruct.getKnowledgebaseType();

    	// The known-attribute mapping runs only for a non-empty list and only when the job is not
    	// a composite classification against an existing dimension. Otherwise the struct's source
    	// and target known attributes stay as the caller set them.
    	if (knownAttributes != null && 
	    	knownAttributes.length() > 0 && 
	    	!Integer.valueOf(AppJobType.JT_CompositeDimensionClassificationWrtExistingDimensionJob).equals(jobType)) {
		    KnowledgeBaseConfigurationService kbConfig = KnowledgeBaseConfigurationServiceProvider.getService();
		    // Target column names come from the knowledge-base configuration for the struct's
		    // knowledge-base type. They are paired by position with the caller's comma-separated
		    // source columns.
		    String[] targetColumns = kbConfig.getKnownAttributes(kbType);
		    
			StringBuffer sourceAttributes = new  StringBuffer();
			StringBuffer targetAttributes = new StringBuffer();
		    
			if(targetColumns != null && targetColumns.length > 0) {
				// StringTokenizer skips empty tokens, so "a,,b" yields two positions, not three.
				// In that case b is paired with targetColumns[1].
				StringTokenizer knownAttributesTokenizer = new StringTokenizer(knownAttributes, ",");
	    		// iCounter advances for every token, including skipped ones, so each source keeps
	    		// its own slot in targetColumns. Example: "S1,EMPTY,S3" with targets {T1,T2,T3}
	    		// gives sources "S1,S3," and targets "T1,T3,".
	    		int iCounter = 0;
				String tempSourceColumnName = null;
				
				// while there are source attributes
				while (knownAttributesTokenizer.hasMoreElements()) {
					tempSourceColumnName = knownAttributesTokenizer.nextToken();
								
					// EMPTY marks a source position that has no column to map. The pair is
					// dropped, but the position still advances.
					if (!tempSourceColumnName.equals ("EMPTY")) {
						targetAttributes.append(targetColumns[iCounter]);
						targetAttributes.append(",");
						// Both strings keep a trailing comma after their last entry.
						sourceAttributes.append(tempSourceColumnName);
						sourceAttributes.append(",");
					}
					iCounter++;
				}
				
				log.debug("sourceAttributes = " + sourceAttributes.toString());
		    	log.debug("targetAttributes = " + targetAttributes.toString());
		    	
		    	// The caller's struct is changed in place. If no target columns are configured,
		    	// these setters are not reached and the struct's earlier values remain.
		    	classificationInfoStruct.setSourceKnownAttributes(sourceAttributes.toString());
		    	classificationInfoStruct.setTargetKnownAttributes(targetAttributes.toString());
			}
	    }
    	log.debug("In submitClassificationJob method ... end");
	    
	    // The table names are added to the map returned by the struct, and the same map reference
	    // then becomes the job's properties.
	    Map<String, String> jobParams = classificationInfoStruct.getClassificationParameterMap();
	    DEJobParameterUtils.setTargetTable(jobParams, targetDimensionName);
        DEJobParameterUtils.setWorkingTable(jobParams, dimensionName);	    
	    jobRequest.setProperties(jobParams);

		Integer jobId = jobService.submitJob(jobRequest);
		
		return jobId;
	}
	
	public Integer submitApplyRulesJob(RuleInfoStruct ruleInfoStruct) {
		log.debug("In submitApplyRulesJob method ... start");
		
		// Filled by prepareApplyRulesJobParameters, which also resets the job name, type and
		// description on ruleInfoStruct.
		Map jobParams = new HashMap();

		prepareApplyRulesJobParameters(jobParams, ruleInfoStruct);
		
    	// These getters run after prepareApplyRulesJobParameters. As a result, the job type, name
    	// and description are always the APPLY_RULES values set there, whatever the caller passed
    	// in.
    	JobRequest jobRequest = new JobRequest(ruleInfoStruct.getJobType());
    	jobRequest.setAppLevelId(String.valueOf(ruleInfoStruct.getInputSetId()));
    	jobRequest.setJobName(ruleInfoStruct.getJobName());
    	jobRequest.setJobDescription(ruleInfoStruct.getDescription());
    	jobRequest.setUserId(ruleInfoStruct.getUserId());
    	jobRequest.setExpirationDate(ruleInfoStruct.getExpirationDate());
    	// job will start execution on the scheduled start date.
    	jobRequest.setScheduledStartDate(ruleInfoStruct.getScheduledStartDate());

		log.debug("In submitApplyRulesJob method ... end");
    	
    	jobRequest.setProperties(jobParams);
    	Integer jobId = jobService.submitJob(jobRequest);
    	
    	return jobId;
	}
	
	/**
	 * Changes ruleInfoStruct in place. The rule type is forced to NODE_MAP before the map is
	 * built, so the "ruleType" parameter always carries that value. Entries are merged into map
	 * with putAll, which overwrites any earlier key of the same name.
	 */
	private void prepareApplyRulesJobParameters(Map map, RuleInfoStruct ruleInfoStruct) {
		ruleInfoStruct.setJobName("APPLY_RULES");			
		ruleInfoStruct.setJobType(DEJobConstants.APPLY_RULES);
		ruleInfoStruct.setDescription("APPLY_RULES");			
		ruleInfoStruct.setRuleType(RulesConstant.NODE_MAP);
				
		Map jobParams = getApplyRulesParameterMap(ruleInfoStruct);
		map.putAll(jobParams);
	}
	
	/**
	 * Holds job types compared with JobData.getJobType() strings. It is filled once in the
	 * constructor and only read after that.
	 */
	private List<String> manualReviewJobTypes = new ArrayList<String>();
	
	// find manual review job that belongs to our composite job
	// and close it.
	public void completeManualReviewJob(Integer parentJobId) {
		JobService jobService = JobServiceProvider.getJobService();
		// Scans every child job. If several children match a manual-review type, the last match in
		// the returned list is the one used.
		List<JobData> jobStates = jobService.findChildJobs(parentJobId);
		JobData manualReviewJobState = null;
		for(JobData jobState : jobStates) {
			String jobType = jobState.getJobType();
			if(manualReviewJobTypes.contains(jobType)) {
				manualReviewJobState = jobState;
			}
		}
		
		// A composite job with no manual-review child is reported to the caller as an unchecked
		// exception that includes the parent id.
		if(manualReviewJobState == null) 
			throw new RuntimeException("Failed to find Manual Review job that belongs to composite job with jobId=" + parentJobId);
			
		// A review that is already complete is only logged, so repeated calls for the same parent
		// send no second status change.
		if(manualReviewJobState.isComplete()) {
			log.info("Manual review job is already complete.");
		} else {
			JobService emJobService = JobServiceProvider.getJobService();
			// Marks the review job with status SUCCESS and REVIEW_CLOSED as the final argument.
			emJobService.notifyAboutJobStatusChange(manualReviewJobState.getJobId(), "SUCCESS", null, "REVIEW_CLOSED");
		}
	}
	
	/*
	 * @return Integer. jobId is returned 
	 * @see com.melnenix.spendmanager.coreservices.jobcontroller.spi.DEJobServiceIntf#submitClusteringJob(com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClusteringInfoStruct)
	 */
	public Integer submitClusteringJob(ClusteringInfoStruct clusteringInfoStruct) {
		log.debug("In submitClusteringJob method ... start");
		String dimensionName = clusteringInfoStruct.getDimensionToEnrich();
		Integer inputsetId = clusteringInfoStruct.getInputSetId();
		Integer jobType = clusteringInfoStruct.getJobType(); 
		
		JobRequest jobRequest = new JobRequest(jobType);
		jobRequest.setCubeId(inputsetId);
		jobRequest.setJobName(clusteringInfoStruct.getJobName());
		jobRequest.setJobDescription(clusteringInfoStruct.getDescription());
		jobRequest.setUserId(clusteringInfoStruct.getUserId());
		jobRequest.setExpirationDate(clusteringInfoStruct.getJobExpirationDate());
		
		// job will start execution on the scheduled start date.
		jobRequest.setScheduledStartDate(clusteringInfoStruct.getScheduledStartDate());
		//looking for UncategorizedDimNodeSysId
		String uncategorizedNodeId = DataEnrichmentDaoHelper.getUncategorizedNodeSysIdForGivenDimension(dimensionName);
		// The lookup returns the node id as a string. new Integer parses it and throws
		// NumberFormatException for null or non-decimal text, in which case no job is submitted.
		clusteringInfoStruct.setUncategorizedDimNodeSysId(new Integer(uncategorizedNodeId));
		String clusteringLegacyIdPrefix = EPASSConfig.getInstance().getProperty("clustering.legacy.id.prefix");
		// A missing config property becomes an empty prefix, so the ClusteringLegacyIdPrefix
		// parameter is always present in the map.
		clusteringLegacyIdPrefix = clusteringLegacyIdPrefix == null ? "" : clusteringLegacyIdPrefix;
		clusteringInfoStruct.setClusteringLegacyIdPrefix(clusteringLegacyIdPrefix);
    
		log.debug("In submitClusteringJob  method ... end");
    	
		// Must run after setClusteringLegacyIdPrefix, because the map copies that prefix. The
		// uncategorized node id set above is not among the keys this map writes.
		Map jobParams = createClusteringJobInputPrameterMap(clusteringInfoStruct);

		// The working table is added to the same map after it is built.
		DEJobParameterUtils.setWorkingTable(jobParams, dimensionName);
		      	    
	    jobRequest.setProperties(jobParams);
    	
		return jobService.submitJob(jobRequest);
	}
	
	/**
	 * Skips null values so that absent options leave no key at all. Non-null values are stored as
	 * their String.valueOf text; for example, the Integer 5 becomes "5".
	 */
	private static void addNonNullParam(Map<String, String> data, String name, Object value){
		if (value != null){
			data.put(name, String.valueOf(value));
		}
	
	}

	/**
	 * Looked up once when the class loads and shared by all instances for getDimension.
	 */
	private static CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
	
	/**
	 * Resolves the dimension through the cube's current model in three steps: the registry
	 * configuration for the cube id, the CMDD model built from that configuration, and a lookup by
	 * dimension name.
	 */
	private static Dimension getDimension(String cubeId, String dimensionName){
		CubeConfiguration cubeConfig = 
			cubeRegistry.findCubeConfiguration(cubeId);

    	CubeCmddBuilder cmddBuilder = 
    		CubeCmddBuilderProvider.getCubeCmddBuilder();
	    CmddModel cmddModel = cmddBuilder.getCurrentCmddModel(cubeConfig);
	    Cube cube = cmddModel.getCube();
	    Dimension dim = cube.findDimensionByName(dimensionName);
	    return dim;
	}

	private static Map<String, String> createClusteringJobInputPrameterMap(
			ClusteringInfoStruct vo){
		// The input set id is used as the cube id for the registry lookup.
		String cubeId = String.valueOf(vo.getInputSetId());
		String dimensionName = vo.getDimensionToEnrich();
		Dimension dim = getDimension(cubeId, dimensionName);
		BasicDimensionDbView dbView = dim.getBasicDimensionDbView();
		
		// The id, name and parent-id column names come from the dimension's basic database view.
		// Like the request values, each is added only when non-null.
		Map<String, String> parameterList = new HashMap<String, String>(20);
		
		addNonNullParam(parameterList, "clusteringNode",  vo.getClusteringNode());
		addNonNullParam(parameterList, "createDateColumn", 
				vo.getCreateDateColumn());
		addNonNullParam(parameterList, "dimensionName", dimensionName);
		addNonNullParam(parameterList, "doVenodrSemantics", 
				vo.getVenodrSemantics());
		addNonNullParam(parameterList, "minMatchScore", vo.getMinmatchscore());
		addNonNullParam(parameterList, "nodeCreationDate", 
				vo.getNodeCreationDate());
		addNonNullParam(parameterList, "noOfChildren", vo.getNoOfChildren());
		addNonNullParam(parameterList, "nodeLevel", vo.getNodeLevel());
		addNonNullParam(parameterList, "ClusteringLegacyIdPrefix",  
				vo.getClusteringLegacyIdPrefix());
		
		addNonNullParam(parameterList, "dimensionIdColumnName", 
				dbView.getIdColumnName());
	    addNonNullParam(parameterList, "dimensionNameColumnName", 
	    		dbView.getNameColumnName());
	    addNonNullParam(parameterList, "dimensionPidColumnName", 
	    		dbView.getParentIdColumnName());

	    return parameterList;
	}
			
	/**
	 * @param exportInfoStruct
	 * @return Integer. exportDimDataJobId is returned 
	 * @see com.melnenix.spendmanager.coreservices.jobcontroller.spi.DEJobServiceIntf#submitExportDimDataJob(com.melnenix.spendmanager.components.cubemanagement.spi.valueobjects.ExportInfoStruct)
	 */
	public Integer submitExportDimDataJob(ExportInfoStruct exportInfoStruct) {
		log.debug("In submitExportDimDataJob method ... start"); 
	    
		String dimensionToExport = exportInfoStruct.getDimensionToExport();
	    Integer inputsetId = exportInfoStruct.getInputSetId();
		Integer jobType = exportInfoStruct.getJobType(); 
		
		JobRequest jobRequest = new JobRequest(jobType);
		
		jobRequest.setCubeId(inputsetId);
    	// Both the name and the description are the dimension name. The only job property is the
    	// working table.
    	jobRequest.setJobName(dimensionToExport);
    	jobRequest.setJobDescription(dimensionToExport);  // set description to dimension name
    	jobRequest.setUserId(exportInfoStruct.getUserId());
    	jobRequest.setExpirationDate(exportInfoStruct.getExpirationDate());
    	// job will start execution on the scheduled start date.
    	jobRequest.setScheduledStartDate(exportInfoStruct.getScheduledStartDate());
		    	    
	    Map jobParams = new HashMap(10);
	    DEJobParameterUtils.setWorkingTable(jobParams, dimensionToExport);
	    jobRequest.setProperties(jobParams);

		Integer jobId = jobService.submitJob(jobRequest);
		
		return jobId;
	}

	/**
	 * Each optional rule field becomes a parameter only when non-null, with non-string values
	 * converted by toString. The iteration count and the two lock flags are always written.
	 */
	private static HashMap getApplyRulesParameterMap(RuleInfoStruct ruleInfoStruct) {
		log.debug("In getParameterList method ... start");
	
		HashMap parameterList = new HashMap(20);

		if (null != ruleInfoStruct.getDimensionToEnrich()){
			parameterList.put("dimensionName",ruleInfoStruct.getDimensionToEnrich());
		}
		if (null != ruleInfoStruct.getRuleType()) {
			parameterList.put("ruleType", ruleInfoStruct.getRuleType().toString());
		}
		if (null != ruleInfoStruct.getStrategyName()) {
			parameterList.put("strategyName", ruleInfoStruct.getStrategyName().toString());
		}
		if (null != ruleInfoStruct.getWeight()) {
			parameterList.put("weight", ruleInfoStruct.getWeight().toString());
		}
		if (null != ruleInfoStruct.getSpecificity()) {
			parameterList.put("specificity", ruleInfoStruct.getSpecificity().toString());
		}
		if (null != ruleInfoStruct.getSpecificityCond()) {
			parameterList.put("specificityCond", ruleInfoStruct.getSpecificityCond());
		}
		if (null != ruleInfoStruct.getTime()) {
			parameterList.put("time", ruleInfoStruct.getTime().toString());
		}
		if (null != ruleInfoStruct.getTimeCond()) {
			parameterList.put("timeCond", ruleInfoStruct.getTimeCond());
		}
		if (null != ruleInfoStruct.getUserAuthorisation()) {
			parameterList.put("userAuthorisation", ruleInfoStruct.getUserAuthorisation().toString());
		}
		if (null != ruleInfoStruct.getUserAuthorisationCond()) {
			parameterList.put("userAuthorisationCond", ruleInfoStruct.getUserAuthorisationCond());
		}
		if (null != ruleInfoStruct.getAddNodeDepth()) {
			parameterList.put("addNodeDepth", ruleInfoStruct.getAddNodeDepth().toString());
		}
		if (null != ruleInfoStruct.getAddNodeDepthCond()) {
			parameterList.put("addNodeDepthCond", ruleInfoStruct.getAddNodeDepthCond());
		}
		if (null != ruleInfoStruct.getAddRuleType()) {
			parameterList.put("addRuleType", ruleInfoStruct.getAddRuleType());
		}
		if (null != ruleInfoStruct.getMoveRuleType()) {
			parameterList.put("moveRuleType", ruleInfoStruct.getMoveRuleType());
		}
		if (null != ruleInfoStruct.getRenameRuleType()) {
			parameterList.put("renameRuleType", ruleInfoStruct.getRenameRuleType());
		}
		if (null != ruleInfoStruct.getMapRuleType()) {
			parameterList.put("mapRuleType", ruleInfoStruct.getMapRuleType());
		}
		if (null != ruleInfoStruct.getResetRuleType()) {
			parameterList.put("resetRuleType", ruleInfoStruct.getResetRuleType());
		}
		if (null != ruleInfoStruct.getDimensionToReset()) {
			parameterList.put("dimensionToReset", ruleInfoStruct.getDimensionToReset());
		}
		if (null != ruleInfoStruct.getApplysequentialMapRules()) {
			parameterList.put("applySequentialMapRules", ruleInfoStruct.getApplysequentialMapRules());
		}
		if (null != ruleInfoStruct.getFactCreatedDate()) {
			parameterList.put("factCreatedDate", ruleInfoStruct.getFactCreatedDate());
		}
		// The iteration count comes from global configuration, not from the request.
		String rulesAppIterations = 
			EPASSConfig.getInstance().getStringParameter(("epass.sa.de.rules.application.iterations"));
		parameterList.put("rulesApplicationIterations", rulesAppIterations);
 
		// The lock flags are always written as "true" or "false".
		parameterList.put("ruleApplicationAcquireCubeLock", 
						  String.valueOf(ruleInfoStruct.isAcquireCubeLock()));
		parameterList.put("ruleApplicationReleaseCubeLock", 
						  String.valueOf(ruleInfoStruct.isReleaseCubeLock()));
		log.debug("In getParameterList method ... end");
		return parameterList;
	}

	@Override
	public Integer submitOnlineFeedbackJob(ProcessOnlineFeedbackRequest request) {
		/* the job parameters combine the requests for:
		 * 1) Importing a published cube.
		 * 2) Preparing rules for the feedback items.
		 * 3) Applying rules.
		 * 4) Publishing the resulting cube.
		 * 5) Registering the published cube.
		 */
    	JobRequest jobRequest = new JobRequest();
    	
    	// The job gets an app-level id only when there is no import step. In that case the
    	// apply-rules request must be non-null, because its input set id is read here.
    	if(request.getImportCubeRequest() == null) {
    		// no import: bind the job to the cube the rules are applied to.
    		jobRequest.setAppLevelId(String.valueOf(request.getApplyRulesRequest().getInputSetId()));
    	}
		jobRequest.setJobType(AppJobType.JT_CompositeOnlineFeedBackJob);
    	jobRequest.setJobName(request.getJobName());
    	jobRequest.setJobDescription(request.getJobDescription());
    	jobRequest.setUserId(request.getUserId());
    	jobRequest.setExpirationDate(request.getExpirationDate());
    	// job will start execution on the scheduled start date.
    	jobRequest.setScheduledStartDate(request.getScheduledStartDate());

    	
    	// The five request maps are merged into one flat map in this order. A key produced by more
    	// than one of them keeps the value from the later request.
    	Map jobParams = new HashMap();

    	jobParams.putAll(ImportPublishedCubeRequest.toMap(request.getImportCubeRequest()));
    	jobParams.putAll(PrepareOnlineFeedbackRulesRequest.toMap(request.getPrepareRulesRequest()));
    	
    	// This also rewrites the apply-rules request in place, setting its name, type, description
    	// and the NODE_MAP rule type, so that request must not be null.
    	prepareApplyRulesJobParameters(jobParams, request.getApplyRulesRequest());
    	
		CubePublishingRequestData publishCubeRequest = request.getPublishCubeRequest();		    
		jobParams.putAll(CubePublishingRequestData.toMap(publishCubeRequest));
		RegisterPublishedCubeRequest registerPublishedCubeRequest = request.getRegisterCubeRequest();		    
		jobParams.putAll(RegisterPublishedCubeRequest.toMap(registerPublishedCubeRequest));
		
    	jobRequest.setProperties(jobParams);
    	return this.jobService.submitJob(jobRequest);
	}

	
	public Integer submitImportPublishedCubeJob(ImportPublishedCubeRequest requestVo) {
    	JobRequest jobRequest = new JobRequest();
    	// No app-level id is bound, and every job parameter comes from the request's own map.
    	jobRequest.setAppLevelId(null);
		jobRequest.setJobType(AppJobType.JT_ImportPublishedCubeJob);
    	jobRequest.setJobName("Import Published Cube");
    	jobRequest.setJobDescription("Import Published Cube");
    	jobRequest.setUserId(requestVo.getUserId());
    	jobRequest.setExpirationDate(requestVo.getExpirationDate());
    	// job will start execution on the scheduled start date.
    	jobRequest.setScheduledStartDate(requestVo.getScheduledStartDate());
    	
    	Map jobParams = new HashMap();

    	jobParams.putAll(ImportPublishedCubeRequest.toMap(requestVo));
    	
    	jobRequest.setProperties(jobParams);
    	return this.jobService.submitJob(jobRequest);
	}	

	@Override
	public Integer submitPublishAndRegisterCubeJob(PublishAndRegisterCubeRequest request) {
    	JobRequest jobRequest = new JobRequest();
    	// The request's cube id becomes the app-level id. The publish map is merged before the
    	// register map, so register values win on any shared key.
    	jobRequest.setAppLevelId(request.getCubeId());
    	
		jobRequest.setJobType(AppJobType.JT_CompositePublishAndRegisterCubeJob);
    	jobRequest.setJobName("Publish And Register Cube");
    	jobRequest.setJobDescription("Publish And Register Cube");
    	jobRequest.setUserId(request.getUserId());
    	jobRequest.setExpirationDate(request.getExpirationDate());
    	// job will start execution on the scheduled start date.
    	jobRequest.setScheduledStartDate(request.getScheduledStartDate());
    	
    	Map jobParams = new HashMap();
    	
		CubePublishingRequestData publishCubeRequest = request.getPublishCubeRequest();		    
		jobParams.putAll(CubePublishingRequestData.toMap(publishCubeRequest));
		RegisterPublishedCubeRequest registerPublishedCubeRequest = request.getRegisterCubeRequest();		    
		jobParams.putAll(RegisterPublishedCubeRequest.toMap(registerPublishedCubeRequest));
		
    	jobRequest.setProperties(jobParams);
    	return this.jobService.submitJob(jobRequest);
	}    

	@Override
	public Integer submitCubeProcessingWithPublishingAndRegistrationJob(
			String cubeId, 
			String originalCubeIdInSA, 
			String cubeName, 
			boolean skipRegistration,
			String userId) {
		
		// The builder turns the cube ids, the name and skipRegistration into a single request with
		// process, publish and optional register parts.
		CubeProcessingWithPublishingAndRegistrationJobRequestBuilder jobRqstBuilder
			= new CubeProcessingWithPublishingAndRegistrationJobRequestBuilder();
		
		jobRqstBuilder.setCubeId(cubeId);
		jobRqstBuilder.setCubeName(cubeName);
		jobRqstBuilder.setSkipRegistration(skipRegistration);
		jobRqstBuilder.setOriginalCubeIdInSA(originalCubeIdInSA);
		ProcessPublishRegisterCubeRequest request = jobRqstBuilder.build();
		
    	// Unlike the other submit methods, this one sets no expiration date and no scheduled start
    	// date.
    	JobRequest jobRequest = new JobRequest();
    	jobRequest.setAppLevelId(cubeId);
    	
		jobRequest.setJobType(AppJobType.JT_CompositeProcessPublishRegisterCubeJob);
    	jobRequest.setJobName("Process, Publish And Register Cube");
    	jobRequest.setJobDescription("Process, Publish And Register Cube");
    	jobRequest.setUserId(userId);
    	
    	Map jobParams = new HashMap();
    	
    	CubeProcessingRequestData processCubeRequest = request.getProcessCubeRequest();
    	jobParams.putAll(CubeProcessingRequestData.toMap(processCubeRequest));

    	CubePublishingRequestData publishCubeRequest = request.getPublishCubeRequest();		    
		jobParams.putAll(CubePublishingRequestData.toMap(publishCubeRequest));
		
		RegisterPublishedCubeRequest registerPublishedCubeRequest = request.getRegisterCubeRequest();
		if (registerPublishedCubeRequest != null) { // no register request means registration is skipped
			jobParams.putAll(RegisterPublishedCubeRequest.toMap(registerPublishedCubeRequest));
		}
		
    	jobRequest.setProperties(jobParams);
		// Uses a freshly fetched JobService rather than the instance field.
		JobService jobService = JobServiceProvider.getJobService();
		return jobService.submitJob(jobRequest);
	}    
}
