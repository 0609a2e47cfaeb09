/*
 * Sets the run order for processing a cube and then validating it with a data integrity check and
 * a cyclic reference check; the base class handles scheduling and status.
 */
package com.fendano.Framework.JobController.composite;

import com.melnenix.spendmanager.constants.jobs.AppJobType;

import java.util.ArrayList;
import java.util.List;

public class ProcessAndValidateCubeCompositeJobController extends
		DataEnrichmentReviewCompositeJobController {

	@Override
	protected List<String> getOrderedChildJobTypes() {
		List<String> childJobTypes = new ArrayList<String>();
		childJobTypes.add(AppJobType.JT_CubeProcessingJob);
		childJobTypes.add(AppJobType.JT_DataIntegityCheck);
		childJobTypes.add(AppJobType.JT_CyclicReferenceCheck);

		return childJobTypes;
	}

}
