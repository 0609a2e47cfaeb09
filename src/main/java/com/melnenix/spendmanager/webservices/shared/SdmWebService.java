/*
 * Declares the four operations a Spend Director client can call, each taking one request message
 * and returning its matching response message; the SOAP and XML proxies both implement it, so
 * callers can switch transports through SdmWebServiceUtils.
 */
package com.melnenix.spendmanager.webservices.shared;

import com.melnenix.spendmanager.webservices.shared.request.GetChildJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetChildJobsResponseMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobEventsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobEventsResponseMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsResponseMsg;
import com.melnenix.spendmanager.webservices.shared.request.ProcessCubeRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.ProcessCubeResponseMsg;

/**
 * 
 * <p>This is the interface for Spend Director web services.
 * All provided services are accessible via this interface.</p>
 *
 *
 */
public interface SdmWebService {
    public ProcessCubeResponseMsg processCube(ProcessCubeRequestMsg request);
    /**
     * SdmWebServiceUtils.waitForJob polls this with only a job id set and reads the first job of
     * the response.
     */
    public GetJobsResponseMsg getJobs(GetJobsRequestMsg request);
    public GetChildJobsResponseMsg getChildJobs(GetChildJobsRequestMsg request);
    public GetJobEventsResponseMsg getJobEvents(GetJobEventsRequestMsg request);
}
