/*
 * Creates remote clients for the shared job service and waits on a job until it finishes. The two
 * factory methods pick SOAP or XML-over-HTTP for an address; waitForJob polls any such service for
 * one job id, sleeping between requests, and turns a missing job, a reported failure or an elapsed
 * timeout into a RuntimeException.
 */
package com.melnenix.spendmanager.webservices.shared;

import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobStatus;
import com.melnenix.spendmanager.webservices.shared.client.soap.SOAPRemoteProxy;
import com.melnenix.spendmanager.webservices.shared.client.xml.XmlRemoteProxy;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsResponseMsg;

public class SdmWebServiceUtils {
	private SdmWebServiceUtils() {
	}

	public static SdmWebService getServiceProxy(String address) {
		SdmWebService remoteProxy = new SOAPRemoteProxy(address);
		return remoteProxy;
	}

	public static SdmWebService getXmlServiceProxy(String address) {
		SdmWebService remoteProxy = new XmlRemoteProxy(address);
		return remoteProxy;
	}

	private static JobData findJob(SdmWebService ws, Integer jobId) {
		GetJobsRequestMsg request = new GetJobsRequestMsg();
		request.setJobId(jobId);

		GetJobsResponseMsg responseMsg = ws.getJobs(request);
		return responseMsg.getJob(0);
	}

	public static JobData waitForJob(SdmWebService service, Integer jobId, long timeout,
			long pause, boolean throwExceptionOnJobFailure) {
		long startTime = System.currentTimeMillis();
		long currentTime = startTime;

		JobData currentJobState = null;
		String jobStatus = null;
		// Sleeps before every poll, including the first. With timeout 1000 and pause 300, polls
		// fall near 300, 600, 900 and 1200 ms; the time read before the last poll is already past
		// 1000, so the loop ends and that last state is judged.
		do {
			try {
				Thread.sleep(pause);
			} catch (InterruptedException ignore) {
			}

			currentTime = System.currentTimeMillis();
			currentJobState = findJob(service, jobId);
			jobStatus = (currentJobState != null) ? currentJobState.getJobStatus() : null;
		} while ((currentTime - startTime < timeout) && (currentJobState != null)
				&& (!(JobStatus.isCompleteStatus(jobStatus))));

		if (currentJobState == null) {
			throw new RuntimeException("Failed to retrieve job state. jobId=" + jobId);
		}

		// Failure is checked before completeness, so with the flag set a failed job reports its
		// own message rather than a timeout.
		if (currentJobState.isFailed() && (throwExceptionOnJobFailure)) {
			throw new RuntimeException("Job was reported as failed. jobId=" + jobId
					+ ", message=" + currentJobState.getJobStatusMessage());
		}

		if (!currentJobState.isComplete()) {
			throw new RuntimeException(
					"Timeout reached while waiting for job completion. jobId=" + jobId
							+ ", timeout=" + timeout + "(ms)");
		}

		return currentJobState;
	}
}
