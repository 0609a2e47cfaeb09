/*
 * Runs one crosstab request as a plugin task. It parses the request XML, builds a CrossTabJob
 * (whose constructor opens the connection), starts a timer task that can warn about or cancel a
 * long job, then runs the job while holding a lock shared by every task on the same database URL.
 * The finally block stops the timer, closes the connection and maps the cancel flag and the
 * exception state to one of three status strings.
 */
package com.melnenix.zport.crosstab;

import com.melnenix.viewer.crosstab.CrosstabRequestXmlMappingHelper;
import com.melnenix.viewer.crosstab.request.CrosstabRequest;
import com.melnenix.zport.common.EstimationTimeCapableTask;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.DefaultTimerTask;
import com.melnenix.zport.common.util.TaskMonitorTimerFactory;
import com.melnenix.zport.crosstab.util.CrosstabPropertiesReader;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.apache.log4j.Logger;
import org.plinthos.shared.plugin.PlinthosTask;

/**
 * Plinthos plugin task that runs a crosstab request.
 * 
 */
public class CrosstabTask extends PlinthosTask implements EstimationTimeCapableTask {

	private static Logger log = Logger.getLogger(CrosstabTask.class);

	private static Logger loggerCrossTab = Logger.getLogger("com.expensemap.crosstab");

	/**
	 * One lock object per database URL, created on demand and never removed; only getLock reads or
	 * writes it.
	 */
	private static Map<String, Object> dbUrlLockObjects = new HashMap<String, Object>();

	/**
	 * Runs the crosstab request. Returns "TASK COMPLETED SUCCESSFULLY",
	 * "TASK FAILED" or "TASK WAS CANCELLED".
	 * 
	 * @param requestId
	 *            The request id
	 * @param xmlData
	 *            Request XML
	 */
	public String execute(String requestId, String xmlData) {
		log.debug("Entering execute");
		loggerCrossTab.debug("execute : Method Start");
		String status = "TASK COMPLETED SUCCESSFULLY";
		CrossTabJob helper = null;
		Timer crossTabTimer = null;
		DefaultTimerTask crossTabTimerTask = null;

		// Cleared only after helper.execute() returns, so any exception leaves the task marked
		// failed unless it was cancelled.
		boolean hadException = true;
		try {
			CrosstabRequest requestData = CrosstabRequestXmlMappingHelper.getInstance().fromXML(
					CrosstabRequest.class, xmlData);
			requestData.setRequestId(Integer.parseInt(requestId));

			// Database URL is the part of the connection string after '@'
			final String connectionString = requestData.getConnectionUrl();
			int index = connectionString.indexOf('@');
			// With no '@', index is -1 and the whole string becomes the URL, split the same way
			// CrossTabJob does, so the lock key matches the URL the job connects to.
			String dbUrl = connectionString.substring(index + 1);

			helper = new CrossTabJob(requestData);

			log.debug("new job with url: " + dbUrl);
			log.debug("new job enter with id: " + helper.getRequest().getRequestId());

			loggerCrossTab.debug("execute : url |" + dbUrl + " |request id|" + helper.getRequest().getRequestId());

			if (helper.isForceTerminate()) {
				return "TASK WAS CANCELLED";
			}

			crossTabTimer = TaskMonitorTimerFactory.getTimer();
			crossTabTimerTask = new DefaultTimerTask(Integer.parseInt(requestId), ctx, helper, this,
					CrosstabPropertiesReader.getInstance().getIntProperty("LONG_JOB_TIME_MINUTES"),
					CrosstabPropertiesReader.getInstance().getIntProperty("WARN_LONG_JOB_MULTIPLE"),
					CrosstabPropertiesReader.getInstance().getIntProperty("KILL_LONG_JOB_MULTIPLE"),
					CrosstabPropertiesReader.getInstance().getIntProperty("CANCELATION_TRIGGER_TIME_SECOND"),
					CrosstabPropertiesReader.getInstance().getIntProperty("ETC_TRIGGER_TIME_MINUTES", 5));
			// The product is computed as an int before widening to long; for example, 30 seconds
			// gives 30000 ms between monitor runs, with the first run after 1 ms.
			long inteval = CrosstabPropertiesReader.getInstance().getIntProperty("CANCELATION_TRIGGER_TIME_SECOND")
					* 1000;
			crossTabTimer.scheduleAtFixedRate(crossTabTimerTask, 1, inteval);

			loggerCrossTab.debug("execute : CANCELATION_TRIGGER_TIME_SECOND |" + inteval);

			// Jobs against the same database run one at a time
			synchronized (getLock(dbUrl)) {
				log.debug("new job get lock: " + helper.getRequest().getRequestId());
				// The monitor may cancel a job while it waits for the lock, so the flag is checked
				// again before running.
				if (helper.isForceTerminate()) {
					return "TASK WAS CANCELLED";
				}
				helper.execute();
				// Records a cancellation made through the task context during the run, so the
				// finally block reports it as cancelled.
				helper.setForceTerminate(this.ctx.isTaskCancelled());
				hadException = false;
				log.debug("Releasing lock by job : " + helper.getRequest().getRequestId());
			}

		} catch (ZPortException e) {
			log.error("ZPortException in execute()", e);
		} catch (Exception e) {
			log.error("Exception in execute()", e);
		} finally {
			if (crossTabTimerTask != null) {
				crossTabTimerTask.cancel();
			}
			if (crossTabTimer != null) {
				crossTabTimer.cancel();
			}
			// The job's connection, opened by its constructor, is closed however the task ended.
			if (helper != null) {
				helper.close();
			}
			// Cancellation takes precedence over failure, since hadException is still true when
			// the running query was killed.
			if (helper != null && helper.isForceTerminate()) {
				status = "TASK WAS CANCELLED";
			} else if (hadException) {
				status = "TASK FAILED";
			}
		}

		log.debug("Exiting execute");
		return status;
	}

	/**
	 * Synchronized on the class, so two tasks asking for the same new URL receive the same object.
	 */
	private static synchronized Object getLock(String dbUrl) {
		if (!dbUrlLockObjects.containsKey(dbUrl)) {
			log.debug("new Lock Object Created for url:" + dbUrl);
			dbUrlLockObjects.put(dbUrl, new Object());
		}
		return dbUrlLockObjects.get(dbUrl);

	}

	@Override
	public double getTimeToComplete(int requestId) {

		// Returns -1; no estimate is offered.
		return -1;
	}
}
