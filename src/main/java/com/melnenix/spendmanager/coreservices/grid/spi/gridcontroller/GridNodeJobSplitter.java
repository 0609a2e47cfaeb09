package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.coreservices.jobs.JobData;

import java.util.List;

/**
 * A helper/base class for implementing grid job splitting logic.
 */
public abstract class GridNodeJobSplitter {
	
	public static final String START_END_INDEX_DELIMITER = ",";
	
	/**
	 * to return the numberOfLogicalNodes tasks as described by the number of logical nodes.
	 * 
	 * After this task are generated, they will be submitted to the executor and the
	 * load balancing scheme will distribute them across all grid nodes.
	 *
     * @param job
     * @param ids application specific ids.
     * @param jdbcInfo the access info for the database of interest (zport or whatever the job related to) 
	 * @return A list of grid task requests.
	 */
	public abstract List<TaskRequest> generateLogicalNodeRequests(JobData job, String[] ids, GridJdbcInfo jdbcInfo) throws EPASSApplicationException;
	
	/**
	 * to return an array of two strings: the start indices and the end indices
	 * (each separated by START_END_INDEX_DELIMITER) of the numberOfLogicalNodes given in this method call. 
	 * This scheme will ensure that the grid nodes are given equal amount of work in terms of size of the
	 * work to do. The numberOfLogicalNodes may not have a one to one mapping with the number of grid 
	 * logical nodes because each grid may have capacity to process more than one task at a time 
	 * (nodeCapacity>1). 
	 * 
	 * numberOfLogicalNodes = max(gridnode1.capacity, .., gridnodeN.capacity).
	 *
	 * @param startIndex job start index.
	 * @param endIndex job end index.
	 * @param numberOfLogicalNodes the number of atomic tasks created.
	 * @return the delimited start indices and the delimited end indices.
	 */
	public String[] distributeIdsEvenlyAcrossLogicalNodes(long startIndex, long endIndex, int numberOfLogicalNodes) {
		// Returns the start indices and end indices as two delimited lists of the same length.
		// Fewer than 1 node throws. An empty range, where start equals end, gives a single pair.
		String[] result;
		if (numberOfLogicalNodes < 1) {
			throw new RuntimeException("No logical nodes are avalable");
		} else if (startIndex == endIndex) {
			return new String[] { "" + startIndex, "" + endIndex };
		}

		StringBuffer startIndices = new StringBuffer();
		StringBuffer endIndices = new StringBuffer();
		
		boolean isFirst = true;
		// at least 1 so that small ranges still advance
		long increment = Math.max(1L, (endIndex - startIndex) / numberOfLogicalNodes);
		long currentStartIndex = startIndex;
		int chunkCount = 0;
		// If start is greater than end, the loop never runs and both lists come back empty.
		while (currentStartIndex < endIndex) {
			if (!isFirst) {
				startIndices.append(START_END_INDEX_DELIMITER);
				endIndices.append(START_END_INDEX_DELIMITER);
				startIndices.append(currentStartIndex + 1);
			}
			else {
				startIndices.append(currentStartIndex);
				isFirst = false;
			}
			// Clamped so the last chunk never ends past endIndex.
			long currentEndIndex = (++chunkCount == numberOfLogicalNodes) ? endIndex : Math.min(endIndex, currentStartIndex + increment);
			endIndices.append(currentEndIndex);
			currentStartIndex = currentEndIndex;
		}
		result = new String[] { startIndices.toString(), endIndices.toString() };
		return result;
	}	
}
