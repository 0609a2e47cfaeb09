/*
 * Defines the data access operations for analytic reports: fetching report data for a request
 * context, dropping stored report data, collecting node ids per hierarchy level, reading trend
 * data points and releasing the underlying resources through close.
 */
package com.melnenix.analytics.model.dao;

import com.melnenix.analytics.common.exceptions.DataAccessException;
import com.melnenix.analytics.common.valueobjects.AnalyticReportVO;
import com.melnenix.analytics.common.valueobjects.AnalyticRequestContext;
import com.dorsavik.expensemap.analytic.Analytic;
import com.dorsavik.expensemap.analytic.AnalyticsDataPointsLabel;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AnalyticReportDAO {

	public abstract AnalyticReportVO getReport(
			AnalyticRequestContext analyticRequestContext)
			throws DataAccessException;

	public abstract void deleteReportData(List<Analytic> analyticList)
			throws DataAccessException;

	public abstract void close();

	public abstract List<AnalyticsDataPointsLabel> getTrendReportDataPoints(String eriId)
			throws DataAccessException;

	public abstract Map<String, Set<String>> getNumberOfRecordsPerLevel(AnalyticRequestContext analyticRequestContext)
			throws DataAccessException;


}
