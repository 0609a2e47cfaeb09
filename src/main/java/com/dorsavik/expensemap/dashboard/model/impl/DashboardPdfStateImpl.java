/*
 * Stores the view state saved with one exported dashboard panel: expanded and collapsed node
 * lists, node traversal data, page index, analytics level, sort and limit choices, and a list of
 * PDF filters. This entity owns the one-to-one foreign key to its DashboardPdfContentImpl, whose
 * cascade saves and deletes it. Its filters keep their own foreign key back to it and cascade from
 * here. Equality and hashing use only the generated id, as in the content entity.
 */
package com.dorsavik.expensemap.dashboard.model.impl;

import com.dorsavik.expensemap.dashboard.model.DashboardPdfContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfFilters;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfState;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "dashboard_pdf_state")
public class DashboardPdfStateImpl implements DashboardPdfState {

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "DASHBOARD_PDF_STATE_ID")
	public String getDashboardPdfStateId() {
		return this.dashboardPdfStateId;
	}

	public void setDashboardPdfStateId(String dashboardPdfStateId) {
		this.dashboardPdfStateId = dashboardPdfStateId;
	}

	/**
	 * Kept as one opaque string column, like the collapsed list and traversal info; this class
	 * neither parses nor checks the contents.
	 */
	@Column(name = "EXPANDED_LIST")
	public String getExpandedList() {
		return this.expandedList;
	}

	public void setExpandedList(String expandedList) {
		this.expandedList = expandedList;
	}

	@Column(name = "COLLAPSED_LIST")
	public String getCollapsedList() {
		return this.collapsedList;
	}

	public void setCollapsedList(String collapsedList) {
		this.collapsedList = collapsedList;
	}

	@Column(name = "NODE_TRAVELSAL_INFO")
	public String getNodeTraversalInfo() {
		return this.nodeTraversalInfo;
	}

	public void setNodeTraversalInfo(String nodeTraversalInfo) {
		this.nodeTraversalInfo = nodeTraversalInfo;
	}

	/**
	 * Owning side: this column holds the content's id, and no cascade runs from here, so the
	 * content is saved through its own cascade. Both sides fetch eagerly, so loading either entity
	 * also loads the other.
	 */
	@OneToOne(cascade = {}, fetch = FetchType.EAGER, targetEntity = DashboardPdfContentImpl.class)
	@JoinColumn(name = "DASHBOARD_PDF_CONTENT_ID")
	public DashboardPdfContent getDashboardPdfContent() {
		return this.dashboardPdfContent;
	}

	public void setDashboardPdfContent(
			DashboardPdfContent dashboardPdfContent) {
		this.dashboardPdfContent = dashboardPdfContent;
	}

	@Column(name = "PANEL_PAGE_INDEX")
	public int getPanelPageIndex() {
		return this.panelPageIndex;
	}

	public void setPanelPageIndex(int panelPageIndex) {
		this.panelPageIndex = panelPageIndex;
	}

	/**
	 * The hash is 31 plus the id's hash, or 31 for an unsaved state, so the value shifts once the
	 * id is generated.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((getDashboardPdfStateId() == null) ? 0
						: getDashboardPdfStateId().hashCode());
		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Accepts any DashboardPdfState implementation, proxies included, since the id comes from
		// the getter. Two distinct unsaved instances are never equal.
		if (!(obj instanceof DashboardPdfState))
			return false;
		DashboardPdfState other = (DashboardPdfState) obj;
		if (getDashboardPdfStateId() == null
				|| other.getDashboardPdfStateId() == null)
			return false;
		return getDashboardPdfStateId().equals(
				other.getDashboardPdfStateId());
	}

	/**
	 * Inverse side: each filter row keys back through its dashboardPdfState property, which must
	 * be set for the filter to be linked. Filters are saved and deleted with this state, and one
	 * removed from the loaded list is deleted.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "dashboardPdfState", targetEntity = DashboardPdfFiltersImpl.class)
	@Cascade({ org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
	public List<DashboardPdfFilters> getDashboardPdfFilters() {
		return this.dashboardPdfFilters;
	}

	public void setDashboardPdfFilters(
			List<DashboardPdfFilters> dashboardPdfFilters) {
		this.dashboardPdfFilters = dashboardPdfFilters;
	}

	@Column(name = "ANALYTICS_LEVEL")
	public String getAnalyticsLevel() {
		return this.analyticsLevel;
	}

	public void setAnalyticsLevel(String analyticsLevel) {
		this.analyticsLevel = analyticsLevel;
	}

	@Column(name = "ANALYTICS_SORT_BY")
	public String getAnalyticsSortby() {
		return this.analyticsSortby;
	}

	public void setAnalyticsSortby(String analyticsSortby) {
		this.analyticsSortby = analyticsSortby;
	}

	@Column(name = "ANALYTICS_SORT_ORDER")
	public String getAnalyticsSortOrder() {
		return this.analyticsSortOrder;
	}

	public void setAnalyticsSortOrder(String analyticsSortOrder) {
		this.analyticsSortOrder = analyticsSortOrder;
	}

	@Column(name = "ANALYTICS_LIMIT_BY")
	public String getAnalyticsLimitBy() {
		return this.analyticsLimitBy;
	}

	public void setAnalyticsLimitBy(String analyticsLimitBy) {
		this.analyticsLimitBy = analyticsLimitBy;
	}

	private String dashboardPdfStateId;
	private String expandedList;
	private String collapsedList;
	private String nodeTraversalInfo;
	private DashboardPdfContent dashboardPdfContent;
	private int panelPageIndex;
	/**
	 * Unlike the lists in the panel preferences entity, this one has no initial value, so a new
	 * state returns null here until a list is set or Hibernate loads one.
	 */
	private List<DashboardPdfFilters> dashboardPdfFilters;
	private String analyticsLevel;
	private String analyticsSortby;
	private String analyticsSortOrder;
	private String analyticsLimitBy;
}
