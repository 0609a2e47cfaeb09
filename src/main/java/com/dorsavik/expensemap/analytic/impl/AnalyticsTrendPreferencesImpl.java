/*
 * Stores one user's chart and view settings for one analytic report as a JPA entity in
 * analytics_trend_preferences, linked to the report through REPORT_ID and to the user through
 * ACUSER_ID. The mapping annotations sit on the getters, so the persistence provider reads and
 * writes state through the getter and setter pairs rather than the fields directly. New instances
 * start with the defaults set in the field initializers and the constructor, and a loaded row
 * overwrites them. Identity for equals and hashCode rests only on the generated string id.
 */
package com.dorsavik.expensemap.analytic.impl;

import com.melnenix.charts.ChartType;
import com.melnenix.charts.LegendPosition;
import com.melnenix.viewer.ReportViewType;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.impl.ACUserImpl;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.AnalyticsTrendPreferences;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "analytics_trend_preferences")
@NamedQueries(
    {
        // Takes two positional parameters: the first binds to the report's id and the second to
        // the user's id. Callers must pass them in that order to fetch one user's preferences for
        // one report.
        @NamedQuery(
                name = "AnalyticTrendPref.byReportIDAndACUserID",
                query = "from AnalyticsTrendPreferencesImpl a where a.master.id = ? and a.acUser.id = ?"
        )
    }
)
public class AnalyticsTrendPreferencesImpl implements AnalyticsTrendPreferences {
    private static final long serialVersionUID = 8755648702144522735L;

    private String id;
    // Stored by ordinal in CHART_TYPE, so reordering or inserting constants in ChartType changes
    // which chart type existing rows read back as.
    private ChartType chartType = ChartType.BAR;
    private String header;
    private String footer;
    private String xtitle;
    private String ytitle;
    // Stored by constant name, so rows that hold a renamed LegendPosition constant no longer map
    // to any value.
    private LegendPosition legendPosition = LegendPosition.LEFT;
    private String fontName;
    private ReportViewType viewType = ReportViewType.TABLE;
    private boolean xgrid;
    private boolean ygrid;
    private boolean legendVisible;
    private boolean showDataPoints;
    private AnalyticMaster master;
    private int height;
    private int width;
    private int rotation;
    private int elevation;
    private int depth;
    private int depthGap;
    private int projection;
    private int fontSize;
    private int fontStyle;
    private int numOfChars;
    private ACUser acUser;
    // Both y-scale bounds start at 0 and are persisted as set; nothing in this class checks that
    // the minimum stays below the maximum.
    private double yScaleMinValue = 0;
    private double yScaleMaxValue = 0;

    // Also runs when Hibernate loads a row, before the column values are applied. These defaults
    // therefore only show on preferences that have not been stored yet; for example, a new
    // instance describes a 975 wide by 600 high chart with both grids and the legend shown and
    // data points hidden.
    public AnalyticsTrendPreferencesImpl() {
        header = "";
        footer = "";
        xtitle = "";
        ytitle = "";
        height = 600;
        width = 975;
        xgrid = true;
        ygrid = true;
        legendVisible = true;
        rotation = 35;
        elevation = 45;
        depth = 10;
        depthGap = 5;
        projection = 0;
        fontSize = 12;
        fontStyle = 0;
        fontName = "Dialog";
        numOfChars = 12;
        showDataPoints = false;
    }

    // Hibernate's uuid strategy fills the id on save, so the id stays null until the entity is
    // persisted.
    @Id
    @GeneratedValue(generator = "system-uuid")
    @GenericGenerator(name="system-uuid", strategy="uuid")
    @Column(name="PREFERENCE_ID", unique = true, nullable = false)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    // Many preference rows can point at the same report; the interface type is mapped to
    // AnalyticMasterImpl as the concrete target entity.
    @ManyToOne(targetEntity = AnalyticMasterImpl.class)
    @JoinColumn(name="REPORT_ID")
    public AnalyticMaster getMaster() {
        return master;
    }

    public void setMaster(AnalyticMaster master) {
        this.master = master;
    }

    @Column(name="CHART_TYPE")
    @Enumerated(EnumType.ORDINAL)
    public ChartType getChartType() {
        return chartType;
    }

    public void setChartType(ChartType chartType) {
        this.chartType = chartType;
    }

    @Column(name="CHART_HEADER")
    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    @Column(name="CHART_FOOTER")
    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    @Column(name="X_AXIS_TITLE")
    public String getXtitle() {
        return xtitle;
    }

    public void setXtitle(String xtitle) {
        this.xtitle = xtitle;
    }

    @Column(name="Y_AXIS_TITLE")
    public String getYtitle() {
        return ytitle;
    }

    public void setYtitle(String ytitle) {
        this.ytitle = ytitle;
    }

    @Column(name="LEGEND_POSITION")
    @Enumerated(EnumType.STRING)
    public LegendPosition getLegendPosition() {
        return legendPosition;
    }

    public void setLegendPosition(LegendPosition legendPosition) {
        this.legendPosition = legendPosition;
    }

    @Column(name="FONT_NAME")
    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    @Column(name="VIEW_TYPE")
    @Enumerated(EnumType.STRING)
    public ReportViewType getViewType() {
        return viewType;
    }

    public void setViewType(ReportViewType viewType) {
        this.viewType = viewType;
    }

    @Column(name="SHOW_X_GRID")
    public boolean isXgrid() {
        return xgrid;
    }

    public void setXgrid(boolean xgrid) {
        this.xgrid = xgrid;
    }

    @Column(name="SHOW_Y_GRID")
    public boolean isYgrid() {
        return ygrid;
    }

    public void setYgrid(boolean ygrid) {
        this.ygrid = ygrid;
    }

    @Column(name="SHOW_LEGEND")
    public boolean isLegendVisible() {
        return legendVisible;
    }

    public void setLegendVisible(boolean legendVisible) {
        this.legendVisible = legendVisible;
    }

    @Column(name="SHOW_DATA_POINTS")
    public boolean isShowDataPoints() {
        return showDataPoints;
    }

    public void setShowDataPoints(boolean showDataPoints) {
        this.showDataPoints = showDataPoints;
    }

    @Column(name="HEIGHT")
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Column(name="WIDTH")
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Column(name="ROTATION")
    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Column(name="ELEVATION")
    public int getElevation() {
        return elevation;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    @Column(name="DEPTH")
    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Column(name="DEPTH_GAP")
    public int getDepthGap() {
        return depthGap;
    }

    public void setDepthGap(int depthGap) {
        this.depthGap = depthGap;
    }

    @Column(name="PROJECTION")
    public int getProjection() {
        return projection;
    }

    public void setProjection(int projection) {
        this.projection = projection;
    }

    @Column(name="FONT_SIZE")
    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    @Column(name="FONT_STYLE")
    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    @Column(name="NUM_OF_CHARS")
    public int getNumOfChars() {
        return numOfChars;
    }

    public void setNumOfChars(int numOfChars) {
        this.numOfChars = numOfChars;
    }

    // Many preference rows can point at the same user, with ACUserImpl as the concrete target
    // behind the ACUser interface.
    @ManyToOne(targetEntity = ACUserImpl.class)
    @JoinColumn(name="ACUSER_ID")
    public ACUser getAcUser() {
        return acUser;
    }

    public void setAcUser(ACUser acUser) {
        this.acUser = acUser;
    }

    // Hashes only the id. An unsaved instance with a null id hashes to 31 (31 * 1 + 0), and the
    // value changes once the id is generated, so an instance should not sit in a hash-based
    // collection across a save. The id is read through getId() rather than the field.
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                 + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    // Any AnalyticsTrendPreferences implementation can match, not only this class. Two distinct
    // instances are equal only when both share the same non-null id, so two unsaved instances are
    // never equal unless they are the same object.
    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof AnalyticsTrendPreferences)) {
            return false;
        }
        AnalyticsTrendPreferences other = (AnalyticsTrendPreferences) obj;
        return getId() != null && getId().equals(other.getId());
    }

    // The persistent property names come from these lowercase-y accessor names, so the getter and
    // setter must keep matching names for property access to pair them.
    @Column(name="Y_SCALE_MIN_VAL")
    public double getyScaleMinValue() {
        return yScaleMinValue;
    }

    public void setyScaleMinValue(double yScaleMinVal) {
        yScaleMinValue = yScaleMinVal;
    }

    @Column(name="Y_SCALE_MAX_VAL")
    public double getyScaleMaxValue() {
        return yScaleMaxValue;
    }

    public void setyScaleMaxValue(double yScaleMaxVal) {
        yScaleMaxValue = yScaleMaxVal;
    }
}
