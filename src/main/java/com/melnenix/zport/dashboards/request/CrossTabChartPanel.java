package com.melnenix.zport.dashboards.request;

/**
 * CrossTabChartPanel class to get the JSON data into the bean.
 */
public class CrossTabChartPanel extends CrossTabPanel {

	
	/**
	 * Adds chart settings to the crosstab fields used by crosstab graph panels.
	 */
	private ChartPreferences chartPreferences;


	/**
	 * @return ChartPreferences
	 */
	public ChartPreferences getChartPreferences() {
		return chartPreferences;
	}

	/**
	 * @param chartPreferences
	 */
	public void setChartPreferences(ChartPreferences chartPreferences) {
		this.chartPreferences = chartPreferences;
	}
	

}
