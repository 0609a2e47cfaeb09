/*
 * A mutable holder for one dashboard panel: its URL string, panel string and panel id, plus two
 * flags, whether the panel is interactive and whether its on-load event is to be tracked.
 */
package com.melnenix.viewer.dashboards.common.valueobjects;

public class DashboardPanelInfo {

	private  java.lang.String  urlString;
	private java.lang.String panelString;
	private java.lang.String panelId;
	
	private boolean interactive;
	private boolean isOnLoadEventToBeTracked;

	public java.lang.String getPanelString() {
		return panelString;
	}

	public void setPanelString(java.lang.String panelString) {
		this.panelString = panelString;
	}

	public java.lang.String getUrlString() {
		return urlString;
	}

	public void setUrlString(java.lang.String urlString) {
		this.urlString = urlString;
	}

	public java.lang.String getPanelId() {
		return panelId;
	}

	public void setPanelId(java.lang.String panelId) {
		this.panelId = panelId;
	}

	public boolean isInteractive() {
		return interactive;
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}
	
    /**
     * The getter and setter name the bean property onLoadEventToBeTracked, not the field's name.
     */
    public boolean isOnLoadEventToBeTracked() {
        return isOnLoadEventToBeTracked;
    }

    public void setOnLoadEventToBeTracked(boolean isOnLoadEventToBeTracked) {
        this.isOnLoadEventToBeTracked = isOnLoadEventToBeTracked;
    }



}
