/*
 * Abstract base for the step that picks the URL to send the user to after login; SsoController
 * calls getHomePageUrl last in processLogin and returns its result.
 */
package com.melnenix.framework.SSO.workflow;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.SsoLogger;
import com.melnenix.framework.SSO.authentication.SsoLoginException;

import java.io.Serializable;

public abstract class HomeUrlLocator extends SsoLogger implements Serializable {
	public HomeUrlLocator(SsoContext ctx) {
		super(ctx);
	}

	public abstract String getHomePageUrl(SsoContext ctx) throws SsoException, SsoLoginException;

}
