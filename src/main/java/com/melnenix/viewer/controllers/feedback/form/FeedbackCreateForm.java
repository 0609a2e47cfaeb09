package com.melnenix.viewer.controllers.feedback.form;

import com.melnenix.viewer.feedback.FeedbackNodeVO;

import java.util.List;

import org.apache.struts.action.ActionForm;

/**
 * Struts form bean of the feedback creation screens: the type of feedback (Add, Map, Move,
 * Rename), the dimension it is about and the processing comment, with the source nodes, the
 * display names of the visible measures and the dimension's color that the actions fill for the
 * page.
 */
public class FeedbackCreateForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Compared against "Map", ignoring case, when the suggest screen is shown.
	 */
	private String feedbackType;

	/**
	 * Used as the dimension's name, both for the lookup in the cube meta and for fetching the
	 * selected nodes.
	 */
	private String sourceDimension;

	/**
	 * Passed unchanged to the delegator as the processing comment.
	 */
	private String comment;

	private FeedbackNodeVO[] sourceNodes;

	private List<String> measureDisplayNames;

	private String searchColor;

	public String getFeedbackType() {
		return feedbackType;
	}

	public void setFeedbackType(String feedbackType) {
		this.feedbackType = feedbackType;
	}

	public String getSourceDimension() {
		return sourceDimension;
	}

	public void setSourceDimension(String sourceDimension) {
		this.sourceDimension = sourceDimension;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public FeedbackNodeVO[] getSourceNodes() {
		return sourceNodes;
	}

	/**
	 * The array is stored by reference, not copied.
	 */
	public void setSourceNodes(FeedbackNodeVO[] sourceNodes) {
		this.sourceNodes = sourceNodes;
	}

	public List<String> getMeasureDisplayNames() {
		return measureDisplayNames;
	}

	public void setMeasureDisplayNames(List<String> measureDisplayNames) {
		this.measureDisplayNames = measureDisplayNames;
	}

	public String getSearchColor() {
		return searchColor;
	}

	public void setSearchColor(String searchColor) {
		this.searchColor = searchColor;
	}
}
