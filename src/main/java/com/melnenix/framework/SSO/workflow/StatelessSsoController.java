/*
 * Base login flow shared with SsoController: JAAS authentication through a LoginContext named by
 * the context, then mapping the subject's principals to an ApplicationUserPrincipal.
 * doAuthenticate fills _subject, and doUserMapping reads it to set _appUser, so it must run after
 * doAuthenticate. authenticateAndCreateServiceSession runs just these two steps and hands the user
 * to createApplicationSessionObject, with no step tracking. The principal mapper is created lazily
 * once per instance.
 */
package com.melnenix.framework.SSO.workflow;

import com.melnenix.framework.SSO.CustomizationManager;
import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.SsoLogger;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal;

import java.io.Serializable;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public abstract class StatelessSsoController extends SsoLogger
		implements Serializable {

	/**
	 * Transient, so after deserialization it is null and doAuthenticate creates a new
	 * LoginContext.
	 */
	protected transient LoginContext _loginContext;
	protected ApplicationUserPrincipal _appUser;
	protected Subject _subject;

	private PrincipalMapper _principalMapper;

	public StatelessSsoController(SsoContext ctx) {
		super(ctx);
	}

	/**
	 * Runs authentication and mapping on every call, with no resume.
	 */
	public Object authenticateAndCreateServiceSession(SsoContext ctx)
			throws SsoLoginException {
		try {
			doAuthenticate(ctx);
			logDebug("JAAS login successful.");

			doUserMapping(ctx);
			logDebug("Principal mapping successful.");

			return createApplicationSessionObject(ctx, _appUser);
		} catch (SsoLoginException sle) {
			throw sle;
		} catch (Exception e) {
			throw new SsoLoginException(8, e);
		}
	}

	public abstract Object createApplicationSessionObject(SsoContext ctx,
			ApplicationUserPrincipal user) throws SsoLoginException,
			SsoException;

	/**
	 * The LoginContext is built once and reused, but login() runs on every call; a LoginException
	 * from login() itself propagates unwrapped.
	 */
	protected void doAuthenticate(SsoContext ctx) throws LoginException, SsoException {
		if (this._loginContext == null) {
			CallbackHandler cbHandler = ctx.getCallbackHandler();
			try {
				this._loginContext = new LoginContext(
						ctx.getJaasLoginContextName(), cbHandler);
			} catch (LoginException le) {
				logDebug("Cannot create LoginContext. " + le.getMessage());
				throw new SsoLoginException(8, le);
			} catch (SecurityException se) {
				logDebug("Cannot create LoginContext. " + se.getMessage());
				throw new SsoLoginException(8, se);
			}
		}
		// throws LoginException
		this._loginContext.login();
		// Read after login() so _subject holds the principals that login() added.
		this._subject = this._loginContext.getSubject();
	}

	/**
	 * Requires _subject from doAuthenticate. An ApplicationUserPrincipal already on the subject
	 * wins, and the mapper is consulted only when none exists.
	 */
	protected void doUserMapping(SsoContext ctx) throws SsoException,
			UiInteruptException, SsoLoginException {

		// Step1. Check whether the ApplicationUserPrincipal is already available
		this._appUser = getAuthenticatedApplicationUser();

		// Step2. If Step1 fails, then use PrincipalMapper to map the
		// principals to an ApplicationUserPrincipal
		if (this._appUser == null) {
			PrincipalMapper pm = getPrincipalMapper(ctx);
			this._appUser = pm.mapUser(ctx, this._subject.getPrincipals());

			logDebug("PrincipalMapper class ["
					+ pm.getClass().getName()
					+ "] successfully mapps JAAS principals to application user ["
					+ this._appUser.getName() + "].");
		}
	}

	/**
	 * With several ApplicationUserPrincipals on the subject, it takes whichever the set's iterator
	 * yields first.
	 */
	private ApplicationUserPrincipal getAuthenticatedApplicationUser() {
		ApplicationUserPrincipal ret = null;
		Set users = this._subject.getPrincipals(ApplicationUserPrincipal.class);
		if (users != null && users.size() > 0) {
			ret = (ApplicationUserPrincipal) users.iterator().next();
		}
		return ret;
	}

	private synchronized PrincipalMapper getPrincipalMapper(SsoContext ctx)
			throws SsoException {
		if (this._principalMapper == null) {
			this._principalMapper = CustomizationManager.createPrincipalMapper(ctx);
		}
		return this._principalMapper;
	}

}
