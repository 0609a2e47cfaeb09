/*
 * Forwards zport status, submit and cancel calls to a grid node proxy. List-based status and
 * cancel loop over the single-id calls, so a failure on one id ends the loop and later ids are not
 * processed. ZPortException passes through unchanged, and any other exception is wrapped with code
 * 1001.
 */
package com.melnenix.service.zport.impl;

import com.melnenix.service.zport.RemoteTaskState;
import com.melnenix.service.zport.SAGridNodeCommunicationProxy;
import com.melnenix.service.zport.ZPortException;
import com.melnenix.service.zport.ZPortService;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ZPortServiceImpl implements ZPortService {
	private static Logger LOGGER = Logger.getLogger(ZPortServiceImpl.class);

	public List<RemoteTaskState> getStatus(String endPoint, List<String> requestIds)
			throws ZPortException {
		LOGGER
				.info("Invoking zport service for getting request status URL " + endPoint);
		try {
			List<RemoteTaskState> result = new ArrayList<RemoteTaskState>();
			// Results keep the order of requestIds. A null list raises NullPointerException here,
			// which surfaces as ZPortException 1001.
			for (String requestId : requestIds)
				result.add(getStaus(endPoint, requestId));
			return result;
		} catch (ZPortException e) {
			throw e;
		} catch (Exception e) {
			throw new ZPortException(1001, e);
		}
	}

	/**
	 * Called directly, this has no try block, so proxy exceptions other than ZPortException reach
	 * the caller unwrapped.
	 */
	public RemoteTaskState getStaus(String endPoint, String requestId) throws ZPortException {
		RemoteTaskState taskState = getSAGridNodeCommunicationProxy().getTaskStatus(endPoint, requestId);
		// A null from the proxy becomes a placeholder carrying the id and status "MISSING". Each
		// requested id therefore gets a non-null entry.
		if (taskState == null) {
			taskState = new RemoteTaskState();
			taskState.setRemoteNodeRequestId(requestId);
			taskState.setRemoteTaskStatus("MISSING");
		}

		return taskState;

	}

	public String submitRequest(String requestType, String endPoint, String userId,
			int priorty, int expiresAfterMinutes, String xmlData) throws ZPortException {
		LOGGER.info("Invoking zport service for submitting request status URL "
				+ endPoint);
		try {
			String requestId = getSAGridNodeCommunicationProxy().submitTask(endPoint,
					requestType, userId, priorty, expiresAfterMinutes, xmlData);
			return requestId;
		} catch (ZPortException e) {
			throw e;
		} catch (Exception e) {
			throw new ZPortException(1001, e);
		}
	}

	public void cancelRequests(String endPoint, String requestId) throws ZPortException {
		LOGGER
				.info("Invoking zport service for cancelling request status URL " + endPoint);
		try {
			getSAGridNodeCommunicationProxy().cancelTask(endPoint, requestId);
		} catch (ZPortException e) {
			throw e;
		} catch (Exception e) {
			throw new ZPortException(1001, e);
		}

	}

	public void cancelRequests(String endPoint, List<String> requestIds)
			throws ZPortException {
		LOGGER
				.info("Invoking zport service for cancelling request status URL " + endPoint);
		try {
			for (String requestId : requestIds) {
				// Each single-id cancel writes its own log line. Its ZPortException is rethrown
				// unchanged by the catch below.
				cancelRequests(endPoint, requestId);
			}
		} catch (ZPortException e) {
			throw e;
		} catch (Exception e) {
			throw new ZPortException(1001, e);
		}
	}

	/**
	 * No proxy is cached, so every service call builds a new instance.
	 */
	private SAGridNodeCommunicationProxy getSAGridNodeCommunicationProxy() {
		return new SAGridNodeCommunicationProxy();
	}

}
