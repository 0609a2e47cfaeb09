/*
 * Abstract step that turns the subject's principals into one ApplicationUserPrincipal;
 * StatelessSsoController calls it only when the subject holds none already, and
 * UiInteruptException pauses login.
 */
package com.melnenix.framework.SSO.workflow;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.SsoLogger;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal;

import java.io.Serializable;
import java.util.Set;

public abstract class PrincipalMapper extends SsoLogger implements Serializable {
	public PrincipalMapper(SsoContext ctx) {
		super(ctx);
	}

	public abstract ApplicationUserPrincipal mapUser(SsoContext ctx,
			Set principals) throws SsoException, SsoLoginException,
			UiInteruptException;
}
