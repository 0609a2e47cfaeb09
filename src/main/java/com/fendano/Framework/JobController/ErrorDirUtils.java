package com.fendano.Framework.JobController;

import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;

import java.io.File;

/**
 * Common utilities to prepare the error folder of a job.
 */
public class ErrorDirUtils {

	/**
	 * Prepare the error folder of the job, clearing any existing content.
	 */
	public static File prepareErrorDirectoryForJob(CubeConfiguration cubeConfig, String jobId) {
		// Unlike the overload taking a config and job id, this variant empties an existing folder
		// instead of leaving its content.
		String errorPath = cubeConfig.getErrorDirectoryPathForJob(jobId);
		return prepareErrorDirectory(errorPath);
	}
	
	/**
	 * Prepare the error folder of the job, creating it if it is missing.
	 */
	public static File prepareErrorDirectory(CubeConfiguration cubeConfig, String jobId) {
		String errorPath = cubeConfig.getErrorDirectoryPathForJob(jobId);
		File errorDir = new File(errorPath);	
		// Existing content is kept here; only a missing folder is created.
		if (!errorDir.exists()) {
			errorDir.mkdirs();
		}
		return errorDir;
	}
	
	public static File prepareErrorDirectory(String errorPath) {
		File errorDir = new File(errorPath);
		if (errorDir.exists()) {
			removeDirectoryContent(errorDir);
		}
		else {
			errorDir.mkdirs();
		}
		return errorDir;
	}
	
	// Deletes everything inside the directory, keeping the directory itself.
	private static void removeDirectoryContent(File directory) {
		// listFiles returns null if the path is not a readable directory, which would make the
		// loop throw.
		File[] files = directory.listFiles();
		for (File f : files) {
			if (f.isFile()) {
				f.delete();
			}
			else {
				// Subdirectories are emptied first because a non-empty directory cannot be
				// deleted.
				removeDirectoryContent(f);
				f.delete();
			}
		}
	}
	
}
