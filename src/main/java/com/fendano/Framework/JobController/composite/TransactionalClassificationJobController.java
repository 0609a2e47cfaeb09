/*
 * Gives the inherited scheduler the three-child order for transactional classification:
 * classification, its manual review, then closing the review.
 */
package com.fendano.Framework.JobController.composite;

import com.melnenix.spendmanager.constants.jobs.AppJobType;

import java.util.ArrayList;
import java.util.List;

public class TransactionalClassificationJobController extends
		DataEnrichmentReviewCompositeJobController {

	@Override
	protected List<String> getOrderedChildJobTypes() {

		 
		// Position in this list is run order; getNextJob requests index i+1 after index i
		// succeeds.
		List<String> childJobTypes = new ArrayList<String>();
		childJobTypes.add(AppJobType.JT_TransactionalClassificationJob);
		childJobTypes.add(AppJobType.JT_ManualReviewJobForTransactionalClassification);
		childJobTypes.add(AppJobType.JT_CloseReviewJobForTransactionalClassification);
		
		return childJobTypes;
	}

}
