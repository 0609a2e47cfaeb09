package com.melnenix.zport.dashboards.request;

public class AsynchJob {

	/**
	 * Fields are package-private, so other request classes can set them without the setters.
	 */
	String eriId;
	String eriUrl;

	/**
	 * @return the eriId
	 */
	public String getEriId() {
		return eriId;
	}

	/**
	 * @param eriId the eriId to set
	 */
	public void setEriId(String eriId) {
		this.eriId = eriId;
	}

	/**
	 * @return the eriUrl
	 */
	public String getEriUrl() {
		return eriUrl;
	}

	/**
	 * @param eriUrl the eriUrl to set
	 */
	public void setEriUrl(String eriUrl) {
		this.eriUrl = eriUrl;
	}

}
