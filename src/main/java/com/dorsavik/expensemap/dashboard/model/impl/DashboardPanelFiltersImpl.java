/*
 * JPA entity for one row of dashboard_panel_filters: a filter node, kept as an int id and a name,
 * on one dimension, linked to a panel's preferences. The mapping sits on the getters, so Hibernate
 * reads and writes through these accessors. Both links are lazy many-to-one references with no
 * cascade, so the preferences and dimension rows must be saved on their own.
 */
package com.dorsavik.expensemap.dashboard.model.impl;

import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.impl.DimensionMetaImpl;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelFilters;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * DashboardPanelFilters entity: one dimension node a user's panel preferences filter on.
 */
@Entity
@Table(name = "dashboard_panel_filters")
public class DashboardPanelFiltersImpl implements DashboardPanelFilters {

	// Fields

	private String id;
	private DashboardPanelPreferences dashboardPanelPreferences;
	private DimensionMeta dimensionMeta;
	private String filterNodeName;
	private int filterNodeId;

	/**
	 * Hibernate's uuid generator sets a 32-character hex id on first save, so a new filter should
	 * leave it null.
	 */
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "DASHBOARD_PANEL_FILTER_ID")
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Without cascade, the preferences row must already be persisted before this filter is saved.
	 * The getter may return an uninitialized proxy.
	 */
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = DashboardPanelPreferencesImpl.class)
	@JoinColumn(name = "DASHBOARD_PANEL_PREFS_ID")
	public DashboardPanelPreferences getDashboardPanelPreferences() {
		return this.dashboardPanelPreferences;
	}

	public void setDashboardPanelPreferences(
			DashboardPanelPreferences dashboardPanelPreferences) {
		this.dashboardPanelPreferences = dashboardPanelPreferences;
	}

	// Shared reference; the cube refresh deletes filters whose dimension was dropped.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = DimensionMetaImpl.class)
	@JoinColumn(name = "DIMENSION_ID")
	public DimensionMeta getDimensionMeta() {
		return this.dimensionMeta;
	}

	public void setDimensionMeta(DimensionMeta dimensionMeta) {
		this.dimensionMeta = dimensionMeta;
	}

	/**
	 * Under property access the mapped property takes this getter's name, filetrNodeName, and
	 * queries must use that spelling.
	 */
	@Column(name = "FILTER_NODE_NAME")
	public String getFiletrNodeName() {
		return this.filterNodeName;
	}

	public void setFiletrNodeName(String filterNodeName) {
		this.filterNodeName = filterNodeName;
	}

	/**
	 * This is a primitive int, so a filter whose node id was never set is stored as 0.
	 */
	@Column(name = "FILTER_NODE_ID")
	public int getFilterNodeId() {
		return this.filterNodeId;
	}

	public void setFilterNodeId(int filterNodeId) {
		this.filterNodeId = filterNodeId;
	}

}
