/*
 * Feedback exception for rule failures that adds the key for a missing rule table; the feedback id
 * and node name setters come from its parent and are unset at construction.
 */
package com.dorsavik.expensemap.framework.exception;

/**
 * Feedback exception for rule related errors.
 * 
 */
public class FeedbackRuleException extends FeedbackException
{
	private static final long serialVersionUID = 5990995240494452195L;
	public static final String IL8N_KEY_FEEDBACK_MISSING_RULE_TABLE = "errors.feedback.missing.ruletable";

	public FeedbackRuleException(final String il8nMessageKey, final Throwable err)
	{
		super(il8nMessageKey, err);
	}

	public FeedbackRuleException(final String il8nMessageKey, final String message, final Throwable err) {
		super(il8nMessageKey, message, err);

	}

}
