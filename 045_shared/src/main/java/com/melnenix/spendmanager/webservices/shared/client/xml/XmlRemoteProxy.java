/*
 * Calls the remote job service by turning each request object into XML, posting it through an
 * HttpTransport to a fixed address and mapping the reply back into a response object. All four
 * interface operations go through send, which returns only replies whose status is SUCCESS;
 * anything else, including a null reply or an error during mapping or transport, ends in an
 * XmlRemoteProxyException.
 */
package com.melnenix.spendmanager.webservices.shared.client.xml;

import com.melnenix.spendmanager.webservices.shared.SdmWebService;
import com.melnenix.spendmanager.webservices.shared.request.GetChildJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetChildJobsResponseMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobEventsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobEventsResponseMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.GetJobsResponseMsg;
import com.melnenix.spendmanager.webservices.shared.request.ProcessCubeRequestMsg;
import com.melnenix.spendmanager.webservices.shared.request.ProcessCubeResponseMsg;
import com.melnenix.spendmanager.webservices.shared.request.Request;
import com.melnenix.spendmanager.webservices.shared.request.Response;

import org.apache.log4j.Logger;

public class XmlRemoteProxy implements SdmWebService {
	private static final Logger logger = Logger.getLogger(XmlRemoteProxy.class);

	private HttpTransport transport;
	private String serviceAddress;
	private String defaultErrorMessage;

	public XmlRemoteProxy(String address) {
		logger.debug("creating XML-based remote proxy for service: " + address);

		this.transport = new HttpTransport();
		this.serviceAddress = address;
		this.defaultErrorMessage = "Error during call to remote service: " + address;
	}

	public String getServiceUrl() {
		return this.serviceAddress;
	}

	@Override
	public GetChildJobsResponseMsg getChildJobs(GetChildJobsRequestMsg request) {
		// The cast runs outside send's try block, so a reply of another message type surfaces as
		// ClassCastException, not XmlRemoteProxyException.
		return (GetChildJobsResponseMsg) send(request);
	}

	@Override
	public GetJobEventsResponseMsg getJobEvents(GetJobEventsRequestMsg request) {
		return (GetJobEventsResponseMsg) send(request);
	}

	@Override
	public GetJobsResponseMsg getJobs(GetJobsRequestMsg request) {
		return (GetJobsResponseMsg) send(request);
	}

	@Override
	public ProcessCubeResponseMsg processCube(ProcessCubeRequestMsg request) {
		return (ProcessCubeResponseMsg) send(request);
	}

	private Response send(Request request) {
		Response response = null;

		try {
			// A new mapping is made on each call, so none is shared between calls.
			CommandXmlMapping xmlMapping = new CommandXmlMapping();

			String requestXml = xmlMapping.toXML(request);

			String responseXml = this.transport.sendRequest(this.serviceAddress, requestXml);

			// Casting here, inside the try, means a reply that is not a Response at all is wrapped
			// like any other failure.
			response = (Response) xmlMapping.fromXML(responseXml);
		} catch (Throwable t) {
			// The failure is logged here and also rethrown with the original as cause.
			logger.error(t);
			throw new XmlRemoteProxyException(this.defaultErrorMessage, t);
		}

		if (!(isSuccess(response))) {
			String errorMsg = buildErrorMsg(response);
			// This path has no cause; the status and message taken from the reply carry the
			// detail.
			throw new XmlRemoteProxyException("Failed to process request. Error: " + errorMsg);
		}

		return response;
	}

	private String buildErrorMsg(Response errResponse) {
		String errMsg = null;
		if (errResponse == null)
			errMsg = "received null instead of response object";
		else {
			errMsg = "received error response: error status: " + errResponse.getResponseStatus()
					+ ", err message: " + errResponse.getResponseStatusMessage();
		}

		return errMsg;
	}

	private boolean isSuccess(Response response) {
		// The comparison is case-sensitive, and a null status counts as failure.
		return ((response != null) && ("SUCCESS".equals(response.getResponseStatus())));
	}
}
