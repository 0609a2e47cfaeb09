package com.dorsavik.gsksso;

/**
 * Raised when an SSO token can't be read or is no longer valid. The error code is one of the
 * message keys of GSKSSOErrorCodes; the login module copies it to the SSO context so the error
 * URL shows it.
 */
public class GSKSSOTokenException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public GSKSSOTokenException(String errorCode) {
		super(errorCode);
		this.errorCode = errorCode;
	}

	/**
	 * @param errorCode message key of the failure
	 * @param message what went wrong, for the log
	 */
	public GSKSSOTokenException(String errorCode, String message) {
		// With a message the exception text is "code: message", otherwise the code alone;
		// getErrorCode always returns the bare code.
		super(message == null ? errorCode : errorCode + ": " + message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
