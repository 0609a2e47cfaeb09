/*
 * Translates grid-controller calls (ping, status lookup, submit, cancel) into gateway command
 * objects, marshals each to XML with CommandXmlMapping, posts it to a node URL through
 * GridNodeCommunicationProxy, and unmarshals the XML reply back into a Response. A reply counts as
 * success only when it is non-null and its status equals "SUCCESS". Task properties and node
 * results travel as XML through a shared static RemoteTaskDataXmlMapping. Status lookup and cancel
 * read the node request id stored on the TaskState, which is the kind of value submitTask returns.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import com.melnenix.spendmanager.coreservices.grid.spi.shared.RemoteTaskData;
import com.melnenix.spendmanager.coreservices.grid.spi.shared.RemoteTaskDataXmlMapping;

import java.util.ArrayList;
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

/**
 * This class is a translation layer between Grid Controller SPI interface and the grid node software classes
 * specific to a particular grid technology (e.g. Plinthos) 
 *
 */
class SDMGridNodeCommunicationProxy {

	private static final Logger log = Logger
			.getLogger(SDMGridNodeCommunicationProxy.class);

	/**
	 * Shared by all instances; converts RemoteTaskData to and from the XML carried in request and
	 * response data.
	 */
	private static RemoteTaskDataXmlMapping taskDataXmlMapping = new RemoteTaskDataXmlMapping();

	private GridNodeCommunicationProxy gridNodeCommunicationProxy = new GridNodeCommunicationProxy();

	/**
	 * Returns true only for a SUCCESS reply; any GridException raised while sending propagates to
	 * the caller.
	 */
	public boolean ping(String gridNodeUrl) throws GridException {
		PingRequest cmd = new PingRequest();
		Response r = send(gridNodeUrl, cmd);
		return isSuccessResponse(r);
	}

	/**
	 * A null reply is treated as failure rather than dereferenced.
	 */
	private static boolean isSuccessResponse(Response r) {
		return r != null && "SUCCESS".equals(r.getResponseStatus());
	}

	/**
	 * Looks up the state of the task in the remote grid node
	 * 
	 * @param gridNodeUrl
	 * @param taskResult
	 * @return the matching remote task state, or null if none was found
	 */
	public RemoteTaskState getTaskStatus(String gridNodeUrl, TaskState taskResult) throws GridException {

		RemoteTaskState result = null;

		// Matches on both the task UUID (as correlation id) and the node request id; only response
		// data is requested because the results are what get decoded below.
		FindRequest cmd = new FindRequest();
		cmd.setCorrelationId(taskResult.getTaskUUID());
		cmd.setRequestId(taskResult.getNodeRequestId());
		cmd.setIncludeRequestData(false);
		cmd.setIncludeResponseData(true);

		Response r = send(gridNodeUrl, cmd);
		// A failed or missing reply is an error, unlike a successful reply with no matches, which
		// yields null.
		if (!isSuccessResponse(r)) {
			throw new GridException("Failed to find task on grid node. gridNodeUrl=" + gridNodeUrl
					+ getTaskDetailsMessage(taskResult) + ", errorMessage=" + (r != null ? r.getResponseStatusMessage() : null));
		}
		// The cast relies on a find command being answered with a FindResponse.
		FindResponse findResponse = (FindResponse) r;
		List<RemoteTaskState> taskList = new ArrayList<RemoteTaskState>();

		for (RequestDetails taskData : findResponse.getRequests()) {
			RemoteTaskState remoteTaskState = new RemoteTaskState();
			remoteTaskState.setRemoteNodeRequestId(taskData.getRequestId());
			remoteTaskState.setRemoteTaskStatus(taskData.getStatus());
			remoteTaskState.setStatusMessage(taskData.getStatusMessage());
			remoteTaskState.setProgressMessage(taskData.getProgressMessage());
			// Each match's response XML is decoded into the task results, so progress and output
			// reach the controller together.
			RemoteTaskData taskResults = taskDataXmlMapping
					.fromXML(taskData.getResponseData());
			remoteTaskState.setTaskResult(taskResults);
			taskList.add(remoteTaskState);
		}
		// Zero matches return null, one returns that state, and two or more throw because the
		// lookup must identify a single task.
		if (taskList.size() > 1) {
			throw new GridException("Too many matching tasks found. gridNodeUrl=" + gridNodeUrl + ", " 
					+ getTaskDetailsMessage(taskResult));
		} else if (taskList.size() == 1) {
			result = taskList.get(0);
		}

		return result;
	}

	/**
	 * Starts with ", " so it can be appended directly, giving e.g. ", nodeId=N1, nodeRequestId=42,
	 * taskUUID (correlationID)=abc".
	 */
	private String getTaskDetailsMessage(TaskState task) {
		String msg = ", nodeId=" + task.getNodeId() 
				+ ", nodeRequestId=" + task.getNodeRequestId()
				+ ", taskUUID (correlationID)=" + task.getTaskUUID();
		return msg;
	}

	/**
	 * @param gridNodeUrl
	 * @param task
	 * @return requestId - or null if submission fails
	 * @throws GridException 
	 */
	public String submitTask(String gridNodeUrl, TaskState task) throws GridException {
		// Fixed submission settings shared by every task: priority 1, a server user id and a task
		// type label.
		int PRIORITY = 1;
		String USER_ID = "SDM_SERVER";
		String TASK_TYPE = "SDM-DataEnrichment";
		
		SubmitRequest cmd = new SubmitRequest();
		cmd.setCorrelationId(task.getTaskUUID());
		cmd.setExpirationDate(null);
		cmd.setPriority(PRIORITY);
		cmd.setUserId(USER_ID);
		cmd.setType(TASK_TYPE);

		TaskProperties taskProperties = task.getTaskProperties();
		// Task properties are copied into RemoteTaskData and sent as request XML; on the node,
		// SDMTaskContext decodes the same format into its input properties.
		RemoteTaskData taskRequestData = new RemoteTaskData(taskProperties.getAll());
		String requestData = taskDataXmlMapping.toXML(taskRequestData);
		cmd.setRequestData(requestData);

		Response r = send(gridNodeUrl, cmd);
		SubmitResponse response = (SubmitResponse) r;
		String requestId = null;
		// On failure it logs at info level and returns null instead of throwing, so callers must
		// check the result.
		if (isSuccessResponse(r)) {
			requestId = response.getRequestId();
		} else {
			log.info("Failed to submit task to grid node. gridNodeUrl=" + gridNodeUrl 
					+ ", " + getTaskDetailsMessage(task)
					+ ", errorMessage=" + r.getResponseStatusMessage());
		}
		return requestId;
	}

	/**
	 * Cancels by node request id alone; the result only reports whether the node answered SUCCESS.
	 */
	public boolean cancelTask(String gridNodeUrl, TaskState task) throws GridException {
		CancelRequest cmd = new CancelRequest();
		cmd.setRequestId(task.getNodeRequestId());
		Response r = send(gridNodeUrl, cmd);
		return isSuccessResponse(r);
	}

	private Response send(String url, Request request) throws GridException {
		// A fresh mapping is made per call and used for both directions; the returned object is
		// cast to Response, so the node must reply with a response command.
		CommandXmlMapping xmlMapping = new CommandXmlMapping();
		String requestXml = xmlMapping.toXML(request);
		String responseXml = gridNodeCommunicationProxy.sendRequest(url, requestXml);
		return (Response) xmlMapping.fromXML(responseXml);
	}

}
