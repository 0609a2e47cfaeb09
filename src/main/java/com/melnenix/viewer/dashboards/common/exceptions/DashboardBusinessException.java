package com.melnenix.viewer.dashboards.common.exceptions;

import com.dorsavik.expensemap.framework.exception.EmBusinessException;

/**
 * Business-level failure raised by dashboard code, carrying a message bundle key and the
 * underlying cause.
 */
public class DashboardBusinessException extends EmBusinessException {

	private static final long serialVersionUID = -4304287593877658999L;


	/**
	 * Constructs a DashboardBusinessException from a message key.
	 *
	 * @param msgkey This is the key for the
	 * bundle string associated with this exception
	 * @param err This is the root exception
	 */
	public DashboardBusinessException(String msgkey, Throwable err) {
		super(msgkey, err);
	}




}
