/*
 * A plain holder with accessors and no logic. Until they are set, the int fields read 0 and the
 * String and Timestamp fields read null. A bean that has not been filled therefore looks like a
 * report with id 0 and every flag off.
 */
package com.melnenix.viewer.reports.bean;

import java.sql.Timestamp;

/**
 * One row of the top report queries of TopReportsDao, before TopnReportsLogic turns it into a
 * TopnReportMeta. Flags come as the integers the table holds: privateReport and droppedMembers are
 * 1 when set, multiKeep counts the bookmark's multiple keeps.
 */
public class TopReportMetaBean {

	/**
	 * Primitive int, so an unset id cannot be told apart from a stored 0.
	 */
	private int reportId;

	private int reportTypeId;

	private int categoryId;

	/**
	 * The creator's id, kept separately from userName; nothing here keeps the two consistent.
	 */
	private String creatorId;

	private String userName;

	private String bookmarkId;

	private String dashboardId;

	/**
	 * The accessor names follow this spelling, so anything that maps by property name must use
	 * analtyicsReportId.
	 */
	private String analtyicsReportId;

	private String remoteId;

	private String name;

	/**
	 * Kept as the raw integer code; no meaning is attached to it here.
	 */
	private int statusId;

	private String datasetId;

	/**
	 * Kept as java.sql.Timestamp, without conversion to another date type.
	 */
	private Timestamp createdDate;

	private Timestamp lastUpdatedDate;

	/**
	 * A primitive int rather than a boolean, so an unfilled bean reads 0, which is not private.
	 */
	private int privateReport;

	private int droppedMembers;

	/**
	 * A count, not a flag; it reads 0 when the row gives no value.
	 */
	private int multiKeep;

	public int getReportId() {
		return this.reportId;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public int getReportTypeId() {
		return this.reportTypeId;
	}

	public void setReportTypeId(int reportTypeId) {
		this.reportTypeId = reportTypeId;
	}

	public int getCategoryId() {
		return this.categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCreatorId() {
		return this.creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBookmarkId() {
		return this.bookmarkId;
	}

	public void setBookmarkId(String bookmarkId) {
		this.bookmarkId = bookmarkId;
	}

	public String getDashboardId() {
		return this.dashboardId;
	}

	public void setDashboardId(String dashboardId) {
		this.dashboardId = dashboardId;
	}

	public String getAnaltyicsReportId() {
		return this.analtyicsReportId;
	}

	public void setAnaltyicsReportId(String analtyicsReportId) {
		this.analtyicsReportId = analtyicsReportId;
	}

	public String getRemoteId() {
		return this.remoteId;
	}

	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatusId() {
		return this.statusId;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public String getDatasetId() {
		return this.datasetId;
	}

	public void setDatasetId(String datasetId) {
		this.datasetId = datasetId;
	}

	public Timestamp getCreatedDate() {
		return this.createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}

	public Timestamp getLastUpdatedDate() {
		return this.lastUpdatedDate;
	}

	public void setLastUpdatedDate(Timestamp lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	/**
	 * Returns the raw integer; callers compare it themselves.
	 */
	public int getPrivateReport() {
		return this.privateReport;
	}

	public void setPrivateReport(int privateReport) {
		this.privateReport = privateReport;
	}

	public int getDroppedMembers() {
		return this.droppedMembers;
	}

	public void setDroppedMembers(int droppedMembers) {
		this.droppedMembers = droppedMembers;
	}

	public int getMultiKeep() {
		return this.multiKeep;
	}

	/**
	 * Stored as given, with no check for negative counts.
	 */
	public void setMultiKeep(int multiKeep) {
		this.multiKeep = multiKeep;
	}
}
