/*
 * Home URL locator that returns null, so a successful processLogin also returns null as its home
 * URL.
 */
package com.melnenix.framework.SSO.workflow;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.authentication.SsoLoginException;

public class NullHomeUrlLocator extends HomeUrlLocator {
	public NullHomeUrlLocator(SsoContext ctx) {
		super(ctx);
	}

	public String getHomePageUrl(SsoContext ctx) throws SsoException,
			SsoLoginException {
		return null;
	}

}
