/*
 * Tracks filter-cache hits, misses and an estimate of cached rows, and runs one background thread
 * that trims the filter cache. In each pass the thread asks FilterDimViewCacheService for the row
 * count and deletes the rows above the configured cache size. It then waits on the singleton's
 * monitor for the configured number of hours. Each miss raises the estimate, and once the estimate
 * reaches 1.5 times the configured size, notifyAll wakes the thread early. start seeds the
 * estimate and launches the thread once; stop clears the run flag and wakes the thread so it can
 * exit.
 */
package com.melnenix.viewer.core;

import com.melnenix.cubem.service.FilterDimViewCacheService;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

public class DimensionFilterCleanup {

	private static final ClassLogger logger = ClassLogger.getInstance(DimensionFilterCleanup.class);
	private static DimensionFilterCleanup filterCleanup = new DimensionFilterCleanup();
	/**
	 * A Thread can be started only once, and start checks for state NEW, so after stop this
	 * instance cannot run cleanup again.
	 */
	CleanupTask cleanUp = new CleanupTask("Thread-DimensionFilterCleanup");
	private int missCount = 0;
	private int hitCount = 0;
	/**
	 * Seeded in start from the service's row count, raised by each miss, and reset after each
	 * deletion pass.
	 */
	private int elementsInCache = 0; 

	public static DimensionFilterCleanup getInstance()
	{
		return filterCleanup;
	}

	private DimensionFilterCleanup()
	{
		
	}
	
	public void addHitCount() {
		++hitCount;
	}
	
	/**
	 * A miss means a new entry was stored, so it also raises the row estimate that can trigger an
	 * early cleanup.
	 */
	public void addMissCount() {
		++missCount;
		addElementInCache();
	}

	private void addElementInCache() {
		int filterObjCacheSize = getFilterCacheSize();
		synchronized(filterCleanup) {
			++elementsInCache;
			// The threshold is 1.5 times the configured size, rounded down: a size of 100 wakes
			// the thread once elementsInCache reaches 150. A size of 0 (caching off or unreadable)
			// never wakes it.
			filterObjCacheSize += (filterObjCacheSize/2);
			if (filterObjCacheSize > 0 && elementsInCache >= filterObjCacheSize)
				filterCleanup.notifyAll();
		}
	}
	
	public int getMissCount() {
		return missCount;
	}
	
	public int getHitCount() {
		return hitCount;
	}

	class CleanupTask extends Thread
	{
		private boolean runDimFilterCacheCleanUp = true;

		CleanupTask(String threadName)
		{
			this.setName(threadName);
		}

		public void run()
		{
			FilterDimViewCacheService filterDimView = ApplicationContextLocator.getBean("filterDimViewCacheService", FilterDimViewCacheService.class);

			while (runDimFilterCacheCleanUp)
			{
				if (logger.isDebugEnabled())
					logger.debug("DimensionFilterCleanupTaskThread", "Starting cleanup activity for filter cache");

				// The interval is one hour in milliseconds times the configured hour count, e.g. 3
				// gives 10,800,000. A result below 1 (unset, zero or negative) falls back to one
				// hour.
				int filterCacheCleanupTime = 60*60*1000;
				try {
					filterCacheCleanupTime *= ExpenseMapAppProperties.getEmAppDimFilterCacheCleanupTime();
					if (filterCacheCleanupTime < 1) {
						/*
						 * If the property value is not configured, then default to 1 hour
						 */
						filterCacheCleanupTime = 60*60*1000;
					}
				}
				catch (NumberFormatException nfe) {
					// On a malformed property the multiplication never ran, so the one-hour
					// default is kept.
					logger.error("CleanupTask:ThreadRun", "EmAppDimFilterCacheCleanupTimeError property not configured correctly : ", nfe); 
				}

			    // Counting and deleting hold the monitor, so addElementInCache callers block for
			    // that time; the wait below releases it.
			    synchronized (filterCleanup)
				{
			    	Integer totalCnt = null;
					try {
						totalCnt = filterDimView.getFilterDimensionViewCount();
					} catch (Exception e) {
						logger.error("CleanupTask:ThreadRun", "Error counting records in cube_dim_filter : ", e);
					}
					if (totalCnt != null && logger.isDebugEnabled())
						logger.debug("DimensionFilterCleanupTaskThread", "Total records - filter cache : " + (totalCnt - getFilterCacheSize()));
					// Only the surplus is deleted, e.g. 180 rows with a size of 100 asks the
					// service to delete 80. With a size of 0, every row is asked for.
					if (totalCnt != null && totalCnt > getFilterCacheSize())
			        {
						try {
							int recordsDeleted = filterDimView.deleteFilterDimensionView(totalCnt - getFilterCacheSize());
							// The estimate becomes the rows left according to the count the
							// service reports as deleted.
							DimensionFilterCleanup.this.elementsInCache = totalCnt - recordsDeleted;  
							if (logger.isDebugEnabled())
							{
								logger.debug("DimensionFilterCleanupTaskThread", "Done with cleanup activity for filter cache. Cached elements are : "+DimensionFilterCleanup.this.elementsInCache);
								logger.info("Hit Count is : "+getHitCount()+", Miss Count is : "+getMissCount());
							}
						} catch (Exception e) {
							logger.error("CleanupTask:ThreadRun", "Error deleting records from cube_dim_filter : ", e);
						}
			        }

					try
	                {
						/*
						 *  Will be re-entrant if the method notifyAll is called.
						 */
	                    filterCleanup.wait(filterCacheCleanupTime);
	                }
	                catch (InterruptedException e)
	                {
	                    // The interrupt is only logged and the loop goes on, so stopping relies on
	                    // the flag, not on interruption.
	                    logger.warn("Interrupted exception occured, suppressing the Thread-DimensionFilterCleanup expcetion");
	                }
				}
			}//End of while
			logger.info("Thread-[DimensionFilterCleanup] is shutting down !!!");
		}

		public void shutDownCleanup() {
			synchronized (filterCleanup)
			{
				logger.info("Hit Count is : "+getHitCount()+", Miss Count is : "+getMissCount());
				// The flag is written under the same monitor the loop waits on, so the woken
				// thread sees false at its next while check.
				runDimFilterCacheCleanUp = false;
				filterCleanup.notifyAll();
			}
		}
	}

	public void start() {
		if (cleanUp.getState() == Thread.State.NEW) {
			// The estimate is seeded before the thread starts. A second call does nothing because
			// the thread is no longer NEW.
			elementsInCache = ApplicationContextLocator.getBean("filterDimViewCacheService", FilterDimViewCacheService.class).getFilterDimensionViewCount();
			cleanUp.start();
		}
	}

	public void stop() {
		cleanUp.shutDownCleanup();
		logger.debug("getFilterCacheSize", "Thread [Thread-DimensionFilterCleanup] stopped");
	}
	
	/**
	 * The configured size is read fresh on each call and is 0 when it cannot be parsed.
	 */
	private int getFilterCacheSize() {
		int filterObjCacheSize = 0;
		try {
			filterObjCacheSize = ExpenseMapAppProperties.getEmAppDimFilterCache();
		}
		catch (NumberFormatException nfe) {
			logger.debug("getFilterCacheSize", "Cannot read em.app.dim.filter.cache, setting it to 0. i.e. No Caching of filter data");
		}
		return filterObjCacheSize;

	}
}
