package com.melnenix.viewer.reports.dao;

import com.melnenix.viewer.reports.Category;
import com.melnenix.viewer.reports.ReportMeta;
import com.melnenix.viewer.reports.TopnReportMeta;
import com.melnenix.viewer.reports.bean.TopReportMetaBean;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

/**
 * Each statement id passed to the template must match an id in the iBATIS SQL map. Map keys must
 * match the parameter names those statements use.
 */
public class TopReportsDao extends SqlMapClientDaoSupport
{
	/**
	 * Deletes topn report meta data for bookmark with bookmarkId passed in.
	 * 
	 * @param bookmarkId id of bookmark to remove.
	 */
	public void deleteTopnReportMeta(String bookmarkId)
	{
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("bookmarkId", bookmarkId);
		getSqlMapClientTemplate().delete("deleteTopnReportMeta", parameterMap);
	}
	
	/**
	 * Deletes topn report meta data for the dashboard with dashboardId passed in.
	 * 
	 * @param dashboardId id of dashboardId to remove.
	 */
	public void deleteTopnDashboardReport(String dashboardId) 
	{
		
		// The id is passed as a bare parameter, not inside a map. The statement must therefore
		// read it as a single value.
		getSqlMapClientTemplate().delete("deleteTopnDashboardReport", dashboardId);
	}
	
	/**
	 * Deletes topn report meta data for Analytics with analyticsId passed in.
	 * 
	 * @param analyticsId id of analyticsId to remove.
	 */
	public void deleteAnalyticsTopReportMeta(Integer analyticsId)
	{
		getSqlMapClientTemplate().delete("deleteAnalyticsTopReportMeta", analyticsId);
	}
	
	/**
	 * Create a new TopnReportMeta.
	 * 
	 * @param meta TopnReportMeta to create.
	 */
	public void createTopnReportMeta(TopnReportMeta meta)
	{
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		// reportId and the meta's own dates are not taken from the object. Both timestamps are set
		// to the current time on insert.
		parameterMap.put("reportTypeId", new Integer(meta.getReportTypeId()));
		parameterMap.put("categoryId", new Integer(meta.getCategoryId()));
		parameterMap.put("creatorId", meta.getCreatorId());
		parameterMap.put("bookmarkId", meta.getBookmarkId());
		parameterMap.put("remoteId", new Integer(meta.getRemoteId()));
		parameterMap.put("name", meta.getName());
		parameterMap.put("statusId", new Integer(meta.getStatusId()));
		parameterMap.put("datasetId", meta.getDatasetId());
		// Two separate clock reads, so created and updated may differ by a millisecond.
		parameterMap.put("createdDate", new Timestamp(System.currentTimeMillis()));
		parameterMap.put("updatedDate",new Timestamp(System.currentTimeMillis()));
		// The private flag is stored as the integer 1 or 0.
		parameterMap.put("isPrivate", new Integer(meta.isPrivateReport() ? 1 : 0));
		parameterMap.put("dashboardId", meta.getDashboardId());
		parameterMap.put("analyticsId", meta.getAnaltyicsReportId());
		getSqlMapClientTemplate().insert("createTopnReportMeta", parameterMap);
	}

	/**
	 * move a report to a different category.
	 * 
	 * @param reportId Id of Report to move.
	 * @param categoryId  Id of Category to move report to.
	 */
	public void moveReportToNewCategory(int reportId, int categoryId)
	{
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("categoryId", new Integer(categoryId));
		parameterMap.put("reportId", new Integer(reportId));
		getSqlMapClientTemplate().update("moveReportToNewCategory", parameterMap);				
	}
	
	/**
	 * Update report category and name. 
	 * 
	 * @param reportId reportId to update
	 * @param categoryId new category Id.
	 * @param name new name
	 */
	public void updateReport(int reportId, int categoryId, String name)
	{
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("categoryId", new Integer(categoryId));
		parameterMap.put("reportId", new Integer(reportId));
		parameterMap.put("name", name);
		getSqlMapClientTemplate().update("updateReport",parameterMap);	
	}

	/**
	 * Updates TopReportCategory in table.
	 * 
	 * @param categoryId id of the category to update
	 * @param displayNameValue new display name for the category.
	 * @param displayNameColumn display name column to update.
	 */
	public void updateTopReportCategory(int categoryId, String displayNameValue, String displayNameColumn)
	{
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("categoryId", new Integer(categoryId));
		// DISPLAY_NAME_COL names a column, not a value. It selects which display name column is
		// written, so it must be a real column name.
		parameterMap.put("DISPLAY_NAME_COL", displayNameColumn);
		parameterMap.put("DISPLAY_NAME_VALUE", displayNameValue);
		getSqlMapClientTemplate().update("updateReportCategory",parameterMap);
		
	}

	/**
	 * Gets the category details using the given display name column. 
	 * 
	 * @param columnName display name column
	 * @return categories
	 */
	public List<Category> getTopReportCategoryList(String columnName)
	{
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("DISPLAY_NAME_COL", columnName);
		return getSqlMapClientTemplate().queryForList("getCategoryDetail",parameterMap);
	}
	
	/**
	 * Updates the isPrivate field.
	 * @param reportId 
	 * @param isPrivate
	 */
	public void setPrivateField(int reportId,boolean isPrivate)
	{
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		// Here the flag is passed as a Boolean, while createTopnReportMeta passes 1 or 0 for the
		// same column.
		parameterMap.put("isPrivate",isPrivate);
		parameterMap.put("reportId", new Integer(reportId));
		getSqlMapClientTemplate().update("setPrivateField",parameterMap);
		
	}

	/**
	 * Gets the TopReportCategorys driven by datasetId
	 * @param datasetId Id of Dataset to query
	 * @param columnName display name column.
	 */
	public List<Category> getCategoriesWithReports(String datasetId, String columnName)
	{
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("datasetId", datasetId);
		parameterMap.put("DISPLAY_NAME_COL", columnName);
		return getSqlMapClientTemplate().queryForList("getCategoriesWithReports",parameterMap);
	}

	/**
	 * Gets TopnReportMeta for bookmarkId.
	 * 
	 * @param bookmarkId Id to fetch TopReports for.
	 * @return TopnReportMeta for the bookmark.
	 */
	public TopnReportMeta getTopReports(String bookmarkId)
	{
		// Returns null when no row matches. The template throws if the statement returns more than
		// one row.
		return (TopnReportMeta) getSqlMapClientTemplate().queryForObject("getTopReports",bookmarkId);
	} 

	/**
	 * Gets TopnReportMeta for analyticsId.
	 * 
	 * @param analyticsId Id to fetch TopReport for.
	 * @return TopnReportMeta for the analytics report.
	 */
	public TopnReportMeta getAnalyticsTopReport(Integer analyticsId)
	{
		return (TopnReportMeta) getSqlMapClientTemplate().queryForObject("getAnalyticsTopReport",analyticsId);
	} 

	
	/**
	 * get List of TopnReportMeta for a dashboardId.
	 * 
	 * @param dashboardId
	 * @return List of TopnReportMeta for reports with dashboardId passed in.
	 */
	public List<TopnReportMeta> getDashbaordTopReports(String dashboardId){
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("dashboardId", dashboardId);
			return getSqlMapClientTemplate().queryForList("getDashbaordTopReports",parameterMap);
	}

	/**
	 * get List of dashboardIds for TopReports.
	 * 
	 * @param datasetId  dataset to search
	 * @return list of dashboardId for TOP_N_DASHBOARD reports.
	 */
	public List<String> getTopReportDashboardIds(String datasetId) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		
		// Only dashboard-type reports are searched. The type is fixed here, not passed in by the
		// caller.
		parameterMap.put("reportTypeId",ReportMeta.TOP_N_DASHBOARD);
		parameterMap.put("datasetId",datasetId);
		return getSqlMapClientTemplate().queryForList("getTopReportDashboardIds", parameterMap);
	}
	
	/**
	 * get List of Private dashboardIds for TopReports.
	 * 
	 * @param datasetId  dataset to search
	 * @return list of private dashboardId for TOP_N_DASHBOARD reports.
	 */
	public List<String> getPrivateTopReportDashboardIds(String datasetId) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		
		parameterMap.put("reportTypeId",ReportMeta.TOP_N_DASHBOARD);
		parameterMap.put("datasetId",datasetId);
		// 1 selects private reports, matching the 1/0 encoding used on insert.
		parameterMap.put("isPrivate",1);
		return getSqlMapClientTemplate().queryForList("getPrivateTopReportDashboardIds", parameterMap);
	}
	
	/**
	 * get List of Public dashboardIds for TopReports.
	 * 
	 * @param datasetId dataset to search
	 * @return list of Public dashboardId for TOP_N_DASHBOARD reports.
	 */
	public List<String> getPublicTopReportDashboardIds(String datasetId) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		
		parameterMap.put("reportTypeId",ReportMeta.TOP_N_DASHBOARD);
		parameterMap.put("datasetId",datasetId);
		// 0 selects public reports. The statement id is the same as in
		// getPrivateTopReportDashboardIds, and only the isPrivate value differs.
		parameterMap.put("isPrivate",0);
		return getSqlMapClientTemplate().queryForList("getPrivateTopReportDashboardIds", parameterMap);
	}
	
	/**
	 * Gets Categories which are for reports
	 * 
	 * @param columnName display name column for report categories
	 * @return list of Report Categories
	 */
	public List<Category> getReportCategories(String columnName)
	{
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("DISPLAY_NAME_COL", columnName);
		return getSqlMapClientTemplate().queryForList("getReportCategories",parameterMap);
	}
	
	/**
	 * Gets Crosstab reports for by category passed in. 
	 * 
	 * @param categoryId category to get reports for
	 * @param datasetId dsId to get reports for
	 * @param sortColumn column to sort at DB level by
	 * @return list of crosstabs for dataset and category passedin.
	 */
	public List<TopReportMetaBean> getTopReportCrosstabByCategory(int categoryId,
			String datasetId, String sortColumn)
	{
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("categoryId", new Integer(categoryId));
		parameterMap.put("datasetId", datasetId);
		// sortColumn is handed to the statement as given. It is expected to be a column name such
		// as TopnReportMeta.ORDER_BY_LAST_UPDATED.
		parameterMap.put("sortColumn",sortColumn);
		parameterMap.put("reportType", ReportMeta.TOP_N_CROSSTAB);
		return getSqlMapClientTemplate().queryForList("getTopReportCrosstabByCategory",parameterMap);
	}

	/**
	 * Gets Bookmark reports for by category passed in. 
	 * 
	 * @param categoryId category to get reports for
	 * @param datasetId dsId to get reports for
	 * @param sortColumn column to sort at DB level by
	 * @return list of bookmarks for dataset and category passedin.
	 */

	public List<TopReportMetaBean> getTopReportBookmarkByCategory(int categoryId,
			String datasetId, String sortColumn)
	{
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("categoryId", new Integer(categoryId));
		parameterMap.put("datasetId", datasetId);
		parameterMap.put("sortColumn",sortColumn);
		parameterMap.put("reportType", ReportMeta.TOP_N_BOOKMARK);
		return getSqlMapClientTemplate().queryForList("getTopReportBookmarkByCategory",parameterMap);
	}

	/**
	 * Gets Dashboard reports for by category passed in. 
	 * 
	 * @param categoryId category to get reports for
	 * @param datasetId dsId to get reports for
	 * @param sortColumn column to sort at DB level by
	 * @return list of dashboards for dataset and category passedin.
	 */
	

	public List<TopReportMetaBean> getTopReportDashboardByCategory(int categoryId,
			String datasetId, String sortColumn) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("categoryId", new Integer(categoryId));
		parameterMap.put("datasetId", datasetId);
		parameterMap.put("sortColumn",sortColumn);
		parameterMap.put("reportType", ReportMeta.TOP_N_DASHBOARD);
		
		return getSqlMapClientTemplate().queryForList("getTopReportDashboardByCategory",parameterMap);
	}

	/**
	 * Unlike the other by-category queries, no reportType is set here, and the current user id is
	 * passed along.
	 */
	public List<TopReportMetaBean> getTopReportAnalyticsByCategory(int categoryId,
			String datasetId, String currentUserId, String sortColumn) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("categoryId", new Integer(categoryId));
		parameterMap.put("datasetId", datasetId);
		parameterMap.put("currentUserId", currentUserId);
		parameterMap.put("sortColumn",sortColumn);
		return getSqlMapClientTemplate().queryForList("getTopReportAnalyticsByCategory",parameterMap);
	}

	/**
	 * Gets TopReportMetaBean for a CrossTab Id.
	 * 
	 * @param crosstabId Id to search for
	 * @param currentUserId current user
	 * @return report matching crosstab.
	 */
	public List<TopReportMetaBean> getCrosstabTopnReportMeta(
			int crosstabId, String currentUserId)
	{
		Map<String, Object> parameterMap = new HashMap<String, Object>();
        // Both ids are sent as strings. A null currentUserId becomes the text "null", not a SQL
        // NULL.
        parameterMap.put("crosstabId",String.valueOf(crosstabId));
        parameterMap.put("currentUserId",String.valueOf(currentUserId));
		return getSqlMapClientTemplate().queryForList("getCrosstabTopnReportMeta", parameterMap);
		 
	}

	/**
	 * Gets TopReportMeta data for dataset provided.
	 * 
	 * @param datasetId dataset to search reports for.
	 * @return list with TopReportMeta for all reports for provided dataset.
	 */
	
	public List<TopReportMetaBean> getTopnReportMetaData(String datasetId)
	{
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("datasetId",datasetId);
		return getSqlMapClientTemplate().queryForList("getTopnReportMetaData", parameterMap);
	}

	public List<TopReportMetaBean> getAllCrosstabTopnReports(String datasetId)
	{
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("datasetId",datasetId);
		return getSqlMapClientTemplate().queryForList("getAllCrosstabTopnReports", parameterMap);
	}
	
	/**
	 * Gets a list of a given report type
	 * 
	 * @param datasetId	dataset id to filter by
	 * @param reportType		type of report
	 * @return	list of found reports
	 */
	public List<String> getTopReportBookMarkIds( String datasetId,int reportType){
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		
		parameterMap.put("datasetId",datasetId);
		parameterMap.put("reportType",reportType);
		return getSqlMapClientTemplate().queryForList("getTopReportBookMarkIds", parameterMap);
	}
	
	public List<String> getPrivateTopReportBookMarkIds( String datasetId,int reportType){
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		
		parameterMap.put("datasetId",datasetId);
		parameterMap.put("reportType",reportType);
		return getSqlMapClientTemplate().queryForList("getPrivateTopReportBookMarkIds", parameterMap);
	}
	
	public List<String> getPublicTopReportBookMarkIds( String datasetId,int reportType){
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		
		parameterMap.put("datasetId",datasetId);
		parameterMap.put("reportType",reportType);
		return getSqlMapClientTemplate().queryForList("getPublicTopReportBookMarkIds", parameterMap);
	}
	
	/**
	 * Purge top reports for dataset 
	 * @param dsId
	 */
	
	public void deleteTopReportsForDataset(String dsId){
	
		// Removes every top-N entry of the dataset, whatever its type or privacy.
		getSqlMapClientTemplate().delete("deleteTopnReportMetaForDataset", dsId);		
	}
	
	/**
	 * Returns list of Analytics Ids for dataset passed in
	 * 
	 * @param datasetId to search Ids for
	 * @return list of the Ids.
	 */
	public List<Integer> getTopReportAnalyticsIds(String datasetId)
	{
		// The dataset id is passed as a bare parameter, not in a map.
		return getSqlMapClientTemplate().queryForList("getTopReportAnalyticsIds", datasetId);
	}

	/**
	 * Returns list of Public Analytics Ids for dataset passed in
	 * 
	 * @param datasetId to search Ids for
	 * @return list of the public Ids
	 */
	public List<Integer> getPublicTopReportAnalyticsIds(String datasetId) {
		return getSqlMapClientTemplate().queryForList("getPublicTopReportAnalyticsIds", datasetId);
	}

	/**
	 * Returns list of Private Analytics Ids for dataset passed in
	 * 
	 * @param datasetId to search Ids for
	 * @return list of the private Ids
	 */
	public List<Integer> getPrivateTopReportAnalyticsIds(String datasetId) {
		return getSqlMapClientTemplate().queryForList("getPrivateTopReportAnalyticsIds", datasetId);
	}

	
}
