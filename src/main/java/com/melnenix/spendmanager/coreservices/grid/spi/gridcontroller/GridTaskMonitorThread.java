package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import com.fendano.Utility.EPASSConfig;
import com.fendano.Utility.startup.Startable;
import com.fendano.Utility.startup.StartupLauncher;

import java.util.Hashtable;

/**
 * 
 * Daemon thread that polls and updates status of the grid tasks. 
 * It's should be started only once per grid controller.
 * 
 */
public class GridTaskMonitorThread implements Runnable, Startable {

	private static final org.apache.log4j.Logger log = 
		org.apache.log4j.Logger.getLogger(
				GridTaskMonitorThread.class);
	  
  private boolean isRunning = false;
  private Thread thread;
  
  /**
   * Time in seconds to wake up and update status of pending grid tasks.
   */
  private long wakeUpTimeSeconds = EPASSConfig.getInstance().getIntParameter("epass.grid.task.monitor.wakeUpTimeSec", 10);
  
  /**
   *Default Constructor
   */
  public GridTaskMonitorThread() {
    // No initialization for this instance yet.
  }

  /**
   * Main task executes here.
   */
  public void run() {
	log.debug("ZPortGridTaskMonitorThread thread is running...");
    // The interval is in seconds from config, with a default of 10, so the thread sleeps 10,000 ms
    // between passes.
    long wakeUpTimeMills = wakeUpTimeSeconds * 1000L;
    // The loop ends when stop() clears the flag or the application is stopping. The check happens
    // only once per pass, after the sleep.
    while(isRunning && !StartupLauncher.isStopping()) {
      try {
        // Node statuses are refreshed before tasks, so task processing sees the current active and
        // dead state of each node.
        GridNodeMonitor nodeMonitor = new GridNodeMonitor();
        nodeMonitor.updateAllGridNodesStatus();
        GridTaskMonitor taskMonitor = new GridTaskMonitor();
        taskMonitor.processIncompleteJobs();
      } catch(Throwable t) {
    	log.error("Error in zport grid task status monitor thread.", t);
        // don't do anything - error is already recorded...
      }
      try {
        Thread.sleep(wakeUpTimeMills);
      } catch (InterruptedException interruptExcp) {
    	  log.error("application terminated due to  Instantiation exception",interruptExcp);
        // ignore...
      }
    }
	log.info("Exiting zport grid task status poller thread.");
  }

  
  
  
  /* (non-Javadoc)
 * @see com.fendano.Utility.startup.Startable#isRunning()
 */
public boolean isRunning() {
    return isRunning;
  } 
  
  
  /* (non-Javadoc)
 * @see com.fendano.Utility.startup.Startable#setParams(java.util.Hashtable)
 */
  public void setParams(Hashtable params) {
    
  }
  
  
  /* (non-Javadoc)
 * @see com.fendano.Utility.startup.Startable#start()
 */
  public void start() throws Exception {
    // Repeated start calls create only one thread per instance.
    if (thread == null) {
      isRunning = true;
      thread = new Thread(this,this.getClass().getName());
      thread.start();
    }
    log.debug("ZPortGridTaskMonitorThread started");
  }
  
  /* (non-Javadoc)
 * @see com.fendano.Utility.startup.Startable#stop()
 */
  public void stop() throws Exception {
    // This only clears the flag. The thread exits after its current sleep and pass finish.
    isRunning = false;
  }
}
