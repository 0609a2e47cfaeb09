package com.melnenix.viewer.chart.ilog;

import com.melnenix.zport.charts.ChartType;
import com.melnenix.zport.dashboards.bookmark.render.BookMarkChartUtil;
import com.melnenix.zport.dashboards.request.ChartPreferences;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;

import ilog.views.chart.IlvChart;
import ilog.views.chart.data.IlvDefaultDataSource;

import java.util.Locale;

/**
 * Builds the chart of a bookmark panel of a dashboard. The panel's data sets come from
 * ChartDataService.createDataset, shaped as the report server's bookmark charts expect (data
 * labels, "labelValues", "maxYvalue", "minYvalue", "isPercentMeasure"), so the chart is drawn by the
 * report server's BookMarkChartUtil from the panel preferences carried over into its
 * ChartPreferences.
 */
public final class BookmarkChartSupport {

	private BookmarkChartSupport() {
	}

	/**
	 * @param dataSource one data set a measure of the panel
	 * @param locale the locale of the value labels
	 * @param panelPrefs the chart preferences of the panel
	 * @return the chart, kept by the caller in the session for the chart servlet
	 */
	public static IlvChart createBookmarkChart(IlvDefaultDataSource dataSource, Locale locale,
			DashboardPanelPreferences panelPrefs) {
		// A new BookMarkChartUtil and ChartPreferences are built on every call; nothing is kept
		// between charts.
		return new BookMarkChartUtil().getChart(dataSource, toChartPreferences(panelPrefs), locale);
	}

	private static ChartPreferences toChartPreferences(DashboardPanelPreferences panelPrefs) {
		ChartPreferences pref = new ChartPreferences();
		// Both enums name the same chart types.
		pref.setChartType(ChartType.valueOf(panelPrefs.getChartType().name()));
		pref.setChartHeader(panelPrefs.getHeader());
		pref.setChartFooter(panelPrefs.getFooter());
		pref.setXtitle(panelPrefs.getXtitle());
		pref.setYtitle(panelPrefs.getYtitle());
		// With no position, ChartPreferences keeps the position it starts with.
		if (panelPrefs.getLegendPosition() != null) {
			// The report server takes the ILOG name of the position, not the enum.
			pref.setLegendPosition(panelPrefs.getLegendPosition().getILogName());
		}
		pref.setLegendVisible(panelPrefs.isLegendVisible());
		pref.setFontName(panelPrefs.getFontName());
		pref.setFontSize(panelPrefs.getFontSize());
		pref.setFontStyle(panelPrefs.getFontStyle());
		// The view type crosses over as its enum name; a null one is left unset.
		if (panelPrefs.getViewType() != null) {
			pref.setViewType(panelPrefs.getViewType().name());
		}
		pref.setXgrid(panelPrefs.isXgrid());
		pref.setYgrid(panelPrefs.isYgrid());
		pref.setDataPointsVisible(panelPrefs.isShowDataPoints());
		pref.setRotation(panelPrefs.getRotation());
		pref.setElevation(panelPrefs.getElevation());
		pref.setProjection(panelPrefs.getProjection());
		pref.setDepth(panelPrefs.getDepth());
		pref.setDepthGap(panelPrefs.getDepthGap());
		pref.setNumOfChars(panelPrefs.getNumOfChars());
		pref.setPanelPageIndex(panelPrefs.getPageIndex());
		pref.setChartColor(panelPrefs.getChartColor());
		pref.setWidth(panelPrefs.getWidth());
		pref.setHeight(panelPrefs.getHeight());
		pref.setEnableScaling(panelPrefs.isEnableScaling());
		pref.setyScaleMinValue(panelPrefs.getyScaleMinValue());
		pref.setyScaleMaxValue(panelPrefs.getyScaleMaxValue());
		return pref;
	}
}
