/*
 * A failure type under EmSystemException that adds no state. Both constructors pass the message
 * key, the optional message and the cause straight to the superclass.
 */
package com.melnenix.cubem.exception;

import com.dorsavik.expensemap.framework.exception.EmSystemException;

public class DuplicateDeleteFailureException extends EmSystemException {

	private static final long serialVersionUID = -5956931350511986863L;

	public DuplicateDeleteFailureException(String il8nMessageKey, Throwable err) {
		super(il8nMessageKey, err);
	}

	public DuplicateDeleteFailureException(String il8nMessageKey,
			String message, Throwable err) {
		super(il8nMessageKey, message, err);
	}

}
