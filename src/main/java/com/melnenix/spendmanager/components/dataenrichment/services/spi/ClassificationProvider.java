/*
 * Picks a classification service implementation from a numeric job type, creates it reflectively
 * through its no-argument constructor, and gives it the job type before returning it.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi;

import com.melnenix.spendmanager.constants.jobs.AppJobType;

public class ClassificationProvider {
	public static ClassificationServiceInterface getClassificationService(int jobType) {
		String providerPath = "";

		// The job type constants are strings, so each one is parsed to an int before comparison; a
		// job type and its composite variant map to the same provider.
		if (Integer.parseInt(AppJobType.JT_DimensionClassificationWrtExistingDimensionJob) == jobType
				|| jobType == Integer.parseInt(AppJobType.JT_CompositeDimensionClassificationWrtExistingDimensionJob)) {
			providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.classification.DimentionClassificationServiceProvider";
		}

		if (Integer.parseInt(AppJobType.JT_DimensionClassificationWrtKnowledgeBaseJob) == jobType
				|| jobType == Integer.parseInt(AppJobType.JT_CompositeDimensionClassificationWrtKnowledgeBaseJob)) {
			providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.classification.KnowldgeBaseClassificationServiceProvider";
		}

		if (Integer.parseInt(AppJobType.JT_TransactionalClassificationJob) == jobType || jobType == Integer.parseInt(AppJobType.JT_CompositeTransactionalClassificationJob)) {
			providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.classification.TransactionClassificationServiceProvider";
		}

		// Stays null when loading or instantiation fails, because those exceptions are only
		// printed; the null then reaches the caller.
		ClassificationServiceInterface implObject = null;
		Object provider = null;
		try {
			provider = (Class.forName(providerPath).newInstance());
			implObject = (ClassificationServiceInterface) provider;
			// setJobType runs before the return, so the service already holds its job type when
			// the caller receives it.
			implObject.setJobType(jobType);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return implObject;
	}
}
