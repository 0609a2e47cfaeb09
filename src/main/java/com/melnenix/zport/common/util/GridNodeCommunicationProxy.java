/*
 * Posts an XML request string to a grid node URL over HTTP and returns the response body decoded
 * as UTF-8. Transport failures and non-200 replies become GridException.
 */
package com.melnenix.zport.common.util;

import java.io.IOException;

import org.apache.commons.httpclient.DefaultMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * The GridNodeCommunicationProxy is responsible for
 * communicating with the node using the designated
 * channels.
 *
 */
class GridNodeCommunicationProxy {
  
  private final static Logger log = Logger.getLogger( GridNodeCommunicationProxy.class );
  
  public String sendRequest( String url, String request ) throws GridException {
    StringBuffer msg = new StringBuffer();
    msg.append( "\n URL       : " ).append( url );
    msg.append( "\n Request   : " ).append( request );
    log.debug( msg.toString() );
    
    PostMethod method = new PostMethod( url );
    method.setRequestContentLength( -2 );
    method.setRequestHeader( "Content-type", "text/xml; charset=UTF-8" );
    method.setRequestBody( request );

    // The handler retries up to three times, even after the request was fully sent, so a node may
    // receive the same request more than once.
    DefaultMethodRetryHandler retryhandler = new DefaultMethodRetryHandler();
    retryhandler.setRequestSentRetryEnabled( true );
    retryhandler.setRetryCount( 3 );

    String response = null;
    method.setMethodRetryHandler( retryhandler );

    HttpClient httpclient = new HttpClient();
    try {
      int statusCode = httpclient.executeMethod( method );
      // Any status other than 200 is raised as an IOException, so the catch below wraps it the
      // same way as a network error.
      if( statusCode != HttpStatus.SC_OK ) {
        throw new IOException( "Problem while sending request to url '" + url + "', statusCode=" + statusCode + "." );
      }
      response = IOUtils.toString( method.getResponseBodyAsStream(), "UTF-8" );
    }
    catch( IOException e ) {
      throw new GridException( "Error while communicating with grid node.", e );
    }
    finally {
      // release connection
      method.releaseConnection();
    }

    return response;

  }



}
