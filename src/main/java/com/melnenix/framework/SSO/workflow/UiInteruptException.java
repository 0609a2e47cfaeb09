/*
 * Checked exception a login step throws to pause for user interaction; SsoController keeps
 * finished steps so the next call resumes.
 */
package com.melnenix.framework.SSO.workflow;

public class UiInteruptException extends Exception {

	public UiInteruptException() {
		super();
	}

	public UiInteruptException(String message, Throwable cause) {
		super(message, cause);
	}

	public UiInteruptException(String message) {
		super(message);
	}

	public UiInteruptException(Throwable cause) {
		super(cause);
	}

}
