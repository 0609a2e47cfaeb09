/*
 * A failure type under EmSystemException that adds no state. Each constructor forwards its
 * arguments unchanged to the superclass.
 */
package com.melnenix.cubem.exception;

import com.dorsavik.expensemap.framework.exception.EmSystemException;

public class ImportFileParsingException extends EmSystemException {

	private static final long serialVersionUID = -7818601031737613061L;

	public ImportFileParsingException(String il8nMessageKey, Throwable err) {
		super(il8nMessageKey, err);
	}

	/**
	 * Takes the cause before the message, the reverse of the other two constructors.
	 */
	public ImportFileParsingException(Throwable err, String message) {
		super(err, message);
	}

	public ImportFileParsingException(String il8nMessageKey, String message,
			Throwable err) {
		super(il8nMessageKey, message, err);
	}

}
