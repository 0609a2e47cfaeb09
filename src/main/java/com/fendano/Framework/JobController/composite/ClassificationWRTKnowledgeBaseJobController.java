/*
 * Gives the inherited scheduler a fixed three-child order for classification against the knowledge
 * base: classification, its manual review, then closing that review.
 */
package com.fendano.Framework.JobController.composite;

import com.melnenix.spendmanager.constants.jobs.AppJobType;

import java.util.ArrayList;
import java.util.List;

public class ClassificationWRTKnowledgeBaseJobController extends
		DataEnrichmentReviewCompositeJobController {

	@Override
	protected List<String> getOrderedChildJobTypes() {
		 
		// A fresh list is built on each call, and its order is the run order.
		List<String> childJobTypes = new ArrayList<String>();
		childJobTypes.add(AppJobType.JT_DimensionClassificationWrtKnowledgeBaseJob);
		childJobTypes.add(AppJobType.JT_ManualReviewJobForClassificationWrtKnowledgeBase);
		childJobTypes.add(AppJobType.JT_CloseReviewJobForClassificationWrtKnowledgeBase);
		
		return childJobTypes;
	}
}
