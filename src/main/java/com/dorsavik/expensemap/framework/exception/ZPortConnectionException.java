/*
 * Checked exception for ZPort connection failures. The one-argument constructor supplies a fixed
 * message and, like the two-argument one, uses the default key. The three-argument form takes a
 * custom key.
 */
package com.dorsavik.expensemap.framework.exception;

/**
 * Exception for ZPort connection errors.
 * 
 */
public class ZPortConnectionException extends EmBusinessException {
	private static final long serialVersionUID = -8042357986466209729L;
	/**
	 * Default il8n message key.
	 */
	private static final String DEFAULT_Il8N_KEY = "errkey.zportconnection.10001";

	public ZPortConnectionException(final Throwable err) {
		this("Error connecting to ZPort.", err);
	}

	public ZPortConnectionException(final String message, final Throwable err) {
		super(DEFAULT_Il8N_KEY, message, err);
	}

	public ZPortConnectionException(final String il8nMessageKey, final String message, final Throwable err) {
		super(il8nMessageKey, message, err);
	}
}
