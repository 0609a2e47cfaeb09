package com.melnenix.zport.dashboards.request;

/**
 * BookmarkChartPanel class to get the JSON data into the bean.
 */
public class BookmarkChartPanel extends BookmarkPanel {
	
	/**
	 * Adds chart settings to the bookmark fields used by bookmark graph panels.
	 */
	private ChartPreferences chartPreferences;

	public ChartPreferences getChartPreferences() {
		return chartPreferences;
	}

	public void setChartPreferences(ChartPreferences chartPreferences) {
		this.chartPreferences = chartPreferences;
	}

	

}
