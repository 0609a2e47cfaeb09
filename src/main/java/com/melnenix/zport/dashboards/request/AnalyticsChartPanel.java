package com.melnenix.zport.dashboards.request;

import com.melnenix.zport.dashboards.analytics.render.AnalyticChartState;
import com.melnenix.zport.dashboards.analytics.render.ColumnVO;

/**
 * AnalyticsChartPanel class to get the JSON data into the bean.
 */
public class AnalyticsChartPanel extends AnalyticsTablePanel {

	/**
	 * Holds chart settings on top of the table fields inherited from AnalyticsTablePanel, so one
	 * bean serves the analytics graph view.
	 */
	private ChartPreferences chartPreferences;

	/**
	 * Chart state and column are kept apart from the preferences; all three are filled from the
	 * request data and may be null.
	 */
	private AnalyticChartState chartState;
	
	private ColumnVO chartColumn;
	
	/**
	 * @return the chartPreferences
	 */
	public ChartPreferences getChartPreferences() {
		return chartPreferences;
	}

	/**
	 * @param chartPreferences the chartPreferences to set
	 */
	public void setChartPreferences(ChartPreferences chartPreferences) {
		this.chartPreferences = chartPreferences;
	}

	/**
	 * @return the chartState
	 */
	public AnalyticChartState getChartState() {
		return chartState;
	}

	/**
	 * @param chartState the chartState to set
	 */
	public void setChartState(AnalyticChartState chartState) {
		this.chartState = chartState;
	}

	/**
	 * @return the chartColumn
	 */
	public ColumnVO getChartColumn() {
		return chartColumn;
	}

	/**
	 * @param chartColumn the chartColumn to set
	 */
	public void setChartColumn(ColumnVO chartColumn) {
		this.chartColumn = chartColumn;
	}


}
