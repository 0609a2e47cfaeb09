/*
 * A failure type under EmBusinessException, not EmSystemException, that adds no state. All three
 * constructors forward their arguments unchanged to the superclass.
 */
package com.melnenix.cubem.exception;

import com.dorsavik.expensemap.framework.exception.EmBusinessException;

public class InsufficientNumberOfFieldsException extends EmBusinessException {

	private static final long serialVersionUID = 2200791845894892704L;

	/**
	 * The cause comes first here, while the other constructors put the message key first.
	 */
	public InsufficientNumberOfFieldsException(Throwable err, String message) {
		super(err, message);
	}

	public InsufficientNumberOfFieldsException(String il8nMessageKey,
			Throwable err) {
		super(il8nMessageKey, err);
	}

	public InsufficientNumberOfFieldsException(String il8nMessageKey,
			String message, Throwable err) {
		super(il8nMessageKey, message, err);
	}

}
