/*
 * Guards a cube structure change as a framework job; init must run first, since every method reads
 * the stored context. prepare locks the cube by app-level id and job id and marks the job FAILED
 * when the lock is unavailable. execute only sets RUNNING and bumps the cube revision, and cleanup
 * releases the lock. cancel rolls the configuration's cmdd back, retrying up to three times on
 * optimistic lock failures, and then marks the job CANCELED.
 */
package com.fendano.Framework.JobController;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockService;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockServiceProvider;
import com.melnenix.spendmanager.components.cubemanagement.spi.constants.CubeStatusType;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;
import com.melnenix.spendmanager.framework.dao.OptimisticLockFailureException;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class CubeStructureChangeJobProcessor implements Job {

	private static final Logger logger = 
		Logger.getLogger(CubeStructureChangeJobProcessor.class);

	private JobExecutionContext ctx = null;

	private CubeRegistryService cubeRegistry = CubeRegistryServiceProvider
			.getCubeRegistry();

	public void execute() {

		// RUNNING is recorded before the revision bump.
		ctx.updateJobStatus("RUNNING","RUNNING");

		incrementCubeVersion();

	}

	public void cleanup() {

		CubeLockService lockService = CubeLockServiceProvider
				.getCubeLockService();
		JobData jobInfo = ctx.getJobDetails();
		String cubeId = jobInfo.getAppLevelId();
		Integer jobId = jobInfo.getJobId();

		logger.info("releasing cube lock... jobId=" + jobId);

		lockService.releaseCubeLock(cubeId, jobId);
	}

	public boolean prepare() {

		CubeLockService lockService = CubeLockServiceProvider
				.getCubeLockService();
		JobData jobInfo = ctx.getJobDetails();
		String cubeId = jobInfo.getAppLevelId();
		Integer jobId = jobInfo.getJobId();

		logger.info("obtaining cube lock... jobId=" + jobId);

		boolean lockAcquired = lockService.lockCube(cubeId, jobId);
		if (!lockAcquired) {
			ctx.updateJobStatus("FAILED",
					"Job can't run because it couldn't lock the cube: cubeId="
					+ cubeId, "FAILED");
		}
		// The FAILED status is already recorded when false is returned.
		return lockAcquired;
	}

	private void incrementCubeVersion() {
		String cubeId = ctx.getJobDetails().getAppLevelId();
		cubeRegistry.incrementCubeRevision(cubeId);
	}

	public boolean cancel() {

		logger.info("cancelling job... jobId=" + ctx.getJobDetails().getJobId());

		String cubeId = ctx.getJobDetails().getAppLevelId();

		// retry a few times on optimistic lock failures
		int maxRetryCount = 3;
		int attemptCount = 0;
		boolean success = false;
		// The counter ends at 3 at most; for example, two lock failures then a success leave
		// attemptCount at 3 with success true, and three failures throw with "after 3 attempts".
		while (attemptCount < maxRetryCount) {
			attemptCount++;

			try {
				cancelCmddChanges(cubeId);
				success = true;
				break;
			} catch (OptimisticLockFailureException e) {
				logger
				.info(
						"There was an exception while trying to update cmdd. Will try again. ",
						e);
			}
		}

		if (!success) {
			throw new OptimisticLockFailureException(
					"Failed to update cmdd for cubeId=" + cubeId
					+ ", after " + attemptCount + " attempts.");
		}

		// CANCELED is set only after the rolled-back configuration has been saved.
		ctx.updateJobStatus("CANCELED","CANCELED");

		return true;
	}

	private void cancelCmddChanges(String cubeId) {
		// if it has a last processed cmdd then reset cmdd to that

		CubeConfiguration cubeConfig = cubeRegistry
				.findCubeConfiguration(cubeId);

		// A cube that was processed before is restored to its last processed cmdd and status
		// PROCESSED.
		if (cubeConfig.getLastProcessedCmdd() != null) {
			cubeConfig.setCmdd(cubeConfig.getLastProcessedCmdd());
			cubeConfig.setStatus(CubeStatusType.PROCESSED);
		} else {
			// else (never have been processed)
			// Strip the cube out of most of its structure and any
			// files (feeds) referenced...
			setCmddToBasicStructrue(cubeConfig);
		}

		// The modified flag is cleared in both branches before saving.
		cubeConfig.setCmddModified(false);

		// save it
		cubeRegistry.saveCubeConfiguration(cubeConfig);
	}

	public void init(JobExecutionContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * Reduces the cmdd model in place. It keeps only default dimensions and the dimension named by
	 * the epass.sa.ddl.default.unspsc.dimension.name property, drops all measures and the fact,
	 * and keeps at most that dimension's data file.
	 */
	@SuppressWarnings("unchecked")
	private CubeConfiguration setCmddToBasicStructrue(
			CubeConfiguration cubeConfig) {

		String cmdd = cubeConfig.getCmdd();

		CmddModel cmddModel = CubeCmddUtils.toModel(cmdd);

		Cube cube = cmddModel.getCube();

		List<Dimension> dimensions = cube.getDimensions();

		Iterator<Dimension> dimensionItr = dimensions.iterator();
		String unspscName = EPASSConfig.getInstance().getProperty(
				"epass.sa.ddl.default.unspsc.dimension.name");
		String dataFileIdForUnspsc = null;
		while (dimensionItr.hasNext()) {

			Dimension dimension = dimensionItr.next();
			// The data file id is recorded only when the model includes the named dimension's data
			// and that dimension has a data file; name checks ignore case.
			if (cmddModel.isIncludeUnspsc() && unspscName.equalsIgnoreCase(dimension.getDimensionName()) && dimension.findDataFile() != null) {
				dataFileIdForUnspsc = dimension.findDataFile().getFileId();
			}
			// The named dimension is kept whether or not the model's include flag is set; only its
			// data file depends on that flag.
			if (!unspscName.equalsIgnoreCase(dimension.getDimensionName()) && !dimension.isDefaultDimension()) {
				dimensionItr.remove();
			}
		}

		cube.removeAllMeasures();
		cube.setFact(null);

		List<DataFile> dataFiles = cmddModel.getDataFiles();

		Iterator<DataFile> iterator = dataFiles.iterator();
		while (iterator.hasNext()) {

			DataFile dataFile = iterator.next();

			// When no file id was recorded, every data file is removed.
			if (dataFileIdForUnspsc != null&& dataFileIdForUnspsc.equalsIgnoreCase(dataFile.getFileId())) {
				continue;
			}

			iterator.remove();
		}

		// save as a cmdd with nothing in it.
		cubeConfig.setCmdd(CubeCmddUtils.toXml(cmddModel));

		// The caller ignores this return value and saves the same configuration object it passed
		// in.
		return cubeConfig;
	}
}
