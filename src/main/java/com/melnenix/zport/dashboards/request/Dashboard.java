package com.melnenix.zport.dashboards.request;

import java.util.List;

/**
 * One dashboard of the booklet: its id, name and panels in order.
 */
public class Dashboard {

	private String id;
	private String name;
	private List<DashboardPanel> panelList;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DashboardPanel> getPanelList() {
		return panelList;
	}

	/**
	 * The list is kept as given. Its order is the order in which the PDF lays out the panels.
	 */
	public void setPanelList(List<DashboardPanel> panelList) {
		this.panelList = panelList;
	}
}
