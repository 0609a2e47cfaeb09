/*
 * Job type codes used by the job controller, each a decimal string. Lookups elsewhere compare
 * these strings by equality, so a code matters only as text. The fields are declared in groups
 * (single jobs, composite jobs, review jobs, cube jobs), but their codes are not in numeric order.
 * Each code in the class is distinct, and codes 20 to 35 are unused.
 */
package com.melnenix.spendmanager.constants.jobs;

/**
 *
 * Holds the app level Job Types.
 *
 */

public class AppJobType {

	/**
	 * The codes here are not in declaration order: 9 and 13 come before 11, and 14 and 16 follow
	 * 12.
	 */
	public static String JT_LoadKBJob									= "7";
	public static String JT_CubeProcessingJob							= "9";
	public static String JT_PublishCubeJob								= "13";
	public static String JT_CloseReviewJobForClustering					= "11";
	public static String JT_CloseReviewJobForClassificationWrtKnowledgeBase			= "12";
	public static String JT_CloseReviewJobForClassificationWrtExistingDimension		= "14";
	public static String JT_CloseReviewJobForTransactionalClassification			= "16";
	public static String JT_ExportDimensionJob			= "17";
	public static String JT_TrainKnowldgeBaseJob		= "19";

	public static String JT_CleanKBJob										= "36";
	public static String JT_DataIntegityCheck								= "37";
	public static String JT_CyclicReferenceCheck							= "38";
	public static String JT_ExecuteCustomSqlJob								= "39";
	public static String JT_IdSynchronizationJob							= "40";
	public static String JT_RuleApplicationJob 								= "41";
	/**
	 * Codes 41 to 45 are the only keys GridJobType maps to grid job names. Every other code here
	 * returns null from that lookup.
	 */
	public static String JT_DimensionClassificationWrtKnowledgeBaseJob		= "42";
	public static String JT_DimensionClassificationWrtExistingDimensionJob	= "43";
	public static String JT_TransactionalClassificationJob					= "44";
	public static String JT_DimensionClusteringJob							= "45";

	//Composite Job
	public static String JT_CompositeDimensionClassificationWrtKnowledgeBaseJob =  "46";
	public static String JT_CompositeDimensionClassificationWrtExistingDimensionJob = "47";
	public static String JT_CompositeTransactionalClassificationJob = "48";
	public static String JT_CompositeDimensionClusteringJob = "49";

	//Review Jobs
	public static String JT_ManualReviewJobForClassificationWrtExistingDimension		= "50";
	public static String JT_ManualReviewJobForClassificationWrtKnowledgeBase 	    	= "51";
	public static String JT_ManualReviewJobForTransactionalClassification			    	= "52";
	public static String JT_ManualReviewJobForClustering					    			= "53";
	
	public static String JT_ManualCubeStructureChange=	"54";
	
	public static String JT_RegisterPublishedCubeJob = "55";
		public static String JT_CompositeOnlineFeedBackJob					= "56";
		public static String JT_ImportPublishedCubeJob						= "57";
		//composite job
		public static String JT_CompositePublishAndRegisterCubeJob		="58";
		public static String JT_PrepareOnlineFeedbackRulesJob = "59";
		
	public static String JT_CompositeProcessPublishRegisterCubeJob		="60";
	public static String JT_CompositeProcessAndValidateCubeJob = "61";	
	
}
