/*
 * Records one panel within a dashboard PDF record. It identifies the dashboard and the panel by id
 * and name strings, not by Dashboard or DashboardPanel objects. It links up to its
 * DashboardPdfMaster and across to one DashboardPdfState.
 */
package com.dorsavik.expensemap.dashboard.model;

import java.io.Serializable;

/**
 * Extending Serializable means that Java's default serialization of an implementation needs every
 * non-transient field it holds to be serializable too.
 */
public interface DashboardPdfContent extends Serializable{


	public abstract String getDashboardId();


	public abstract void setDashboardId(String dashboardId);


	public abstract String getDashboardName();


	public abstract void setDashboardName(String dashboardName);


	public abstract String getPanelId();


	public abstract void setPanelId(String panelId);


	public abstract String getPanelName();


	public abstract void setPanelName(String panelName);


	public abstract DashboardPdfMaster getDashboardPdfMaster();


	public abstract void setDashboardPdfMaster(
			DashboardPdfMaster dashboardPdfMaster);


	public abstract String getDashboardPdfContentId();


	public abstract void setDashboardPdfContentId(String dashboardPdfContentId);


	public abstract DashboardPdfState getDashboardPdfState();


	public abstract void setDashboardPdfState(DashboardPdfState dashboardPdfState);


}
