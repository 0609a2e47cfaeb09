package com.melnenix.viewer.chart;

import com.dorsavik.expensemap.view.MeasureInfo;

/**
 * What a crosstab chart of the viewer shows beside its data. The title, value axis label, label
 * length, percentage flag, orientation and locale are those of the report server's chart info;
 * the viewer adds the image size, the measure and number format of the values, the Y scale range,
 * grids, titles, font and the 3D view, which ILOGChartUtil applies to the chart.
 */
public class ChartInfo extends com.melnenix.zport.dashboards.crosstab.render.ChartInfo {

	private int width;
	private int height;
	private MeasureInfo measureInfo;
	private String numberFormat;
	// Both 0 means no fixed range for the Y scale.
	private double yScaleMinValue;
	private double yScaleMaxValue;
	private boolean xgrid;
	private boolean ygrid;
	// Where set, the header and the Y title are drawn in place of the chart title and the value
	// axis label.
	private String header;
	private String footer;
	private String xtitle;
	private String ytitle;
	private String fontName;
	private int fontSize;
	private int fontStyle;
	private int rotation;
	private int elevation;
	private int projection;
	private int depth;
	private int depthGap;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * @return the measure charted, used to format the data labels
	 */
	public MeasureInfo getMeasureInfo() {
		return measureInfo;
	}

	public void setMeasureInfo(MeasureInfo measureInfo) {
		this.measureInfo = measureInfo;
	}

	/**
	 * @return the user's number format
	 */
	public String getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(String numberFormat) {
		this.numberFormat = numberFormat;
	}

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

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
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

	public int getProjection() {
		return projection;
	}

	public void setProjection(int projection) {
		this.projection = projection;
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
}
