/*
 * A failure type under EmBusinessException with no state of its own. Its three constructors hand
 * the cause, message key and message to the superclass unchanged.
 */
package com.melnenix.cubem.exception;

import com.dorsavik.expensemap.framework.exception.EmBusinessException;

public class VSMDataExcutionFailureException extends EmBusinessException {

	private static final long serialVersionUID = -1782254813423604191L;

	public VSMDataExcutionFailureException(Throwable err, String message) {
		super(err, message);
	}

	public VSMDataExcutionFailureException(String il8nMessageKey, Throwable err) {
		super(il8nMessageKey, err);
	}

	public VSMDataExcutionFailureException(String il8nMessageKey,
			String message, Throwable err) {
		super(il8nMessageKey, message, err);
	}

}
