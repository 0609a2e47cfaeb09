package com.dorsavik.sso;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoTokenProcessor;
import com.melnenix.framework.SSO.authentication.AuthenticationResult;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.acl.util.CookieUserData;

/**
 * Base for token processors that authenticate from an SSO cookie; subclasses only supply the
 * cookie data.
 */
public abstract class CookieTokenProcessor extends SsoTokenProcessor {

	/**
	 * Creates a token processor; only an EmSsoContext is accepted.
	 * 
	 * @param context
	 */
	public CookieTokenProcessor(SsoContext context) {
		super(context);
		// getEmSsoContext casts without checking, so any other context type is rejected here, at
		// construction.
		if (!(context instanceof EmSsoContext)) {
			throw new IllegalArgumentException("Only EmSsoContext is allowed in the constructor.");
		}
	}

	/**
	 * Returns the EM SSO context.
	 * 
	 * @return the EM SSO context.
	 */
	public EmSsoContext getEmSsoContext() {
		return (EmSsoContext) this._ssoContext;
	}

	/**
	 * Returns the ESP SSO cookie content.
	 * 
	 * @param ssoContext
	 *            the EM SSO context.

	 * @return the ESP SSO cookie content.
	 * 
	 * @throws SsoLoginException
	 *             if failed.
	 */
	protected abstract CookieUserData getCookieUserData(EmSsoContext ssoContext) throws SsoLoginException;

	/**
	 * Reads the cookie user and sets the validation status.
	 */
	protected void initialize() {
		// The resulting status is 1001 when no cookie is found, 4 when the username is empty, or
		// the error code of an SsoLoginException. Otherwise it is whatever
		// constructAuthenticationResult returns.
		try {
			EmSsoContext emSsoContext = this.getEmSsoContext();
			CookieUserData cookieUser = this.getCookieUserData(emSsoContext);
			if (cookieUser == null) {
				// no SSO cookie found
				this._validationStatus = 1001;
				return;
			}

			this._ssoUserName = cookieUser.getUsername();
			if (EmSsoUtil.isNullOrEmpty(this._ssoUserName)) {
				// missing username
				this._validationStatus = 4;
			} else {
				this._validationStatus = this.constructAuthenticationResult(cookieUser);
			}
		} catch (SsoLoginException e) {
			this._validationStatus = e.getErrorCode();
			e.printStackTrace();
		}
	}

	/**
	 * A user found by name gets an EmUserPrincipal carrying its ACUser, and an unknown name gets a
	 * plain ApplicationUserPrincipal. The cookie data is added as a credential in both cases, and
	 * 0 is returned.
	 */
	protected int constructAuthenticationResult(CookieUserData cookieUser) {
		int status = 0;

		// construct AuthenticationResult
		this._authenticationResult = new AuthenticationResult();

		ACUser user = ModelUtil.getACManagerSession().getUserByName(this._ssoUserName);
		if (user != null) {
			// The catalog name comes from the cookie and is set on the loaded user before the user
			// is wrapped.
			user.setCatalogName(cookieUser.getCatalogname());
			EmUserPrincipal emUserPrincipal = new EmUserPrincipal(this._ssoUserName, user);

			// add EmUserPrincipal
			this._authenticationResult.addPrincipal(emUserPrincipal);

			// add credential
			this._authenticationResult.addCredential(cookieUser);
		} else {
			ApplicationUserPrincipal appUserPrincipal = new ApplicationUserPrincipal(this._ssoUserName);
			this._authenticationResult.addPrincipal(appUserPrincipal);

			// add credential
			this._authenticationResult.addCredential(cookieUser);
		}

		return status;
	}
}
