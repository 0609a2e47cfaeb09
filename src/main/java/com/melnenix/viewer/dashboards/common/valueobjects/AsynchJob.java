/*
 * Holds an eriId and eriUrl pair through plain getters and setters, with no validation and null
 * defaults.
 */
package com.melnenix.viewer.dashboards.common.valueobjects;

public class AsynchJob {
	
	String eriId;
	String eriUrl;
	
	
	public String getEriId() {
		return eriId;
	}
	public void setEriId(String eriId) {
		this.eriId = eriId;
	}
	public String getEriUrl() {
		return eriUrl;
	}
	public void setEriUrl(String eriUrl) {
		this.eriUrl = eriUrl;
	}
	
	

}
