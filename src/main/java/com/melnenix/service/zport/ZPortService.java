/*
 * Declares the operations for submitting, checking and cancelling tasks on a remote service named
 * by URL, singly or in batches, with failures reported as unchecked ZPortException.
 */
package com.melnenix.service.zport;

import java.util.List;

public interface ZPortService {
    public String submitRequest(String requestType,  String serviceUrl, String userId, int priorty,  int expiresAfterMinutes, String xmlData) throws ZPortException;
  
    public List<RemoteTaskState> getStatus(String serviceUrl, List<String> requestIds)  throws ZPortException;
    
    public void cancelRequests(String serviceUrl, List<String> requestIds) throws ZPortException;
    
    public RemoteTaskState getStaus(String serviceUrl, String requestId)  throws ZPortException;

}
