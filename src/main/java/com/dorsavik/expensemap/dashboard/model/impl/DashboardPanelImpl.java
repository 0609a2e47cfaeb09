/*
 * Maps a dashboard panel to the dashboard_panel table: a name, the dashboard it belongs to and its
 * single content. The panel is the inverse side of the content link, so the foreign key lives in
 * the content row and the content's setPanel must be called for the link to persist.
 */
package com.dorsavik.expensemap.dashboard.model.impl;

import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelContent;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "dashboard_panel")
public class DashboardPanelImpl implements DashboardPanel {

	private String dashboardPanelId;
	private String panelName;
	private Dashboard dashboard;

	private DashboardPanelContent panelContent;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "DASHBOARD_PANEL_ID")
	public String getDashboardPanelId() {
		return dashboardPanelId;
	}

	public void setDashboardPanelId(String dashboardPanelId) {
		this.dashboardPanelId = dashboardPanelId;
	}

	/**
	 * Lazy many-to-one via DASHBOARD_ID. The content's user-scoped queries and its owner lookup
	 * reach the owning user through this dashboard.
	 */
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = DashboardImpl.class)
	@JoinColumn(name = "DASHBOARD_ID")
	public Dashboard getDashboard() {
		return dashboard;
	}

	public void setDashboard(Dashboard dashboard) {
		this.dashboard = dashboard;
	}

	@Column(name = "PANEL_NAME")
	public String getPanelName() {
		return panelName;
	}

	public void setPanelName(String panelName) {
		this.panelName = panelName;
	}

	/**
	 * With CascadeType.ALL and DELETE_ORPHAN, saving or deleting the panel does the same to its
	 * content, and a content no longer referenced here is deleted. The eager fetch loads the
	 * content together with the panel.
	 */
	@OneToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "panel", targetEntity = DashboardPanelContentImpl.class)
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	public DashboardPanelContent getPanelContent() {
		return panelContent;
	}

	public void setPanelContent(DashboardPanelContent panelContent) {
		this.panelContent = panelContent;
	}
}
