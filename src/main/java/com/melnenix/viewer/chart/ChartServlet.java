package com.melnenix.viewer.chart;

import ilog.views.chart.servlet.IlvChartServlet;
import ilog.views.chart.servlet.IlvChartServletSupport;

/**
 * Chart servlet that draws the crosstab chart (or a dashboard panel's chart) built by ChartSupport
 * from the "crossTabChartParameters" of the session.
 */
public class ChartServlet extends IlvChartServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Gives the chart servlet framework the support object that builds and draws the chart.
	 */
	protected IlvChartServletSupport createServletSupport() {
		return new ChartSupport(getServletContext());
	}
}
