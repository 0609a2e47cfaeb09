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

/**
 * This class is an XML Web service consumer client for Spend Director web services.
 * This class handles XML serialization for requests and responses sent to/from the 
 * Spend Director, and handles the transport of those XML messages with its transport
 * class (HttpTransport).
 * 
 * @see {@link com.melnenix.spendmanager.webservices.shared.client.xml.CommandXmlMapping}
 * @see {@link com.melnenix.spendmanager.webservices.shared.client.xml.HttpTransport}
 * @see {@link com.melnenix.spendmanager.webservices.shared.SdmWebService}
 * 
 * 
 */
public class XmlRemoteProxy implements SdmWebService {

	private static final Logger logger = Logger.getLogger(XmlRemoteProxy.class);

	private HttpTransport transport = null;

	private String serviceAddress = null;

	private String defaultErrorMessage = null;

	public XmlRemoteProxy(String address) {
        logger.debug("creating XML-based remote proxy for service: " + address);
		// A single transport is shared by all calls; each request builds its own HttpClient.
		this.transport = new HttpTransport();
		this.serviceAddress = address;
		this.defaultErrorMessage = "Error during call to remote service: " + address;
	}

    /**
     * @return the service URL.
     */
    public String getServiceUrl() {
		return this.serviceAddress;
	}
    /**
     * Gets child jobs.
     * @param request the GetChildJobsRequestMsg
     * @return the child jobs response message
     **/
    public GetChildJobsResponseMsg getChildJobs(GetChildJobsRequestMsg request) {
    	// A response of some other type ends in ClassCastException, which is not wrapped.
    	return (  GetChildJobsResponseMsg ) this.send( request );
    }
    /**
     * Gets job events.
     * @param request the GetJobEventsRequestMsg
     * @return the job events response message
     **/
    public GetJobEventsResponseMsg getJobEvents( GetJobEventsRequestMsg request ) {
    	return ( GetJobEventsResponseMsg ) this.send( request );
    }
    /**
     * Gets jobs.
     * @param request the GetJobsRequestMsg
     * @return the get jobs response message
     **/
    public GetJobsResponseMsg getJobs(GetJobsRequestMsg request) {
    	return ( GetJobsResponseMsg ) this.send( request );
    }
    /**
     * Processes a cube.
     * @param request the ProcessCubeRequestMsg
     * @return the process cube response message
     **/
    public ProcessCubeResponseMsg processCube( ProcessCubeRequestMsg request ) {
    	return ( ProcessCubeResponseMsg ) this.send( request );
    }

    /**
     * Each call creates a new mapping, so XStream setup runs once per request.
     */
    private Response send(Request request) { 
		Response response = null;
    	try {   		
        	CommandXmlMapping xmlMapping = new CommandXmlMapping();
        	String requestXml = xmlMapping.toXML(request); 	
            String responseXml = transport.sendRequest(serviceAddress, requestXml);
			response = (Response) xmlMapping.fromXML(responseXml);
		} catch (Throwable t) {
			logger.error(t);
			throw new XmlRemoteProxyException(this.defaultErrorMessage, t);
		} 		
        // Runs outside the try block, so this exception is thrown unwrapped and has no cause.
        if (!isSuccess(response)) {
            String errorMsg = buildErrorMsg(response);
            throw new XmlRemoteProxyException("Failed to process request. Error: " + errorMsg);
        }        
        return response;
	}

    /**
     * Creates a message based on the contents of the passed in response.
     * If the response is null, then the message will indicate this as the problem.  If it
     * was a valid response, the error string and message will be included in the message.
     *
     * @param errResponse the response
     * @return the created message (suitable for throwing an exception or logging an error)
     */
    private String buildErrorMsg(Response errResponse) {
        String errMsg = null;
        if(errResponse == null) {
            errMsg = "received null instead of response object";
        } else {
            errMsg = "received error response: error status: " + errResponse.getResponseStatus()
                + ", err message: " +  errResponse.getResponseStatusMessage();
        }
        return errMsg;
    }

    /**
     * Whether the response was successful or not.
     * SUCCESS is expected to be in uppercase
     *
     * @param r the response
     * @return true if the response was a success.
     */
    private boolean isSuccess(Response r) {
        // Compared exactly: a null status, or "success" in lowercase, counts as a failure.
        return ( r != null) && "SUCCESS".equals(r.getResponseStatus());
    }

}
