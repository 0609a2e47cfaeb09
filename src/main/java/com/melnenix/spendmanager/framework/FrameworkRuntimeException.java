package com.melnenix.spendmanager.framework;

/**
 * Unchecked wrapper for framework setup failures, so callers need not declare them.
 */
public class FrameworkRuntimeException extends RuntimeException
{
	private static final long serialVersionUID = 1234057841119946688L;

	public FrameworkRuntimeException(String msg) {
        super(msg);
    }

    /**
     * Constructor for cases where we just wrap an exception.
     * @param msg the detail message
     * @param cause the root cause
     */
    public FrameworkRuntimeException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
