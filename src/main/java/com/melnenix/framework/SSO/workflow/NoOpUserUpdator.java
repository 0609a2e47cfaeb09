/*
 * User update step that leaves both the user and the subject untouched and only logs, so login
 * moves straight on to session creation.
 */
package com.melnenix.framework.SSO.workflow;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal;

import javax.security.auth.Subject;

public class NoOpUserUpdator extends UserUpdator {
	public NoOpUserUpdator(SsoContext ctx) {
		super(ctx);
	}

	public void updateUser(SsoContext ctx, ApplicationUserPrincipal user, Subject subject) {
		logDebug("No-Op updateUser().");
	}
}
