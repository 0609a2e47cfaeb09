package com.melnenix.spendmanager.webservices.shared.client.xml;

import java.io.IOException;

import org.apache.commons.httpclient.DefaultMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * This class handles http transport of XML-command.
 * This class uses Http-Post method to convey XML-commands to remote server.
 *
 *
 */
class HttpTransport {
	
	private static final Logger log = Logger.getLogger(HttpTransport.class);
	
    /**
     * Sends xml payload to the remote server via HTTP POST and returns response.
     * @param url - location of the remote server/service.
     * @param request - xml-formatted string.
     * @return String - xml-formatted response of the remote server.
     * @throws HttpTransportException - if unable to send or receive xml-data over the wire
     */
	public String sendRequest(String url, final String request) throws HttpTransportException {
		StringBuffer msg = new StringBuffer();
		msg.append("\n URL       : ").append(url);
		msg.append("\n Request   : ").append(request);
		log.debug(msg.toString());
		PostMethod method = new PostMethod(url);
        // The content length is worked out from the body rather than given in advance.
        method.setRequestContentLength(EntityEnclosingMethod.CONTENT_LENGTH_AUTO);
        method.setRequestHeader("Content-type", "text/xml; charset=UTF-8");
        method.setRequestBody(request);

        // Set up a retry handler
        DefaultMethodRetryHandler retryhandler = new DefaultMethodRetryHandler();
        // Requests are retried even after being fully sent, so a non-idempotent command such as
        // processCube may run more than once.
        retryhandler.setRequestSentRetryEnabled(true);
        retryhandler.setRetryCount(3);

        method.setMethodRetryHandler(retryhandler);
        String response = null;
        HttpClient httpclient = new HttpClient();
        try {
			int statusCode = httpclient.executeMethod(method);
			// Any status except 200, including other success codes, is treated as a failure.
			if (statusCode != HttpStatus.SC_OK) {
				throw new IOException("Problem while sending request to url '"+ url + "', statusCode="	+ statusCode + ".");
			}
			// The body is read as UTF-8, which matches the charset declared in the request header.
			response = IOUtils.toString(method.getResponseBodyAsStream(), "UTF-8");
		} catch (IOException e) {
			throw new HttpTransportException("Error while communicating with remote server: ", e);	
		} finally {
            // Always called so the connection is released even when sending or reading fails.
            method.releaseConnection();
        }
        return response;
        
	}
}
