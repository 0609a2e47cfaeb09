/*
 * Posts a request string to a URL as UTF-8 XML with commons-httpclient and returns the response
 * body read as UTF-8. Any status other than 200 is thrown as an IOException inside the try. That
 * way it reaches the caller wrapped in a GridException, just like transport failures.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import java.io.IOException;

import org.apache.commons.httpclient.DefaultMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Sends http request to a server and wait for the response. 
 * 
 *
 */
class GridNodeCommunicationProxy {
  
  private static final Logger log = Logger.getLogger(GridNodeCommunicationProxy.class);

  public  String sendRequest(String 	   url, 
                             String  request) throws GridException {

    StringBuffer msg = new StringBuffer();
    msg.append("\n URL       : ").append(url);
    msg.append("\n Request   : ").append(request); 
    // The whole request body is written to the debug log.
    log.debug(msg.toString()); 

    PostMethod method = new PostMethod(url);
    method.setRequestContentLength(EntityEnclosingMethod.CONTENT_LENGTH_AUTO);
    method.setRequestHeader( "Content-type" , "text/xml; charset=UTF-8"); 
    method.setRequestBody(request);
    DefaultMethodRetryHandler retryhandler =  new DefaultMethodRetryHandler();
    // Enabling retries after the request was sent, up to 3 times, means a node can receive the
    // same request more than once.
    retryhandler.setRequestSentRetryEnabled(true);
    retryhandler.setRetryCount(3);
    String response = null;
   
    method.setMethodRetryHandler(retryhandler);
    HttpClient httpclient = new HttpClient(); 
    try {
      int statusCode = httpclient.executeMethod(method);
      if(statusCode != HttpStatus.SC_OK){
        throw new IOException("Problem while sending request to url '" + url + "', statusCode=" + statusCode + ".");
      }
      response = IOUtils.toString(method.getResponseBodyAsStream(), "UTF-8"); 
    } catch (IOException e) {
      throw new GridException("Error while communicating with grid node.", e);
    } finally {
      // Runs after success and after failure, so the connection is released in every case.
      method.releaseConnection();
    }
    return response;
  }
}
