package com.melnenix.viewer.dashboards.forms;

import com.melnenix.charts.ChartType;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.ValidatorForm;

/**
 * The Class DashboardAnalyticsPanelPreferenceForm.
 */
public class DashboardAnalyticsPanelPreferenceForm extends ValidatorForm {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 5674538026405535402L;

	/** The report id. */
	private String reportId;

	/**
	 * Unlike the other fields, chartType is not cleared in reset.
	 */
	private int chartType;
	private String header;
	private String footer;
	private String xtitle;
	private String ytitle;
	private String legendPosition;
	private String fontName;
	private String viewType;
	private boolean xgrid;
	private boolean ygrid;
	private boolean legendVisible;
	private boolean showDataPoints;
	private int rotation;
	private int elevation;
	private int depth;
	private int depthGap;
	private int projection;
	private int fontSize;
	private int fontStyle;
	private int numOfChars;
	/**
	 * Neither y-scale bound is cleared in reset, and no ordering between the two is enforced here.
	 */
	private double yScaleMinValue;
	private double yScaleMaxValue;

	/**
	 * Reset.
	 * 
	 * @param mapping
	 *            the mapping
	 * @param request
	 *            the request
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Struts calls reset before populating the form from the request. Clearing the fields
		// stops values left from an earlier request from being saved again.
		this.viewType = "";
		this.fontName = "";
		this.legendPosition = "";
		this.ytitle = "";
		this.xtitle = "";
		this.footer = "";
		this.header = "";
		this.reportId = "";
		// The booleans must go back to false because an unchecked HTML checkbox sends no
		// parameter. Without this, a box once ticked could never be cleared.
		this.showDataPoints = false;
		this.legendVisible = false;
		this.ygrid = false;
		this.xgrid = false;
		// Numeric settings return to 0, so a parameter the request leaves out is saved as 0.
		this.numOfChars = 0;
		this.fontStyle = 0;
		this.fontSize = 0;
		this.projection = 0;
		this.depthGap = 0;
		this.depth = 0;
		this.elevation = 0;
		this.rotation = 0;
	}

	/**
	 * Gets the chart type.
	 * 
	 * @return the chart type
	 */
	public int getChartType() {
		return chartType;
	}

	/**
	 * Sets the chart type.
	 * 
	 * @param chartType
	 *            the chart type to set
	 */
	public void setChartType(int chartType) {
		this.chartType = chartType;
	}

	/**
	 * Gets the supported chart types.
	 * 
	 * @return the supported chart types
	 */
	public ChartType[] getSupportedChartTypes() {
		// Lists every ChartType constant so the view can offer each one as a choice.
		return ChartType.values();
	}

	/**
	 * Gets the header.
	 * 
	 * @return the header
	 */
	public String getHeader() {
		return header;
	}

	/**
	 * Sets the header.
	 * 
	 * @param header
	 *            the header to set
	 */
	public void setHeader(String header) {
		this.header = header;
	}

	/**
	 * Gets the footer.
	 * 
	 * @return the footer
	 */
	public String getFooter() {
		return footer;
	}

	/**
	 * Sets the footer.
	 * 
	 * @param footer
	 *            the footer to set
	 */
	public void setFooter(String footer) {
		this.footer = footer;
	}

	/**
	 * Gets the xtitle.
	 * 
	 * @return the xtitle
	 */
	public String getXtitle() {
		return xtitle;
	}

	/**
	 * Sets the xtitle.
	 * 
	 * @param xtitle
	 *            the xtitle to set
	 */
	public void setXtitle(String xtitle) {
		this.xtitle = xtitle;
	}

	/**
	 * Gets the ytitle.
	 * 
	 * @return the ytitle
	 */
	public String getYtitle() {
		return ytitle;
	}

	/**
	 * Sets the ytitle.
	 * 
	 * @param ytitle
	 *            the ytitle to set
	 */
	public void setYtitle(String ytitle) {
		this.ytitle = ytitle;
	}

	/**
	 * Gets the legend position.
	 * 
	 * @return the legendPosition
	 */
	public String getLegendPosition() {
		return legendPosition;
	}

	/**
	 * Sets the legend position.
	 * 
	 * @param legendPosition
	 *            the legendPosition to set
	 */
	public void setLegendPosition(String legendPosition) {
		this.legendPosition = legendPosition;
	}

	/**
	 * Gets the font name.
	 * 
	 * @return the fontName
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * Sets the font name.
	 * 
	 * @param fontName
	 *            the fontName to set
	 */
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/**
	 * Gets the view type.
	 * 
	 * @return the view type
	 */
	public String getViewType() {
		return viewType;
	}

	/**
	 * Sets the view type.
	 * 
	 * @param viewType
	 *            the new view type
	 */
	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	/**
	 * Checks if is xgrid.
	 * 
	 * @return the xgrid
	 */
	public boolean isXgrid() {
		return xgrid;
	}

	/**
	 * Sets the xgrid.
	 * 
	 * @param xgrid
	 *            the xgrid to set
	 */
	public void setXgrid(boolean xgrid) {
		this.xgrid = xgrid;
	}

	/**
	 * Checks if is ygrid.
	 * 
	 * @return the ygrid
	 */
	public boolean isYgrid() {
		return ygrid;
	}

	/**
	 * Sets the ygrid.
	 * 
	 * @param ygrid
	 *            the ygrid to set
	 */
	public void setYgrid(boolean ygrid) {
		this.ygrid = ygrid;
	}

	/**
	 * Checks if is legend visible.
	 * 
	 * @return the legendVisible
	 */
	public boolean isLegendVisible() {
		return legendVisible;
	}

	/**
	 * Sets the legend visible.
	 * 
	 * @param legendVisible
	 *            the legendVisible to set
	 */
	public void setLegendVisible(boolean legendVisible) {
		this.legendVisible = legendVisible;
	}

	/**
	 * Checks if is show data points.
	 * 
	 * @return the showDataPoints
	 */
	public boolean isShowDataPoints() {
		return showDataPoints;
	}

	/**
	 * Sets the show data points.
	 * 
	 * @param showDataPoints
	 *            the showDataPoints to set
	 */
	public void setShowDataPoints(boolean showDataPoints) {
		this.showDataPoints = showDataPoints;
	}

	/**
	 * Gets the rotation.
	 * 
	 * @return the rotation
	 */
	public int getRotation() {
		return rotation;
	}

	/**
	 * Sets the rotation.
	 * 
	 * @param rotation
	 *            the rotation to set
	 */
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	/**
	 * Gets the elevation.
	 * 
	 * @return the elevation
	 */
	public int getElevation() {
		return elevation;
	}

	/**
	 * Sets the elevation.
	 * 
	 * @param elevation
	 *            the elevation to set
	 */
	public void setElevation(int elevation) {
		this.elevation = elevation;
	}

	/**
	 * Gets the depth.
	 * 
	 * @return the depth
	 */
	public int getDepth() {
		return depth;
	}

	/**
	 * Sets the depth.
	 * 
	 * @param depth
	 *            the depth to set
	 */
	public void setDepth(int depth) {
		this.depth = depth;
	}

	/**
	 * Gets the depth gap.
	 * 
	 * @return the depthGap
	 */
	public int getDepthGap() {
		return depthGap;
	}

	/**
	 * Sets the depth gap.
	 * 
	 * @param depthGap
	 *            the depthGap to set
	 */
	public void setDepthGap(int depthGap) {
		this.depthGap = depthGap;
	}

	/**
	 * Gets the projection.
	 * 
	 * @return the projection
	 */
	public int getProjection() {
		return projection;
	}

	/**
	 * Sets the projection.
	 * 
	 * @param projection
	 *            the projection to set
	 */
	public void setProjection(int projection) {
		this.projection = projection;
	}

	/**
	 * Gets the font size.
	 * 
	 * @return the fontSize
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * Sets the font size.
	 * 
	 * @param fontSize
	 *            the fontSize to set
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * Gets the font style.
	 * 
	 * @return the fontStyle
	 */
	public int getFontStyle() {
		return fontStyle;
	}

	/**
	 * Sets the font style.
	 * 
	 * @param fontStyle
	 *            the fontStyle to set
	 */
	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	/**
	 * @return the numOfChars
	 */
	public int getNumOfChars() {
		return numOfChars;
	}

	/**
	 * @param numOfChars
	 *            the numOfChars to set
	 */
	public void setNumOfChars(int numOfChars) {
		this.numOfChars = numOfChars;
	}

	/**
	 * Gets the reportId.
	 * 
	 * @return the reportId
	 */
	public String getReportId() {
		return reportId;
	}

	/**
	 * Sets the reportId.
	 * 
	 * @param reportId
	 *            the reportId to set.
	 */
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	/**
	 * @return the yScaleMinValue
	 */
	public double getyScaleMinValue() {
		return yScaleMinValue;
	}

	/**
	 * @param yScaleMinValue
	 *            the yScaleMinValue to set
	 */
	public void setyScaleMinValue(double yScaleMinValue) {
		this.yScaleMinValue = yScaleMinValue;
	}

	/**
	 * @return the yScaleMaxValue
	 */
	public double getyScaleMaxValue() {
		return yScaleMaxValue;
	}

	/**
	 * @param yScaleMaxValue
	 *            the yScaleMaxValue to set
	 */
	public void setyScaleMaxValue(double yScaleMaxValue) {
		this.yScaleMaxValue = yScaleMaxValue;
	}

}
