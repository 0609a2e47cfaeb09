/*
 * Looks up a single task on a remote grid node. It builds a find command and sends it as XML
 * through GridNodeCommunicationProxy. It then maps each returned request into a RemoteTaskState,
 * decoding any result payload with RemoteTaskDataXmlMapping.
 */
package com.melnenix.zport.common.util;

import java.util.ArrayList;
import java.util.List;

import org.plinthos.shared.gateway.commands.common.Request;
import org.plinthos.shared.gateway.commands.common.Response;
import org.plinthos.shared.gateway.commands.request.FindRequest;
import org.plinthos.shared.gateway.commands.request.FindResponse;
import org.plinthos.shared.gateway.commands.request.RequestDetails;
import org.plinthos.shared.gateway.mapping.CommandXmlMapping;

public class SAGridNodeCommunicationProxy {
	/**
	 * Static, so one XStream mapping is shared by all instances.
	 */
	private static RemoteTaskDataXmlMapping taskDataXmlMapping=new RemoteTaskDataXmlMapping();
	private GridNodeCommunicationProxy gridNodeCommunicationProxy=
		new GridNodeCommunicationProxy();
	
	public RemoteTaskState getTaskStatus(String gridNodeUrl, String requestId) throws GridException {
		RemoteTaskState result=null;
		FindRequest cmd=new FindRequest();
		cmd.setCorrelationId(null);
		cmd.setRequestId(requestId);
		// Only response data is requested, since that is what gets decoded into the task result
		// below.
		cmd.setIncludeRequestData(false);
		cmd.setIncludeResponseData(true);
		Response r = send( gridNodeUrl, cmd );
		// A null response or any status other than SUCCESS fails the lookup, with the node's
		// status message if there is one.
		if(r==null || !"SUCCESS".equals(r.getResponseStatus()))
			throw new GridException("Failed to find task on grid node. gridNodeUrl="
				+ gridNodeUrl + ", requestId=" + requestId + ", errorMessage=" + (r!=null ? r.getResponseStatusMessage() : null));
		FindResponse findResponse = (FindResponse) r;
		List<RemoteTaskState> taskList=new ArrayList<RemoteTaskState>();
		for (RequestDetails taskData : findResponse.getRequests()){
			RemoteTaskState remoteTaskState=new RemoteTaskState();
			remoteTaskState.setRemoteNodeRequestId(taskData.getRequestId());
			remoteTaskState.setRemoteTaskStatus(taskData.getStatus());
			remoteTaskState.setStatusMessage(taskData.getStatusMessage());
			remoteTaskState.setProgressMessage(taskData.getProgressMessage());
			remoteTaskState.setSubmitDate(taskData.getSubmitDate());
			remoteTaskState.setCompletionDate(taskData.getCompletionDate());
			remoteTaskState.setCancelRequested(taskData.isCancelRequested());
			remoteTaskState.setEtc(taskData.getEtc());
			// A requested cancel overrides the node's status, so callers see CANCELED whatever
			// state the node reports.
			if ( taskData.isCancelRequested() ) {
				remoteTaskState.setRemoteTaskStatus("CANCELED");
			}
				
			RemoteTaskData taskResults =
				taskDataXmlMapping.fromXML(taskData.getResponseData());
			remoteTaskState.setTaskResult(taskResults);
			taskList.add(remoteTaskState);
		}
		// More than one match is an error. No match returns null rather than throwing, so callers
		// must check for null.
		if(taskList.size()>1)
			throw new GridException("Too many matching tasks found. gridNodeUrl="
				+ gridNodeUrl + ", requestId=" + requestId );
		if(taskList.size()==1)
			result=taskList.get(0);
		return result;
	}
	
	/**
	 * Serializes the command, posts it and parses the reply back into a Response; transport
	 * failures surface as GridException.
	 */
	private Response send( String url, Request request ) throws GridException {
        CommandXmlMapping xmlMapping = new CommandXmlMapping();
        String requestXml = xmlMapping.toXML( request );
        String responseXml = gridNodeCommunicationProxy.sendRequest( url, requestXml );
        return (Response) xmlMapping.fromXML( responseXml );
    }

}
