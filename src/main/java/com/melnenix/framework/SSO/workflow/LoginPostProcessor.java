/*
 * Abstract hook that SsoController runs once both sessions exist; throwing UiInteruptException
 * pauses login, and the next processLogin call retries this step.
 */
package com.melnenix.framework.SSO.workflow;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.SsoLogger;
import com.melnenix.framework.SSO.authentication.SsoLoginException;

import java.io.Serializable;

public abstract class LoginPostProcessor extends SsoLogger implements Serializable {
	public LoginPostProcessor(SsoContext ctx) {
		super(ctx);
	}

	public abstract void execute(SsoContext ctx)
			throws SsoException, SsoLoginException, UiInteruptException;
}
