package com.melnenix.viewer.reports;

import java.sql.Timestamp;

/**
 * Plain data holder for one top-N report row. It implements ReportMeta only to inherit its
 * constants.
 */
public class TopnReportMeta implements ReportMeta {
	
	/**
	 * Column name for sorting by last update. It is passed as text, such as the sortColumn of the
	 * DAO queries.
	 */
	public static final String ORDER_BY_LAST_UPDATED = "LAST_UPDATED_DATE";
	
	private int reportId;
	/**
	 * Holds one of the ReportMeta.TOP_N_* values. The value decides which of bookmarkId,
	 * dashboardId or analtyicsReportId identifies the report.
	 */
	private int reportTypeId;
	private int remoteId;
	private int categoryId;
	private String name;
	private String creatorId;
	private String bookmarkId;
	/**
	 * Holds one of the ReportMeta.STATUS_* values. An unset field is 0, which equals STATUS_STALE,
	 * not "unknown".
	 */
	private int statusId;
	private String datasetId;
	private Timestamp lastUpdatedDate;
	private Timestamp createdDate;
	/**
	 * TopReportsDao.createTopnReportMeta writes this as 1 or 0.
	 */
	private boolean privateReport;
	
	/**
	 * These two flags and createdByRoot are not written by TopReportsDao.createTopnReportMeta.
	 */
	private boolean affectedByDataRefresh;
	private boolean bookmarkHasMultilpeKeep;
	
	private boolean createdByRoot;
	
	private String dashboardId;

	/**
	 * The spelling "Analtyics" is part of the public getter and setter names. Callers and mappings
	 * that use those names must keep it.
	 */
	private String analtyicsReportId;

	/**
	 * @return the categoryId
	 */
	public int getCategoryId()
	{
		return categoryId;
	}

	/**
	 * @param categoryId the categoryId to set
	 */
	public void setCategoryId(int categoryId)
	{
		this.categoryId = categoryId;
	}

	/**
	 * @return the creatorId
	 */
	public String getCreatorId()
	{
		return creatorId;
	}

	/**
	 * @param creatorId the creatorId to set
	 */
	public void setCreatorId(String creatorId)
	{
		this.creatorId = creatorId;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}


	/**
	 * @return the reportId
	 */
	public int getReportId()
	{
		return reportId;
	}

	/**
	 * @param reportId the reportId to set
	 */
	public void setReportId(int reportId)
	{
		this.reportId = reportId;
	}
	
	/**
	 * @return the reportTypeId
	 */
	public int getReportTypeId()
	{
		return reportTypeId;
	}
	
	/**
	 * @param reportTypeId the reportTypeId to set
	 */
	public void setReportTypeId(int reportTypeId)
	{
		this.reportTypeId = reportTypeId;
	}

	/**
	 * @return the bookmarkId
	 */
	public String getBookmarkId()
	{
		return bookmarkId;
	}

	/**
	 * @param bookmarkId the bookmarkId to set
	 */
	public void setBookmarkId(String bookmarkId)
	{
		this.bookmarkId = bookmarkId;
	}

	/**
	 * @return the statusId
	 */
	public int getStatusId()
	{
		return statusId;
	}

	/**
	 * @param status the statusId to set
	 */
	public void setStatusId(int status)
	{
		this.statusId = status;
	}

	/**
	 * @return the remoteId
	 */
	public int getRemoteId()
	{
		return remoteId;
	}

	/**
	 * @param remoteId the remoteId to set
	 */
	public void setRemoteId(int remoteId)
	{
		this.remoteId = remoteId;
	}

	/**
	 * @return the datasetId
	 */
	public String getDatasetId()
	{
		return datasetId;
	}

	/**
	 * @param datasetId the datasetId to set
	 */
	public void setDatasetId(String datasetId)
	{
		this.datasetId = datasetId;
	}

	/**
	 * @return the createdDate
	 */
	public Timestamp getCreatedDate()
	{
		return createdDate;
	}

	/**
	 * @param createdDate the createdDate to set
	 */
	public void setCreatedDate(Timestamp createdDate)
	{
		this.createdDate = createdDate;
	}

	/**
	 * @return the lastUpdatedDate
	 */
	public Timestamp getLastUpdatedDate()
	{
		return lastUpdatedDate;
	}

	/**
	 * @param lastUpdatedDate the lastUpdatedDate to set
	 */
	public void setLastUpdatedDate(Timestamp lastUpdatedDate)
	{
		this.lastUpdatedDate = lastUpdatedDate;
	}
	
	/**
	 * @return the affectedByDataRefresh
	 */
	public boolean isAffectedByDataRefresh()
	{
		return affectedByDataRefresh;
	}

	/**
	 * @param affectedByDataRefresh the affectedByDataRefresh to set
	 */
	public void setAffectedByDataRefresh(boolean affectedByDataRefresh)
	{
		this.affectedByDataRefresh = affectedByDataRefresh;
	}

	/**
	 * @return the bookmarkHasMultilpeKeep
	 */
	public boolean isBookmarkHasMultilpeKeep()
	{
		return bookmarkHasMultilpeKeep;
	}

	/**
	 * @param bookmarkHasMultilpeKeep the bookmarkHasMultilpeKeep to set
	 */
	public void setBookmarkHasMultilpeKeep(boolean bookmarkHasMultilpeKeep)
	{
		this.bookmarkHasMultilpeKeep = bookmarkHasMultilpeKeep;
	}

	/**
	 *@return the analtyicsReportId
	 */
	public String getAnaltyicsReportId() {
		return analtyicsReportId;
	}

	/**
	 *@param analtyicsReportId the analtyicsReportId to set
	 */
	public void setAnaltyicsReportId(String analtyicsReportId) {
		this.analtyicsReportId = analtyicsReportId;
	}

	
	/**
	 * @return the createdByRoot
	 */
	public boolean isCreatedByRoot()
	{
		return createdByRoot;
	}

	/**
	 * @param createdByMelnenix the createdByRoot to set
	 */
	public void setCreatedByRoot(boolean createdByMelnenix)
	{
		this.createdByRoot = createdByMelnenix;
	}

	/**
	 * @return the dashboardId
	 */
	public String getDashboardId()
	{
		return dashboardId;
	}

	/**
	 * @param dashboardId the dashboardId to set
	 */
	public void setDashboardId(String dashboardId)
	{
		this.dashboardId = dashboardId;
	}

	/**
	 * @return the privateReport
	 */
	public boolean isPrivateReport()
	{
		return privateReport;
	}

	/**
	 * @param privateReport the privateReport to set
	 */
	public void setPrivateReport(boolean privateReport)
	{
		this.privateReport = privateReport;
	}

	
}
