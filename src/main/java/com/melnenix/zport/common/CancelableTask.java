package com.melnenix.zport.common;

/**
 * Implemented by jobs watched by DefaultTimerTask; cancel may be called after notifyCanceledJob or
 * alone when the task context reports cancellation.
 */
public interface CancelableTask {

	/**
	 * This method is called by the cancellation timer in case the monitored job takes more time to complete than allowed
	 * It is responsible for terminating the job and freeing any resources
	 */
	void cancel();
	
	/**
	 * This method is called by the cancellation timer to notify the job that it has been running longer that expected
	 * @param runningSinceMinutes
	 */
	void notifyLongRunningJob( int runningSinceMinutes, int minutesLeft );
	
	/**
	 * This method is called by the cancellation timer to notify the job that it has been cancelled
	 * @param runningSinceMinutes
	 */
	void notifyCanceledJob( int runningSinceMinutes );

}
