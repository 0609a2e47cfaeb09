package com.melnenix.zport.dashboards.request;

import java.util.List;
import java.util.Locale;

/**
 * A dashboard booklet export request, as DashboardParser reads it from the request XML: who asked,
 * the dashboards and their panels, the user's locale and formats, where the PDF goes, and the
 * virtual currency the amounts are shown in.
 */
public class DashboardExportRequest {

	private int requestId;
	private String userId;
	private String userName;
	private String userDisplayName;
	private int priority;
	private String dateSubmitted;
	private String expirationDate;
	private Locale locale;
	private String numberFormat;
	private String dateFormat;
	private String pdfRootFolder;
	private String fileName;
	private String notes;
	private List<Dashboard> dashboardList;
	private List<AsynchJob> asynchJobs;
	private double virtualCurrencyConversionFactor;
	private String virtualCurrencySymbol;

	/**
	 * @return the request id the report server gave
	 */
	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserDisplayName() {
		return userDisplayName;
	}

	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setDateSubmitted(String dateSubmitted) {
		this.dateSubmitted = dateSubmitted;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	/**
	 * @return the user's locale, for the message bundle and number labels
	 */
	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * @return the user's number format
	 */
	public String getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(String numberFormat) {
		this.numberFormat = numberFormat;
	}

	/**
	 * @return the user's date pattern
	 */
	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * @return the folder under which each user's PDFs are written (ends with a separator)
	 */
	public String getPdfRootFolder() {
		return pdfRootFolder;
	}

	public void setPdfRootFolder(String pdfRootFolder) {
		this.pdfRootFolder = pdfRootFolder;
	}

	/**
	 * @return the booklet's name
	 */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public List<Dashboard> getDashboardList() {
		return dashboardList;
	}

	public void setDashboardList(List<Dashboard> dashboardList) {
		this.dashboardList = dashboardList;
	}

	/**
	 * @return the report requests the export waits for, or null
	 */
	public List<AsynchJob> getAsynchJobs() {
		return asynchJobs;
	}

	public void setAsynchJobs(List<AsynchJob> asynchJobs) {
		this.asynchJobs = asynchJobs;
	}

	/**
	 * @return the factor amounts are multiplied by, 0 for none
	 */
	public double getVirtualCurrencyConversionFactor() {
		return virtualCurrencyConversionFactor;
	}

	public void setVirtualCurrencyConversionFactor(double virtualCurrencyConversionFactor) {
		this.virtualCurrencyConversionFactor = virtualCurrencyConversionFactor;
	}

	public String getVirtualCurrencySymbol() {
		return virtualCurrencySymbol;
	}

	public void setVirtualCurrencySymbol(String virtualCurrencySymbol) {
		this.virtualCurrencySymbol = virtualCurrencySymbol;
	}
}
