/*
 * Checks that a running composite classification job with no children yet is first asked to run
 * the classification job at the head of its controller's order.
 */
package com.fendano.Framework.JobController.composite;

import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobRequest;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class ClassificationWRTEDJobControllerTest extends TestCase {
	public void test_jobController() throws Exception {
		ClassificationWRTEDJobController jobCtrl = new ClassificationWRTEDJobController();
		
		JobData compositeJobState = new JobData();
		compositeJobState.setJobStatus("RUNNING");
		compositeJobState.setJobId(1);
		compositeJobState.setJobType(AppJobType.JT_CompositeDimensionClassificationWrtExistingDimensionJob);
		
		// Empty, so no child state matches; the base scheduler's current index stays -1, index 0
		// is chosen and the request gets sequence 1.
		List<JobData> childJobStates = new ArrayList<JobData>();
		
		JobRequest jobRequest = jobCtrl.getNextJob( compositeJobState, childJobStates );
		assertNotNull( jobRequest );
		assertEquals( AppJobType.JT_DimensionClassificationWrtExistingDimensionJob, jobRequest.getJobType() );
	}

}
