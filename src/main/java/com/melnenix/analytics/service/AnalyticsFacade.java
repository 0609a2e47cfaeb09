package com.melnenix.analytics.service;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.valueobjects.AnalyticReportHeaderVO;
import com.melnenix.analytics.common.valueobjects.AnalyticReportVO;
import com.melnenix.analytics.common.valueobjects.AnalyticRequestContext;
import com.melnenix.analytics.common.valueobjects.AnalyticSearchContext;
import com.melnenix.analytics.common.valueobjects.AnalyticTemplateVO;
import com.melnenix.analytics.common.valueobjects.AnalyticsRequest;
import com.melnenix.analytics.common.valueobjects.AttributeVO;
import com.melnenix.analytics.common.valueobjects.DimensionFilter;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.common.valueobjects.MeasureVO;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.olap.exception.OlapException;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.AnalyticsTrendPreferences;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Service entry point for analytics reports on a cube. Most methods take a cube name or cube meta
 * id; the implementation builds a fresh per-cube business object on every call, so no state is
 * kept between calls.
 */
public interface AnalyticsFacade {

	/**
	 * To get the Analytics Conditions of a report
	 */
	@SuppressWarnings("unchecked")
	List<AnalyticCondition>getAnalyticsConditions(String CubeName, String reportId) throws AnalyticsBusinessException;
	
	/**
	 * List of Dimensions of the Cube
	 */
	DimensionVO[] getDimensions(String cubeName, String currentUserId) throws AnalyticsBusinessException;

	/**
	 * List of Measures of the Cube
	 */
	MeasureVO[] getMeasures(String cubeName) throws AnalyticsBusinessException;

	/**
	 * List of Attributes of the Transaction
	 */
	AttributeVO[] getAttributesForTransaction(String cubeName, String userId) throws AnalyticsBusinessException;

	/**
	 * Get a list of Analytic Report corressponding to the cube
	 */
	@SuppressWarnings("unchecked")
	AnalyticReportHeaderVO[] getAnalyticReportList(String cubeName, AnalyticSearchContext searchContext,	ACUser currentUser) throws AnalyticsBusinessException;

	/**
	 * To create Analytic Report
	 */
	void createAnalyticReport(String cubeName, AnalyticsRequest analyticsRequest, ZSession zs) throws AnalyticsBusinessException;

	/**
	 * To retrieve the Analytic Report
	 */
	AnalyticReportVO getAnalyticReport(String cubeName, AnalyticRequestContext user, Locale locale) throws AnalyticsBusinessException;

	/**
	 * To delete the Analytic Reports
	 */
	void deleteAnalyticReports(String cubeName, AnalyticReportHeaderVO[] reportIds, ACUser currentUser) throws AnalyticsBusinessException;

	
	/**
	 * Delete all the analytic reports of the dataset's cube
	 * 
	 * @param ds dataset
	 */
	void deleteAnalyticsReports(DataSet ds);

	/**
	 * To process Analytics Reports for datarefreshes
	 * 
	 */
	void processAnalyticReportsOnDataRefresh(DataSet ds) throws OlapException, AnalyticsBusinessException, CubeException;


	/**
	 * Update all analytics report of dataset to stale.
	 *  
	 * @param cubeMeta cube meta
	 * @param currentUser current user
	 */
	void markAllAnalyticsStale(CubeMeta cubeMeta, ACUser currentUser);
	
	/**
	 * Update analytics reports to stale without restricting them to one cube.
	 *  
	 * @param currentUser current user
	 */
	void markAllAnalyticsStale(ACUser currentUser);

	/**
	 * Save as Template
	 */
	void saveTemplate(String cubeName, AnalyticsRequest analyticsRequest, boolean isOverwrite, ZSession zs) throws AnalyticsBusinessException;

	/**
	 * To fetch the Template Details
	 */
	AnalyticTemplateVO getTemplateDetails(String cubeName, String templateId) throws AnalyticsBusinessException;

	/**
	 * Cancel Long Running Jobs Created from Analytic Module
	 */
	@SuppressWarnings("unchecked")
	void cancelLongRunningJobs(String cubeName,ACUser user,List<AnalyticReportHeaderVO> selectedReports) throws AnalyticsBusinessException;

	/**
	 * Save as Top Report
	 */
	void saveAsTopReport(String[] selectedReports, int selectedCategoryId, ACUser currentUser, DataSet dataSet,boolean privateReport) throws AnalyticsBusinessException;
	
	/**
	 * Looks up the header of a report by its name within the given cube, in the context of the
	 * given user.
	 */
	AnalyticReportHeaderVO getAnalyticReportHeaderVO(String cubeName,
			  String analyticsReportName,  ACUser user) throws AnalyticsBusinessException;
	
	/**
	 * Regenerates an existing analytic report from the request, using the session of the caller.
	 */
	void regenerateAnalyticReport(String cubeName, AnalyticsRequest analyticsRequestEx, ZSession zs) throws AnalyticsBusinessException;

	/**
	 * Regenerates a report that is used as a top report and returns a String result from the cube
	 * business object.
	 */
	String regenerateTopNAnalyticReport(String cubeMetaId,
			AnalyticsRequest request, DataSet dataSet) throws AnalyticsBusinessException;
	
	/**
	 * Returns the dimension filters stored for the given report.
	 */
	List<DimensionFilter> getAnalyticsFiltersApplied(String cubeName, String reportId)throws AnalyticsBusinessException;
	
	/**
	 * Returns a map keyed by String with a set of String values for each key, computed for the
	 * request context.
	 */
	Map<String,Set<String>>  getNumberOfRecordsPerLevel(String cubeName, AnalyticRequestContext context)throws AnalyticsBusinessException;
	
	/**
	 * Returns the trend preferences of the user for the report. The implementation creates and
	 * saves default preferences when none exist yet, so this getter may write.
	 */
	AnalyticsTrendPreferences getTrendPreferences(String cubeName, String reportId, ACUser user) throws AnalyticsBusinessException;
	
	/**
	 * Update all Analytic Reports status to completed without losing report request.
	 * @param cubeMetaId cube meta id
	 */

	void updateAnalyticStatus(String cubeMetaId);
	
}
