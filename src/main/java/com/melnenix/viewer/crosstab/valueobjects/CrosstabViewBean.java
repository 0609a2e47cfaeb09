package com.melnenix.viewer.crosstab.valueobjects;

import java.util.Date;

/**
 * One row of the tabulation list: the crosstab, its bookmark, who submitted and shared it, when it
 * was submitted and completed, its state, dimensions and filters, and what the user may do with it.
 */
public class CrosstabViewBean {

	/**
	 * All fields start null or false. The bean only holds values and checks none of them.
	 */
	private String id;
	private String name;
	private String bookMarkId;
	private String submittedBy;
	/**
	 * This is a user id. submittedBy and sharedBy hold display names, so compare owners by this
	 * field, not by the names.
	 */
	private String ownerUserId;
	private String sharedBy;
	private Date dateSubmitted;
	/**
	 * The text forms of the two dates are set separately from the Date fields. Nothing here keeps
	 * a text in step with its date, and either one may be null while the other is set.
	 */
	private String dateSubmittedStr;
	private Date dateCompleted;
	private String dateCompletedStr;
	/**
	 * numStatus is the state as a number in text form, and status is its translated label. Both
	 * are set separately, so they can disagree if only one is updated.
	 */
	private String numStatus;
	private String status;
	private String dimensions;
	/**
	 * The filter text is HTML, unlike dimensions, which is one dimension per line.
	 */
	private String filter;
	/**
	 * The flags start false, so each option they stand for stays off until its setter is called.
	 */
	private boolean topReport;
	private boolean privateTopReport;
	private boolean shareEnabled;
	private boolean displayOption;
	private boolean showRegenerateOption;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBookMarkId() {
		return bookMarkId;
	}

	public void setBookMarkId(String bookMarkId) {
		this.bookMarkId = bookMarkId;
	}

	/**
	 * @return the display name of the user who submitted the crosstab
	 */
	public String getSubmittedBy() {
		return submittedBy;
	}

	public void setSubmittedBy(String submittedBy) {
		this.submittedBy = submittedBy;
	}

	public String getOwnerUserId() {
		return ownerUserId;
	}

	public void setOwnerUserId(String ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	/**
	 * @return the display name of the bookmark owner who shared it, empty for the user's own
	 */
	public String getSharedBy() {
		return sharedBy;
	}

	public void setSharedBy(String sharedBy) {
		this.sharedBy = sharedBy;
	}

	public Date getDateSubmitted() {
		return dateSubmitted;
	}

	public void setDateSubmitted(Date dateSubmitted) {
		this.dateSubmitted = dateSubmitted;
	}

	public String getDateSubmittedStr() {
		return dateSubmittedStr;
	}

	public void setDateSubmittedStr(String dateSubmittedStr) {
		this.dateSubmittedStr = dateSubmittedStr;
	}

	public Date getDateCompleted() {
		return dateCompleted;
	}

	public void setDateCompleted(Date dateCompleted) {
		this.dateCompleted = dateCompleted;
	}

	public String getDateCompletedStr() {
		return dateCompletedStr;
	}

	public void setDateCompletedStr(String dateCompletedStr) {
		this.dateCompletedStr = dateCompletedStr;
	}

	/**
	 * @return the the crosstab state as a number
	 */
	public String getNumStatus() {
		return numStatus;
	}

	public void setNumStatus(String numStatus) {
		this.numStatus = numStatus;
	}

	/**
	 * @return the the state's label in the user's language
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the row and column dimensions, one a line
	 */
	public String getDimensions() {
		return dimensions;
	}

	public void setDimensions(String dimensions) {
		this.dimensions = dimensions;
	}

	/**
	 * @return the filters of the bookmark, as HTML
	 */
	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public boolean isTopReport() {
		return topReport;
	}

	public void setTopReport(boolean topReport) {
		this.topReport = topReport;
	}

	public boolean isPrivateTopReport() {
		return privateTopReport;
	}

	public void setPrivateTopReport(boolean privateTopReport) {
		this.privateTopReport = privateTopReport;
	}

	public boolean isShareEnabled() {
		return shareEnabled;
	}

	public void setShareEnabled(boolean shareEnabled) {
		this.shareEnabled = shareEnabled;
	}

	/**
	 * @return the true when the user may open the crosstab
	 */
	public boolean isDisplayOption() {
		return displayOption;
	}

	public void setDisplayOption(boolean displayOption) {
		this.displayOption = displayOption;
	}

	public boolean isShowRegenerateOption() {
		return showRegenerateOption;
	}

	public void setShowRegenerateOption(boolean showRegenerateOption) {
		this.showRegenerateOption = showRegenerateOption;
	}
}
