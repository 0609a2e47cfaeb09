package com.melnenix.spendmanager.webservices.shared.request;

import java.io.Serializable;

/**
 * Base of every reply of the Spend Director web services. A reply reads as a success
 * (status "SUCCESS") unless its status is set otherwise, e.g. "ERROR" with a message telling why.
 */
public class Response implements Serializable {

	private static final long serialVersionUID = 4286329172650893185L;

	/**
	 * Defaults to success, so a reply whose status is never set reports SUCCESS. An error path
	 * must set the status itself.
	 */
	private String responseStatus = "SUCCESS";

	/**
	 * Null unless set.
	 */
	private String responseStatusMessage;

	public Response() {
		super();
	}

	public String getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(String responseStatus) {
		this.responseStatus = responseStatus;
	}

	public String getResponseStatusMessage() {
		return responseStatusMessage;
	}

	public void setResponseStatusMessage(String responseStatusMessage) {
		this.responseStatusMessage = responseStatusMessage;
	}
}
