/*
 * Runs a custom SQL script against one cube as a scheduled job. init must be called first, since
 * every other method reads the stored context. After that, prepare takes the cube lock, execute
 * does the work, and cleanup releases the lock under the same cube id and job id. execute bumps
 * the cube revision, empties the job's error folder, runs the script named in the job properties,
 * records events linking any error or output file, and sets the final status.
 */
package com.fendano.Framework.JobController;

import com.melnenix.spendmanager.components.cube.common.CubeHelper;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockService;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockServiceProvider;
import com.melnenix.spendmanager.components.cubemanagement.implementation.customsql.CustomSqlScriptRunner;
import com.melnenix.spendmanager.coreservices.jobs.Job;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobExecutionContext;
import com.melnenix.spendmanager.framework.errorfile.FileUtils;

import java.io.File;

import org.apache.log4j.Logger;

public class ExecuteCustomSqlJobProcessor implements Job {

	private static final Logger log = Logger.getLogger(ExecuteCustomSqlJobProcessor.class);

	/**
	 * Null until init is called; it holds the job details and carries every status update.
	 */
	private JobExecutionContext ctx = null;
	private CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();

	public void execute() {
		JobData info = this.ctx.getJobDetails();
		Integer jobId = info.getJobId();

		try {
			// increment the revision of cube before running the script
			this.incrementCubeVersion();

			// The script name comes from the job's property map, and the cube id is the job's
			// app-level id.
			String customSqlFileName = info.getPropertiesMap().get("customSqlFileName");

			String cubeId = info.getAppLevelId();
			CubeConfiguration cubeConfig = CubeHelper.getCubeConfig(cubeId);

			// Empties the job's error folder, or creates it, before the script runs.
			ErrorDirUtils.prepareErrorDirectoryForJob(cubeConfig,
					String.valueOf(jobId));

			CustomSqlScriptRunner scriptRunner = new CustomSqlScriptRunner();
			String CUSTOM_SQL_FOLDERNAME_FOR_INEPENDENTJOB = "CustomIndependentJob";
			scriptRunner.executeSQLScript(customSqlFileName,
					CUSTOM_SQL_FOLDERNAME_FOR_INEPENDENTJOB, cubeConfig,
					String.valueOf(jobId));

			JobEventWriter jobEventWriter = new JobEventWriter();

			File errFile = scriptRunner.getErrFile();
			// An error file is reported only when it has content, whereas the output file below is
			// reported whenever it exists, even if it is empty.
			if (errFile != null && errFile.exists() && errFile.length() > 0) {
				String errorFileUrl = FileUtils.formatAsUrl(errFile);
				jobEventWriter.writeEvent(jobId, "Job produced error file",
						errorFileUrl);
			}
			File outFile = scriptRunner.getOutFile();
			if (outFile != null && outFile.exists()) {
				String outFileUrl = FileUtils.formatAsUrl(outFile);
				jobEventWriter.writeEvent(jobId, "Job produced output file",
						outFileUrl);
			}

			this.ctx.updateJobStatus("SUCCESS", "SUCCESS");

		} catch (Throwable t) {
			// Any Throwable marks the job FAILED; the cube revision bumped at the start of execute
			// stays incremented.
			log.error("ExecuteCustomSqlJobProcessor: exception during processing.", t);
			this.ctx.updateJobStatus("FAILED", "FAILED", t);	
		} 

	}

	public void cleanup() {

		CubeLockService lockService = CubeLockServiceProvider.getCubeLockService();
		JobData jobInfo = this.ctx.getJobDetails();
		
		String cubeId = jobInfo.getAppLevelId();
		Integer jobId = jobInfo.getJobId();
		
		lockService.releaseCubeLock(cubeId, jobId);
		
		
	}

	public boolean prepare() {

		CubeLockService lockService = CubeLockServiceProvider.getCubeLockService();
		JobData jobInfo = this.ctx.getJobDetails();
		String cubeId = jobInfo.getAppLevelId();
		Integer jobId = jobInfo.getJobId();
		// When the lock is refused, the job is marked FAILED with the cube id in the message
		// before false is returned.
		boolean lockAcquired = lockService.lockCube(cubeId, jobId);
		if (!lockAcquired) {
			this.ctx.updateJobStatus("FAILED", "Job can't run because it couldn't lock the cube: cubeId=" + cubeId, "FAILED");
		}
		
		return lockAcquired;
	}

	/**
	 * Cancellation is not supported; the call always reports false.
	 */
	public boolean cancel() {

		return false;
	}

	public void init(JobExecutionContext ctx) {

		this.ctx = ctx;

	}

	
	/**
	 * Increments the revision of the cube.
	 */
	private void incrementCubeVersion() {
		String cubeId = this.ctx.getJobDetails().getAppLevelId();
		this.cubeRegistry.incrementCubeRevision(cubeId);
	}
}
