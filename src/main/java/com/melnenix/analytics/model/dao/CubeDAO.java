/*
 * Declares the cube data-access operations behind analytic reports. Reader methods look up a
 * report's conditions, filters, template, header details, and trend or top-N settings. Each takes
 * a header, report or template id as a String and may throw DataAccessException. The create
 * methods turn an AnalyticsRequest, a CubeMeta and an owning user, or lists of request-side
 * conditions and filters, into header, condition and filter objects. These create methods declare
 * no checked exception.
 */
package com.melnenix.analytics.model.dao;

import com.melnenix.analytics.common.exceptions.DataAccessException;
import com.melnenix.analytics.common.valueobjects.AnalyticReportHeaderVO;
import com.melnenix.analytics.common.valueobjects.AnalyticTemplateVO;
import com.melnenix.analytics.common.valueobjects.AnalyticsRequest;
import com.melnenix.analytics.common.valueobjects.DimensionFilter;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.AnalyticFilter;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.DimensionFilterType;
import com.dorsavik.expensemap.analytic.TopnAnalyticCondition;
import com.dorsavik.expensemap.analytic.TrendAnalyticCondition;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface CubeDAO {
	List<AnalyticCondition> getAnalyticsConditions(String headerId)
			throws DataAccessException;

	public AnalyticMaster createReportHeader(AnalyticsRequest request,
			CubeMeta cube, ACUser ownerId);

	public List<AnalyticCondition> createReportConditions(
			List<AnalyticCondition> reportDimensions);

	public AnalyticTemplateVO getTemplateDetails(String templateId)
			throws DataAccessException;

	List<AnalyticFilter> createReportFilters(List<DimensionFilter> filters);

	AnalyticReportHeaderVO getAnalyticReportHeaderVO(String headerId)
			throws DataAccessException;

	/**
	 * Overload that takes a report id together with an ACUser, rather than a header id alone.
	 */
	AnalyticReportHeaderVO getAnalyticReportHeaderVO(String reportId,
			ACUser user) throws DataAccessException;

	/**
	 * Returns the report's filters grouped into lists keyed by DimensionFilterType.
	 */
	Map<DimensionFilterType, List<DimensionFilter>> getAnalyticFilters(String headerId)
			throws DataAccessException;

	/**
	 * The trend condition lookup also takes a Locale, unlike the top-N lookup below it.
	 */
	TrendAnalyticCondition getTrendAnalyticCondition(String headerId,
			Locale locale) throws DataAccessException;

	TopnAnalyticCondition getTopNAnalyticCondition(String headerId)
			throws DataAccessException;
}
