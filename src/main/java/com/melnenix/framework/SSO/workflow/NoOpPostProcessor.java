/*
 * Post-login step that only logs a debug line, so login moves straight to the home URL.
 */
package com.melnenix.framework.SSO.workflow;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;

public class NoOpPostProcessor extends LoginPostProcessor {
	public NoOpPostProcessor(SsoContext ctx) {
		super(ctx);
	}

	public void execute(SsoContext ctx) throws SsoException {
		logDebug("No-op execute()");
	}
}
