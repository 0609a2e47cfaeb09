package com.melnenix.viewer.chart;

import com.dorsavik.chart.DefaultAxialData;

/**
 * The crosstab chart the chart servlet draws next, kept in the HTTP session under
 * "crossTabChartParameters": the chart data, the bookmark the crosstab belongs to and whether it is
 * a top report (whose crosstab is looked up under the bookmark owner).
 */
public class CrossTabChartParameters {

	/**
	 * All three start unset (null, null and false), and the setters store what they get without
	 * checks.
	 */
	private DefaultAxialData chartData;
	private String bookmarkId;
	private boolean topReport;

	public DefaultAxialData getChartData() {
		return chartData;
	}

	public void setChartData(DefaultAxialData chartData) {
		this.chartData = chartData;
	}

	public String getBookmarkId() {
		return bookmarkId;
	}

	public void setBookmarkId(String bookmarkId) {
		this.bookmarkId = bookmarkId;
	}

	public boolean isTopReport() {
		return topReport;
	}

	public void setTopReport(boolean topReport) {
		this.topReport = topReport;
	}
}
