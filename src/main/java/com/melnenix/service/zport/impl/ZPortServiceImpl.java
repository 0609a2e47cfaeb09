/*
 * Implements ZPortService by creating a new SAGridNodeCommunicationProxy for each call and
 * delegating to it, looping over the ids in the batch methods. Apart from getStaus, each public
 * method lets ZPortException and its subclasses pass through unchanged so their error codes
 * survive. Those methods wrap any other exception as CONNECTION_ERROR.
 */
package com.melnenix.service.zport.impl;

import com.melnenix.service.zport.RemoteTaskState;
import com.melnenix.service.zport.SAGridNodeCommunicationProxy;
import com.melnenix.service.zport.ZPortException;
import com.melnenix.service.zport.ZPortService;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implementation of {@link ZPortService} that talks to a grid node through
 * {@link SAGridNodeCommunicationProxy}.
 */
public class ZPortServiceImpl implements ZPortService {

    private static Logger LOGGER = Logger.getLogger(ZPortServiceImpl.class);

    /**
     * Invokes the remote service to get the status of the given requests.
     */
    @Override
    public List<RemoteTaskState> getStatus(String serviceUrl, List<String> requestIds) throws ZPortException {
        LOGGER.info("Invoking zport service for getting request status URL " + serviceUrl);
        try {
        	List<RemoteTaskState> result = new ArrayList<RemoteTaskState>();
        	// Ids are queried in order and the first failure aborts the whole batch, so no partial
        	// list is returned.
        	for (String requestId : requestIds) {
        		result.add(getStaus(serviceUrl, requestId));
        	}
        	return result;
        } catch (ZPortException e) {
            throw e;
        } catch (Exception e) {
            throw new ZPortException(ZPortException.CONNECTION_ERROR, e);
        }
    }

    @Override
    public RemoteTaskState getStaus(String serviceUrl, String requestId) throws ZPortException {
    	
    	// Exceptions are not wrapped here, so direct callers may see non-ZPort runtime exceptions
    	// that getStatus would turn into CONNECTION_ERROR.
    	RemoteTaskState taskState = getSAGridNodeCommunicationProxy().getTaskStatus(serviceUrl, requestId);
    	
		if (taskState==null) {
    		// no matching task on the grid node
    		taskState = new RemoteTaskState();
    		taskState.setRemoteNodeRequestId(requestId);
    		// Holds only the id and the status MISSING, so batch results keep one entry per
    		// requested id.
    		taskState.setRemoteTaskStatus("MISSING");
    	}
		
		
		return taskState;
    }

    
    /**
     * Invokes the remote service to submit a new request.
     */
    @Override
    public String submitRequest(String requestType,  String serviceUrl, String userId, int priorty,  int expiresAfterMinutes, String xmlData) throws ZPortException {
        LOGGER.info("Invoking zport service for submitting request status URL " + serviceUrl);
        try {
        	String requestId = getSAGridNodeCommunicationProxy().submitTask(serviceUrl, requestType, userId, priorty, expiresAfterMinutes, xmlData);
            return requestId;
        }  catch (ZPortException e) {
            throw e;
        } catch (Exception e) {
            throw new ZPortException(ZPortException.CONNECTION_ERROR, e);
        }        
    }
    
    /**
     * Invokes the remote service to cancel the existing request.
     */
    public void cancelRequests(String serviceUrl, String requestId) throws ZPortException {        
        LOGGER.info("Invoking zport service for cancelling request status URL " + serviceUrl);
        try {
            // The boolean from cancelTask is not used, so a non-SUCCESS reply from the node raises
            // nothing here.
            getSAGridNodeCommunicationProxy().cancelTask(serviceUrl, requestId);
        }   catch (ZPortException e) {
            throw e;
        } catch (Exception e) {
            throw new ZPortException(ZPortException.CONNECTION_ERROR, e);
        }     
    }
    
    @Override
    public void cancelRequests(String serviceUrl, List<String> requestIds) throws ZPortException {        
        LOGGER.info("Invoking zport service for cancelling request status URL " + serviceUrl);
        try {
        	// Cancels are sent one at a time; an exception stops the loop, and the cancels sent
        	// before it stay sent to the node.
        	for (String requestId : requestIds) {
        		cancelRequests(serviceUrl, requestId);
        	}
        }  catch (ZPortException e) {
            throw e;
        } catch (Exception e) {
            throw new ZPortException(ZPortException.CONNECTION_ERROR, e);
        }     
    }
    

    /**
     * No proxy is cached, so each call builds a new one; only the proxy's static task-data mapping
     * is shared between calls.
     */
    private SAGridNodeCommunicationProxy getSAGridNodeCommunicationProxy() {
        return new SAGridNodeCommunicationProxy();
    }

}
