/*
 * Runs a dashboard export request as a background task and returns a status string. It parses the
 * request XML and waits, polling every 15 seconds, for any asynchronous child jobs still running
 * or submitted on remote nodes. It then starts a repeating monitor timer task around the dashboard
 * job and runs the job. Cancellation is reported ahead of failure, and any exception is logged
 * rather than thrown.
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

import ilog.views.util.IlvProductUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.log4j.Logger;
import org.plinthos.shared.plugin.PlinthosTask;

/**
 * Dashboards report task
 *
 */
public class DashboardsTask extends PlinthosTask implements
		EstimationTimeCapableTask {

	private static Logger log = Logger.getLogger(DashboardsTask.class);
	
	static {
		// Runs once when the class loads, before any execute call builds charts.
		IlvProductUtil.DeploymentLicenseRequired("JViews-Charts");
	}

	public String execute(String requestId, String xmlData) {	
		log.debug("Entering execute");
		String status = "TASK COMPLETED SUCCESSFULLY";
		// Stays true unless every step through helper.execute() completes, so any exception,
		// including a non-numeric requestId, yields "TASK FAILED" unless the job was cancelled.
		boolean hadException = true;	
		Timer timer = null;
		DefaultTimerTask timerTask = null;
		DashboardExportRequest requestData = null;
		DashboardJob helper = null;
		try {
			DashboardParser parser = new DashboardParser(xmlData);
			requestData= parser.getRequest();
			requestData.setRequestId(Integer.parseInt(requestId));

			helper = new DashboardJob(requestData);
			// Child jobs are awaited before the timer is created, so the time spent waiting is not
			// seen by the monitor task.
			if( requestData.getAsynchJobs() != null){
				List<AsynchJob> liveRequests =  getLiveRequests(requestData.getAsynchJobs());
				poll(liveRequests);
			}
			timer = TaskMonitorTimerFactory.getTimer();
			
			timerTask = new DefaultTimerTask(
					Integer.parseInt(requestId), 
					ctx,
					helper,
					this,
					DashboardPropertiesReader.getInstance().getIntProperty("LONG_JOB_TIME_MINUTES"),
					DashboardPropertiesReader.getInstance().getIntProperty("WARN_LONG_JOB_MULTIPLE"),
					DashboardPropertiesReader.getInstance().getIntProperty("KILL_LONG_JOB_MULTIPLE"),
					DashboardPropertiesReader.getInstance().getIntProperty("CANCELATION_TRIGGER_TIME_SECOND"),
					DashboardPropertiesReader.getInstance().getIntProperty("ETC_TRIGGER_TIME_MINUTES", 5));
			// The setting is in seconds and is converted to milliseconds, e.g. 30 gives 30000 ms.
			// A value of 0 makes scheduleAtFixedRate throw, which ends as "TASK FAILED".
			long inteval = DashboardPropertiesReader.getInstance().getIntProperty("CANCELATION_TRIGGER_TIME_SECOND")*1000; 
			// The first run comes after 1 ms, then repeats at the interval until the finally block
			// cancels it.
			timer.scheduleAtFixedRate(timerTask, 1L, inteval);
			helper.execute();
			// Records whether the context was cancelled while the job ran, which the finally block
			// checks first.
			helper.setForceTerminate(ctx.isTaskCancelled());
			hadException = false;
		} catch (ZPortException e) {
			log.error("ZPortException in execute()",e);
		}
		catch (Exception e) {
			log.error("Exception in execute()",e);
		} finally {
				if( timerTask != null)
					timerTask.cancel();
				if( timer != null)
					timer.cancel();
				// Cancellation takes precedence over failure, so a cancelled job that also threw
				// reports "TASK WAS CANCELLED".
				if(helper != null && helper.isForceTerminate() ){
					status = "TASK WAS CANCELLED";
				}
				else if (hadException) {
					status = "TASK FAILED";
				}
		}
		log.debug("Exiting execute");
		return status;
	}


	/**
	 * Asks each job's remote node for its status once and keeps only jobs reported RUNNING or
	 * SUBMITTED, in input order. A null reply counts as MISSING, so the job is dropped.
	 */
	private List<AsynchJob> getLiveRequests(List<AsynchJob> asynchJobs) {
		List<AsynchJob> liveRequest = new ArrayList<AsynchJob>();
		RemoteTaskState reportStatus = null;
		for(AsynchJob asynchJob : asynchJobs){
			try {
				log.info("###### eriid = "+ asynchJob.getEriId()+"###### url = "+ asynchJob.getEriUrl());
				reportStatus = (new SAGridNodeCommunicationProxy()).getTaskStatus(asynchJob.getEriUrl(), asynchJob.getEriId());
				if( reportStatus == null){
					reportStatus = new RemoteTaskState();
					reportStatus.setRemoteNodeRequestId(asynchJob.getEriId());
					reportStatus.setRemoteTaskStatus("MISSING");
				}
				log.info("###### status = "+ reportStatus.getRemoteTaskStatus());
			} catch (Exception e) {
				// After a failed lookup, the job is treated as MISSING.
				log.debug("Reporting engine not available");
				reportStatus = new RemoteTaskState();
				reportStatus.setRemoteNodeRequestId(asynchJob.getEriId());
				reportStatus.setRemoteTaskStatus("MISSING");
			}
			if( reportStatus.getRemoteTaskStatus().equalsIgnoreCase("RUNNING") 
				|| reportStatus.getRemoteTaskStatus().equalsIgnoreCase("SUBMITTED") )
				liveRequest.add(asynchJob);
		}
		return liveRequest;
	}


	/**
	 * Blocks until no listed job is live. An empty list returns at once. An interrupt is only
	 * logged and the loop keeps polling.
	 */
	private void poll(List<AsynchJob> asynchJobs) {
		while(!isChildJobsCompleted(asynchJobs )){
			try {
				Thread.sleep(15000);
			}  catch (InterruptedException e) {
				log.debug("job polling Interrupted");
			}
		}		
	}


	/**
	 * Stops at the first job still RUNNING or SUBMITTED (case-insensitive). A failed lookup or
	 * null reply counts as MISSING, which is treated as finished.
	 */
	private boolean isChildJobsCompleted(List<AsynchJob> asynchJobs) {
		boolean allJobsCompleted = true;
		RemoteTaskState reportStatus = null;
		String status = null;
		for(AsynchJob asynchJob : asynchJobs){
			reportStatus = null;
			try {
				reportStatus = (new SAGridNodeCommunicationProxy()).getTaskStatus(asynchJob.getEriUrl(), asynchJob.getEriId());
			} catch (Exception e) {
				log.debug("Reporting engine not available");
			}
			if( reportStatus == null){
				reportStatus = new RemoteTaskState();
				reportStatus.setRemoteNodeRequestId(asynchJob.getEriId());
				reportStatus.setRemoteTaskStatus("MISSING");
			}
			status = reportStatus.getRemoteTaskStatus();
			if( status.equalsIgnoreCase("RUNNING")  || status.equalsIgnoreCase("SUBMITTED") ){
				allJobsCompleted = false;
				break;
			}
		}
		return allJobsCompleted;
	}


	/**
	 * Returns -1 for every request id; no estimate is computed here.
	 */
	public double getTimeToComplete(int requestId) {
		return -1;
	}	
}
