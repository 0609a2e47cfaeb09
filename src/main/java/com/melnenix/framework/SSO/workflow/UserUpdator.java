/*
 * Abstract step that receives the mapped user and the authenticated subject. SsoController runs it
 * after mapping and before the application session. UiInteruptException pauses login, and the next
 * call retries this step.
 */
package com.melnenix.framework.SSO.workflow;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.SsoLogger;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal;

import java.io.Serializable;

import javax.security.auth.Subject;

public abstract class UserUpdator extends SsoLogger implements Serializable {
	public UserUpdator(SsoContext ctx) {
		super(ctx);
	}

	public abstract void updateUser(SsoContext ctx,
			ApplicationUserPrincipal user, Subject subject)
			throws SsoException, SsoLoginException, UiInteruptException;
}
