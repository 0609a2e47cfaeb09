/*
 * Persists one user's display settings for a dashboard panel as a JPA entity in table
 * dashboard_panel_preferences. The mapping annotations sit on the getters, so Hibernate reads and
 * writes state through these accessors and takes property names from them; the private fields at
 * the end only hold the values. Each row points to a panel content and a user, both loaded lazily
 * and never cascaded. It also owns lists of filters and measures: their rows carry the foreign key
 * and are saved and deleted along with it. Chart look, axis, font, legend, scaling and page
 * placement are plain columns.
 */
package com.dorsavik.expensemap.dashboard.model.impl;

import com.melnenix.charts.ChartType;
import com.melnenix.charts.LegendPosition;
import com.melnenix.viewer.ReportViewType;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.impl.ACUserImpl;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelFilters;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelMeasures;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "dashboard_panel_preferences")
public class DashboardPanelPreferencesImpl implements DashboardPanelPreferences {

	/**
	 * The id is a string that Hibernate's uuid generator fills in when the entity is first
	 * persisted, so a new instance has a null id until then.
	 */
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "DASHBOARD_PANEL_PREF_ID")
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Stored by ordinal position, so inserting, removing or reordering ChartType constants changes
	 * what existing rows read back as; a row holding 2 maps to whichever constant is third.
	 */
	@Column(name = "CHART_TYPE")
	@Enumerated(EnumType.ORDINAL)
	public ChartType getChartType() {
		return chartType;
	}

	public void setChartType(ChartType chartType) {
		this.chartType = chartType;
	}

	/**
	 * Like the other int, boolean and double properties here, this is a primitive. A new instance
	 * holds 0 or false, and a NULL in its column cannot be loaded into it, so these columns need
	 * values.
	 */
	@Column(name = "DEPTH")
	public int getDepth() {
		return this.depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	@Column(name = "DEPTH_GAP")
	public int getDepthGap() {
		return this.depthGap;
	}

	public void setDepthGap(int depthGap) {
		this.depthGap = depthGap;
	}

	@Column(name = "ELEVATION")
	public int getElevation() {
		return this.elevation;
	}

	public void setElevation(int elevation) {
		this.elevation = elevation;
	}

	@Column(name = "CHART_FOOTER")
	public String getFooter() {
		return this.footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	@Column(name = "CHART_HEADER")
	public String getHeader() {
		return this.header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	@Column(name = "HEIGHT")
	public int getHeight() {
		return this.height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Stored as the constant's name, so renaming a LegendPosition constant makes existing rows
	 * fail to load, while reordering the constants is harmless.
	 */
	@Column(name = "LEGEND_POSITION")
	@Enumerated(EnumType.STRING)
	public LegendPosition getLegendPosition() {
		return this.legendPosition;
	}

	public void setLegendPosition(LegendPosition legendPosition) {
		this.legendPosition = legendPosition;
	}

	@Column(name = "SHOW_LEGEND")
	public boolean isLegendVisible() {
		return this.legendVisible;
	}

	public void setLegendVisible(boolean legendVisible) {
		this.legendVisible = legendVisible;
	}

	@Column(name = "PROJECTION")
	public int getProjection() {
		return this.projection;
	}

	public void setProjection(int projection) {
		this.projection = projection;
	}

	@Column(name = "ROTATION")
	public int getRotation() {
		return this.rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	@Column(name = "WIDTH")
	public int getWidth() {
		return this.width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Column(name = "SHOW_X_GRID")
	public boolean isXgrid() {
		return this.xgrid;
	}

	public void setXgrid(boolean xgrid) {
		this.xgrid = xgrid;
	}

	@Column(name = "X_AXIS_TITLE")
	public String getXtitle() {
		return this.xtitle;
	}

	public void setXtitle(String xtitle) {
		this.xtitle = xtitle;
	}

	@Column(name = "SHOW_Y_GRID")
	public boolean isYgrid() {
		return this.ygrid;
	}

	public void setYgrid(boolean ygrid) {
		this.ygrid = ygrid;
	}

	@Column(name = "Y_AXIS_TILTLE")
	public String getYtitle() {
		return this.ytitle;
	}

	public void setYtitle(String ytitle) {
		this.ytitle = ytitle;
	}

	/**
	 * Lazy and without cascade, so the referenced content must already be persisted and saving
	 * these preferences never saves it. Only a proxy is loaded at first, so reading it outside an
	 * open session can fail.
	 */
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = DashboardPanelContentImpl.class)
	@JoinColumn(name = "DASHBOARD_PANEL_CONTENT_ID")
	public DashboardPanelContent getPanelContent() {
		return this.panelContent;
	}

	public void setPanelContent(DashboardPanelContent panelContent) {
		this.panelContent = panelContent;
	}

	@Column(name = "FONT_SIZE")
	public int getFontSize() {
		return this.fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	@Column(name = "FONT_NAME")
	public String getFontName() {
		return this.fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	@Column(name = "FONT_STYLE")
	public int getFontStyle() {
		return this.fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	@Column(name = "NUM_OF_CHARS")
	public int getNumOfChars() {
		return this.numOfChars;
	}

	public void setNumOfChars(int numOfChars) {
		this.numOfChars = numOfChars;
	}

	/**
	 * Stored by name like the legend position, so only renaming ReportViewType constants affects
	 * existing rows.
	 */
	@Column(name = "VIEW_TYPE")
	@Enumerated(EnumType.STRING)
	public ReportViewType getViewType() {
		return this.viewType;
	}

	public void setViewType(ReportViewType viewType) {
		this.viewType = viewType;
	}

	@Column(name = "xylocation")
	public String getXylocation() {
		return this.xylocation;
	}

	public void setXylocation(String xylocation) {
		this.xylocation = xylocation;
	}

	@Column(name = "STATIC_PANEL")
	public boolean isStaticPanel() {
		return this.staticPanel;
	}

	public void setStaticPanel(boolean staticPanel) {
		this.staticPanel = staticPanel;
	}

	/**
	 * Visible status to display the panel.
	 * 
	 * If visible, panel will be displayed else not.
	 * 
	 */
	@Column(name = "visible")
	public boolean isVisible() {
		return this.visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Column(name = "PANEL_PAGE_INDEX")
	public int getPageIndex() {
		return this.pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * Inverse side of the link: each DashboardPanelFiltersImpl row holds the foreign key through
	 * its dashboardPanelPreferences property, so a filter added here is linked only if that
	 * property is set too. Cascade ALL saves and deletes filters with these preferences, and
	 * delete-orphan removes a filter's row once it is taken out of this list.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "dashboardPanelPreferences", targetEntity = DashboardPanelFiltersImpl.class)
	@Cascade({ org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
	public List<DashboardPanelFilters> getDashboardPanelFilters() {
		return this.dashboardPanelFilters;
	}

	/**
	 * Hibernate tracks the list instance it loaded in order to find orphans, so a loaded list
	 * should be edited in place. Swapping in a different list on a managed entity can make the
	 * flush fail.
	 */
	public void setDashboardPanelFilters(
			List<DashboardPanelFilters> dashboardPreferenceFilter) {
		this.dashboardPanelFilters = dashboardPreferenceFilter;
	}

	/**
	 * Mapped like the filters: measure rows own the foreign key through dashboardPanelPreferences,
	 * are fully cascaded, and are deleted when dropped from this list.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "dashboardPanelPreferences", targetEntity = DashboardPanelMeasuresImpl.class)
	@Cascade({ org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
	public List<DashboardPanelMeasures> getDashboardPanelMeasures() {
		return this.dashboardPanelMeasures;
	}

	public void setDashboardPanelMeasures(
			List<DashboardPanelMeasures> dashboardPreferenceMeasures) {
		this.dashboardPanelMeasures = dashboardPreferenceMeasures;
	}

	/**
	 * The owning user, loaded lazily and never cascaded, so the user row must exist before these
	 * preferences are saved.
	 */
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACUserImpl.class)
	@JoinColumn(name = "ACUSERID")
	public ACUser getAcUser() {
		return acUser;
	}

	public void setAcUser(ACUser acUser) {
		this.acUser = acUser;
	}

	@Column(name = "SHOW_DATA_POINTS")
	public boolean isShowDataPoints() {
		return this.showDataPoints;
	}

	public void setShowDataPoints(boolean showDataPoints) {
		this.showDataPoints = showDataPoints;
	}

	@Column(name = "CHART_COLOR")
	public int getChartColor() {
		return this.chartColor;
	}

	public void setChartColor(int chartColor) {
		this.chartColor = chartColor;
	}
	
	@Column(name = "ENABLE_SCALING")
	public boolean isEnableScaling() {
		return this.enableScaling;
	}

	public void setEnableScaling(boolean enableScaling) {
		this.enableScaling = enableScaling;
	}

	@Column(name = "Y_SCALE_MIN_VAL")
	public double getyScaleMinValue() {
		return this.yScaleMinValue;
	}

	public void setyScaleMinValue(double yScaleMinVal) {
		this.yScaleMinValue = yScaleMinVal;
	}
	
	@Column(name = "Y_SCALE_MAX_VAL")
	public double getyScaleMaxValue() {
		return this.yScaleMaxValue;
	}

	public void setyScaleMaxValue(double yScaleMaxVal) {
		this.yScaleMaxValue = yScaleMaxVal;
	}

	/**
	 * Backing fields for the accessors above; Hibernate never reads them directly because the
	 * mapping sits on the getters.
	 */
	private String id;
	private ChartType chartType;
	private String header;
	private String footer;
	private String xtitle;
	private String ytitle;
	private LegendPosition legendPosition;
	private int height;
	private int width;
	private boolean xgrid;
	private boolean ygrid;
	private boolean legendVisible;
	private int rotation;
	private int elevation;
	private int depth;
	private int depthGap;
	private int projection;
	private boolean showDataPoints;
	private int fontSize;
	private int fontStyle;
	private String fontName;
	private int numOfChars;
	private ReportViewType viewType;
	private DashboardPanelContent panelContent;
	private int chartColor;
	private String xylocation;
	private boolean staticPanel;
	private int pageIndex;
	private boolean visible;
	private ACUser acUser;
	/**
	 * Both lists start empty rather than null, so filters or measures can be added to a new
	 * instance before it is first saved. The getters hand out these live lists.
	 */
	private List<DashboardPanelFilters> dashboardPanelFilters = new ArrayList<DashboardPanelFilters>(
			0);
	private List<DashboardPanelMeasures> dashboardPanelMeasures = new ArrayList<DashboardPanelMeasures>(
			0);
	private boolean enableScaling;
	private double yScaleMinValue;
	private double yScaleMaxValue;
}
