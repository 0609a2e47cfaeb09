/*
 * A stateless failure type under EmSystemException. Both constructors need a message key and a
 * cause, which they forward unchanged to the superclass.
 */
package com.melnenix.cubem.exception;

import com.dorsavik.expensemap.framework.exception.EmSystemException;

public class VSMImportFailureException extends EmSystemException {

	private static final long serialVersionUID = -3547089113323147799L;

	public VSMImportFailureException(String il8nMessageKey, Throwable err) {
		super(il8nMessageKey, err);
	}

	public VSMImportFailureException(String il8nMessageKey, String message,
			Throwable err) {
		super(il8nMessageKey, message, err);
	}
}
