package com.melnenix.analytics.common.exceptions;

import com.dorsavik.expensemap.framework.exception.EmBusinessException;

/**
 * Thrown by the analytics DAOs when reading or writing report data fails. The service layer turns
 * it into an AnalyticsBusinessException.
 */
public class DataAccessException extends EmBusinessException {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields of the class
	 * stay compatible.
	 */
	private static final long serialVersionUID = 4170582399718522306L;

	/**
	 * Creates a new DataAccessException with the analytics database error key.
	 * 
	 * @param err
	 *            the cause
	 */
	public DataAccessException(Throwable err) {
		super(AnalyticsErrorConstants.DB_ERROR, err);
	}

	/**
	 * Creates a new DataAccessException object
	 * 
	 * @param msgkey
	 *            Error message key from the error property file
	 * @param err
	 *            the cause
	 */
	public DataAccessException(String msgkey, Throwable err) {
		// The key is passed on as it is, so it must name an entry of the error property file.
		super(msgkey, err);
	}

}
