package com.melnenix.analytics.common.exceptions;

import com.dorsavik.expensemap.framework.exception.EmBusinessException;

/**
 * This class is used for all business exceptions that arise in analytics
 * 
 */
public class AnalyticsBusinessException extends EmBusinessException {

	private static final long serialVersionUID = -1864223420790068051L;

	/**
	 * Creates a new AnalyticsBusinessException object
	 * 
	 * @param msgkey
	 *            Error message key from the error property file
	 * @param err
	 *            Exception
	 */
	public AnalyticsBusinessException(String msgkey, Throwable err) {
		// The message key and cause are passed unchanged to the framework business exception, so
		// callers resolve the text from the key.
		super(msgkey, err);
	}

}
