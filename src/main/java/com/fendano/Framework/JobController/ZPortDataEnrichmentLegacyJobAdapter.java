/*
 * Maps a grid job's lifecycle onto an AbstractGRIDJobProcessor supplied by the subclass through
 * createLegacyJobProcessor. Job start runs the processor's pre-process step, task creation runs
 * its process step, and job completion runs its post-process step before the base completion. Each
 * of these hooks builds a fresh processor through initLegacyJobProcessor, so the steps share only
 * what jobInfo, the session service and the splitter settings carry. Pre-process and process
 * failures are rethrown as GridException, but post-process failures are only logged.
 */
package com.fendano.Framework.JobController;

import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.BaseGridJob;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridException;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.TaskRequest;
import com.melnenix.spendmanager.coreservices.jobs.JobData;

import java.util.List;

// This is an adapter allowing reuse of legacy job processor implementation
// from JobController framework.
abstract class ZPortDataEnrichmentLegacyJobAdapter extends BaseGridJob
{
	private static final long serialVersionUID = 6777563866117714208L;

	@Override
	public boolean prepare()
	{
		return true;
	}

	@Override
	public void onJobStart() throws GridException
	{
		AbstractGRIDJobProcessor legacyJobProcessor = initLegacyJobProcessor();
		try
		{
			legacyJobProcessor.doPreProcess();
		}
		catch (EPASSApplicationException e)
		{
			throw new GridException("Error during pre-processing step (" + getSummaryMsg() + ").", e);
		}
	}

	@Override
	public List<TaskRequest> createTasks(int numberOfNodes) throws GridException
	{
		AbstractGRIDJobProcessor legacyJobProcessor = initLegacyJobProcessor();
		// The node count must be set before doProcess, which returns the task list.
		legacyJobProcessor.setAvaliableLNNodes(numberOfNodes);

		List<TaskRequest> taskRequests = null;
		try
		{
			taskRequests = legacyJobProcessor.doProcess();
		}
		catch (EPASSApplicationException e)
		{
			throw new GridException("Error while generating tasks (" + getSummaryMsg() + ").", e);
		}

		// A null task list is passed through unchanged rather than turned into an empty list.
		if (taskRequests != null)
		{
			for (TaskRequest taskRequest : taskRequests)
			{
				// Each task gets the job id, in String.valueOf form, as its client id.
				taskRequest.setClientId(String.valueOf(jobId));
			}
		}

		return taskRequests;
	}

	@Override
	public void cleanup()
	{
		// nothing to do here
	}

	@Override
	protected void completeJob(JobData jobInfo, String jobStatus, String statusDetails, String appLevelStatus)
	{
		AbstractGRIDJobProcessor legacyJobProcessor = initLegacyJobProcessor();
		try
		{
			legacyJobProcessor.doPostProcess();
		}
		catch (EPASSApplicationException e)
		{
			// do not throw an exception here, only log it
			logger.error("Error during post-processing step (" + getSummaryMsg() + ").", e);
		}
		// Base completion runs even when post-processing failed, because that failure is only
		// logged above.
		super.completeJob(jobInfo, jobStatus, statusDetails, appLevelStatus);
	}

	protected abstract AbstractGRIDJobProcessor createLegacyJobProcessor();

	/**
	 * Every call creates a new processor and wires it with the current jobInfo, the session
	 * service and a new splitter. The splitter's task class name and batch size come from this
	 * job's getTaskImplementationClassname and getBatchSize.
	 */
	protected AbstractGRIDJobProcessor initLegacyJobProcessor()
	{
		AbstractGRIDJobProcessor legacyJobProcessor = createLegacyJobProcessor();
		legacyJobProcessor.setJobInfo(jobInfo);
		legacyJobProcessor.setService(sessionService);

		ZPortDataEnrichmentJobSplitter jobSplitter = new ZPortDataEnrichmentJobSplitter();
		jobSplitter.setTaskImplementationClassname(getTaskImplementationClassname());
		jobSplitter.setBatchSize(getBatchSize());
		legacyJobProcessor.setGridNodeJobSplitter(jobSplitter);

		return legacyJobProcessor;
	}
}
