/*
 * Supplies the three-child order for clustering: the clustering job, its manual review, then
 * closing the review; all scheduling and status rollup come from the base class.
 */
package com.fendano.Framework.JobController.composite;

import com.melnenix.spendmanager.constants.jobs.AppJobType;

import java.util.ArrayList;
import java.util.List;

/**
* Create and keep track of Clustering and child jobs
*/
public class ClusteringJobController extends
		DataEnrichmentReviewCompositeJobController {

	@Override
	protected List<String> getOrderedChildJobTypes() {
		List<String> childJobTypes = new ArrayList<String>();
		childJobTypes.add(AppJobType.JT_DimensionClusteringJob);
		childJobTypes.add(AppJobType.JT_ManualReviewJobForClustering);
		childJobTypes.add(AppJobType.JT_CloseReviewJobForClustering);
		return childJobTypes;
	}


}
