/*
 * Carries one request's worth of feedback list state as a plain bean, with no framework base
 * class. Each member is a field with a getter and a setter, and no method does more than read or
 * replace its one field. The search criteria and the paging object are created with the model.
 * Every other reference field starts null and every flag starts false until the code that fills
 * the model sets it.
 */
package com.melnenix.viewer.controllers.feedback.form;

import com.melnenix.util.Pagination;
import com.melnenix.viewer.controllers.feedback.FeedbackSearchContext;

import java.util.List;

/**
 * Command object of the feedback list screen (FeedbackListAction): the search criteria, the
 * paging of the list and the paging action asked for, the feedbacks selected with the
 * disposition comment, and what the list shows: the user's feedback permissions, the feedback
 * types the data set allows, the buttons to show, the measures and the number of data sets.
 */
public class FeedbackListModel {

	/**
	 * Created with the model, as pagination is, so getSearch returns null only after
	 * setSearch(null). Callers can read or fill the criteria without a null check.
	 */
	private FeedbackSearchContext search = new FeedbackSearchContext();

	/**
	 * Each model gets its own Pagination, so two models never share paging state unless
	 * setPagination passes the same object to both.
	 */
	private Pagination pagination = new Pagination();

	/**
	 * The paging action asked for, stored exactly as given; nothing here checks it against a set
	 * of allowed values.
	 */
	private String theAction;

	/**
	 * Ids of the selected feedbacks, kept as strings. The getter returns the stored array itself,
	 * so a caller's change to an element shows up in the model. The field stays null until it is
	 * set.
	 */
	private String[] feedbackIds;

	/**
	 * Stored untrimmed and unchecked; it is null until set.
	 */
	private String dispositionComment;

	/**
	 * Stays 0 until set, so an unfilled model reads as having no data sets.
	 */
	private int totalDataSetCount;

	/**
	 * Null until set; an empty list and an unset list are different states here.
	 */
	private List<String> measureNameList;

	/**
	 * Like every boolean in the model, each permission starts false, so a permission counts as
	 * denied until it is turned on explicitly.
	 */
	private boolean managePermission;

	private boolean approvePermission;

	private boolean deletePermission;

	private boolean rejectPermission;

	private boolean submitPermission;

	private boolean viewPermission;

	private boolean integrationEnabled;

	private boolean exportToExcelCSV;

	private boolean enableOnlineFeedback;

	/**
	 * The four feedback-type flags are independent of each other, so any mix of them, including
	 * none, may be on at once.
	 */
	private boolean addFeedbackEnabled;

	private boolean moveFeedbackEnabled;

	private boolean renameFeedbackEnabled;

	private boolean mapFeedbackEnabled;

	/**
	 * The button flags are kept apart from the permission flags above. Nothing here derives one
	 * from the other, so each button must be set on its own.
	 */
	private boolean showOpenButton;

	private boolean showAcceptButton;

	private boolean showRejectButton;

	private boolean showSubmitOLFButton;

	private boolean showSubmitButton;

	private boolean showDeleteButton;

	private boolean showExportButton;

	/**
	 * Returns the model's own criteria object rather than a copy, so changes made through it act
	 * on this model directly.
	 */
	public FeedbackSearchContext getSearch() {
		return search;
	}

	public void setSearch(FeedbackSearchContext search) {
		this.search = search;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}

	public String getTheAction() {
		return theAction;
	}

	public void setTheAction(String theAction) {
		this.theAction = theAction;
	}

	public String[] getFeedbackIds() {
		return feedbackIds;
	}

	public void setFeedbackIds(String[] feedbackIds) {
		this.feedbackIds = feedbackIds;
	}

	public String getDispositionComment() {
		return dispositionComment;
	}

	public void setDispositionComment(String dispositionComment) {
		this.dispositionComment = dispositionComment;
	}

	public int getTotalDataSetCount() {
		return totalDataSetCount;
	}

	public void setTotalDataSetCount(int totalDataSetCount) {
		this.totalDataSetCount = totalDataSetCount;
	}

	public List<String> getMeasureNameList() {
		return measureNameList;
	}

	public void setMeasureNameList(List<String> measureNameList) {
		this.measureNameList = measureNameList;
	}

	public boolean isManagePermission() {
		return managePermission;
	}

	public void setManagePermission(boolean managePermission) {
		this.managePermission = managePermission;
	}

	public boolean isApprovePermission() {
		return approvePermission;
	}

	public void setApprovePermission(boolean approvePermission) {
		this.approvePermission = approvePermission;
	}

	public boolean isDeletePermission() {
		return deletePermission;
	}

	public void setDeletePermission(boolean deletePermission) {
		this.deletePermission = deletePermission;
	}

	public boolean isRejectPermission() {
		return rejectPermission;
	}

	public void setRejectPermission(boolean rejectPermission) {
		this.rejectPermission = rejectPermission;
	}

	public boolean isSubmitPermission() {
		return submitPermission;
	}

	public void setSubmitPermission(boolean submitPermission) {
		this.submitPermission = submitPermission;
	}

	public boolean isViewPermission() {
		return viewPermission;
	}

	public void setViewPermission(boolean viewPermission) {
		this.viewPermission = viewPermission;
	}

	public boolean isIntegrationEnabled() {
		return integrationEnabled;
	}

	public void setIntegrationEnabled(boolean integrationEnabled) {
		this.integrationEnabled = integrationEnabled;
	}

	public boolean isExportToExcelCSV() {
		return exportToExcelCSV;
	}

	public void setExportToExcelCSV(boolean exportToExcelCSV) {
		this.exportToExcelCSV = exportToExcelCSV;
	}

	public boolean isEnableOnlineFeedback() {
		return enableOnlineFeedback;
	}

	public void setEnableOnlineFeedback(boolean enableOnlineFeedback) {
		this.enableOnlineFeedback = enableOnlineFeedback;
	}

	public boolean isAddFeedbackEnabled() {
		return addFeedbackEnabled;
	}

	public void setAddFeedbackEnabled(boolean addFeedbackEnabled) {
		this.addFeedbackEnabled = addFeedbackEnabled;
	}

	public boolean isMoveFeedbackEnabled() {
		return moveFeedbackEnabled;
	}

	public void setMoveFeedbackEnabled(boolean moveFeedbackEnabled) {
		this.moveFeedbackEnabled = moveFeedbackEnabled;
	}

	public boolean isRenameFeedbackEnabled() {
		return renameFeedbackEnabled;
	}

	public void setRenameFeedbackEnabled(boolean renameFeedbackEnabled) {
		this.renameFeedbackEnabled = renameFeedbackEnabled;
	}

	public boolean isMapFeedbackEnabled() {
		return mapFeedbackEnabled;
	}

	public void setMapFeedbackEnabled(boolean mapFeedbackEnabled) {
		this.mapFeedbackEnabled = mapFeedbackEnabled;
	}

	public boolean isShowOpenButton() {
		return showOpenButton;
	}

	public void setShowOpenButton(boolean showOpenButton) {
		this.showOpenButton = showOpenButton;
	}

	public boolean isShowAcceptButton() {
		return showAcceptButton;
	}

	public void setShowAcceptButton(boolean showAcceptButton) {
		this.showAcceptButton = showAcceptButton;
	}

	public boolean isShowRejectButton() {
		return showRejectButton;
	}

	public void setShowRejectButton(boolean showRejectButton) {
		this.showRejectButton = showRejectButton;
	}

	public boolean isShowSubmitOLFButton() {
		return showSubmitOLFButton;
	}

	public void setShowSubmitOLFButton(boolean showSubmitOLFButton) {
		this.showSubmitOLFButton = showSubmitOLFButton;
	}

	public boolean isShowSubmitButton() {
		return showSubmitButton;
	}

	public void setShowSubmitButton(boolean showSubmitButton) {
		this.showSubmitButton = showSubmitButton;
	}

	public boolean isShowDeleteButton() {
		return showDeleteButton;
	}

	public void setShowDeleteButton(boolean showDeleteButton) {
		this.showDeleteButton = showDeleteButton;
	}

	public boolean isShowExportButton() {
		return showExportButton;
	}

	public void setShowExportButton(boolean showExportButton) {
		this.showExportButton = showExportButton;
	}
}
