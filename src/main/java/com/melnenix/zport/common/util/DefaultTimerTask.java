/*
 * Watches one job from a java.util.Timer. On each tick it cancels the job if the task context
 * reports cancellation. Otherwise it refreshes the context's estimated time to complete and counts
 * elapsed time toward warning and cancellation. Two tick counters run separate schedules: one
 * restarts at each estimate, the other at each long-running period.
 */
package com.melnenix.zport.common.util;

import com.melnenix.zport.common.CancelableTask;
import com.melnenix.zport.common.EstimationTimeCapableTask;

import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.plinthos.shared.plugin.PlinthosTaskContext;

/**
 * DefaultTimerTask cancels jobs that are taking too long to process
 */
public class DefaultTimerTask extends TimerTask {

	private static Logger log = Logger.getLogger( DefaultTimerTask.class );

	private CancelableTask job = null;
	
	EstimationTimeCapableTask estimationTimeCapableTask;
	/**
	 * Counts estimates taken. While it is zero, the next uncancelled tick takes an estimate
	 * whatever the elapsed time, so an estimate is published at once.
	 */
	private int etcRunningCount = 0;
	
	/**
	 * Number of completed long-running periods. Multiplied by longRunnginJobTimerInterval, it
	 * gives the running minutes reported to the job.
	 */
	private int longRunningJobCount = 0;
	private int cancellationJobCount1 = 0;
	private int cancellationJobCount2 = 0;
	private int longRunnginJobTimerInterval = 0;
	private int warnMultiple = 0;
	private int cancelMuliple = 0;
	int cancelationTimeInteval;
	int etcInterval;
	private int requestId;

	private PlinthosTaskContext plinthosTaskContext;
	
	public DefaultTimerTask( int requestId, PlinthosTaskContext zplinthosTaskContext, CancelableTask job, EstimationTimeCapableTask estimationTimeCapableTask, int longRunnginJobTimerInterval, int warnMultiple, int cancelMuliple, int cancelationTimeInteval, int etcInterval ) {
		this.job                           = job;
		this.requestId                     = requestId;
		this.plinthosTaskContext               = zplinthosTaskContext;
		this.estimationTimeCapableTask     = estimationTimeCapableTask;
		this.longRunnginJobTimerInterval   = longRunnginJobTimerInterval;
		this.warnMultiple                  = warnMultiple;
		this.cancelMuliple                 = cancelMuliple;
		this.cancelationTimeInteval        = cancelationTimeInteval;
		this.etcInterval                   = etcInterval;
		log.info( "Timer set with longRunnginJobTimerInterval = " + longRunnginJobTimerInterval + ", warnMultiple = " + warnMultiple + ", cancelMuliple = " + cancelMuliple );
	}
	
	public void run() {
	    // Any exception is logged and swallowed, because one escaping a TimerTask ends the Timer's
	    // thread and every later tick.
	    try {
    		cancellationJobCount1++;
    		cancellationJobCount2++;
    		
    		// a cancelled task is cancelled right away, before any time estimation
    		if( plinthosTaskContext.isTaskCancelled() ){
    			job.cancel();
    			
    		} else {

    			if( estimationTimeCapableTask != null ) {

    				// Elapsed minutes are the tick count times cancelationTimeInteval,
    				// integer-divided by 60. With an interval of 30 and an etcInterval of 2, four
    				// ticks give 120/60 = 2 and trigger an estimate.
    				boolean triggerEtc = ((cancellationJobCount1 * cancelationTimeInteval)/60) >= etcInterval;
                	if( triggerEtc || etcRunningCount == 0 ){
        				etcRunningCount++;
        				cancellationJobCount1 = 0;
        				double estimationTime = estimationTimeCapableTask.getTimeToComplete( requestId );
        				
        				plinthosTaskContext.setEtc( estimationTime );	
                	}
    			}
    			
        		boolean triggerLongRunningJob = ((cancellationJobCount2 * cancelationTimeInteval)/60) >= longRunnginJobTimerInterval;
        		if( triggerLongRunningJob ) {
        			longRunningJobCount++;
        			cancellationJobCount2 = 0;
        			int runningSinceMinutes = longRunningJobCount * longRunnginJobTimerInterval;
        			// Cancellation is checked before warning, and a zero multiple disables its
        			// step. Example: with a period of 10, warnMultiple 2 and cancelMuliple 3, the
        			// second period warns with (3-2)*10 = 10 minutes left, and the third reports
        			// 30 minutes and cancels.
        			if( cancelMuliple > 0 && longRunningJobCount >= cancelMuliple ) {
        				job.notifyCanceledJob(runningSinceMinutes);
        				job.cancel();
        			} else {
        				if( warnMultiple > 0 && longRunningJobCount >= warnMultiple ) {
            				int minutesLeft = (cancelMuliple-longRunningJobCount)*longRunnginJobTimerInterval;
        					job.notifyLongRunningJob( runningSinceMinutes, minutesLeft );
        				}
        			}
        		}
    		}
    				
	    } catch( Exception ignore ) {
			// make sure there are no unexpected exceptions as we don't want to stop
			// the timer task
	    	log.error( ignore );
	    }
	    
	}

}
