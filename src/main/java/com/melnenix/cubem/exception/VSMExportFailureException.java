/*
 * A stateless failure type under EmBusinessException. Both constructors need a message key and a
 * cause, which they pass on to the superclass.
 */
package com.melnenix.cubem.exception;

import com.dorsavik.expensemap.framework.exception.EmBusinessException;

public class VSMExportFailureException extends EmBusinessException {

	private static final long serialVersionUID = -6357621890954308251L;

	public VSMExportFailureException(String il8nMessageKey, Throwable err) {
		super(il8nMessageKey, err);
	}

	public VSMExportFailureException(String il8nMessageKey, String message,
			Throwable err) {
		super(il8nMessageKey, message, err);
	}

}
