package com.melnenix.zport.common;

public class ZPortException extends Exception {

	private static final long serialVersionUID = -2114260278712000364L;

	/**
	 * The error code is carried in the message and the cause is kept.
	 */
	public ZPortException(int errorCode, Throwable cause) {
		super("Error code " + errorCode, cause);
	}

}
