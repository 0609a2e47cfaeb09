/*
 * Message-only subtype of the checked CubeException, raised when a cube lock cannot be acquired.
 */
package com.melnenix.spendmanager.components.cube.spi.exception;

public class CannotAcquireCubeLockException extends CubeException {

	private static final long serialVersionUID = -4535347050914671576L;

	public CannotAcquireCubeLockException(String msg) {
		super(msg);
	}
}
