/*
 * Gives the inherited scheduler a fixed three-child order for classification against an existing
 * dimension: classification, its manual review, then closing that review.
 */
package com.fendano.Framework.JobController.composite;

import com.melnenix.spendmanager.constants.jobs.AppJobType;

import java.util.ArrayList;
import java.util.List;

public class ClassificationWRTEDJobController extends
		DataEnrichmentReviewCompositeJobController {

	@Override
	protected List<String> getOrderedChildJobTypes() {
		// List position is run order, since the base class picks index i+1 once the child at index
		// i has succeeded.
		List<String> childJobTypes = new ArrayList<String>();
		childJobTypes.add(AppJobType.JT_DimensionClassificationWrtExistingDimensionJob);
		childJobTypes.add(AppJobType.JT_ManualReviewJobForClassificationWrtExistingDimension);
		childJobTypes.add(AppJobType.JT_CloseReviewJobForClassificationWrtExistingDimension);
		return childJobTypes;
	}
}
