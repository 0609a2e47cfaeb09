package com.melnenix.zport.usage;

import java.sql.Date;

/**
 * Single row of the usage report. Bean.
 * 
 * 1) User Name 2) # of logins (over all days 3) # of days logged in ( use usage
 * tracking) 4) First login date 5) Last login date 6) Total clicks ( usage
 * tracking events) 7) Bookmarks created 8) Crosstabs run
 * 
 */
public class UsageReportRowVO {

	/*
	 * Single User name + data required by the Usage Report.
	 */
	private String userName;
	/**
	 * Counts default to 0 and dates to null when the DAO does not fill them, e.g. feedback fields
	 * on a normal usage report.
	 */
	private int totalLogins;
	private int totalDays;
	private Date firstLoginDate;
	private Date lastLoginDate;
	private int totalClicks;
	private int bookmarksCreated;
	private int crosstabsRun;
	private int analyticsClick;
	private int dashboardsViewed;
	private int analyticsViewed;
	private int feedbacksSubmitted;
	private int datasetViewedCount;
	/**
	 * java.sql.Date holds a calendar day, so time of day is not kept.
	 */
	private Date feedBackAppliedDate;
	private String dataSetName;
	private int addFeedBackCount;
	private int moveFeedBackCount;
	private int mapFeedBackCount;
	private int renameFeedBackCount;

	public UsageReportRowVO() {

	}


	/**
	 * Fills only the login, click, bookmark and crosstab fields; the user name, analytics,
	 * dashboard, dataset and feedback fields stay at their defaults and must be set through
	 * setters.
	 */
	public UsageReportRowVO(Date frstLoginDate, Date lstLoginDate,
			int ttlLogins, int ttlDays, int ttlClicks, int bmkCreated,
			int crstbRun) {
		// Leaves userName null until setUserName is called.
		super();
		this.firstLoginDate = frstLoginDate;
		this.lastLoginDate = lstLoginDate;
		this.totalLogins = ttlLogins;
		this.totalDays = ttlDays;
		this.totalClicks = ttlClicks;
		this.bookmarksCreated = bmkCreated;
		this.crosstabsRun = crstbRun;

	}


	/**
	 * @return the bookmarksCreated
	 */
	public int getBookmarksCreated() {
		return bookmarksCreated;
	}


	/**
	 * @param bookmarksCreated
	 *            the bookmarksCreated to set
	 */
	public void setBookmarksCreated(int bookmarksCreated) {
		this.bookmarksCreated = bookmarksCreated;
	}


	/**
	 * @return the crosstabsRun
	 */
	public int getCrosstabsRun() {
		return crosstabsRun;
	}


	/**
	 * @param crosstabsRun
	 *            the crosstabsRun to set
	 */
	public void setCrosstabsRun(int crosstabsRun) {
		this.crosstabsRun = crosstabsRun;
	}


	/**
	 * @return the firstLoginDate
	 */
	public Date getFirstLoginDate() {
		return firstLoginDate;
	}


	/**
	 * @param firstLoginDate
	 *            the firstLoginDate to set
	 */
	public void setFirstLoginDate(Date firstLoginDate) {
		this.firstLoginDate = firstLoginDate;
	}


	/**
	 * @return the lastLoginDate
	 */
	public Date getLastLoginDate() {
		return lastLoginDate;
	}


	/**
	 * @param lastLoginDate
	 *            the lastLoginDate to set
	 */
	public void setLastLoginDate(Date lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}


	/**
	 * @return the totalClicks
	 */
	public int getTotalClicks() {
		return totalClicks;
	}


	/**
	 * @param totalClicks
	 *            the totalClicks to set
	 */
	public void setTotalClicks(int totalClicks) {
		this.totalClicks = totalClicks;
	}


	/**
	 * @return the totalDays
	 */
	public int getTotalDays() {
		return totalDays;
	}


	/**
	 * @param totalDays
	 *            the totalDays to set
	 */
	public void setTotalDays(int totalDays) {
		this.totalDays = totalDays;
	}


	/**
	 * @return the totalLogins
	 */
	public int getTotalLogins() {
		return totalLogins;
	}


	/**
	 * @param totalLogins
	 *            the totalLogins to set
	 */
	public void setTotalLogins(int totalLogins) {
		this.totalLogins = totalLogins;
	}


	/**
	 * Kept separately from analyticsViewed; the two are set independently.
	 */
	public int getAnalyticsClick() {
		return analyticsClick;
	}


	public void setAnalyticsClick(int analyticsClick) {
		this.analyticsClick = analyticsClick;
	}


	public String getUserName() {
		return userName;
	}


	/**
	 * No check is made for null or duplicate names.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}


	/**
	 * Returns dashboardsViewed
	 *
	 * @return int
	 */
	public int getDashboardsViewed() {
		return dashboardsViewed;
	}


	/**
	 * Sets a value for dashboardsViewed
	 *
	 * @param dashboardsViewed int
	 */
	public void setDashboardsViewed(int dashboardsViewed) {
		this.dashboardsViewed = dashboardsViewed;
	}


	/**
	 * Returns analyticsViewed
	 *
	 * @return int
	 */
	public int getAnalyticsViewed() {
		return analyticsViewed;
	}


	/**
	 * Sets a value for analyticsViewed
	 *
	 * @param analyticsViewed int
	 */
	public void setAnalyticsViewed(int analyticsViewed) {
		this.analyticsViewed = analyticsViewed;
	}


	/**
	 * Returns feedbacksSubmitted
	 *
	 * @return int
	 */
	public int getFeedbacksSubmitted() {
		return feedbacksSubmitted;
	}


	/**
	 * Sets a value for feedbacksSubmitted
	 *
	 * @param feedbacksSubmitted int
	 */
	public void setFeedbacksSubmitted(int feedbacksSubmitted) {
		this.feedbacksSubmitted = feedbacksSubmitted;
	}


	/**
	 * Returns feedBackAppliedDate
	 *
	 * @return Date
	 */
	public Date getFeedBackAppliedDate() {
		return feedBackAppliedDate;
	}


	/**
	 * Sets a value for feedBackAppliedDate
	 *
	 * @param feedBackAppliedDate Date
	 */
	public void setFeedBackAppliedDate(Date feedBackAppliedDate) {
		this.feedBackAppliedDate = feedBackAppliedDate;
	}


	/**
	 * Returns dataSetName
	 *
	 * @return String
	 */
	public String getDataSetName() {
		return dataSetName;
	}


	/**
	 * Sets a value for dataSetName
	 *
	 * @param dataSetName String
	 */
	public void setDataSetName(String dataSetName) {
		// Set on feedback report rows to tell which dataset the counts belong to.
		this.dataSetName = dataSetName;
	}

	/**
	 * Returns addFeedBackCount
	 * @return addFeedBackCount int
	 */
	public int getAddFeedBackCount() {
	  // Add, move, map and rename counts are separate; feedbacksSubmitted is its own field and is
	  // not derived from them.
	  return addFeedBackCount;
	}

	/**
	 * Sets addFeedBackCount
	 * @param addFeedBackCount int
	 */
	public void setAddFeedBackCount(int addFeedBackCount) {
		this.addFeedBackCount = addFeedBackCount;
	}

	/**
	 * Returns moveFeedBackCount
	 *
	 * @return moveFeedBackCount int
	 */
	public int getMoveFeedBackCount() {
		return moveFeedBackCount;
	}


	/**
	 * Sets moveFeedBackCount
	 *
	 * @param moveFeedBackCount int
	 */
	public void setMoveFeedBackCount(int moveFeedBackCount) {
		this.moveFeedBackCount = moveFeedBackCount;
	}


	/**
	 * Returns mapFeedBackCount
	 *
	 * @return mapFeedBackCount int
	 */
	public int getMapFeedBackCount() {
		return mapFeedBackCount;
	}


	/**
	 * Sets mapFeedBackCount
	 *
	 * @param mapFeedBackCount int
	 */
	public void setMapFeedBackCount(int mapFeedBackCount) {
		this.mapFeedBackCount = mapFeedBackCount;
	}


	/**
	 * Returns renameFeedBackCount
	 *
	 * @return renameFeedBackCount int
	 */
	public int getRenameFeedBackCount() {
		return renameFeedBackCount;
	}


	/**
	 * Sets renameFeedBackCount
	 *
	 * @param renameFeedBackCount int
	 */
	public void setRenameFeedBackCount(int renameFeedBackCount) {
		this.renameFeedBackCount = renameFeedBackCount;
	}


	/**
	 * Returns datasetViewedCount
	 *
	 * @return int
	 */
	public int getDatasetViewedCount() {
		return datasetViewedCount;
	}


	/**
	 * Sets a value for datasetViewedCount
	 *
	 * @param datasetViewedCount int
	 */
	public void setDatasetViewedCount(int datasetViewedCount) {
		this.datasetViewedCount = datasetViewedCount;
	}
}
