/*
 * Drives an online-feedback composite through five ordered children: import a published cube,
 * prepare feedback rules, apply them, publish the cube, and register it. The inherited scheduler
 * requests each child only after the one before it has succeeded. onChildJobComplete reacts to two
 * of the children. After the import, it makes the imported cube id the composite's app-level id.
 * After the publish, it stores the destination cube database name as a composite property, both in
 * the job service and on the state object passed in.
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

public class OnlineFeedbackJobController extends
		DataEnrichmentReviewCompositeJobController {

	private JobService jobService = JobServiceProvider.getJobService();

	@Override
	public void onChildJobComplete(JobData compositeJobState,
			JobData childJobState) {

		if (AppJobType.JT_ImportPublishedCubeJob.equals(childJobState
				.getJobType())) {
			onCubeImportComplete(compositeJobState, childJobState);
		} else if (AppJobType.JT_PublishCubeJob.equals(childJobState
				.getJobType())) {
			onCubePublishComplete(compositeJobState, childJobState);
		}
	}

	private void onCubeImportComplete(JobData compositeJobState,
			JobData childJobState) {
		Map<String, String> props = childJobState.getPropertiesMap();

		// The id of the cube that was imported is saved as a property of the job
		// The id is registered as the app-level id of the composite job
		String importedCubeId = props
				.get("CREATED_CUBE_ID");
		// If the import recorded no id, the composite's app-level id is left unchanged.
		if (importedCubeId != null) {
			jobService.updateAppLevelId(compositeJobState.getJobId(),
					importedCubeId);
			// Also set in memory because createRequestForChildJob copies this state's app-level id
			// into every child request built from it.
			compositeJobState.setAppLevelId(importedCubeId);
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
			String name = RegisterPublishedCubeRequest.CUBE_DB_NAME;
			// Saved under the registration request's cube-name key and mirrored in memory, so the
			// state object matches what was persisted.
			jobService.saveJobProperty(compositeJobState.getJobId(), name,
					publishedCubeDbName);

			JobProperty p = new JobProperty();
			p.setName(name);
			p.setValue(publishedCubeDbName);
			compositeJobState.addProperty(p);
		}

	}

	@Override
	protected List<String> getOrderedChildJobTypes() {
		List<String> childJobTypes = new ArrayList<String>();
		childJobTypes.add(AppJobType.JT_ImportPublishedCubeJob);
		childJobTypes.add(AppJobType.JT_PrepareOnlineFeedbackRulesJob);
		childJobTypes.add(AppJobType.JT_RuleApplicationJob);
		childJobTypes.add(AppJobType.JT_PublishCubeJob);
		childJobTypes.add(AppJobType.JT_RegisterPublishedCubeJob);

		return childJobTypes;
	}

}
