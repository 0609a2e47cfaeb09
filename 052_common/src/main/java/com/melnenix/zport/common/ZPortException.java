package com.melnenix.zport.common;

public class ZPortException extends Exception {

	private static final long serialVersionUID = -2114260278712000364L;

	/**
	 * Both arguments are unused, so the instance carries no error code and no cause.
	 */
	public ZPortException(int errorCode, Throwable cause) {
		super();
	}

}
