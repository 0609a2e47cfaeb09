/*
 * Checked exception for cube operations, built from a message and optionally a cause.
 */
package com.melnenix.spendmanager.components.cube.spi.exception;

public class CubeException extends Exception {
	public CubeException(String msg) {
		super(msg);
	}
	
	public CubeException(String msg, Throwable t) {
		super(msg, t);
	}
}
