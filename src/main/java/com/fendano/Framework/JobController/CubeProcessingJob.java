/*
 * Runs one cube load as a framework job, in the order init, prepare, execute, cleanup, since every
 * later step reads the context, request data and cube that init stores. prepare may first update
 * fact metadata and take the cube lock. execute hands the job id, cube id, two commit intervals
 * and an error skip limit to a CubeProcessorImpl, then records events for any error files. It
 * reports framework status SUCCESS with an app-level status of SUCCESS or PARTIALLY_COMPLETE, or
 * FAILED on any Throwable. cleanup releases the lock when the request asks for it.
 */
package com.fendano.Framework.JobController;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.cmdd.UpdateFactRecordMeta;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.job.CubeProcessingRequestData;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockService;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockServiceProvider;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;

import java.util.List;

import org.apache.log4j.Logger;

public class CubeProcessingJob implements Job {

	private static final Logger log = Logger.getLogger(CubeProcessingJob.class);

	private JobExecutionContext ctx = null;
	private JobData info;
	/**
	 * Built from the job's property map in init; its acquire and release flags decide whether
	 * prepare locks the cube and cleanup unlocks it.
	 */
	private CubeProcessingRequestData request;

	protected String cubeId = null;

	protected Integer jobId = null;

	protected CubeLockService cubeLockService = 
		CubeLockServiceProvider.getCubeLockService();

	private CubeConfiguration cubeConfig = null;
	/**
	 * Stays null when the configuration has no cmdd yet, and prepare then skips the fact metadata
	 * update.
	 */
	private Cube cube = null;

	public void execute() {

		try {

			// Retrieve Job Id from the context data
			Integer jobId = null;
			// These locals shadow the fields of the same names, and the cube id below comes from
			// the request data, while init's cubeId field comes from the job's app-level id.
			JobData info = ctx.getJobDetails();
			jobId = info.getJobId();

			String cubeId = request.getCubeId();

			CubeProcessor cubeProcessor = new CubeProcessorImpl();
			cubeProcessor.setJobId(String.valueOf(jobId));
			cubeProcessor.setCubeId(cubeId);
			cubeProcessor.setFactCommitInterval(getFactCommitInterval());
			cubeProcessor.setDimensionCommitInterval(getDimensionCommitInterval());
			cubeProcessor.setErrorSkipLimit(getErrorSkipLimit());

			String jobAppLevelStatus = null;

			// The finally block writes error events even when execute throws, and that exception
			// still reaches the outer catch afterwards.
			try {
				cubeProcessor.execute();
			} finally {
				// in case it did partially load some files, then we should
				// write out the events that say what went wrong
				try {
					// A failure while writing events is only logged, so it cannot replace the
					// processor's own outcome.
					List<String> errFileUrls = cubeProcessor.getErrorFileUrls();
					if (errFileUrls != null && errFileUrls.size() > 0) {
						JobEventWriter jobEventWriter = new JobEventWriter();
						jobEventWriter.writeEventsForErrorFiles(jobId, errFileUrls);
					}
				} catch (Exception e) {
					log.error("Failed to write job event: ", e);
				}
			}
			// The processor reports partial completion when error files remain after a load; the
			// framework-level status is still SUCCESS in that case.
			if (cubeProcessor.isPartiallyComplete()) {
				// custom job status for this case
				jobAppLevelStatus = "PARTIALLY_COMPLETE";
			} else {
				jobAppLevelStatus = "SUCCESS";
			}
			ctx.updateJobStatus("SUCCESS", jobAppLevelStatus);

		} catch (Throwable t) {
			log.error("CubeProcessingJob: exception during processing", t);
			ctx.updateJobStatus("FAILED", "FAILED", t);
		}


	}

	/**
	 * Read from EPASSConfig under this key, with 2000 passed as the default; the same applies to
	 * the dimension interval, and 10 to the skip limit.
	 */
	private int getFactCommitInterval() {
		return EPASSConfig.getInstance().getIntParameter(
				"epass.sa.dataloader.fact.commit.interval", 2000);
	}

	private int getDimensionCommitInterval() {
		return EPASSConfig.getInstance().getIntParameter(
				"epass.sa.dataloader.dimension.commit.interval", 2000);
	}

	private int getErrorSkipLimit() {
		return EPASSConfig.getInstance().getIntParameter(
				"epass.sa.dataloader.error.skip.limit", 10);

	}

	/**
	 * Always returns false and changes no state.
	 */
	public boolean cancel() {
		return false;
	}

	public void init(JobExecutionContext ctx) {
		this.ctx = ctx;
		this.info = ctx.getJobDetails();
		this.cubeId = info.getAppLevelId();
		this.jobId = info.getJobId();
		this.request = CubeProcessingRequestData.toVo(info.getPropertiesMap());

		CubeRegistryService cubeRegistry = CubeRegistryServiceProvider
				.getCubeRegistry();

		// get cubeConfig and metadata information for
		// this cube, used in prepare(). The cmdd may
		// not be set yet.
		cubeConfig = cubeRegistry.findCubeConfiguration(cubeId);
		String cmdd = cubeConfig.getCmdd();
		if (cmdd != null) {
			// A null cmdd means no metadata has been built yet, so cube stays null.
			CmddModel model = CubeCmddUtils.toModel(cmdd);
			this.cube = model.getCube();
		}
	}

	public void cleanup()
	{
		// Releases the lock with the same cube id field, job details and flag that prepare used to
		// take it.
		if (request.isReleaseCubeLock()) {
			cubeLockService.releaseCubeLock(cubeId, ctx.getJobDetails(), true);
		}
	}

	public boolean prepare()
	{
		// The fact metadata update runs only when the cube has a fact flagged optimizefact, and it
		// happens before the lock is requested.
		boolean update = cube != null && cube.getFact() != null && cube.getFact().isOptimizefact();
		if (update) {
			new UpdateFactRecordMeta().updateFactMeta(cube);
		}

		if (request.isAcquireCubeLock()) {
			boolean lockAcquired = cubeLockService.lockCube(cubeId, ctx
					.getJobDetails(), true);
			// On a lock failure the job is marked FAILED with the cube id in the message, and
			// false is returned so execute is not reached through this path.
			if (!lockAcquired) {
				ctx.updateJobStatus("FAILED",
						"Job can't run because it couldn't lock the cube: cubeId="
						+ cubeId, "FAILED");
				return false;
			}
		}
		return true;
	}

}
