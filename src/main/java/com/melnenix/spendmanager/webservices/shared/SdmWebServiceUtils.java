package com.melnenix.spendmanager.webservices.shared;

import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobStatus;
import com.melnenix.spendmanager.webservices.shared.client.soap.SOAPRemoteProxy;
import com.melnenix.spendmanager.webservices.shared.client.xml.XmlRemoteProxy;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsResponseMsg;

/**
 *
 * <p>Utility class which provides helper methods for Spend Director web service
 * consumers.</p>
 *
 *
 */
public class SdmWebServiceUtils {
    private SdmWebServiceUtils() {}

    /**
     *
     * @param address - url of the web service
     * @return SdmWebService descriptor of web service.
     */
    public static SdmWebService getServiceProxy(String address) {
        // Construction builds the CXF client immediately and throws SOAPRemoteProxyException if
        // that fails.
        SdmWebService remoteProxy = new SOAPRemoteProxy(address);
        return remoteProxy;
    }

    /**
     * Construction here makes no network call; any failure appears on the first request.
     */
    public static SdmWebService getXmlServiceProxy(String address) {
        SdmWebService remoteProxy = new XmlRemoteProxy(address);
        return remoteProxy;
    }


    /**
     * Finds a job using the passed in Id from the service specified.
     *
     * @param ws - the service
     * @param jobId - the id of the job
     * @return the job data
     */
    private static JobData findJob(SdmWebService ws, Integer jobId) {
        GetJobsRequestMsg r = new GetJobsRequestMsg();
        r.setJobId(jobId);
        GetJobsResponseMsg responseMsg = ws.getJobs(r);
        // Only the first job in the response is used; the result is null when none is returned.
        JobData job = responseMsg.getJob(0);
        return job;
    }

    /**
     * Waits until the specified job in the given service is complete (or in another complete job status).
     * If the job is not found, an exception is thrown.  If the job is found, the thread will periodically
     * check the job status (using the 'pause' millisecond interval as the amount of time between each job
     * status check) and return the job state once the job moves into a complete job status, or throw an
     * exception once 'timeout' milliseconds have passed.
     *
     * @param service the SDM web service
     * @param jobId the id of the job
     * @param timeout the number of milliseconds to wait for the job
     * @param pause the number of milliseconds to wait between job status checks.
     * @param throwExceptionOnJobFailure if true, throws an exception if the job is reported as failed
     * @return the complete job data
     */
    public static JobData waitForJob(SdmWebService service, Integer jobId, long timeout, long pause, boolean throwExceptionOnJobFailure) {
        // Elapsed time is checked only after each sleep and lookup, so the real wait can exceed
        // timeout by up to one pause plus one call.
        long startTime = System.currentTimeMillis();
        long currentTime = startTime;
        JobData currentJobState = null;
        String jobStatus = null;
        do {
            try {
                // The sleep runs before the first lookup, so even a job that is already finished
                // costs one pause.
                Thread.sleep(pause);
            } catch ( InterruptedException e ) {
                //continue on...
            }
            currentTime = System.currentTimeMillis();
            currentJobState = findJob(service, jobId);
            jobStatus = currentJobState != null ? currentJobState.getJobStatus() : null;
        } while ( ((currentTime - startTime) < timeout) && (currentJobState != null) && !JobStatus.isCompleteStatus(jobStatus) );
        if ( currentJobState == null ) {
            throw new RuntimeException("Failed to retrieve job state. jobId=" + jobId);
        }
        // The failure check comes before the completeness check, so a failed job is reported as a
        // failure rather than as a timeout.
        if ( currentJobState.isFailed() && throwExceptionOnJobFailure ) {
            throw new RuntimeException("Job was reported as failed. jobId=" + String.valueOf(jobId)
                + ", message=" + currentJobState.getJobStatusMessage());
        }
        // When this is reached, the loop ended on timeout or the job reports itself complete.
        if ( !currentJobState.isComplete() ) {
            throw new RuntimeException("Timeout reached while waiting for job completion. jobId=" + jobId + ", timeout=" + timeout + "(ms)");
        }
        return currentJobState;
    }

}
