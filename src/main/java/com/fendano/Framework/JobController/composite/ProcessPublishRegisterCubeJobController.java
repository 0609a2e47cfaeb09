/*
 * Chains cube processing, two validation checks, publishing and registration as one composite job
 * run in strict mode. The inherited scheduler asks for each child after the previous one succeeds.
 * Strict mode adds that a partially complete child stops the chain and fails the composite. When
 * the publish child completes, the destination cube database name is saved as a composite
 * property, in the job service and on the state passed in.
 */
package com.fendano.Framework.JobController.composite;

import com.melnenix.spendmanager.components.publishing.spi.CubePublishingRequestData;
import com.melnenix.spendmanager.components.publishing.spi.registration.RegisterPublishedCubeRequest;
import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobProperty;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProcessPublishRegisterCubeJobController extends
		DataEnrichmentReviewCompositeJobController {

	private JobService jobService = JobServiceProvider.getJobService();

	@Override
	public void onChildJobComplete(JobData compositeJobState,
			JobData childJobState) {

		// Only the publish branch changes anything; the processing and check branches reach empty
		// hooks, and other types, including registration, are ignored.
		if (AppJobType.JT_CubeProcessingJob.equals(childJobState.getJobType())) {
			onCubeProcessingJobComplete(compositeJobState,
					childJobState);
		}
		else if (AppJobType.JT_DataIntegityCheck.equals(childJobState.getJobType())) {
			onDataIntegrityJobComplete(compositeJobState,
					childJobState);			
		}
		else if (AppJobType.JT_CyclicReferenceCheck.equals(childJobState.getJobType())) {
			onCyclicReferenceJobComplete(compositeJobState,
					childJobState);
		}
		else if (AppJobType.JT_PublishCubeJob.equals(childJobState.getJobType())) {
			onCubePublishComplete(compositeJobState, childJobState);
		}
		
	}

	private void onCubeProcessingJobComplete(JobData compositeJobState,
			JobData childJobState) {
	
	}

	private void onDataIntegrityJobComplete(JobData compositeJobState,
			JobData childJobState) {
	
	}

	private void onCyclicReferenceJobComplete(JobData compositeJobState,
			JobData childJobState) {
	
	}

	private void onCubePublishComplete(JobData compositeJobState,
			JobData childJobState) {
		Map<String, String> props = childJobState.getPropertiesMap();
		String publishedCubeDbName = props
				.get(CubePublishingRequestData.DESTINATION_CUBE_DB_NAME);

		// The name of the published cube is saved and added to the composite
		// job properties.
		if (publishedCubeDbName != null) {
			String name = RegisterPublishedCubeRequest.CUBE_DB_NAME;
			// Persisted for the composite and mirrored in memory; nothing is stored when the
			// publish job left no name.
			jobService.saveJobProperty(compositeJobState.getJobId(), name,
					publishedCubeDbName);

			JobProperty p = new JobProperty();
			p.setName(name);
			p.setValue(publishedCubeDbName);
			compositeJobState.addProperty(p);
		}

	}

	/**
	 * Example: if the integrity check ends PARTIALLY_COMPLETE, getNextJob returns null so the
	 * cyclic check never starts, and updateJobState reports FAILED with a status message.
	 */
	@Override
	protected boolean useStrictMode() {
		return true;
	}

	@Override
	protected List<String> getOrderedChildJobTypes() {
		List<String> childJobTypes = new ArrayList<String>();
		
		childJobTypes.add(AppJobType.JT_CubeProcessingJob);
		childJobTypes.add(AppJobType.JT_DataIntegityCheck);
		childJobTypes.add(AppJobType.JT_CyclicReferenceCheck);
		childJobTypes.add(AppJobType.JT_PublishCubeJob);
		childJobTypes.add(AppJobType.JT_RegisterPublishedCubeJob);
		
		return childJobTypes;
	}

}
