package com.melnenix.spendmanager.webservices.shared.client.xml;

/**
 * This exception class expresses issues with HTTP transport.
 * 
 */
public class HttpTransportException extends Exception {
	
	/**
	 * Checked, unlike the proxy exceptions, so callers of the transport must handle it.
	 */
	private static final long serialVersionUID = -6869824674268059200L;

	public HttpTransportException(String msg) {
		super(msg);
	}
	
	public HttpTransportException(String msg, Throwable t) {
		super(msg, t);
	}

}
