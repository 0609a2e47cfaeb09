/*
 * Checked exception for feedback errors, built on the EM business exception so it carries a
 * message key, a correlation id and a logged flag. The public constants name the resource keys
 * that callers pass in for specific feedback failures. Callers may attach the feedback id and node
 * name through setters after construction; both stay null until set.
 */
package com.dorsavik.expensemap.framework.exception;

/**
 * Checked exception for feedback errors.
 * 
 */
public class FeedbackException extends EmBusinessException
{
	private static final long serialVersionUID = -964212635206720355L;
	public static final String IL8N_KEY_FEEDBACK_NOT_FOUND = "errors.feedback.not.found";
	public static final String IL8N_KEY_FEEDBACK_SAT_RESPONSE_PARSING_ERROR = "errors.feedback.sat.response";
	public static final String IL8N_KEY_FEEDBACK_SAT_RESPONSE_FAILURE = "errors.feedback.sat.failure";
	public static final String IL8N_KEY_FEEDBACK_HIERARCHY_ERROR_0001 = "errors.feedback.hierarchyedit.0001";
	public static final String IL8N_KEY_FEEDBACK_HIERARCHY_ERROR_0002 = "errors.feedback.hierarchyedit.0002";
	public static final String IL8N_KEY_FEEDBACK_SAT_0003 = "errors.feedback.sat.0003";
	public static final String IL8N_KEY_FEEDBACK_MAPSPEND_NOTLEAF_0004 = "errors.feedback.0004";
	public static final String IL8N_KEY_FEEDBACK_RESTRICT_INCREASE_HIERARCHY = "ui.feedback.validate.hierarchy.depth.violation";
	public static final String IL8N_KEY_FEEDBACK_NEW_NODE_UNDER_LEAF = "ui.feedback.validate.new.leaf.node.violation";

	private String feedbackId;
	private String nodeName;

	public FeedbackException(String il8nMessageKey, Throwable err)
	{
		// Goes through the parent's keyed path with a null message, so an EM cause shares its
		// correlation id with this exception.
		super(il8nMessageKey, err);
	}

	public FeedbackException(String il8nMessageKey, String message, Throwable err)
	{
		super(il8nMessageKey, message, err);
	}

	public String getFeedbackId()
	{
		return feedbackId;
	}

	public void setFeedbackId(String feedbackId)
	{
		this.feedbackId = feedbackId;
	}

	public String getNodeName()
	{
		return nodeName;
	}

	public void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}
}
