/*
 * Runs one dashboard export request as a PlinthosTask. execute parses the request XML, blocks
 * until the listed asynchronous child jobs stop reporting RUNNING or SUBMITTED, and then runs a
 * DashboardJob while a scheduled timer task monitors it. getLiveRequests narrows the child jobs
 * once, and poll then calls isChildJobsCompleted on that narrowed list every 15 seconds. The
 * result is reported only as one of three status strings, and cancellation takes precedence over
 * failure.
 */
package com.melnenix.zport.dashboards;

import com.melnenix.zport.common.EstimationTimeCapableTask;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.DefaultTimerTask;
import com.melnenix.zport.common.util.RemoteTaskState;
import com.melnenix.zport.common.util.SAGridNodeCommunicationProxy;
import com.melnenix.zport.common.util.TaskMonitorTimerFactory;
import com.melnenix.zport.dashboards.request.AsynchJob;
import com.melnenix.zport.dashboards.request.DashboardExportRequest;
import com.melnenix.zport.dashboards.xml.parser.DashboardParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.log4j.Logger;
import org.plinthos.shared.plugin.PlinthosTask;

/**
 * Task that runs a dashboard job. It extends the base PlinthosTask class.
 * See the documentation on the methods below.
 */
public class DashboardsTask extends PlinthosTask implements EstimationTimeCapableTask {

    private static Logger log = Logger.getLogger(DashboardsTask.class);

    // constructor
    public DashboardsTask() {
        super();
    }

	/**
	 * Returns -1 for every task id; no estimate is computed.
	 */
	public double getTimeToComplete(int taskId) {
		return -1;
	}

    /**
     * Task execution de-serializes the incoming request XML, waits for any
     * still running asynchronous child jobs and then runs the dashboard job.
     * It also creates and monitors the cancellation task timer.
     */

    public String execute(String requestId, String xmlData) {
        log.debug("Entering execute");
		String status = "TASK COMPLETED SUCCESSFULLY";
        DashboardJob helper = null;
        Timer timer = null;
		DefaultTimerTask timerTask = null;
		// Starts true and is cleared only after the job has run, so any exception before that
		// point leaves the status as failed, including a non-numeric requestId.
		boolean hadException = true;
		DashboardExportRequest requestData = null;

		try {
			DashboardParser parser = new DashboardParser(xmlData);
			requestData = parser.getRequest();
			requestData.setRequestId(Integer.parseInt(requestId));
			helper = new DashboardJob(requestData);

			// Only jobs still running or submitted at this moment are polled. If none are, poll
			// returns on its first check without sleeping.
			if (requestData.getAsynchJobs() != null) {
				List<AsynchJob> liveRequests = getLiveRequests(requestData
						.getAsynchJobs());
				poll(liveRequests);
			}

			timer = TaskMonitorTimerFactory.getTimer();
			timerTask = new DefaultTimerTask(Integer.parseInt(requestId), ctx, helper, this, DashboardPropertiesReader.getInstance().getIntProperty("LONG_JOB_TIME_MINUTES"),
					DashboardPropertiesReader.getInstance().getIntProperty("WARN_LONG_JOB_MULTIPLE"), DashboardPropertiesReader.getInstance().getIntProperty("KILL_LONG_JOB_MULTIPLE"), DashboardPropertiesReader.getInstance().getIntProperty("CANCELATION_TRIGGER_TIME_SECOND"), DashboardPropertiesReader.getInstance().getIntProperty("ETC_TRIGGER_TIME_MINUTES", 5));
			// The seconds property passed to the timer task also sets the repeat period, so 30
			// becomes 30000 ms. The task first fires after 1 ms.
			long inteval = DashboardPropertiesReader.getInstance().getIntProperty("CANCELATION_TRIGGER_TIME_SECOND").intValue() * 1000; //convert to millis
			timer.scheduleAtFixedRate(timerTask, 1, inteval);
            helper.execute();
            // Recorded after execute returns, so the finally block can tell a cancelled run from a
            // normal one.
            helper.setForceTerminate(ctx.isTaskCancelled());
			hadException = false;
        } catch (ZPortException e) {
			log.error("ZPortException in execute()", e);
        } catch (Exception e) {
			log.error("Exception in execute()", e);
		} finally {
			// Runs on every exit path, including after an exception, so the monitor scheduled
			// above is stopped before the status is chosen.
			if (timerTask != null) timerTask.cancel();
            if (timer != null) timer.cancel();
            // A forced termination is reported as cancelled even when an exception also occurred.
            // Otherwise, any exception yields TASK FAILED.
            if (helper != null && helper.isForceTerminate()) {
                status = "TASK WAS CANCELLED";
			} else if (hadException) {
				status = "TASK FAILED";
			}
			log.debug("Exiting execute");
		}

		return status;
	}

	
	/**
	 * Blocks the calling thread and checks every 15 seconds until no job reports RUNNING or
	 * SUBMITTED. An interrupt is only logged, and the loop goes on.
	 */
	private void poll(List<AsynchJob> asynchJobs) {

		while (!isChildJobsCompleted(asynchJobs)) {
			try {
				Thread.sleep(15000);
			} catch (InterruptedException e) {
				log.debug("job polling Interrupted");
			}
		}
	}

	/**
	 * Stops at the first job reporting RUNNING or SUBMITTED in any letter case. A job whose lookup
	 * throws or returns null counts as completed, so an empty list yields true.
	 */
	private boolean isChildJobsCompleted(List<AsynchJob> asynchJobs) {
		boolean allJobsCompleted = true;
		RemoteTaskState reportStatus = null;
		String status = null;
		for (AsynchJob asynchJob : asynchJobs) {
			reportStatus = null;
			try {
				reportStatus = (new SAGridNodeCommunicationProxy())
						.getTaskStatus(asynchJob.getEriUrl(),
								asynchJob.getEriId());
			} catch (Exception e) {
				log.debug("Reporting engine not available");
			}
			
			status = reportStatus == null ? null : reportStatus.getRemoteTaskStatus();
			
			if (status != null && (status.equalsIgnoreCase("RUNNING")
					|| status.equalsIgnoreCase("SUBMITTED"))) {
				allJobsCompleted = false;
				break;
			}
		}

		return allJobsCompleted;
	}

	/**
	 * Filters the asynchronous jobs whose remote task is still running or
	 * submitted.
	 * 
	 * @param asynchJobs
	 *            the jobs to check
	 * @return the jobs that are still live
	 */

private List<AsynchJob> getLiveRequests(List<AsynchJob> asynchJobs)
{
	List<AsynchJob> liveRequest = new ArrayList<AsynchJob>();
	RemoteTaskState reportStatus = null;
	for (AsynchJob asynchJob : asynchJobs) {
		reportStatus = null;
		try {
			log.info("###### eriid = " + asynchJob.getEriId()+ "###### url = " + asynchJob.getEriUrl());
			reportStatus = (new SAGridNodeCommunicationProxy()).getTaskStatus(
					asynchJob.getEriUrl(), asynchJob.getEriId());
               // A null lookup result is replaced with a state marked MISSING, which the check
               // below treats as not live.
               if (reportStatus == null) {
            	   reportStatus = new RemoteTaskState();
            	   reportStatus.setRemoteNodeRequestId(asynchJob.getEriId());
            	   reportStatus.setRemoteTaskStatus("MISSING");
               }
		
			log.info("###### status = " + reportStatus.getRemoteTaskStatus());
		} catch (Exception e) {
			log.debug("Reporting engine not available");
		}
		// Keeps a job only when its status is RUNNING or SUBMITTED in any letter case. A lookup
		// that throws leaves reportStatus null, which drops the job.
		if (reportStatus != null && reportStatus.getRemoteTaskStatus() != null
				&& (reportStatus.getRemoteTaskStatus().equalsIgnoreCase("RUNNING")
				|| reportStatus.getRemoteTaskStatus().equalsIgnoreCase(
						"SUBMITTED"))) {
			liveRequest.add(asynchJob);
		}
	}
	return liveRequest;
}

}
