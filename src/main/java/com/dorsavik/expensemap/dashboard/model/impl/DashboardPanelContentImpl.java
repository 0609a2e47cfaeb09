/*
 * Maps a dashboard panel's content to the dashboard_panel_content table: the bookmark, dimension,
 * static report or analytics report it shows, how it is displayed, and one preferences entry per
 * user. The two-argument getPanelPreferencesByUser returns the user's entry or, when there is
 * none, builds one by copying the dashboard owner's entry (found by
 * getDashboardOwnersPanelPreferences) and adds it to the shared preferences set. The one-argument
 * form only looks up. Identity rests solely on the generated id.
 */
package com.dorsavik.expensemap.dashboard.model.impl;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.impl.DimensionMetaImpl;
import com.dorsavik.cubem.model.impl.EMBookmarkImpl;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelFilters;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelMeasures;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;
import com.dorsavik.report.model.StaticReport;
import com.dorsavik.report.model.impl.StaticReportImpl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

/**
 * The named queries count contents that reference a given analytics report id, bookmark or static
 * report. The AndUser forms also walk from content to panel to dashboard and keep only rows whose
 * dashboard belongs to the given user. Parameters are positional and bound in the order they
 * appear.
 */
@Entity
@Table(name = "dashboard_panel_content")
@NamedQueries(value = {
		@NamedQuery(name = "DashboardPanelContentImpl.findCountByAnalyticId", query = "select count(d) from DashboardPanelContentImpl d where d.analyticsReportId = ?"),
		@NamedQuery(name = "DashboardPanelContentImpl.findCountByAnalyticIdAndUser", query = "select count(d) from DashboardPanelContentImpl d where d.analyticsReportId = ? and d.panel.dashboard.acUser = ?"),
		@NamedQuery(name = "DashboardPanelContentImpl.findCountByBookmark", query = "select count(d) from DashboardPanelContentImpl d where d.bookmark = ?"),
		@NamedQuery(name = "DashboardPanelContentImpl.findCountByBookmarkAndUser", query = "select count(d) from DashboardPanelContentImpl d where d.bookmark = ? and d.panel.dashboard.acUser = ?"),
		@NamedQuery(name = "DashboardPanelContentImpl.findCountByStaticReport", query = "select count(d) from DashboardPanelContentImpl d where d.report = ?") })
public class DashboardPanelContentImpl implements DashboardPanelContent {

	private String id;
	private EMBookmark bookmark;
	private DimensionMeta dimensionMeta;
	private StaticReport report;
	private String analyticsReportId;
	private boolean chartCrosstab;
	private String panelType;
	private DashboardPanel panel;
	private String contentUrl;

	// Insertion-ordered, so each lookup below returns the first-added entry for a user. Because
	// mappings sit on getters, Hibernate uses property access and replaces this empty set through
	// the setter when it loads the collection.
	private Set<DashboardPanelPreferences> dashboardPanelPreferences = new LinkedHashSet<DashboardPanelPreferences>(
			0);

	public DashboardPanelContentImpl() {

	}

	// The id is a string UUID that Hibernate generates on first save; it stays null until then.
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "DASHBOARD_PANEL_CONTENT_ID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "VIEW_CHART_CROSS_TAB")
	public boolean isChartCrosstab() {
		return chartCrosstab;
	}

	public void setChartCrosstab(boolean chartCrosstab) {
		this.chartCrosstab = chartCrosstab;
	}

	@Column(name = "PANEL_TYPE")
	public String getPanelType() {
		return panelType;
	}

	public void setPanelType(String panelType) {
		this.panelType = panelType;
	}

	// This is the owning side of the one-to-one: the DASHBOARD_PANEL_ID foreign key is written
	// from this field, while DashboardPanelImpl.panelContent is only the mapped inverse, so
	// setPanel must be called for the link to be stored. The empty cascade means saving the
	// content never saves the panel.
	@OneToOne(cascade = {}, fetch = FetchType.EAGER, targetEntity = DashboardPanelImpl.class)
	@JoinColumn(name = "DASHBOARD_PANEL_ID")
	public DashboardPanel getPanel() {
		return panel;
	}

	public void setPanel(DashboardPanel panel) {
		this.panel = panel;
	}

	// Lazy, like the dimension and report below: loaded on first access, which needs an open
	// Hibernate session. With no cascades, these referenced rows are neither saved nor deleted
	// with the content.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = EMBookmarkImpl.class)
	@JoinColumn(name = "BOOKMARK_ID")
	public EMBookmark getBookmark() {
		return bookmark;
	}

	public void setBookmark(EMBookmark bookmark) {
		this.bookmark = bookmark;
	}

	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = DimensionMetaImpl.class)
	@JoinColumn(name = "DIMENSION_ID")
	public DimensionMeta getDimensionMeta() {
		return dimensionMeta;
	}

	public void setDimensionMeta(DimensionMeta dimensionMeta) {
		this.dimensionMeta = dimensionMeta;
	}

	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = StaticReportImpl.class)
	@JoinColumn(name = "REPORT_ID")
	public StaticReport getReport() {
		return report;
	}

	public void setReport(StaticReport report) {
		this.report = report;
	}

	@Column(name = "ANALYTICS_REPORT_ID")
	public String getAnalyticsReportId() {
		return analyticsReportId;
	}

	public void setAnalyticsReportId(String analyticsReportId) {
		this.analyticsReportId = analyticsReportId;
	}

	// Matches entries by comparing user ids with equals, not by object identity. The panel
	// argument is used only to find the dashboard owner; this content's own panel field is not
	// consulted.
	@Override
	@Transient
	public DashboardPanelPreferences getPanelPreferencesByUser(DashboardPanel panel, ACUser currentUser) {

		for (DashboardPanelPreferences prefs : dashboardPanelPreferences) {
			if (currentUser.getId().equals(prefs.getAcUser().getId())) {
				return prefs;
			}
		}
		// No preferences for this user yet: copy them from the dashboard owner's
		DashboardPanelPreferences ownersPreferences = getDashboardOwnersPanelPreferences(panel);
		// The copy reads every field from the owner's entry, so the dashboard owner must already
		// have preferences in this set.
		DashboardPanelPreferences usersPrefs = new DashboardPanelPreferencesImpl();
		usersPrefs.setAcUser(currentUser);
		usersPrefs.setPanelContent(this);
		usersPrefs.setChartType(ownersPreferences.getChartType());
		usersPrefs.setHeader(ownersPreferences.getHeader());
		usersPrefs.setFooter(ownersPreferences.getFooter());
		usersPrefs.setXtitle(ownersPreferences.getXtitle());
		usersPrefs.setYtitle(ownersPreferences.getYtitle());
		usersPrefs.setLegendPosition(ownersPreferences.getLegendPosition());
		usersPrefs.setHeight(ownersPreferences.getHeight());
		usersPrefs.setWidth(ownersPreferences.getWidth());
		usersPrefs.setXgrid(ownersPreferences.isXgrid());
		usersPrefs.setYgrid(ownersPreferences.isYgrid());
		usersPrefs.setLegendVisible(ownersPreferences.isLegendVisible());
		usersPrefs.setRotation(ownersPreferences.getRotation());
		usersPrefs.setElevation(ownersPreferences.getElevation());
		usersPrefs.setDepth(ownersPreferences.getDepth());
		usersPrefs.setDepthGap(ownersPreferences.getDepthGap());
		usersPrefs.setProjection(ownersPreferences.getProjection());
		usersPrefs.setFontSize(ownersPreferences.getFontSize());
		usersPrefs.setFontStyle(ownersPreferences.getFontStyle());
		usersPrefs.setFontName(ownersPreferences.getFontName());
		usersPrefs.setStaticPanel(ownersPreferences.isStaticPanel());
		usersPrefs.setShowDataPoints(ownersPreferences.isShowDataPoints());
		usersPrefs.setChartColor(ownersPreferences.getChartColor());
		usersPrefs.setEnableScaling(ownersPreferences.isEnableScaling());

		// Measures and filters are copied as new child objects that point back at usersPrefs and
		// share only the metadata references. Later edits to the user's lists therefore leave the
		// owner's lists unchanged. For example, an owner with two measures and one filter yields a
		// copy with two new measures and one new filter.
		List<DashboardPanelMeasures> userMeasureList = new ArrayList<DashboardPanelMeasures>();
		DashboardPanelMeasures newDashboardPanelMeasures = null;
		for (DashboardPanelMeasures dashboardPanelMeasures : ownersPreferences.getDashboardPanelMeasures()) {
			newDashboardPanelMeasures = new DashboardPanelMeasuresImpl();
			newDashboardPanelMeasures.setMeasureMeta(dashboardPanelMeasures.getMeasureMeta());
			newDashboardPanelMeasures.setDashboardPanelPreferences(usersPrefs);
			userMeasureList.add(newDashboardPanelMeasures);
		}
		usersPrefs.setDashboardPanelMeasures(userMeasureList);

		List<DashboardPanelFilters> filetrList = new ArrayList<DashboardPanelFilters>();
		DashboardPanelFilters newDashboardPanelFilters = null;
		for (DashboardPanelFilters filetr : ownersPreferences.getDashboardPanelFilters()) {
			newDashboardPanelFilters = new DashboardPanelFiltersImpl();
			newDashboardPanelFilters.setDashboardPanelPreferences(usersPrefs);
			newDashboardPanelFilters.setDimensionMeta(filetr.getDimensionMeta());
			newDashboardPanelFilters.setFiletrNodeName(filetr.getFiletrNodeName());
			newDashboardPanelFilters.setFilterNodeId(filetr.getFilterNodeId());
			filetrList.add(newDashboardPanelFilters);
		}
		usersPrefs.setDashboardPanelFilters(filetrList);

		usersPrefs.setNumOfChars(ownersPreferences.getNumOfChars());
		usersPrefs.setViewType(ownersPreferences.getViewType());
		usersPrefs.setXylocation(ownersPreferences.getXylocation());

		usersPrefs.setWidth(ownersPreferences.getWidth());
		usersPrefs.setHeight(ownersPreferences.getHeight());
		usersPrefs.setVisible(ownersPreferences.isVisible());
		usersPrefs.setPageIndex(ownersPreferences.getPageIndex());

		// Adding the entry to the set means the next call for this user finds it instead of
		// copying again. CascadeType.ALL on the collection makes persisting or merging the content
		// also save the new entry.
		dashboardPanelPreferences.add(usersPrefs);
		return usersPrefs;
	}

	@Override
	@Transient
	public DashboardPanelPreferences getPanelPreferencesByUser(ACUser currentUser) {
		DashboardPanelPreferences usersPrefs = null;
		for (DashboardPanelPreferences prefs : dashboardPanelPreferences) {
			if (currentUser.getId().equals(prefs.getAcUser().getId())) {
				usersPrefs = prefs;
				break;
			}
		}
		return usersPrefs;
	}

	// Finds, by id, the entry of the user who owns the panel's dashboard, and returns null when
	// the owner has none. Reaching the dashboard may load it lazily.
	@Transient
	private DashboardPanelPreferences getDashboardOwnersPanelPreferences(DashboardPanel panel) {

		ACUser currentUser = panel.getDashboard().getAcUser();
		DashboardPanelPreferences owneresPrefs = null;
		for (DashboardPanelPreferences prefs : dashboardPanelPreferences) {
			if (currentUser.getId().equals(prefs.getAcUser().getId())) {
				owneresPrefs = prefs;
				break;
			}
		}
		return owneresPrefs;
	}

	// Inverse side: DashboardPanelPreferencesImpl.panelContent holds the foreign key, which is why
	// the copy calls setPanelContent(this). DELETE_ORPHAN deletes an entry's row on flush once it
	// is removed from this set.
	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, mappedBy = "panelContent", targetEntity = DashboardPanelPreferencesImpl.class)
	@Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	public Set<DashboardPanelPreferences> getDashboardPanelPreferences() {
		return dashboardPanelPreferences;
	}

	public void setDashboardPanelPreferences(Set<DashboardPanelPreferences> dashboardPanelPreferences) {
		this.dashboardPanelPreferences = dashboardPanelPreferences;
	}

	// Hashes only the id. An unsaved instance gives 31 (31 * 1 + 0), and the value changes once
	// the UUID is assigned on save.
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());

		return result;
	}

	// Matches any DashboardPanelContent implementation by id, read through getId(). A null id on
	// either side gives false, so an unsaved content equals only itself, through the reference
	// check.
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof DashboardPanelContent)) {
			return false;
		}
		DashboardPanelContent other = (DashboardPanelContent) obj;
		if (getId() != null && other.getId() != null) {
			return getId().equals(other.getId());
		} else {
			return false;
		}
	}

	@Column(name = "CONTENT_URL")
	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

}
