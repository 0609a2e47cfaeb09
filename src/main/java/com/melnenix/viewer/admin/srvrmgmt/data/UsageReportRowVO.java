/*
 * Holds one user's figures in a usage report as read by the getUsageRowDetails statement: activity
 * counts, login dates, dataset name and feedback counts per kind.
 * UsageReportDAOImpl.formatDetailRow then replaces userName with its decoded form, sets
 * displayName and fills totalFeedBackCount, and the rows go into a UsageReportDetailVO.
 */
package com.melnenix.viewer.admin.srvrmgmt.data;

import java.util.Date;

/**
 * This class holds the value of each row in the usage report.
 * 
 */
public class UsageReportRowVO
{
    /**
     * Holds the stored name until formatDetailRow overwrites it with the decoded form; the ACL
     * lookup uses the stored value read before that overwrite.
     */
    private String userName;
    /**
     * Set after the fetch from the matching ACL user's decoded display name, or to an empty string
     * when no user is found under either the encoded or the stored name.
     */
    private String displayName;
    private int totalLogins;
    private int totalDays;
    private Date firstLoginDate;
    private Date lastLoginDate;
    private int datasetViewedCount;
    private int totalClicks;
    private int bookmarksCreated;
    private int crosstabsRun;
    private int dashboardsViewed;
    private int analyticsViewed;
    /**
     * This is a separate figure from the four feedback counts per kind and is not added into
     * totalFeedBackCount.
     */
    private int feedbacksSubmitted;
    private Date feedBackAppliedDate;
    private String dataSetName;
    /**
     * The add, move, map and rename counts are the four parts that formatDetailRow sums into
     * totalFeedBackCount.
     */
    private int addFeedBackCount;
    private int moveFeedBackCount;
    private int mapFeedBackCount;
    private int renameFeedBackCount; 
    /**
     * Derived value: formatDetailRow sets it to add + map + rename + move, e.g. 4 + 0 + 1 + 2 = 7.
     * It stays 0 for a row that never passes through that method.
     */
    private int totalFeedBackCount;
    public int getBookmarksCreated()
    {
        return bookmarksCreated;
    }
    public void setBookmarksCreated( int bookmarksCreated )
    {
        this.bookmarksCreated = bookmarksCreated;
    }
    public int getCrosstabsRun()
    {
        return crosstabsRun;
    }
    public void setCrosstabsRun( int crosstabsRun )
    {
        this.crosstabsRun = crosstabsRun;
    }
    public Date getFirstLoginDate()
    {
        return firstLoginDate;
    }
    public void setFirstLoginDate( Date firstLoginDate )
    {
        this.firstLoginDate = firstLoginDate;
    }
    public Date getLastLoginDate()
    {
        return lastLoginDate;
    }
    public void setLastLoginDate( Date lastLoginDate )
    {
        this.lastLoginDate = lastLoginDate;
    }
    public int getDatasetViewedCount()
    {
        return datasetViewedCount;
    }
    public void setDatasetViewedCount( int datasetViewedCount )
    {
        this.datasetViewedCount = datasetViewedCount;
    }
    public int getTotalClicks()
    {
        return totalClicks;
    }
    public void setTotalClicks( int totalClicks )
    {
        this.totalClicks = totalClicks;
    }
    public int getTotalDays()
    {
        return totalDays;
    }
    public void setTotalDays( int totalDays )
    {
        this.totalDays = totalDays;
    }
    public int getTotalLogins()
    {
        return totalLogins;
    }
    public void setTotalLogins( int totalLogins )
    {
        this.totalLogins = totalLogins;
    }
    public String getUserName()
    {
        return userName;
    }
    public void setUserName( String userName )
    {
        this.userName = userName;
    }
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getDashboardsViewed() {
		return dashboardsViewed;
	}
	public void setDashboardsViewed(int dashboardsViewed) {
		this.dashboardsViewed = dashboardsViewed;
	}
	public int getAnalyticsViewed() {
		return analyticsViewed;
	}
	public void setAnalyticsViewed(int analyticsViewed) {
		this.analyticsViewed = analyticsViewed;
	}
	public int getFeedbacksSubmitted() {
		return feedbacksSubmitted;
	}
	public void setFeedbacksSubmitted(int feedbacksSubmitted) {
		this.feedbacksSubmitted = feedbacksSubmitted;
	}
	public Date getFeedBackAppliedDate() {
		return feedBackAppliedDate;
	}
	public void setFeedBackAppliedDate(Date feedBackAppliedDate) {
		this.feedBackAppliedDate = feedBackAppliedDate;
	}
	public String getDataSetName() {
		return dataSetName;
	}
	public void setDataSetName(String dataSetName) {
		this.dataSetName = dataSetName;
	}
	public int getAddFeedBackCount() {
		return addFeedBackCount;
	}
	public void setAddFeedBackCount(int addFeedBackCount) {
		this.addFeedBackCount = addFeedBackCount;
	}
	public int getMoveFeedBackCount() {
		return moveFeedBackCount;
	}
	public void setMoveFeedBackCount(int moveFeedBackCount) {
		this.moveFeedBackCount = moveFeedBackCount;
	}
	public int getMapFeedBackCount() {
		return mapFeedBackCount;
	}
	public void setMapFeedBackCount(int mapFeedBackCount) {
		this.mapFeedBackCount = mapFeedBackCount;
	}
	public int getRenameFeedBackCount() {
		return renameFeedBackCount;
	}
	public void setRenameFeedBackCount(int renameFeedBackCount) {
		this.renameFeedBackCount = renameFeedBackCount;
	}
	public int getTotalFeedBackCount() {
		return totalFeedBackCount;
	}
	public void setTotalFeedBackCount(int totalFeedBackCount) {
		this.totalFeedBackCount = totalFeedBackCount;
	}
}
