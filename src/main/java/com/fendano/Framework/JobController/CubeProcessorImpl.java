/*
 * Processes one cube. It bumps the cube revision, reads the configuration and current metadata
 * model, prepares the job's error directory and validates dimension names. It then creates the
 * cube database on a first load, or alters its structure when the cube is already PROCESSED,
 * before running the data loading job. Afterwards it marks rollup info dirty when the default
 * measure changed, saves the processed model as the cmdd with status PROCESSED, and sets
 * partiallyComplete from whether error files exist. Feed files are archived only when there are
 * none. The setters must be called before execute, and getErrorFileUrls depends on the errorPath
 * that execute sets.
 */
package com.fendano.Framework.JobController;

import com.fendano.Utility.Exception.EPASSApplicationException;
import com.fendano.Utility.FileUtility;
import com.melnenix.spendmanager.components.cube.common.CubeHelper;
import com.melnenix.spendmanager.components.cube.common.ErrorFiles;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilder;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilderProvider;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceService;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.database.CubeDatabaseService;
import com.melnenix.spendmanager.components.cube.spi.database.CubeDatabaseServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationService;
import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationServiceProvider;
import com.melnenix.spendmanager.components.cube.validation.DimensionNameValidator;
import com.melnenix.spendmanager.components.cubemanagement.implementation.CubeManager.RollupDataManager;
import com.melnenix.spendmanager.components.cubemanagement.spi.constants.CubeStatusType;
import com.melnenix.spendmanager.dataloading.spi.exceptions.DataLoadingJobFailedException;
import com.melnenix.spendmanager.dataloading.spi.job.DataLoadingJobExecutor;
import com.melnenix.spendmanager.dataloading.spi.job.DataLoadingJobExecutorProvider;
import com.melnenix.spendmanager.dataloading.spi.value.DataLoadingJobConfiguration;
import com.melnenix.spendmanager.utility.FileDirectoryHelper;
import com.melnenix.spendmanager.utility.SqlUtils;
import com.melnenix.spendmanager.utility.TimeHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class CubeProcessorImpl implements CubeProcessor {

	private static final Logger log = Logger.getLogger(CubeProcessorImpl.class);

	private String jobId;
	private String cubeId;
	/**
	 * Set by execute from the configuration; getErrorFileUrls reads it, so it is null before
	 * execute reaches that assignment.
	 */
	private String errorPath;
	private int factCommitInterval;
	private int dimensionCommitInterval;
	private int errorSkipLimit;

	private CubeConfiguration cubeConfig;

	/**
	 * Stays false unless execute gets past saving the configuration; a run that throws never sets
	 * it.
	 */
	private boolean partiallyComplete;

	private CubeRegistryService cubeRegistry = CubeRegistryServiceProvider
			.getCubeRegistry();
	private ConfigurationService cfgService = ConfigurationServiceProvider
			.getConfigurationService();
	private CubeDatabaseService cubeDatabaseService = CubeDatabaseServiceProvider
			.getCubeDatabaseService();
	private CubeDataSourceService cubeDataSourceService = CubeDataSourceServiceProvider
			.getCubeDataSourceService();

	public boolean isPartiallyComplete() {
		return partiallyComplete;
	}

	public void execute() {

		// The revision is bumped before anything else, so a run that fails later has already
		// incremented it.
		incrementCubeVersion();

		// Kept in a field because archiveFiles reads the name, feed directory and root directory
		// from it.
		cubeConfig = cubeRegistry.findCubeConfiguration(cubeId);

		// error directory path for this job
		this.errorPath = cubeConfig
				.getErrorDirectoryPathForJob(this.jobId);

		Connection cubeConnection = null;
		try {
			// get cube metadata
			CubeCmddBuilder cubeMetadataBuilder = CubeCmddBuilderProvider
					.getCubeCmddBuilder();
			CmddModel cubeMetadata = cubeMetadataBuilder
					.getCurrentCmddModel(cubeConfig);

			// Preparing the error directory
			File errorDir = ErrorDirUtils.prepareErrorDirectory(errorPath);

			// validate the dimension names
			List<String> dimensionNames = new ArrayList<String>();
			for (Dimension dim : cubeMetadata.getCube().getDimensions()) {
				dimensionNames.add(dim.getDimensionName());
			}
			DimensionNameValidator dimNameValidator = new DimensionNameValidator(
					dimensionNames);
			if (!dimNameValidator.validate()) {
				String errorMessage = dimNameValidator.getErrorMessage();
				// This exception, like every other exception in the try block, is wrapped by the
				// catch below into a RuntimeException.
				throw new EPASSApplicationException(errorMessage,null,null);
			}

			DataLoadingJobConfiguration jobConfiguration = new DataLoadingJobConfiguration();
			jobConfiguration.setFactCommitInterval(this.factCommitInterval);
			// a time suffix keeps the job name unique
			String uniqueJobName = this.jobId + ":CubeLoadingJob:"
					+ System.currentTimeMillis();
			jobConfiguration.setJobName(uniqueJobName);
			jobConfiguration
					.setDimensionCommitInterval(this.dimensionCommitInterval);
			jobConfiguration.setSkipLimit(this.errorSkipLimit);
			jobConfiguration.setErrorPath(errorDir.getAbsolutePath());

			DataLoadingJobExecutor dataLoadingJobExecutor = DataLoadingJobExecutorProvider
					.getDataLoadingJobExecutorImpl();

			// A cube not yet PROCESSED gets its database created, and a PROCESSED one has its
			// existing structure changed; both paths then run the same loader.
			if (!CubeStatusType.PROCESSED.equals(cubeConfig.getStatus())) {
				try {
					this.cubeDatabaseService.createCubeDatabase(cubeConfig, cubeMetadata);
					dataLoadingJobExecutor.execute(cubeConfig, jobConfiguration);
				} catch (DataLoadingJobFailedException e) {
					log.error("Failed to load cube: ", e);
					throw e;
				}
			} else {
				// alter the cube db structure, if needed
				this.cubeDatabaseService.changeCubeDatabaseStructure(cubeConfig, cubeMetadata);
				dataLoadingJobExecutor.execute(cubeConfig, jobConfiguration);
			}

			// Opened only after loading and used only for the rollup check; the finally block
			// closes it.
			cubeConnection = this.cubeDataSourceService.getConnection(cubeConfig.getCubeDatabaseJdbcInfo());

			RollupDataManager rollupDataManager = new RollupDataManager();
			if (rollupDataManager.checkIfDefaultMeasureChanged(cubeConfig)) {
				rollupDataManager.makeAvailableRollupInfoDirty(cubeConnection);
			}

			errorsExist(errorPath); // result not used here

			// The processed XML is set as the cmdd first and then copied into lastProcessedCmdd,
			// so both hold the same text once saved.
			cubeMetadata.updateModelAsProcessed();
			String processedCmdd = CubeHelper.getModelAsXml(cubeMetadata);

			cubeConfig.setCmdd(processedCmdd);
			cubeConfig.setLastProcessedCmdd(cubeConfig.getCmdd());
			cubeConfig.setCmddModified(false);
			cubeConfig.setStatus(CubeStatusType.PROCESSED);
			cubeConfig.setLastCmddChangeDate(new Date());

			this.saveCubeConfiguration(cubeConfig);

			// The configuration is already saved as PROCESSED here, even when error files make the
			// run only partially complete.
			this.partiallyComplete = errorsExist(errorPath);
			if (!this.partiallyComplete) {
				// archive the feed files only when everything loaded
				// without errors
				archiveFiles();
			}

		} catch (Exception e) {
			// Both checked and unchecked failures leave as one RuntimeException naming the cube
			// and job, with the original kept as the cause.
			throw new RuntimeException(
					"Unexpected error while processing cube: cubeId=" + cubeId
							+ ", jobId=" + jobId, e);
		} finally {
			// be sure to close db connection
			try {
				// The connection is closed only when it is still open, and a close failure is
				// logged rather than thrown so it cannot replace an earlier exception.
				if (cubeConnection != null && !cubeConnection.isClosed()) {
					cubeConnection.close();
					cubeConnection = null;
				}
			} catch(SQLException ignore) {
				log.error("Failed to close connection: ", ignore);
			}

		}
	}

	private void incrementCubeVersion() {
		this.cubeRegistry.incrementCubeRevision(cubeId);	
	}

	private void saveCubeConfiguration(CubeConfiguration cubeConfig) {
		this.cubeRegistry.saveCubeConfiguration(cubeConfig);
	}

	/**
	 * Moves each feed file into a new folder under the archive directory. For example, with
	 * separator "/", archive dir "/arch", formatted cube name "Sales", feed dir "feeds/" and job
	 * "7", the target is "/arch/Sales_feeds_7_" plus the current time and "/".
	 */
	private void archiveFiles() {
		// This is done as File.separator is needed at the end for creating the
		// directory
		String archiveDir = this.cfgService.getArchiveDirectory();
		String strArchiveDirectory = reformatDirectory(archiveDir);
		FileUtility.createDirectory(strArchiveDirectory);

		List<String> feedList = null;

		String filler = "_";

		String cubeName = cubeConfig.getName();
		cubeName = SqlUtils.formatEntityForSQL(cubeName);

		feedList = CubeHelper.getFeedFileNames(cubeConfig);
		String dateString = TimeHelper.getCurrentTime();

		StringBuffer buf = new StringBuffer();
		buf.append(strArchiveDirectory).append(cubeName).append(filler).append(
				reformatDirectoryNameOnly(cubeConfig.getFeedDirectory())).append(
				filler).append(String.valueOf(this.jobId)).append(filler)
		.append(dateString).append(File.separator);

		String repositoryDir = buf.toString();

		FileUtility.createDirectory(repositoryDir);

		// With a null feed list nothing is moved, but the target folder has still been created.
		if (feedList != null) {
			String files[] = feedList.toArray(new String[0]);
			for (int i = 0; i < files.length; i++) {
				String fileName = files[i];

				// the feed files sit in the cube's feed directory under the root directory
				String sourceFile = FilenameUtils.concat(FilenameUtils.concat(cubeConfig.getRootDir(),
						cubeConfig.getFeedDirectory()), fileName);

				// Plain concatenation works because repositoryDir was built ending in
				// File.separator.
				String destFile = repositoryDir + fileName;

				FileDirectoryHelper.getInstance().renameFile(sourceFile,
						destFile);

			}
		}

	}

	private boolean errorsExist(String errorPath) {
		return ErrorFiles.exists(errorPath); 
	}

	public List<String> getErrorFileUrls() {
		return ErrorFiles.getErrorFileUrls(errorPath);
	}

	/**
	 * Strips one trailing File.separator; on a "/" system "feeds/" becomes "feeds", while a
	 * trailing backslash is kept.
	 */
	private String reformatDirectoryNameOnly(String in) {

		if (null == in) {
			return null;
		} else {
			String ret = in.endsWith(File.separator) ? in.substring(0, in
					.length()
					- File.separator.length()) : in;
			return ret;

		}
	}

	/**
	 * Adds File.separator unless the path already ends in either slash, so "/arch" becomes
	 * "/arch/" and "C:\\arch\\" is returned unchanged.
	 */
	private String reformatDirectory(String in) {

		if (null == in) {
			return null;
		}

		String ret = (!in.endsWith("\\") && !in.endsWith("/")) ? in
				+ File.separator : in;
				return ret;

	}

	public void setCubeId(String cubeId) {
		this.cubeId = cubeId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public void setDimensionCommitInterval(int dimensionCommitInterval) {
		this.dimensionCommitInterval = dimensionCommitInterval;
	}

	public void setErrorSkipLimit(int errorSkipLimit) {
		this.errorSkipLimit = errorSkipLimit;
	}

	public void setFactCommitInterval(int factCommitInterval) {
		this.factCommitInterval = factCommitInterval;
	}
}
