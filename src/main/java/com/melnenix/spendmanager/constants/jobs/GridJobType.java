/*
 * Translates a job controller type code into a grid job name through a map. The map is filled once
 * in the static block and read-only afterwards.
 */
package com.melnenix.spendmanager.constants.jobs;

import java.util.HashMap;
import java.util.Map;

public class GridJobType {

	public static String DATABASE_COPY									= "DATABASE_COPY";

	public static String DIMENSION_CLASSIFICATION_WRT_KNOWLEDGEBASE		= "DIMENSION_CLASSIFICATION_WRT_KNOWLEDGEBASE";
	public static String DIMENSION_CLASSIFICATION_WRT_DIMENSION			= "DIMENSION_CLASSIFICATION_WRT_DIMENSION";
	public static String DIMENSION_CLUSTERING							= "DIMENSION_CLUSTERING";
	public static String TRANSACTION_CLASSIFICATION						= "TRANSACTION_CLASSIFICATION";
	public static String RULE_APPLICATION 								= "RULE_APPLICATION";
	
	/**
	 * Keys are the values of the AppJobType fields at the moment this class initialises.
	 */
	private static Map<String, String> jobControllerToGridJobMapping	= new HashMap<String, String>();
	
	static {
		jobControllerToGridJobMapping.put(AppJobType.JT_DimensionClassificationWrtKnowledgeBaseJob,
				DIMENSION_CLASSIFICATION_WRT_KNOWLEDGEBASE);
		jobControllerToGridJobMapping.put(AppJobType.JT_DimensionClassificationWrtExistingDimensionJob,
				DIMENSION_CLASSIFICATION_WRT_DIMENSION);
		jobControllerToGridJobMapping.put(AppJobType.JT_DimensionClusteringJob, DIMENSION_CLUSTERING);
		jobControllerToGridJobMapping.put(AppJobType.JT_TransactionalClassificationJob, TRANSACTION_CLASSIFICATION);
		jobControllerToGridJobMapping.put(AppJobType.JT_RuleApplicationJob, RULE_APPLICATION);
	}
	
	/**
	 * Returns null for any code without a mapping. For example, "41" gives "RULE_APPLICATION",
	 * while the composite code "46" gives null. DATABASE_COPY is never returned.
	 */
	public static String getGridJobTypeForJobControllerJobType(String jobType) {
		return jobControllerToGridJobMapping.get(jobType);
	}
}
