/*
 * Turns knowledge-base load, clean and train requests into JobRequest submissions. Each submit
 * method converts its request object to a string map through that class's toMap. It then sets the
 * job type, the name from KnowledgeBaseJobName, a description read from configuration, the user,
 * the expiration and the scheduled start. It returns whatever Integer the job service gives back.
 * Only the train job carries an app-level id, taken from the cube id, while load and clean set it
 * to null.
 */
package com.melnenix.spendmanager.components.knowledgebase.services;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.knowledgebase.spi.job.CleanKbRequestVo;
import com.melnenix.spendmanager.components.knowledgebase.spi.job.KnowledgeBaseJobSubmissionService;
import com.melnenix.spendmanager.components.knowledgebase.spi.job.LoadKbRequestVo;
import com.melnenix.spendmanager.components.knowledgebase.spi.job.TrainKbRequestVo;
import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.coreservices.jobs.JobRequest;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;

import java.util.Map;

/**
 * Implementation of the {@link KnowledgeBaseJobSubmissionService}.
 */
public class KnowledgeBaseJobSubmissionServiceImpl implements
	KnowledgeBaseJobSubmissionService {
	/**
	 * Fetched once in the constructor and shared by every submission.
	 */
	private JobService jobService;

	public KnowledgeBaseJobSubmissionServiceImpl() {
		jobService = JobServiceProvider.getJobService();
	}

	/**
	 * The cube id becomes the app-level id, and the description comes from the
	 * "epass.sa.kb.term.train" property.
	 */
	@Override
	public Integer submitTrainKnowledgeBaseJob(
		TrainKbRequestVo requestVo) {
		Map<String, String> inputArgs = TrainKbRequestVo.toMap(requestVo);

		JobRequest jobRequest = new JobRequest();
		jobRequest.setJobType(AppJobType.JT_TrainKnowldgeBaseJob);
		jobRequest.setProperties(inputArgs);
		jobRequest.setAppLevelId(requestVo.getCubeId());
		jobRequest.setJobName(KnowledgeBaseJobName.TRAIN_KB);
		jobRequest.setJobDescription(getProperty("epass.sa.kb.term.train"));
		jobRequest.setUserId(requestVo.getUserId());
		jobRequest.setExpirationDate(requestVo.getExpirationDate());
		jobRequest.setScheduledStartDate(requestVo.getScheduledStartDate());

		return jobService.submitJob(jobRequest);
	}
	
	/**
	 * The app-level id is set to null here, so this job is not tied to a cube.
	 */
	public Integer submitCleanKnowledgeBaseJob(
		CleanKbRequestVo request) {
		Map<String, String> inputArgs = CleanKbRequestVo.toMap(request);
		JobRequest jobRequest = new JobRequest();
		jobRequest.setJobType(AppJobType.JT_CleanKBJob);

		jobRequest.setProperties(inputArgs);
		jobRequest.setAppLevelId(null);
		jobRequest.setJobName(KnowledgeBaseJobName.CLEAN_KB);
		jobRequest
			.setJobDescription(getProperty("epass.sa.kb.term.Clean"));
		jobRequest.setUserId(request.getUserId());
		jobRequest.setExpirationDate(request.getExpirationDate());
		jobRequest.setScheduledStartDate(request.getScheduledStartDate());

		return jobService.submitJob(jobRequest);
	}
	
	/**
	 * Built like the clean job but with the load job type, name and description property.
	 */
	public Integer submitLoadKnowledgeBaseJob(
		LoadKbRequestVo request) {
		Map<String, String> inputArgs = LoadKbRequestVo.toMap(request);
		JobRequest jobRequest = new JobRequest();

		jobRequest.setJobType(AppJobType.JT_LoadKBJob);
		jobRequest.setProperties(inputArgs);
		jobRequest.setAppLevelId(null);
		jobRequest.setJobName(KnowledgeBaseJobName.LOAD_KB);
		jobRequest
			.setJobDescription(getProperty("epass.sa.kb.term.load"));
		jobRequest.setUserId(request.getUserId());
		jobRequest.setExpirationDate(request.getExpirationDate());
		jobRequest.setScheduledStartDate(request.getScheduledStartDate());

		return jobService.submitJob(jobRequest);
	}

	/**
	 * Reads the job description text from EPASSConfig by property name.
	 */
	private String getProperty(String name) {
		return EPASSConfig.getInstance().getProperty(name);
	}
}
