/*
 * Chooses a review service implementation by numeric job type and creates it reflectively with its
 * no-argument constructor. Dimension classification jobs, their composite variants and their
 * close-review jobs share one provider. Transactional jobs, composite transactional jobs and
 * transactional close-review jobs get the other.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi;

import com.melnenix.spendmanager.constants.jobs.AppJobType;

import org.apache.log4j.Logger;

public class ClassificationReviewProvider {
	private static final Logger log = Logger.getLogger(ClassificationReviewProvider.class);
	
	public static ClassificationReviewServiceInterface getClassificationReviewServiceImpl(int jobType){
		String providerPath = null;
		Object provider = null;

		// Each string constant is parsed to an int before it is compared with jobType.
		if (Integer.parseInt(AppJobType.JT_DimensionClassificationWrtExistingDimensionJob) == jobType
				|| Integer.parseInt(AppJobType.JT_DimensionClassificationWrtKnowledgeBaseJob) == jobType
				|| Integer.parseInt(AppJobType.JT_CloseReviewJobForClassificationWrtKnowledgeBase) == jobType
				|| Integer.parseInt(AppJobType.JT_CloseReviewJobForClassificationWrtExistingDimension) == jobType
				|| Integer.parseInt(AppJobType.JT_CompositeDimensionClassificationWrtExistingDimensionJob) == jobType
				|| Integer.parseInt(AppJobType.JT_CompositeDimensionClassificationWrtKnowledgeBaseJob) == jobType) {

			providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.review.ClassificationReviewServiceProvider";
		}

		// This group is checked after the dimension group, so if a value appeared in both groups,
		// this later assignment would win.
		if (Integer.parseInt(AppJobType.JT_TransactionalClassificationJob) == jobType
				|| Integer.parseInt(AppJobType.JT_CloseReviewJobForTransactionalClassification) == jobType
				|| Integer.parseInt(AppJobType.JT_CompositeTransactionalClassificationJob) == jobType) {
			providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.review.TransactionReviewServiceProvider";
		}

		// Loading and instantiation failures are logged but not thrown, which leaves provider
		// null, so the method returns null.
		try {
			provider = (Class.forName(providerPath)).newInstance();
		} catch (ClassNotFoundException e) {
			log.error("GroupedTransactionDataProvider can not instantiate the implementation Object.",e);
		} catch (InstantiationException e) {
			log.error("GroupedTransactionDataProvider can not instantiate the implementation Object.",e);
		} catch (IllegalAccessException e) {
			log.error("GroupedTransactionDataProvider can not instantiate the implementation Object.",e);
		}
		return (ClassificationReviewServiceInterface) provider;

	
	}
}
