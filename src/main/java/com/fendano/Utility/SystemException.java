package com.fendano.Utility;

/**
 * Base of the checked exceptions of the server side; keeps the exception that caused it, so that
 * subclasses can hand it on through {@link #getException()}.
 */
public class SystemException extends Exception {

	/** the underlying exception, possibly null */
	protected Exception _exception = null;

	public SystemException() {
		super();
	}

	public SystemException(String msg) {
		super(msg);
	}

	/**
	 * The cause is kept both as the chained cause and in _exception; the other constructors leave
	 * _exception null.
	 */
	public SystemException(String msg, Exception ex) {
		super(msg, ex);
		_exception = ex;
	}

	/**
	 * @return the underlying exception, or null when there is none.
	 */
	public Exception getException() {
		return _exception;
	}
}
