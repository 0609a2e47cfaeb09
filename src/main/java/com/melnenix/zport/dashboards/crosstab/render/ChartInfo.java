package com.melnenix.zport.dashboards.crosstab.render;

import java.util.Locale;

/**
 * What a crosstab chart shows beside its data: title, axis label, orientation, label length, and
 * whether values are percentages.
 */
public class ChartInfo {

	private String chartTitle;
	private String rangeAxisLabel;
	/**
	 * Stays 0 until set. setAxisTitleRotations treats every value other than the horizontal
	 * constant as vertical.
	 */
	private int orientation;
	/**
	 * A value of 0 or below leaves category labels uncut, and a positive value cuts them to that
	 * many characters plus "..".
	 */
	private int numOfChars;
	private boolean percentage;
	private Locale locale;

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public String getRangeAxisLabel() {
		return rangeAxisLabel;
	}

	public void setRangeAxisLabel(String rangeAxisLabel) {
		this.rangeAxisLabel = rangeAxisLabel;
	}

	/**
	 * @return the chart's orientation (51 when horizontal)
	 */
	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * @return the longest label, in characters
	 */
	public int getNumOfChars() {
		return numOfChars;
	}

	public void setNumOfChars(int numOfChars) {
		this.numOfChars = numOfChars;
	}

	public boolean isPercentage() {
		return percentage;
	}

	public void setPercentage(boolean percentage) {
		this.percentage = percentage;
	}

	/**
	 * @return the locale of the value labels
	 */
	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
