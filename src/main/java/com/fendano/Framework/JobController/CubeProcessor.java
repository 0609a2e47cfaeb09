/*
 * Contract for one cube processing run: set the ids, intervals and skip limit, call execute, then
 * read the error file URLs and the partial-completion flag.
 */
package com.fendano.Framework.JobController;

import java.util.List;

public interface CubeProcessor {

	void setCubeId(String cubeId);

	void setJobId(String jobId);

	void execute();

	List<String> getErrorFileUrls();

	boolean isPartiallyComplete();

	void setFactCommitInterval(int factCommitInterval);

	void setDimensionCommitInterval(int dimensionCommitInterval);

	void setErrorSkipLimit(int errorSkipLimit);
}
