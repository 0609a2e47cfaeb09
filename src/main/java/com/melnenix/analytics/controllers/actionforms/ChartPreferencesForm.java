/*
 * Struts validator form that carries a report's chart display preferences between the request and
 * the actions: chart type, titles, grid and legend settings, font, size, 3D view parameters and
 * y-axis scale bounds. Struts calls reset and then fills the form through the setters from request
 * parameters, and the actions read the values back through the getters. reset clears the text
 * fields to empty strings and the numeric and boolean fields to zero and false. It leaves
 * chartType and both y-scale bounds as they were, so those keep their last values whenever the
 * same instance is reused.
 */
package com.melnenix.analytics.controllers.actionforms;

import com.melnenix.charts.ChartType;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.ValidatorForm;

/**
 * Handles all user preference of chart
 *
 */
public class ChartPreferencesForm extends ValidatorForm {
	/**
	 * Action forms are serializable, and a fixed id keeps stored instances readable after the
	 * class changes.
	 */
	private static final long serialVersionUID = 5674538026405535402L;

	private String reportId;

    public ChartPreferencesForm() {
    }

    /**
     * Held as a plain int and not touched by reset, so a value from an earlier submission
     * survives.
     */
    private int chartType;

    private String header;

    private String footer;

    private String xtitle;

    private String ytitle;

    /**
     * Boolean flags are cleared to false in reset because a browser sends nothing for an unchecked
     * box; without that reset an unchecked option would keep its earlier true value.
     */
    private boolean xgrid;

    private boolean ygrid;

    private String legendPosition;

    private boolean legendVisible;

    private String fontName;

    private int fontSize;

    private int fontStyle;

    private boolean showDataPoints;

    private int numOfChars;

    private String viewType;

    /**
     * Size and 3D fields are zero after reset until the request sets them, and this class makes no
     * range check on them.
     */
    private int height;
    private int width;
    private int rotation;
    private int elevation;
    private int depth;
    private int depthGap;
    private int projection;
    /**
     * Both default to 0.0 on construction and are not touched by reset.
     */
    private double yScaleMinValue;
    private double yScaleMaxValue;

    /**
     * Struts calls this before populating the form from each request. Strings become empty rather
     * than null, so getters return "" for fields the request does not send.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        viewType = "";
        fontName = "";
        legendPosition = "";
        ytitle = "";
        xtitle = "";
        footer = "";
        header = "";
        reportId = "";

        showDataPoints = false;
        legendVisible = false;
        ygrid = false;
        xgrid = false;
        numOfChars = 0;
        fontStyle = 0;
        fontSize = 0;
        projection = 0;
        depthGap = 0;
        depth = 0;
        elevation = 0;
        rotation = 0;
        width = 0;
        height = 0;
    }

    public int getChartType() {
        return chartType;
    }

    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    /**
     * Returns every ChartType constant in declaration order, whatever the form's state; enum
     * values() hands back a new array on each call, so changing it does not affect later calls.
     */
    public ChartType[] getSupportedChartTypes() {
        return ChartType.values();
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getXtitle() {
        return xtitle;
    }

    public void setXtitle(String xtitle) {
        this.xtitle = xtitle;
    }

    public String getYtitle() {
        return ytitle;
    }

    public void setYtitle(String ytitle) {
        this.ytitle = ytitle;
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

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public boolean isXgrid() {
        return xgrid;
    }

    public void setXgrid(boolean xgrid) {
        this.xgrid = xgrid;
    }

    public boolean isYgrid() {
        return ygrid;
    }

    public void setYgrid(boolean ygrid) {
        this.ygrid = ygrid;
    }

    public boolean isLegendVisible() {
        return legendVisible;
    }

    public void setLegendVisible(boolean legendVisible) {
        this.legendVisible = legendVisible;
    }

    public boolean isShowDataPoints() {
        return showDataPoints;
    }

    public void setShowDataPoints(boolean showDataPoints) {
        this.showDataPoints = showDataPoints;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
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

    public int getNumOfChars() {
        return numOfChars;
    }

    public void setNumOfChars(int numOfChars) {
        this.numOfChars = numOfChars;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    /**
     * The lower-case y after get makes the bean property name yScaleMinValue, matching the field,
     * so a request parameter of that name binds here.
     */
    public double getyScaleMinValue()
    {
        return yScaleMinValue;
    }

    public void setyScaleMinValue(double yScaleMinValue)
    {
        this.yScaleMinValue = yScaleMinValue;
    }

    public double getyScaleMaxValue()
    {
        return yScaleMaxValue;
    }

    public void setyScaleMaxValue(double yScaleMaxValue)
    {
        this.yScaleMaxValue = yScaleMaxValue;
    }

    
}
