package com.melnenix.service.zport;

import java.io.IOException;

import org.apache.commons.httpclient.DefaultMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Thin HTTP transport: posts an XML command to a grid node and returns the raw response body.
 */
class GridNodeCommunicationProxy {
	private static final Logger log = Logger.getLogger(GridNodeCommunicationProxy.class);

	/**
	 * Sends a HTTP request and returns the response (if the request failed, the
	 * procedure throws exception).
	 * 
	 * @param url grid node URL
	 * @param request command and its parameters in XML format
	 * @return response body
	 * @throws GridException
	 */
	public String sendRequest(String url, String request) throws GridException {
		StringBuffer msg = new StringBuffer();
		msg.append("\n URL       : ").append(url);
		msg.append("\n Request   : ").append(request);

		log.debug(msg.toString());
		PostMethod method = new PostMethod(url);
		// The outgoing length is unknown:
		method.setRequestContentLength(-2L);
		method.setRequestHeader("Content-type", "text/xml; charset=UTF-8");
		method.setRequestBody(request);
		
		DefaultMethodRetryHandler retryhandler = new DefaultMethodRetryHandler();
		// Retries even after the request was sent, so a node may receive the same command up to
		// four times.
		retryhandler.setRequestSentRetryEnabled(true);
		retryhandler.setRetryCount(3);
		String response = null;
		method.setMethodRetryHandler(retryhandler);
		HttpClient httpclient = new HttpClient();
		
		try {
			int statusCode = httpclient.executeMethod(method);

			// Any status other than 200, including other 2xx codes, is treated as a failure.
			if (statusCode != HttpStatus.SC_OK) {			
				throw new IOException("Problem while sending request to url '" + url + "', statusCode=" + statusCode
						+ ".");
				
			}
			response = IOUtils.toString(method.getResponseBodyAsStream(), "UTF-8");						
		} catch (IOException e) {
			// Every I/O or status failure surfaces as CONNECTION_ERROR with the cause attached.
			throw new GridException(ZPortException.CONNECTION_ERROR, "Error while communicating with grid node.", e); 
		} finally {
			// Runs on success and failure so the pooled connection is always returned.
			method.releaseConnection();
		}
				
		 return response;
	}			
}
