package com.melnenix.zport.common;

/**
 * Queried by DefaultTimerTask, which stores the result as the task's estimated time to complete.
 */
public interface EstimationTimeCapableTask {

	/**
	 * Returns the estimated time to complete for the given request
	 */
    double getTimeToComplete( int requestId );
	
}
