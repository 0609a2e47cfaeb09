/*
 * Holds one user's chart preferences for a dashboard crosstab panel as Struts fills them from a
 * request: titles, legend, font, grid, view settings and the y-scale bounds. reset runs before
 * each fill and clears most fields. The setters then copy in whatever the request carries. The
 * chart type is held as the name of a ChartType constant and can be set either from that name or
 * from an ordinal.
 */
package com.melnenix.viewer.dashboards.forms;

import com.melnenix.charts.ChartType;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.ValidatorForm;

/**
 * The chart preferences of a crosstab panel of a dashboard, for one user.
 */
public class DashboardCrosstabPanelPreferenceForm extends ValidatorForm {

    private static final long serialVersionUID = 1L;

    /** Name of the ChartType constant. */
    private String chartType;
    private String chartTitle;
    private String chartFooter;
    private String xaxisTitle;
    private String yaxisTitle;
    private String legendPosition;
    private String fontName;
    private boolean showXGrid;
    private boolean showYGrid;
    private boolean showLegend;
    private boolean showMeasureValues;
    private int rotation;
    private int elevation;
    private int depth;
    private int depthGap;
    private int projection;
    private int fontSize;
    private int fontStyle;
    private int maxNoOfChars;
    private double yScaleMinValue;
    private double yScaleMaxValue;

    /**
     * Clears the fields before the form is filled from a request, so that an unchecked box (which
     * sends no parameter) is saved as false and a field left out is not saved with an older value.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Strings go to empty text rather than null, so the getter of a field the request left out
        // gives "" and not null.
        this.chartTitle = "";
        this.chartFooter = "";
        this.xaxisTitle = "";
        this.yaxisTitle = "";
        this.legendPosition = "";
        this.fontName = "";
        this.showXGrid = false;
        this.showYGrid = false;
        this.showLegend = false;
        this.showMeasureValues = false;
        // Every int starts at 0, so after a fill a 0 means the request either sent 0 or had no
        // such parameter.
        this.rotation = 0;
        this.elevation = 0;
        this.depth = 0;
        this.depthGap = 0;
        this.projection = 0;
        this.fontSize = 0;
        this.fontStyle = 0;
        // chartType, yScaleMinValue and yScaleMaxValue are not cleared here, so a request that
        // omits them leaves the values the form held before.
        this.maxNoOfChars = 0;
    }

    public String getChartType() {
        return chartType;
    }

    /**
     * Stores the name exactly as given; nothing here checks it against the ChartType constants.
     */
    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    /**
     * Sets the chart type by its position in ChartType.values().
     *
     * @param chartTypeOrdinal the ordinal of the chart type
     */
    public void setChartType(int chartTypeOrdinal) {
        // Maps the ordinal to a constant through ChartType.values() and keeps its name, e.g.
        // ordinal 0 stores the name of the first declared constant. An ordinal below 0, or not
        // less than the number of constants, throws ArrayIndexOutOfBoundsException and leaves
        // chartType unchanged.
        this.chartType = ChartType.values()[chartTypeOrdinal].name();
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    public String getChartFooter() {
        return chartFooter;
    }

    public void setChartFooter(String chartFooter) {
        this.chartFooter = chartFooter;
    }

    public String getXaxisTitle() {
        return xaxisTitle;
    }

    public void setXaxisTitle(String xaxisTitle) {
        this.xaxisTitle = xaxisTitle;
    }

    public String getYaxisTitle() {
        return yaxisTitle;
    }

    public void setYaxisTitle(String yaxisTitle) {
        this.yaxisTitle = yaxisTitle;
    }

    public String getLegendPosition() {
        return legendPosition;
    }

    public void setLegendPosition(String legendPosition) {
        this.legendPosition = legendPosition;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public boolean isShowXGrid() {
        return showXGrid;
    }

    public void setShowXGrid(boolean showXGrid) {
        this.showXGrid = showXGrid;
    }

    public boolean isShowYGrid() {
        return showYGrid;
    }

    public void setShowYGrid(boolean showYGrid) {
        this.showYGrid = showYGrid;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public boolean isShowMeasureValues() {
        return showMeasureValues;
    }

    public void setShowMeasureValues(boolean showMeasureValues) {
        this.showMeasureValues = showMeasureValues;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getElevation() {
        return elevation;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getDepthGap() {
        return depthGap;
    }

    public void setDepthGap(int depthGap) {
        this.depthGap = depthGap;
    }

    public int getProjection() {
        return projection;
    }

    public void setProjection(int projection) {
        this.projection = projection;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public int getMaxNoOfChars() {
        return maxNoOfChars;
    }

    public void setMaxNoOfChars(int maxNoOfChars) {
        this.maxNoOfChars = maxNoOfChars;
    }

    /**
     * The lowercase y after get and set makes the bean property yScaleMinValue, which is the name
     * a request parameter must use to reach this field; the same holds for yScaleMaxValue.
     */
    public double getyScaleMinValue() {
        return yScaleMinValue;
    }

    public void setyScaleMinValue(double yScaleMinValue) {
        this.yScaleMinValue = yScaleMinValue;
    }

    public double getyScaleMaxValue() {
        return yScaleMaxValue;
    }

    public void setyScaleMaxValue(double yScaleMaxValue) {
        this.yScaleMaxValue = yScaleMaxValue;
    }
}
