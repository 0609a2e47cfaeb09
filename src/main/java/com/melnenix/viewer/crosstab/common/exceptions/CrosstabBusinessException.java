/*
 * Checked exception type for crosstab business errors; both constructors pass a message key and
 * cause, and optionally a message, straight to the parent.
 */
package com.melnenix.viewer.crosstab.common.exceptions;

import com.dorsavik.expensemap.framework.exception.EmBusinessException;

public class CrosstabBusinessException extends EmBusinessException {

	public CrosstabBusinessException(String msgkey, Throwable err) {
		super(msgkey, err);
	}
	
	public CrosstabBusinessException(String msgkey, String message, Throwable err) {
		super(msgkey, message, err);
	}

}
