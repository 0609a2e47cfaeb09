/*
 * Runs a job-controller job by submitting a matching grid job. init must come first, because every
 * other method reads ctx. init stores the context plus the cube id (the app level id) and the job
 * id. prepare may lock the cube and then calls the grid job's prepare, execute marks the job
 * RUNNING and submits it, and cleanup may release the lock and then calls the grid job's cleanup.
 * Each of these steps builds a new grid job through getGridJob, so no grid job instance is kept
 * between calls.
 */
package com.fendano.Framework.JobController.basic;

import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockService;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockServiceProvider;
import com.melnenix.spendmanager.constants.jobs.GridJobType;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.BaseGridJob;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.Grid;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridException;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridJob;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridJobFactory;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridJobInfo;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridJobResult;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridServiceProvider;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.NoActiveNodesGridException;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;

import org.apache.log4j.Logger;

abstract class DataEnrichmentJobProcessor implements Job
{
	private static final Logger log = Logger.getLogger(DataEnrichmentJobProcessor.class);
	protected JobExecutionContext ctx = null;
	protected String cubeId = null;
	protected Integer jobId = null;

	protected CubeLockService cubeLockService = CubeLockServiceProvider.getCubeLockService();

	/**
	 * Both flags start false, so the base class neither locks nor unlocks. Subclasses set them
	 * before prepare runs.
	 */
	protected boolean acquireCubeLock = false;
	protected boolean releaseCubeLock = false;

	@Override
	public void execute()
	{
		JobData info = ctx.getJobDetails();
		log.info("Sending job for processing on grid: jobId=" + info.getJobId() + ", jobType=" + info.getJobType() + ", name="
				+ info.getJobName() + ", description=" + info.getJobDescription());

		try
		{
			ctx.updateJobStatus("RUNNING", "RUNNING");
			executeJobOnGrid(ctx);
		}
		catch (Throwable t)
		{
			log.error("Unexpected exception: ", t);
			ctx.updateJobStatus("FAILED", "FAILED", t);
		}
	}

	@Override
	public void cleanup()
	{
		if (releaseCubeLock)
		{
			// The release uses the same cubeId, job details and true flag that lockCube received
			// in prepare.
			cubeLockService.releaseCubeLock(cubeId, ctx.getJobDetails(), true);
		}

		cleanupAfterGridJob(ctx.getJobDetails());
	}

	@Override
	public boolean prepare()
	{
		if (acquireCubeLock)
		{
			boolean lockAcquired = cubeLockService.lockCube(cubeId, ctx.getJobDetails(), true);
			// When the lock fails, the job is marked FAILED and the grid job's prepare is never
			// reached.
			if (!lockAcquired)
			{
				ctx.updateJobStatus("FAILED", "Job can't run because it couldn't lock the cube: cubeId=" + cubeId, "FAILED");
				return false;
			}
		}

		return prepareGridJob(ctx.getJobDetails());
	}

	@Override
	public boolean cancel()
	{
		boolean cancel = false;
		// The result is discarded, but an unmapped job type makes this throw a RuntimeException
		// before the grid is contacted.
		getGridJob(ctx.getJobDetails());

		Grid grid = GridServiceProvider.getGridService();
		String clientId = String.valueOf(ctx.getJobDetails().getJobId());
		GridJobResult gridJobState = null;
		try
		{
			// The lookup uses the same client id, the job id as a string, that getGridJob(JobData)
			// assigns. If it throws, gridJobState stays null and cancel returns false.
			gridJobState = grid.getJobStatusForClientId(clientId);
		}
		catch (GridException e)
		{
			log.error("Failed to retrieve information about grid job for clientId(jobId)=" + clientId, e);
		}

		if (gridJobState != null)
		{
			String gridJobId = gridJobState.getGridJobId();
			try
			{
				grid.cancelJob(gridJobId);
				// cancel becomes true only if cancelJob returned without throwing.
				cancel = true;
			}
			catch (GridException e)
			{
				log.error("Request to cancel grid job failed gridJobId: " + gridJobId + " for clientId(jobId)=" + clientId, e);
			}
		}

		return cancel;
	}

	@Override
	public void init(JobExecutionContext ctx)
	{
		this.ctx = ctx;
		this.cubeId = ctx.getJobDetails().getAppLevelId();
		this.jobId = ctx.getJobDetails().getJobId();
	}

	public void executeJobOnGrid(JobExecutionContext ctx)
	{
		try
		{
			GridJob gridJob = this.getGridJob(ctx.getJobDetails());
			Grid grid = GridServiceProvider.getGridService();

			long jobRequestExpiration = 0;
			long jobExecutionTimeout = 0;
			grid.submitJob(gridJob, jobRequestExpiration, jobExecutionTimeout);
		}
		catch (NoActiveNodesGridException e)
		{
			log.error("Error while trying to submit job to grid: ", e);
			throw new RuntimeException("There are no active grid nodes.", e);
		}
		catch (GridException e)
		{
			log.error("Error while trying to submit job to grid: ", e);
			throw new RuntimeException("Unexpected grid error while trying to submit grid job to the grid. "
					+ "Exception message: " + e.getMessage(), e);
		}
	}

	/**
	 * Maps the job-controller type to a grid job type and uses the job id as client id. A missing
	 * mapping and any failure from the inner overload are all rethrown as RuntimeException.
	 */
	private GridJob getGridJob(JobData jobInfo)
	{
		try
		{
			String jobType = jobInfo.getJobType();
			String gridJobType = GridJobType.getGridJobTypeForJobControllerJobType(jobType);
			if (gridJobType == null)
			{
				throw new GridException("Can't find mapping from job controller jobType to grid job (jobType = '" + jobType
						+ "'");
			}

			GridJobInfo gridJobInfo = new GridJobInfo();
			gridJobInfo.setClientId(String.valueOf(jobInfo.getJobId()));
			gridJobInfo.setType(gridJobType);

			return getGridJob(gridJobInfo, jobInfo);
		}
		catch (Exception e)
		{
			throw new RuntimeException("Failed to load grid job: ", e);
		}
	}

	protected boolean prepareGridJob(JobData jobInfo)
	{
		GridJob gridJob = getGridJob(jobInfo);
		return gridJob.prepare();
	}

	protected void cleanupAfterGridJob(JobData jobInfo)
	{
		GridJob gridJob = getGridJob(jobInfo);
		gridJob.cleanup();
	}

	/**
	 * The factory's job must be a BaseGridJob so that jobInfo can be set on it before init() runs.
	 * Any other type raises a GridException, which is wrapped like every other failure here.
	 */
	protected GridJob getGridJob(GridJobInfo gridJobInfo, JobData jobInfo)
	{
		try
		{
			GridJobFactory jobFactory = new GridJobFactory();
			GridJob gridJob = jobFactory.createUnitializedJob(gridJobInfo);
			if (gridJob instanceof BaseGridJob == false)
			{
				throw new GridException("Unexpected grid job implementation - can't set jobInfo.");
			}
			BaseGridJob jobInstance = (BaseGridJob) gridJob;
			jobInstance.setJobInfo(jobInfo);
			gridJob.init();
			return gridJob;
		}
		catch (Exception e)
		{
			throw new RuntimeException("Failed to load grid job: ", e);
		}
	}
}
