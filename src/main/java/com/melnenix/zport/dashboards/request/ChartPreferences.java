/*
 * Plain holder for one chart's rendering preferences, filled through its setters and read through
 * its getters, with no checks on any value.
 */
package com.melnenix.zport.dashboards.request;

import com.melnenix.zport.charts.ChartType;

/**
 * ChartPreferences class to get the JSON data into the bean.
 */
public class ChartPreferences {

	/**
	 * The chart type stays null unless set.
	 */
	private ChartType chartType;

	private String chartHeader;
	private String chartFooter;
	private String xtitle;
	private String ytitle;
	private String legendPosition;
	private String fontName;
	/**
	 * This view type belongs to the chart preferences and is kept apart from the view type of the
	 * panel that holds them.
	 */
	private String viewType;

	/**
	 * The boolean flags default to false when not set.
	 */
	private boolean xgrid;
	private boolean ygrid;
	private boolean legendVisible;
	private boolean dataPointsVisible;

	/**
	 * The integer settings default to 0 when not set, and the setters accept any value, negative
	 * included.
	 */
	private int depth;
	private int rotation;
	private int elevation;
	private int depthGap;
	private int projection;
	private int fontSize;
	private int fontStyle;
	private int numOfChars;
	private int panelPageIndex;

	/**
	 * The colour is kept as a single int, and nothing here gives it meaning.
	 */
	private int chartColor;

	/**
	 * Height and width are 0 until set, so an unset size reads as 0 by 0.
	 */
	private int height;
	private int width;

	/**
	 * Stays false unless set, and is stored separately from the y-scale bounds below.
	 */
	private boolean enableScaling;

	/**
	 * Both y-scale bounds start at 0.0 explicitly, so an unset range reads as 0.0 to 0.0. The
	 * setters do not check that the minimum stays below the maximum.
	 */
	private double yScaleMinValue = 0.0;

	private double yScaleMaxValue = 0.0;

	/**
	 * @return chartType
	 */
	public ChartType getChartType() {
		return chartType;
	}

	public void setChartType(ChartType chartType) {
		this.chartType = chartType;
	}

	/**
	 * @return chartHeader
	 */
	public String getChartHeader() {
		return chartHeader;
	}

	public void setChartHeader(String chartHeader) {
		this.chartHeader = chartHeader;
	}

	/**
	 * @return chartFooter
	 */
	public String getChartFooter() {
		return chartFooter;
	}

	public void setChartFooter(String chartFooter) {
		this.chartFooter = chartFooter;
	}

	/**
	 * @return xtitle
	 */
	public String getXtitle() {
		return xtitle;
	}

	public void setXtitle(String xtitle) {
		this.xtitle = xtitle;
	}

	/**
	 * @return ytitle
	 */
	public String getYtitle() {
		return ytitle;
	}

	public void setYtitle(String ytitle) {
		this.ytitle = ytitle;
	}

	/**
	 * @return legendPosition
	 */
	public String getLegendPosition() {
		return legendPosition;
	}

	public void setLegendPosition(String legendPosition) {
		this.legendPosition = legendPosition;
	}

	/**
	 * @return fontName
	 */
	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/**
	 * @return viewType
	 */
	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	/**
	 * @return xgrid
	 */
	public boolean isXgrid() {
		return xgrid;
	}

	public void setXgrid(boolean xgrid) {
		this.xgrid = xgrid;
	}

	/**
	 * @return ygrid
	 */
	public boolean isYgrid() {
		return ygrid;
	}

	public void setYgrid(boolean ygrid) {
		this.ygrid = ygrid;
	}

	/**
	 * @return legendVisible
	 */
	public boolean isLegendVisible() {
		return legendVisible;
	}

	public void setLegendVisible(boolean legendVisible) {
		this.legendVisible = legendVisible;
	}

	/**
	 * @return dataPointsVisible
	 */
	public boolean isDataPointsVisible() {
		return dataPointsVisible;
	}

	public void setDataPointsVisible(boolean dataPointsVisible) {
		this.dataPointsVisible = dataPointsVisible;
	}

	/**
	 * @return depth
	 */
	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	/**
	 * @return rotation
	 */
	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	/**
	 * @return elevation
	 */
	public int getElevation() {
		return elevation;
	}

	public void setElevation(int elevation) {
		this.elevation = elevation;
	}

	/**
	 * @return depthGap
	 */
	public int getDepthGap() {
		return depthGap;
	}

	public void setDepthGap(int depthGap) {
		this.depthGap = depthGap;
	}

	/**
	 * @return projection
	 */
	public int getProjection() {
		return projection;
	}

	public void setProjection(int projection) {
		this.projection = projection;
	}

	/**
	 * @return fontSize
	 */
	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * @return fontStyle
	 */
	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	/**
	 * @return numOfChars
	 */
	public int getNumOfChars() {
		return numOfChars;
	}

	public void setNumOfChars(int numOfChars) {
		this.numOfChars = numOfChars;
	}

	/**
	 * @return panelPageIndex
	 */
	public int getPanelPageIndex() {
		return panelPageIndex;
	}

	public void setPanelPageIndex(int panelPageIndex) {
		this.panelPageIndex = panelPageIndex;
	}

	/**
	 * @return chartColor
	 */
	public int getChartColor() {
		return chartColor;
	}

	public void setChartColor(int chartColor) {
		this.chartColor = chartColor;
	}

	/**
	 * @return height
	 */
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * @return width
	 */
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @return enableScaling
	 */
	public boolean isEnableScaling() {
		return enableScaling;
	}

	public void setEnableScaling(boolean enableScaling) {
		this.enableScaling = enableScaling;
	}

	/**
	 * @return yScaleMinValue
	 */
	public double getyScaleMinValue() {
		// Under JavaBeans naming this getter and setyScaleMinValue form the property
		// yScaleMinValue, the same as the field name.
		return yScaleMinValue;
	}

	/**
	 * The parameter name differs from the field name, so the field is assigned through "this".
	 */
	public void setyScaleMinValue(double yScaleMinVal) {
		this.yScaleMinValue = yScaleMinVal;
	}

	/**
	 * @return yScaleMaxValue
	 */
	public double getyScaleMaxValue() {
		// Pairs with setyScaleMaxValue as the JavaBeans property yScaleMaxValue.
		return yScaleMaxValue;
	}

	public void setyScaleMaxValue(double yScaleMaxVal) {
		this.yScaleMaxValue = yScaleMaxVal;
	}

}
