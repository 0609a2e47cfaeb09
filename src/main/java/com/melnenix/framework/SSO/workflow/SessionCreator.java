/*
 * Abstract base with a createApplicationSession hook and a settable SsoController reference; its
 * constructor ignores the context, and it does not extend SsoLogger.
 */
package com.melnenix.framework.SSO.workflow;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal;

public abstract class SessionCreator {
	public SessionCreator(SsoContext ctx) {
	}

	public abstract void createApplicationSession(SsoContext ctx, ApplicationUserPrincipal user);

	private SsoController _creator = null;

	public SsoController get_sessionCreator() {
		return _creator;
	}

	public void set_sessionCreator(SsoController creator) {
		_creator = creator;
	}
}
