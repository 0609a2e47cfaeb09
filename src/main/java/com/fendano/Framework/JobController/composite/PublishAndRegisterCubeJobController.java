/*
 * Publishes a cube and then registers it as a two-child composite job. The base scheduler requests
 * registration only once publishing has succeeded. The publish completion hook copies the
 * destination cube database name into the composite's properties under the registration request's
 * cube-name key.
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

public class PublishAndRegisterCubeJobController extends
		DataEnrichmentReviewCompositeJobController {

	private JobService jobService = JobServiceProvider.getJobService();

	@Override
	public void onChildJobComplete(JobData compositeJobState,
			JobData childJobState) {

		// Registration completion and any other type need no handling.
		if (AppJobType.JT_PublishCubeJob.equals(childJobState.getJobType())) {
			onCubePublishComplete(compositeJobState, childJobState);
		}
	}

	private void onCubePublishComplete(JobData compositeJobState,
			JobData childJobState) {
		Map<String, String> props = childJobState.getPropertiesMap();
		String publishedCubeDbName = props
				.get(CubePublishingRequestData.DESTINATION_CUBE_DB_NAME);

		// The name of the published cube is saved and added to the composite
		// job properties.
		if (publishedCubeDbName != null) {
			// A publish job that left no name stores nothing, so the composite gets no such
			// property.
			String name = RegisterPublishedCubeRequest.CUBE_DB_NAME;
			jobService.saveJobProperty(compositeJobState.getJobId(), name,
					publishedCubeDbName);

			// The in-memory copy keeps the passed state in step with the saved property.
			JobProperty p = new JobProperty();
			p.setName(name);
			p.setValue(publishedCubeDbName);
			compositeJobState.addProperty(p);
		}

	}

	@Override
	protected List<String> getOrderedChildJobTypes() {
		// Publish stays first because index order is run order.
		List<String> childJobTypes = new ArrayList<String>();
		childJobTypes.add(AppJobType.JT_PublishCubeJob);
		childJobTypes.add(AppJobType.JT_RegisterPublishedCubeJob);

		return childJobTypes;
	}

}
