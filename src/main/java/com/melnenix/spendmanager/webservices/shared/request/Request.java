package com.melnenix.spendmanager.webservices.shared.request;

import java.io.Serializable;

/**
 * Base of every request sent to the Spend Director web services. Carries the caller's token
 * (application id and domain, checked by the service against its settings) and the name of the
 * user on whose behalf the request is made. All three stay null until set.
 */
public class Request implements Serializable {

	/**
	 * Fixed, so a request serialized on one side still deserializes on the other as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -2716355306541349137L;

	private String appId;

	private String domain;

	private String user;

	public Request() {
		super();
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
