/*
 * Background service, started through Startable, that removes old jobs with JobCleaner at fixed
 * intervals. start records the instance for getInstance and launches one thread. run waits an
 * optional startup delay, returns at once if cleanup is disabled in configuration, optionally
 * cleans once straight away, then loops, sleeping intervalInHours between cleanups until stop
 * clears the running flag or the launcher is stopping. stop interrupts the sleeping thread so the
 * loop can see the cleared flag.
 */
package com.melnenix.spendmanager.coreservices.jobs.controller;

import com.fendano.Utility.startup.Startable;
import com.fendano.Utility.startup.StartupLauncher;
import com.melnenix.spendmanager.coreservices.jobs.server.JobServer;
import com.melnenix.spendmanager.coreservices.jobs.util.JobServerParameters;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class JobCleanupThread implements Runnable, Startable{

	private static final Logger log = Logger.getLogger(JobCleanupThread.class);
	/**
	 * Set by start and null until then.
	 */
	private static JobCleanupThread _self = null;
	
	private JobServer jobServer;
	
	public static JobCleanupThread getInstance() {
		return _self;
	}
	
	public JobCleanupThread() {
		this.jobServer = JobServer.getInstance();
	}
	
	public void run() {
		try {
			JobServerParameters parms = JobServerParameters.getInstance();
			
			int delay = parms.getServerDelayMinutes();
			// A delay of zero or less skips the wait.
			if (delay > 0)  {
				waitForMinutes(delay);
			}
			
			if( !parms.getPROPERTY_SERVER_RUN_CLEANUP()) {
				log.info("Job Cleanup service is configured not to run. If you want it to run check: '" + 
						  JobServerParameters.PROPERTY_SERVER_RUN_CLEANUP + "' property in your configuration");
				return;
			}		
			
			log.info("Job cleanup service is running.");
			
			int maxCleanupAtATime = parms.getMaxCleanupAtATime();
			parms.getPROPERTY_SERVER_RUN_CLEANUP();
			int age = parms.getPROPERTY_SERVER_RUN_CLEANUPAGEDAYS();
			int intervalInHours = parms.getPROPERTY_SERVER_RUN_CLEANUPEVERYXHOURS();
						
			// Perform actual job cleanup of jobs older than cutoff date  
			if( parms.getPROPERTY_SERVER_RUN_CLEANUPONSTARTUP() ) {				
				performCleanup(age, maxCleanupAtATime);
			}
				
			// Checked once per interval, so a stop without an interrupt is seen only after the
			// current sleep ends.
			while( _isRunning && !StartupLauncher.isStopping()) {
				try {
					log.info("Job cleanup service will wait for " + intervalInHours + " hour(s) before next attempt to remove obsolete jobs.");
					// An interrupted wait returns false and skips this round's cleanup.
					if( waitForHours(intervalInHours) ) {
						performCleanup(age, maxCleanupAtATime);
					}
				} catch (Throwable logOnly) {
					log.error("Unexpected exception in job server thread:" , logOnly);
					try {
						// Put it to sleep for 5 seconds before continuing
						Thread.sleep(5000);						
					} catch (Exception ignore) {}
				}
			} // while		
		}finally{
			log.info("Job cleanup service is stopped.");
		}
	}
	
	private void performCleanup(int age, int maxCleanupAtATime) {
		log.info("Running job cleanup for jobs that are older than " + age + " days...");
		JobCleaner jobCleaner = new JobCleaner(jobServer);
		int removedJobs = jobCleaner.removeEligibleJobs(age, maxCleanupAtATime);
		log.info("Job cleanup service removed " + removedJobs + " old jobs.");				
	}
	
	private boolean waitForHours(int hours) {
		// The product is computed as an int of milliseconds, e.g. 24 hours gives 86,400,000, so
		// hours must stay at or below 596 to fit.
		return waitForMillis(hours * 60 * 60 * 1000);
	}	
	private boolean waitForMinutes(int minutes) {
		return waitForMillis(minutes * 60 * 1000);
	}	
	/**
	 * Returns true when the full sleep completed and false when interrupted; the interrupt flag is
	 * not restored.
	 */
	private boolean waitForMillis(int sleepTimeFor) {
		boolean result = false;
		try {
			Thread.sleep(sleepTimeFor);
			result = true;
		} catch (InterruptedException ignore) {}
		return result;
	}		
	
	
	//Implementation of Startable interface
	public synchronized void start() throws Exception {
		_self = this;
		// Repeat calls only refresh _self, since the thread is created once.
		if (thread == null) {
			// call for side effect of forcing our properties to get loaded
			JobServerParameters.getInstance();

			_isRunning = true;
			thread = new Thread(this, getClass().getName());
			thread.start();
		}
		log.debug("JobProcessThread started");
	}	
	
	public synchronized void stop() {
		// Clears the flag, interrupts the sleep, then blocks the caller for 10 seconds before
		// returning.
		_isRunning = false;
		try {
			thread.interrupt();
			Thread.sleep(10000);
		} catch (InterruptedException ignore) {}
	}	
	
	/**
	 * Parameters are ignored; settings come from JobServerParameters.
	 */
	public void setParams(Hashtable params) {
	}	
	
	public synchronized boolean isRunning() {
		return _isRunning;
	}
	
	protected Thread thread = null;
	private boolean _isRunning = false;

}
