package com.melnenix.zport.usage.request;

import java.util.List;

/**
 * A usage report request, as UsageReportParser reads it from the request XML: who asked, the
 * database to report on, the period, the company, dataset and users, and the sections to count.
 */
public class UsageReportRequest {

	/**
	 * Stays 0 until setId is called.
	 */
	private int id;
	private String userName;
	private String dateSubmitted;
	private String expirationDate;
	private String connectionString;
	private String reportSystemId;
	/**
	 * Both ends of the period are kept as the text that was read, in milliseconds. Nothing here
	 * parses them, so a caller that turns them into numbers must handle a null or non-numeric
	 * value itself.
	 */
	private String startdate;
	private String endDate;
	/**
	 * False unless it is set, so a request that never sets it is not a report over all companies.
	 */
	private boolean olfUsageReportRequest;
	private String companyName;
	private String companyId;
	private String datasetName;
	private String datasetId;
	/**
	 * The setters keep the lists they are given, not copies, so a later change to the caller's
	 * list shows through the getters. Both lists stay null until set.
	 */
	private List<String> users;
	private List<String> additionalFilters;

	/**
	 * @return the request id the report server gave
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setDateSubmitted(String dateSubmitted) {
		this.dateSubmitted = dateSubmitted;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	/**
	 * @return user[:password]@jdbcUrl of the database to report on
	 */
	public String getConnectionString() {
		return connectionString;
	}

	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}

	public void setReportSystemId(String reportSystemId) {
		this.reportSystemId = reportSystemId;
	}

	/**
	 * @return start of the reported period, in milliseconds
	 */
	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	/**
	 * @return end of the reported period, in milliseconds
	 */
	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * @return true for a usage report over all companies
	 */
	public boolean isOlfUsageReportRequest() {
		return olfUsageReportRequest;
	}

	public void setOlfUsageReportRequest(boolean olfUsageReportRequest) {
		this.olfUsageReportRequest = olfUsageReportRequest;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setDatasetName(String datasetName) {
		this.datasetName = datasetName;
	}

	public String getDatasetId() {
		return datasetId;
	}

	public void setDatasetId(String datasetId) {
		this.datasetId = datasetId;
	}

	/**
	 * @return the users to report on
	 */
	public List<String> getUsers() {
		return users;
	}

	public void setUsers(List<String> users) {
		this.users = users;
	}

	/**
	 * @return the names of the usage sections to count (Login, Click, Bookmark ...)
	 */
	public List<String> getAdditionalFilters() {
		return additionalFilters;
	}

	public void setAdditionalFilters(List<String> additionalFilters) {
		this.additionalFilters = additionalFilters;
	}
}
