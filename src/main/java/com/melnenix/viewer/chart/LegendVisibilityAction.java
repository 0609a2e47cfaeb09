package com.melnenix.viewer.chart;

import com.melnenix.charts.LegendPosition;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.servlet.IlvServerAction;
import ilog.views.chart.servlet.IlvServletRequestParameters;

import javax.servlet.ServletException;

/**
 * Server action "LegendVisibilityAction" of the chart servlet: shows or hides the legend of the
 * chart drawn for the request. The request parameter "legendVisible" gives the visibility; without
 * it the legend is switched to the opposite of what the chart's preferences gave.
 */
public class LegendVisibilityAction implements IlvServerAction {

	static final String LEGEND_VISIBLE = "legendVisible";

	public void actionPerformed(IlvServletRequestParameters params, IlvChart chart) throws ServletException {
		// Without the parameter each request flips the current visibility, so two such requests
		// restore it.
		boolean visible = params.getBoolean(LEGEND_VISIBLE, !chart.isLegendVisible());
		if (visible && !chart.isLegendVisible()) {
			// A legend hidden by the preferences was never added, nor its position set.
			String position = chart.getLegendPosition() != null ? chart.getLegendPosition()
					: LegendPosition.RIGHT.getILogName();
			chart.addLegend(new IlvLegend(), position);
		}
		// Hiding only clears visibility; showing the legend again goes through the branch above
		// once more.
		chart.setLegendVisible(visible);
	}
}
