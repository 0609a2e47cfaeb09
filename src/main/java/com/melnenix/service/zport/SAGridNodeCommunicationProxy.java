/*
 * Turns task operations (ping, find, submit, cancel) into grid gateway command objects, sends them
 * as XML over HTTP POST through GridNodeCommunicationProxy, and maps the replies back. Every
 * operation goes through send, which serializes the command, posts it and parses the reply into a
 * Response. A reply counts as success only when its status is the string SUCCESS. Task result
 * payloads are decoded with one static RemoteTaskDataXmlMapping that all instances share.
 */
package com.melnenix.service.zport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.plinthos.shared.gateway.commands.admin.PingRequest;
import org.plinthos.shared.gateway.commands.common.Request;
import org.plinthos.shared.gateway.commands.common.Response;
import org.plinthos.shared.gateway.commands.request.CancelRequest;
import org.plinthos.shared.gateway.commands.request.FindRequest;
import org.plinthos.shared.gateway.commands.request.FindResponse;
import org.plinthos.shared.gateway.commands.request.RequestDetails;
import org.plinthos.shared.gateway.commands.request.SubmitRequest;
import org.plinthos.shared.gateway.commands.request.SubmitResponse;
import org.plinthos.shared.gateway.mapping.CommandXmlMapping;

public class SAGridNodeCommunicationProxy {
	private static final Logger log = Logger.getLogger(SAGridNodeCommunicationProxy.class);
	/**
	 * Static, so one XStream setup is reused across instances and calls rather than rebuilt for
	 * each status lookup.
	 */
	private static RemoteTaskDataXmlMapping taskDataXmlMapping = new RemoteTaskDataXmlMapping();
	private GridNodeCommunicationProxy gridNodeCommunicationProxy ;
    
	public SAGridNodeCommunicationProxy() {
		gridNodeCommunicationProxy = new GridNodeCommunicationProxy();
	}
	
    /**
     * Returns false rather than throwing when the node answers with a non-success status;
     * transport failures still come out of send as GridException.
     */
    public boolean ping(String gridNodeUrl) throws GridException {
    	
    	PingRequest cmd = new PingRequest();
    	Response r  = send(gridNodeUrl, cmd);
    	return isSuccessResponse(r);
    }

	/**
	 * Checks if the response object represents successful communication with
	 * Grid.
	 */
	private static boolean isSuccessResponse(Response r) {
		return r!=null && "SUCCESS".equals( r.getResponseStatus() );
	}

		
    public RemoteTaskState getTaskStatus(String gridNodeUrl, String requestId) throws GridException {
    	RemoteTaskState result = null;
    	
    	
    	FindRequest cmd = new FindRequest();    	
    	// Looks up by request id only; request data is left out and response data is included, so
    	// the task result can be decoded below.
    	cmd.setCorrelationId(null);
    	cmd.setRequestId(requestId);
    	cmd.setIncludeRequestData(false);
    	cmd.setIncludeResponseData(true);
    	
    	Response r = send(gridNodeUrl, cmd);
    	// A null reply is also treated as failure; the node's status message, if there is one,
    	// goes into the exception text.
    	if (!isSuccessResponse(r)) {
    		throw new GridException(ZPortException.CONNECTION_ERROR, "Failed to find task on grid node. gridNodeUrl=" + gridNodeUrl + ", requestId=" + requestId + ", errorMessage=" + (r!=null ? r.getResponseStatusMessage() : null));
    	}
    	FindResponse findResponse = (FindResponse) r;
    	
    	List<RemoteTaskState> taskList = new ArrayList<RemoteTaskState>();
    	
    	for (RequestDetails taskData : findResponse.getRequests() ) {
    		RemoteTaskState remoteTaskState = new RemoteTaskState();
	    	remoteTaskState.setRemoteNodeRequestId(taskData.getRequestId());
	    	remoteTaskState.setRemoteTaskStatus(taskData.getStatus());
	    	remoteTaskState.setStatusMessage(taskData.getStatusMessage());
	    	remoteTaskState.setProgressMessage(taskData.getProgressMessage());
	    	remoteTaskState.setSubmitDate(taskData.getSubmitDate());
	    	remoteTaskState.setCompletionDate(taskData.getCompletionDate());
	    	remoteTaskState.setCancelRequested(taskData.isCancelRequested());
	    	remoteTaskState.setEtc(taskData.getEtc());

	    	// A cancel request overrides the status the node reported, so callers see CANCELED
	    	// whatever that status was.
	    	if(taskData.isCancelRequested()){
	    		remoteTaskState.setRemoteTaskStatus("CANCELED");
	    	}
	    	
	    	RemoteTaskData taskResults  = taskDataXmlMapping.fromXML(taskData.getResponseData());
	    	remoteTaskState.setTaskResult(taskResults);
	    	taskList.add(remoteTaskState);    	
    	}
    	
    	// More than one match is an error with code TOO_MANY_TASK_FOUND; no match returns null,
    	// which ZPortServiceImpl turns into a MISSING state.
    	if (taskList.size()>1) {
    		throw new GridException(ZPortException.TOO_MANY_TASK_FOUND, "Too many matching tasks found. gridNodeUrl=" + gridNodeUrl + ", requestId=" + requestId);
    	} else if (taskList.size()==1) {
    		result = taskList.get(0);
    	}
 
    	return result;
    }
    
    public String submitTask(String gridNodeUrl, String requestType, String userId, int priorty, int expiresAfterMinutes, String xmlData) throws GridException {
    	SubmitRequest cmd = new SubmitRequest();
    	cmd.setCorrelationId(null);

    	Calendar calendar = Calendar.getInstance();
    	// Expiration is now plus expiresAfterMinutes; the default lenient Calendar rolls an
    	// out-of-range minute into later hours, so minute 50 plus 30 gives 80, which becomes 20
    	// minutes past the next hour.
    	calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)+ expiresAfterMinutes);
		cmd.setExpirationDate(calendar.getTime());
		cmd.setPriority(priorty);
		cmd.setUserId(userId);
		cmd.setType( requestType );
		cmd.setRequestData( xmlData );

    	
    	Response r = send(gridNodeUrl, cmd);
    	SubmitResponse response = (SubmitResponse) r;
    	
    	String requestId = null;
    	
    	// On success the node's request id is returned; it is the handle later passed to
    	// getTaskStatus and cancelTask.
    	if (isSuccessResponse(r)) {
    		requestId = response.getRequestId();
    		return requestId;
    	} else {
    		log.info("Failed to submit task to grid node. gridNodeUrl=" + gridNodeUrl + ", requestId=" + requestId + ", errorMessage=" + r.getResponseStatusMessage() );

    		// A status message containing MAX_INCOMPLETE_REQUESTS_ALLOWED_AT_A_TIME is reported as
    		// QUEUE_NOT_EMPTY_ERROR, so callers can tell a full node queue apart from other
    		// failures; any other failure is CONNECTION_ERROR.
    		if(r.getResponseStatusMessage()!=null && r.getResponseStatusMessage().indexOf("MAX_INCOMPLETE_REQUESTS_ALLOWED_AT_A_TIME")!=-1){		    			    		    		
    			throw new GridException(ZPortException.QUEUE_NOT_EMPTY_ERROR, "Failed to submit task to grid node. gridNodeUrl=" + gridNodeUrl + ", requestId=" + requestId + ", errorMessage=" + r.getResponseStatusMessage());
    		}
    		throw new GridException(ZPortException.CONNECTION_ERROR, "Failed to submit task to grid node. gridNodeUrl=" + gridNodeUrl + ", requestId=" + requestId + ", errorMessage=" + r.getResponseStatusMessage());
    	}
    	
    }
    
    public boolean cancelTask(String gridNodeUrl, String requestId) throws GridException {
    	CancelRequest cmd = new CancelRequest();
    	cmd.setRequestId(requestId);
    	Response r = send(gridNodeUrl, cmd);
    	return isSuccessResponse(r);
    }
    
	/**
	 * Builds a new CommandXmlMapping for each call. HTTP errors and non-200 statuses arrive from
	 * sendRequest as GridException with CONNECTION_ERROR, while the parsed reply is returned
	 * untested for the caller to check.
	 */
	private Response send(String url, Request request) throws GridException {
		CommandXmlMapping xmlMapping = new CommandXmlMapping();
		
		String requestXml = xmlMapping.toXML(request);
		String responseXml = gridNodeCommunicationProxy.sendRequest(url, requestXml);
		
		Response response = (Response) xmlMapping.fromXML(responseXml);		
		return response;
	}
	

  			
}
