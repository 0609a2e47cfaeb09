/*
 * JPA/Hibernate entity that stores one user's default chart and report-view settings for one cube
 * configuration in the default_charting_preferences table. Field initializers and the constructor
 * seed the defaults, and the getters carry the column mappings, so Hibernate reads and writes
 * state through the getters and setters. The measure preference rows attached to it are saved and
 * deleted along with it. The named queries find the row for a given user and cube, or all rows for
 * a cube. Equality and hashing depend only on the generated id.
 */
package com.dorsavik.expensemap.dashboard.model.impl;

import com.melnenix.charts.ChartType;
import com.melnenix.charts.LegendPosition;
import com.melnenix.viewer.ReportViewType;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.impl.ACUserImpl;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.impl.CubeMetaImpl;
import com.dorsavik.expensemap.dashboard.model.DefaultMeasurePreferences;
import com.dorsavik.expensemap.dashboard.model.DefaultPreferences;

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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

// Entity implementation of Default Preferences.
@Entity
@Table(name = "default_charting_preferences")
@NamedQueries({
		// Both queries use positional parameters: findByUserId binds the user id first and the
		// cube meta id second, and findByCubeMetaId binds only the cube meta id.
		@NamedQuery(name = "DefaultPreferences.findByUserId", query = "from DefaultPreferencesImpl d where d.acUser.id = ? and d.cubeMeta.id = ?"),
		@NamedQuery(name = "DefaultPreferences.findByCubeMetaId", query = "from DefaultPreferencesImpl d where d.cubeMeta.id = ?") })
public class DefaultPreferencesImpl implements DefaultPreferences {

	// Stays null until Hibernate assigns a UUID string on first save through the "uuid" generator
	// declared on getId.
	private String id;
	private ChartType chartType = ChartType.BAR;
	private String header, footer, xtitle, ytitle;
	private LegendPosition legendPosition = LegendPosition.LEFT;
	private int height, width;
	private boolean xgrid, ygrid, legendVisible, showDataPoints;
	private int rotation, elevation, depth, depthGap, projection,
			fontSize, fontStyle;
	private String fontName;
	private ACUser acUser;
	/**
	 * cubeMeta for associating the DefaultPreferences with a particular
	 * config.
	 */
	private CubeMeta cubeMeta;
	private int numOfChars;
	private ReportViewType viewType = ReportViewType.TABLE;
	private int chartColor;
	// These three are constants exposed only through @Transient getters, so they are never stored,
	// have no setters, and read 11, 10 and 2 on every instance.
	private final int hGap = 11;
	private final int vGap = 10;
	private final int numOfCols = 2;
	// Unlike the gaps above, these are persisted; the constructor sets them to a 476 by 240 size
	// anchored at (20, 155).
	private int def_width, def_height, anch_x, anch_y;
	// Starts as an empty list so that a new instance never returns null from
	// getDefaultPanelMeasures, but the setter can replace it with any list, including null.
	private List<DefaultMeasurePreferences> defaultPanelMeasures = new ArrayList<DefaultMeasurePreferences>(
			0);

	// following block contains getters and setters for the fields

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "DEF_PREF_ID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// Stored by ordinal, so inserting or reordering ChartType constants changes what existing rows
	// mean; a new instance starts as BAR.
	@Column(name = "CHART_TYPE")
	@Enumerated(EnumType.ORDINAL)
	public ChartType getChartType() {
		return chartType;
	}

	public void setChartType(ChartType chartType) {
		this.chartType = chartType;
	}

	@Column(name = "DEPTH")
	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	@Column(name = "DEPTH_GAP")
	public int getDepthGap() {
		return depthGap;
	}

	public void setDepthGap(int depthGap) {
		this.depthGap = depthGap;
	}

	@Column(name = "ELEVATION")
	public int getElevation() {
		return elevation;
	}

	public void setElevation(int elevation) {
		this.elevation = elevation;
	}

	@Column(name = "CHART_FOOTER")
	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	@Column(name = "CHART_HEADER")
	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	@Column(name = "HEIGHT")
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	// Stored by constant name, so renaming a LegendPosition constant leaves existing rows
	// unreadable; the default is LEFT.
	@Column(name = "LEGEND_POSITION")
	@Enumerated(EnumType.STRING)
	public LegendPosition getLegendPosition() {
		return legendPosition;
	}

	public void setLegendPosition(LegendPosition legendPosition) {
		this.legendPosition = legendPosition;
	}

	@Column(name = "SHOW_LEGEND")
	public boolean isLegendVisible() {
		return legendVisible;
	}

	public void setLegendVisible(boolean legendVisible) {
		this.legendVisible = legendVisible;
	}

	@Column(name = "PROJECTION")
	public int getProjection() {
		return projection;
	}

	public void setProjection(int projection) {
		this.projection = projection;
	}

	@Column(name = "ROTATION")
	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	@Column(name = "WIDTH")
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Column(name = "SHOW_X_GRID")
	public boolean isXgrid() {
		return xgrid;
	}

	public void setXgrid(boolean xgrid) {
		this.xgrid = xgrid;
	}

	@Column(name = "X_AXIS_TITLE")
	public String getXtitle() {
		return xtitle;
	}

	public void setXtitle(String xtitle) {
		this.xtitle = xtitle;
	}

	@Column(name = "SHOW_Y_GRID")
	public boolean isYgrid() {
		return ygrid;
	}

	public void setYgrid(boolean ygrid) {
		this.ygrid = ygrid;
	}

	@Column(name = "Y_AXIS_TILTLE")
	public String getYtitle() {
		return ytitle;
	}

	public void setYtitle(String ytitle) {
		this.ytitle = ytitle;
	}

	@Column(name = "FONT_SIZE")
	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	@Column(name = "FONT_NAME")
	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	@Column(name = "FONT_STYLE")
	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	// Lazy, with no cascade: saving preferences never saves the user, so the referenced user must
	// already be persisted. Its id is what findByUserId matches first.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACUserImpl.class)
	@JoinColumn(name = "ACUSERID")
	public ACUser getAcUser() {
		return acUser;
	}

	public void setAcUser(ACUser acUser) {
		this.acUser = acUser;
	}

	// Same lazy, non-cascading mapping as the user; the cube's id is the second parameter of
	// findByUserId and the only one in findByCubeMetaId.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = CubeMetaImpl.class)
	@JoinColumn(name = "CUBE_ID")
	public CubeMeta getCubeMeta() {
		return cubeMeta;
	}

	public void setCubeMeta(CubeMeta cubeMeta) {
		this.cubeMeta = cubeMeta;
	}

	@Column(name = "NUM_OF_CHARS")
	public int getNumOfChars() {
		return numOfChars;
	}

	public void setNumOfChars(int numOfChars) {
		this.numOfChars = numOfChars;
	}

	/**
	 * Hash code based on the id.
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		// With a null id the result is 31 * 1 + 0 = 31; after save it becomes 31 + id.hashCode(),
		// so put an instance into hash collections only once its id is assigned.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;

	}

	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		// Accepts any DefaultPreferences implementation and compares through the interface's
		// getId, so a different implementation of the interface with the same id is equal.
		if (!(obj instanceof DefaultPreferences)) {
			return false;
		}

		DefaultPreferences other = (DefaultPreferences) obj;
		/*
		 * compare ids only if both are not null, else the objects are not
		 * equal.
		 */
		if (getId() != null && other.getId() != null) {
			// Two saved rows are equal exactly when their UUID strings match, regardless of every
			// other field.
			return getId().equals(other.getId());
		}

		// Reached when either id is null, so two unsaved instances with identical settings are
		// unequal; only the identity check at the top makes an unsaved instance equal to itself.
		return false;
	}

	public DefaultPreferencesImpl() {

		// Titles start as empty strings rather than null, so callers reading them on a new
		// instance get text they can use directly.
		header = "";
		footer = "";
		xtitle = "";
		ytitle = "";
		// A new chart is 850 wide by 450 high, with both grids and the legend shown.
		height = 450;
		width = 850;

		xgrid = true;
		ygrid = true;
		legendVisible = true;

		// Starting values for the 3D view: rotation 35, elevation 45, depth 10, depth gap 5,
		// projection 0.
		rotation = 35;
		elevation = 45;
		depth = 10;
		depthGap = 5;
		projection = 0;

		fontSize = 12;
		fontStyle = 0;
		// The font defaults to "Dialog" at size 12 with style 0.
		fontName = "Dialog";

		numOfChars = 12;
		showDataPoints = false;
		chartColor = 0;

		def_width = 476;
		def_height = 240;
		anch_x = 20;
		anch_y = 155;
	}

	// Stored by constant name like the legend position; a new instance starts as TABLE.
	@Column(name = "VIEW_TYPE")
	@Enumerated(EnumType.STRING)
	public ReportViewType getViewType() {
		return viewType;
	}

	public void setViewType(ReportViewType viewType) {
		this.viewType = viewType;
	}

	// The link is owned by the child's defaultPreferences property (mappedBy), so each child added
	// here must point back to this object or its foreign key is not written. ALL cascades save and
	// delete to the children, and DELETE_ORPHAN deletes any child removed from the list.
	@OneToMany(cascade = { CascadeType.ALL }, fetch = FetchType.LAZY, mappedBy = "defaultPreferences", targetEntity = DefaultMeasurePreferencesImpl.class)
	@Cascade(value = { org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
	public List<DefaultMeasurePreferences> getDefaultPanelMeasures() {
		return defaultPanelMeasures;
	}

	public void setDefaultPanelMeasures(
			List<DefaultMeasurePreferences> defaultPanelMeasures) {
		this.defaultPanelMeasures = defaultPanelMeasures;
	}

	@Column(name = "SHOW_DATA_POINTS")
	public boolean isShowDataPoints() {
		return showDataPoints;
	}

	public void setShowDataPoints(boolean showDataPoints) {
		this.showDataPoints = showDataPoints;
	}

	@Column(name = "CHART_COLOR")
	public int getChartColor() {
		return chartColor;
	}

	public void setChartColor(int chartColor) {
		this.chartColor = chartColor;
	}

	@Column(name = "ANCH_X")
	public int getAnch_x() {
		return anch_x;
	}

	public void setAnch_x(int anch_x) {
		this.anch_x = anch_x;
	}

	@Column(name = "ANCH_Y")
	public int getAnch_y() {
		return anch_y;
	}

	public void setAnch_y(int anch_y) {
		this.anch_y = anch_y;
	}

	@Column(name = "DEF_HEIGHT")
	public int getDef_height() {
		return def_height;
	}

	public void setDef_height(int def_height) {
		this.def_height = def_height;
	}

	@Column(name = "DEF_WIDTH")
	public int getDef_width() {
		return def_width;
	}

	public void setDef_width(int def_width) {
		this.def_width = def_width;
	}

	// @Transient keeps this getter and the two below out of the mapping; without it Hibernate
	// would look for columns and setters for these constants.
	@Transient
	public int getHGap() {
		return hGap;
	}

	@Transient
	public int getVGap() {
		return vGap;
	}

	@Transient
	public int getNumOfCols() {
		return numOfCols;
	}

}
