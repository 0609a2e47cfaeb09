/*
 * Maps screen resolutions to crosstab chart dimensions; each constructor splits its "width,height"
 * text, so _800x600 yields 750 by 350 and the display label 800x600.
 */
package com.dorsavik.cubem.model;

public enum CrosstabChartSize {
	_640x480("700,300"),
	_800x600("750,350"),
	_1024x768("800,400"),
	_1280x1024("1000,500"),
	_1400x1050("1000,501"),
	_1600x1200("1000,502");
	
	private int chartWidth;
	private int chartHeight;
	private CrosstabChartSize(String chartSize){
		String[] chartSizeArr = chartSize.split(",");
		this.chartWidth = Integer.parseInt(chartSizeArr[0]);
		this.chartHeight = Integer.parseInt(chartSizeArr[1]);
	}
	
	public String getDisplayLabel(){
		return this.name().replace("_", "");
	}
	
	public int getChartWidth(){
		return this.chartWidth;
	}
	
	public int getChartHeight(){
		return this.chartHeight;
	}
}
