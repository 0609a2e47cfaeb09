package com.melnenix.analytics.common.valueobjects;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.analytic.TopnAnalyticCondition;
import com.dorsavik.expensemap.analytic.TrendAnalyticCondition;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.melnenix.viewer.ReportViewType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The state of one report being viewed: which report, the page, sort and level asked for, and what
 * the first request loaded (conditions, filters, columns) for the later ones. The viewer keeps it
 * in the HTTP session.
 */
public class AnalyticRequestContext implements Serializable {

	/**
	 * The viewer keeps this object in the HTTP session, so it may be serialized with it. The value
	 * of every non-transient field must then be Serializable, or the write fails. Keep this value
	 * unless a field change breaks reading older copies.
	 */
	private static final long serialVersionUID = 1L;
	private String user;
	private ACUser acUser;
	private String cubeId;
	private String reportId;
	private String eriId;
	private String reportName;
	private ReportType reportType;
	private ReportViewType viewType;
	private EmResourceBundle emResourceBundle;
	/**
	 * Starts true so a newly built context loads conditions, filters and columns. Unlike the other
	 * flags, it does not rely on the boolean default.
	 */
	private boolean freshRequest = true;
	private boolean expandDetail;
	/**
	 * The int default is 0, not -1, so a context whose level is never set shows level 0 rather
	 * than all levels.
	 */
	private int level;
	/**
	 * The int default 0 already means all rows, so a context left unset is not paged.
	 */
	private int pageSize;
	private String paginateAction;
	/**
	 * startRec and limitRec are both inclusive, so a page holds limitRec - startRec + 1 rows. For
	 * the third page of 25 rows, startRec is 51 and limitRec is 75.
	 */
	private long startRec;
	private long limitRec;
	private long lastRecordNumber;
	/**
	 * This is an int while the row numbers are long; comparing it with startRec or limitRec widens
	 * it to long.
	 */
	private int totalRec;
	/**
	 * The int default is 0, which is neither -1 nor a 1-based column, so set it explicitly when
	 * building a context.
	 */
	private int sortColumn;
	/**
	 * Null until set; only ASC and DESC are expected.
	 */
	private String sortOrder;
	private int maxNoOfChars;
	/**
	 * "0 for none" is also the double default, so an unset context converts nothing.
	 */
	private double virtualCurrencyConversionFactor;
	/**
	 * The condition, filter and column fields below are null until the first request fills them.
	 * Later requests reuse them as they stand.
	 */
	private List<AnalyticCondition> analyticConditions;
	private TrendAnalyticCondition trendAnalyticCondition;
	private TopnAnalyticCondition topnAnalyticCondition;
	/**
	 * Null until set, unlike the lists in AnalyticsRequest, which start empty; check for null
	 * before iterating.
	 */
	private List<DimensionFilter> securityFilters;
	private List<DimensionFilter> contextFilters;
	private List<DimensionFilter> sessionFilters;
	private String baseDimension;
	private int baseDimensionLevels;
	/**
	 * The getter and setter hand out the array itself, not a copy, so a caller that changes an
	 * element changes the context kept in the session.
	 */
	private ColumnVO[] userPreferences;
	private List<AnalyticColumnMetaData> columnLabels;
	private MeasureMeta chartMeasure;
	private ColumnVO columnForChart;
	/**
	 * Held by reference like the other collections, so a caller that changes the set changes the
	 * one in the session.
	 */
	private Set<String> allNodeSet;
	/**
	 * Keys are level numbers as strings: level 2 is stored under "2" and all levels under "-1".
	 * Look up with String.valueOf(level), not the int.
	 */
	private Map<String, Set<String>> nodesPerLevel;

	/**
	 * @return the login name of the user viewing the report
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param user the login name of the user viewing the report
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @return the acUser
	 */
	public ACUser getAcUser() {
		return acUser;
	}

	/**
	 * @param acUser the acUser to set
	 */
	public void setAcUser(ACUser acUser) {
		this.acUser = acUser;
	}

	/**
	 * @return the cubeId
	 */
	public String getCubeId() {
		return cubeId;
	}

	/**
	 * @param cubeId the cubeId to set
	 */
	public void setCubeId(String cubeId) {
		this.cubeId = cubeId;
	}

	/**
	 * @return the reportId
	 */
	public String getReportId() {
		return reportId;
	}

	/**
	 * @param reportId the reportId to set
	 */
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	/**
	 * @return the id of the report at the reporting engine; its data table is analytics_&lt;type&gt;_&lt;eriId&gt;
	 */
	public String getEriId() {
		return eriId;
	}

	/**
	 * @param eriId the id of the report at the reporting engine; its data table is analytics_&lt;type&gt;_&lt;eriId&gt;
	 */
	public void setEriId(String eriId) {
		this.eriId = eriId;
	}

	/**
	 * @return the reportName
	 */
	public String getReportName() {
		return reportName;
	}

	/**
	 * @param reportName the reportName to set
	 */
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	/**
	 * @return the reportType
	 */
	public ReportType getReportType() {
		return reportType;
	}

	/**
	 * @param reportType the reportType to set
	 */
	public void setReportType(ReportType reportType) {
		this.reportType = reportType;
	}

	/**
	 * @return the viewType
	 */
	public ReportViewType getViewType() {
		return viewType;
	}

	/**
	 * @param viewType the viewType to set
	 */
	public void setViewType(ReportViewType viewType) {
		this.viewType = viewType;
	}

	/**
	 * @return the emResourceBundle
	 */
	public EmResourceBundle getEmResourceBundle() {
		return emResourceBundle;
	}

	/**
	 * @param emResourceBundle the emResourceBundle to set
	 */
	public void setEmResourceBundle(EmResourceBundle emResourceBundle) {
		this.emResourceBundle = emResourceBundle;
	}

	/**
	 * @return whether this is the first request for the report; later requests (paging, sorting) reuse the conditions, filters and columns already loaded
	 */
	public boolean isFreshRequest() {
		return freshRequest;
	}

	/**
	 * @param freshRequest whether this is the first request for the report; later requests (paging, sorting) reuse the conditions, filters and columns already loaded
	 */
	public void setFreshRequest(boolean freshRequest) {
		this.freshRequest = freshRequest;
	}

	/**
	 * @return the expandDetail
	 */
	public boolean isExpandDetail() {
		return expandDetail;
	}

	/**
	 * @param expandDetail the expandDetail to set
	 */
	public void setExpandDetail(boolean expandDetail) {
		this.expandDetail = expandDetail;
	}

	/**
	 * @return the level of the base dimension to show, -1 for all levels
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @param level the level of the base dimension to show, -1 for all levels
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * @return the number of rows a page, 0 or less for all rows
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * @param pageSize the number of rows a page, 0 or less for all rows
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * @return the paging action: getFirst, getPrev, getNext, getLast or getCurrent
	 */
	public String getPaginateAction() {
		return paginateAction;
	}

	/**
	 * @param paginateAction the paging action: getFirst, getPrev, getNext, getLast or getCurrent
	 */
	public void setPaginateAction(String paginateAction) {
		this.paginateAction = paginateAction;
	}

	/**
	 * @return the 1-based number of the first row of the page
	 */
	public long getStartRec() {
		return startRec;
	}

	/**
	 * @param startRec the 1-based number of the first row of the page
	 */
	public void setStartRec(long startRec) {
		this.startRec = startRec;
	}

	/**
	 * @return the 1-based number of the last row of the page
	 */
	public long getLimitRec() {
		return limitRec;
	}

	/**
	 * @param limitRec the 1-based number of the last row of the page
	 */
	public void setLimitRec(long limitRec) {
		this.limitRec = limitRec;
	}

	/**
	 * @return the lastRecordNumber
	 */
	public long getLastRecordNumber() {
		return lastRecordNumber;
	}

	/**
	 * @param lastRecordNumber the lastRecordNumber to set
	 */
	public void setLastRecordNumber(long lastRecordNumber) {
		this.lastRecordNumber = lastRecordNumber;
	}

	/**
	 * @return the number of rows of the report
	 */
	public int getTotalRec() {
		return totalRec;
	}

	/**
	 * @param totalRec the number of rows of the report
	 */
	public void setTotalRec(int totalRec) {
		this.totalRec = totalRec;
	}

	/**
	 * @return the 1-based column to sort on, -1 for none
	 */
	public int getSortColumn() {
		return sortColumn;
	}

	/**
	 * @param sortColumn the 1-based column to sort on, -1 for none
	 */
	public void setSortColumn(int sortColumn) {
		this.sortColumn = sortColumn;
	}

	/**
	 * @return ASC or DESC
	 */
	public String getSortOrder() {
		return sortOrder;
	}

	/**
	 * @param sortOrder ASC or DESC
	 */
	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * @return the number of characters a chart label keeps
	 */
	public int getMaxNoOfChars() {
		return maxNoOfChars;
	}

	/**
	 * @param maxNoOfChars the number of characters a chart label keeps
	 */
	public void setMaxNoOfChars(int maxNoOfChars) {
		this.maxNoOfChars = maxNoOfChars;
	}

	/**
	 * @return the factor amounts are converted to the virtual currency with, 0 for none
	 */
	public double getVirtualCurrencyConversionFactor() {
		return virtualCurrencyConversionFactor;
	}

	/**
	 * @param virtualCurrencyConversionFactor the factor amounts are converted to the virtual currency with, 0 for none
	 */
	public void setVirtualCurrencyConversionFactor(double virtualCurrencyConversionFactor) {
		this.virtualCurrencyConversionFactor = virtualCurrencyConversionFactor;
	}

	/**
	 * @return the analyticConditions
	 */
	public List<AnalyticCondition> getAnalyticConditions() {
		return analyticConditions;
	}

	/**
	 * @param analyticConditions the analyticConditions to set
	 */
	public void setAnalyticConditions(List<AnalyticCondition> analyticConditions) {
		this.analyticConditions = analyticConditions;
	}

	/**
	 * @return the trendAnalyticCondition
	 */
	public TrendAnalyticCondition getTrendAnalyticCondition() {
		return trendAnalyticCondition;
	}

	/**
	 * @param trendAnalyticCondition the trendAnalyticCondition to set
	 */
	public void setTrendAnalyticCondition(TrendAnalyticCondition trendAnalyticCondition) {
		this.trendAnalyticCondition = trendAnalyticCondition;
	}

	/**
	 * @return the topnAnalyticCondition
	 */
	public TopnAnalyticCondition getTopnAnalyticCondition() {
		return topnAnalyticCondition;
	}

	/**
	 * @param topnAnalyticCondition the topnAnalyticCondition to set
	 */
	public void setTopnAnalyticCondition(TopnAnalyticCondition topnAnalyticCondition) {
		this.topnAnalyticCondition = topnAnalyticCondition;
	}

	/**
	 * @return the securityFilters
	 */
	public List<DimensionFilter> getSecurityFilters() {
		return securityFilters;
	}

	/**
	 * @param securityFilters the securityFilters to set
	 */
	public void setSecurityFilters(List<DimensionFilter> securityFilters) {
		this.securityFilters = securityFilters;
	}

	/**
	 * @return the contextFilters
	 */
	public List<DimensionFilter> getContextFilters() {
		return contextFilters;
	}

	/**
	 * @param contextFilters the contextFilters to set
	 */
	public void setContextFilters(List<DimensionFilter> contextFilters) {
		this.contextFilters = contextFilters;
	}

	/**
	 * @return the sessionFilters
	 */
	public List<DimensionFilter> getSessionFilters() {
		return sessionFilters;
	}

	/**
	 * @param sessionFilters the sessionFilters to set
	 */
	public void setSessionFilters(List<DimensionFilter> sessionFilters) {
		this.sessionFilters = sessionFilters;
	}

	/**
	 * @return the baseDimension
	 */
	public String getBaseDimension() {
		return baseDimension;
	}

	/**
	 * @param baseDimension the baseDimension to set
	 */
	public void setBaseDimension(String baseDimension) {
		this.baseDimension = baseDimension;
	}

	/**
	 * @return the number of levels of the base dimension
	 */
	public int getBaseDimensionLevels() {
		return baseDimensionLevels;
	}

	/**
	 * @param baseDimensionLevels the number of levels of the base dimension
	 */
	public void setBaseDimensionLevels(int baseDimensionLevels) {
		this.baseDimensionLevels = baseDimensionLevels;
	}

	/**
	 * @return the columns the report shows, in order
	 */
	public ColumnVO[] getUserPreferences() {
		return userPreferences;
	}

	/**
	 * @param userPreferences the columns the report shows, in order
	 */
	public void setUserPreferences(ColumnVO[] userPreferences) {
		this.userPreferences = userPreferences;
	}

	/**
	 * @return the columnLabels
	 */
	public List<AnalyticColumnMetaData> getColumnLabels() {
		return columnLabels;
	}

	/**
	 * @param columnLabels the columnLabels to set
	 */
	public void setColumnLabels(List<AnalyticColumnMetaData> columnLabels) {
		this.columnLabels = columnLabels;
	}

	/**
	 * @return the chartMeasure
	 */
	public MeasureMeta getChartMeasure() {
		return chartMeasure;
	}

	/**
	 * @param chartMeasure the chartMeasure to set
	 */
	public void setChartMeasure(MeasureMeta chartMeasure) {
		this.chartMeasure = chartMeasure;
	}

	/**
	 * @return the columnForChart
	 */
	public ColumnVO getColumnForChart() {
		return columnForChart;
	}

	/**
	 * @param columnForChart the columnForChart to set
	 */
	public void setColumnForChart(ColumnVO columnForChart) {
		this.columnForChart = columnForChart;
	}

	/**
	 * @return the ids of the base dimension nodes in the report
	 */
	public Set<String> getAllNodeSet() {
		return allNodeSet;
	}

	/**
	 * @param allNodeSet the ids of the base dimension nodes in the report
	 */
	public void setAllNodeSet(Set<String> allNodeSet) {
		this.allNodeSet = allNodeSet;
	}

	/**
	 * @return the ids of the base dimension nodes in the report by level ("-1" for all levels)
	 */
	public Map<String, Set<String>> getNodesPerLevel() {
		return nodesPerLevel;
	}

	/**
	 * @param nodesPerLevel the ids of the base dimension nodes in the report by level ("-1" for all levels)
	 */
	public void setNodesPerLevel(Map<String, Set<String>> nodesPerLevel) {
		this.nodesPerLevel = nodesPerLevel;
	}
}
