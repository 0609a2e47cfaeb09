/*
 * Drives a resumable single sign-on login in seven steps: authentication, principal mapping, user
 * update, application session, SSO session, post-processing and home URL lookup. A BitSet records
 * each finished step, so a call interrupted for user interaction resumes where it stopped. Any
 * other failure undoes the sessions already created and restarts from scratch. Logout and timeout
 * tear down sessions and JAAS state in a fixed order. The step helpers are created lazily and held
 * per controller.
 */
package com.melnenix.framework.SSO.workflow;

import com.melnenix.framework.SSO.CustomizationManager;
import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal;

import java.util.BitSet;

import javax.security.auth.login.LoginException;

public abstract class SsoController extends StatelessSsoController {
	/**
	 * Each constant is a bit index into _loginStates; bit 0 is unused, so BitSet(8) covers indexes
	 * 1 to 7.
	 */
	private interface LoginSteps {
		int AUTHENTICATION = 1;
		int PRINCIPAL_MAPPING = 2;
		int USER_UPDATE = 3;
		int APPLICATION_SESSION = 4;
		int SSO_SESSION = 5;
		int POST_PROCESSOR = 6;
		int HOME_URL = 7;
	}

	private UserUpdator _userUpdator;
	private LoginPostProcessor _postProcessor;
	private HomeUrlLocator _homeUrlLocator;

	/**
	 * A set bit means that step finished in the current attempt. Bits survive a
	 * UiInteruptException and are cleared on success or on any other failure.
	 */
	private BitSet _loginStates = new BitSet(8);

	public SsoController(SsoContext ctx) {
		super(ctx);
		initialize(ctx);
	}

	private void initialize(SsoContext ctx) {
		resetLoginStatus();
	}

	private void resetLoginStatus() {
		this._loginStates.clear();
	}

	protected abstract void clearSsoSession(SsoContext ctx) throws SsoException;

	protected abstract void createSsoSession(SsoContext ctx)
			throws SsoLoginException, SsoException;

	public abstract String getSsoLogoutUrl(SsoContext ctx);

	public abstract String getSsoTimeoutUrl(SsoContext ctx);

	public abstract String getSsoErrorUrl(SsoContext ctx);

	protected abstract void createApplicationSession(SsoContext ctx, ApplicationUserPrincipal user) throws SsoLoginException,
			SsoException;

	protected abstract void cleanupApplicationSession(SsoContext ctx)
			throws SsoException;

	/**
	 * Example: if the user updator throws UiInteruptException, bits 1 and 2 stay set, so the next
	 * call skips authentication and mapping and retries the update.
	 */
	public String processLogin(SsoContext ctx) throws SsoLoginException,
			UiInteruptException {
		try {
			if (!this._loginStates.get(LoginSteps.AUTHENTICATION)) {
				doAuthenticate(ctx);
				logDebug("JAAS login successful.");
				this._loginStates.set(LoginSteps.AUTHENTICATION);
			}

			if (!this._loginStates.get(LoginSteps.PRINCIPAL_MAPPING)) {
				doUserMapping(ctx);
				logDebug("Principal mapping successful.");
				this._loginStates.set(LoginSteps.PRINCIPAL_MAPPING);
			}

			if (!this._loginStates.get(LoginSteps.USER_UPDATE)) {
				doUserUpdate(ctx);
				logDebug("User update successful.");
				this._loginStates.set(LoginSteps.USER_UPDATE);
			}

			if (!this._loginStates.get(LoginSteps.APPLICATION_SESSION)) {
				createApplicationSession(ctx, this._appUser);
				logDebug("Application session successful.");
				this._loginStates.set(LoginSteps.APPLICATION_SESSION);
			}

			if (!this._loginStates.get(LoginSteps.SSO_SESSION)) {
				createSsoSession(ctx);
				logDebug("SSO session successful.");
				this._loginStates.set(LoginSteps.SSO_SESSION);
			}

			if (!this._loginStates.get(LoginSteps.POST_PROCESSOR)) {
				doPostLoginProcess(ctx);
				logDebug("Post processor successful.");
				this._loginStates.set(LoginSteps.POST_PROCESSOR);
			}

			String homeUrl = null;
			if (!this._loginStates.get(LoginSteps.HOME_URL)) {
			 homeUrl = getHomeUrlLocator(ctx).getHomePageUrl(ctx);
			 logDebug("Successfully got home URL: [" + homeUrl + "].");
			_loginStates.set(LoginSteps.HOME_URL);
			}

			// Clearing before returning makes the next processLogin start again from
			// authentication.
			resetLoginStatus();

			logDebug("User [" + this._appUser.getName()
					+ "] has successfully passed the SSO login process.");

			return homeUrl;
		} catch (UiInteruptException uie) {
			// NOTE: Need to keep the LoginState as it is. Restoring after the
			// appropriate
			// UI interaction.
			throw uie;
		} catch (Exception e) {
			// An SsoException from cleanup is dropped so the caller sees the original failure.
			try {
				loginCleanUp(ctx);
			} catch (SsoException see) {
			}

			// Must come after loginCleanUp, which reads these bits to decide what to undo.
			resetLoginStatus();

			// SsoLoginException passes through unchanged; any other exception is wrapped with code
			// 8.
			if (e instanceof SsoLoginException) {
				throw (SsoLoginException) e;
			} else {
				// Wrap the exception in a SsoLoginException
				throw new SsoLoginException(8, e);
			}
		}
	}

	protected void doUserUpdate(SsoContext ctx) throws SsoException,
			UiInteruptException, SsoLoginException {
		UserUpdator us = getUserUpdator(ctx);
		us.updateUser(ctx, this._appUser, this._subject);
		logDebug("User updator [" + us.getClass().getName()
				+ "] successfully updated user profile for ["
				+ this._appUser.getName() + "].");
	}

	protected void doPostLoginProcess(SsoContext ctx) throws SsoException,
			SsoLoginException, UiInteruptException {
		LoginPostProcessor pp = getPostProcessor(ctx);
		pp.execute(ctx);
		logDebug("Post processor [" + pp.getClass().getName()
				+ "] executed successfully.");
	}

	/**
	 * Undoes only the sessions whose bits are set. JAAS state and the user are cleared only if the
	 * application session had been created.
	 */
	private void loginCleanUp(SsoContext ctx) throws SsoException {
		if (this._loginStates.get(LoginSteps.APPLICATION_SESSION)) {
			cleanupApplicationSession(ctx);
			clearState(ctx);
		}

		if (this._loginStates.get(LoginSteps.SSO_SESSION)) {
			clearSsoSession(ctx);
		}
	}

	/**
	 * The user name is read first because clearState nulls _appUser, and the log line needs it.
	 */
	public String processLogout(SsoContext ctx) throws SsoException {
		String logoutUrl = getSsoLogoutUrl(ctx);

		String user = getApplicationUserName();

		cleanupApplicationSession(ctx);

		clearSsoSession(ctx);

		clearState(ctx);

		logDebug("Successfully logout user [" + user
				+ "], and redirecting to [" + logoutUrl + "].");

		return logoutUrl;
	}

	/**
	 * A LoginException from logout is printed and ignored. _loginContext is nulled either way, so
	 * the next doAuthenticate builds a fresh one.
	 */
	private void clearState(SsoContext ctx) throws SsoException {
		if (this._loginContext != null) {
			try {
				this._loginContext.logout();
			} catch (LoginException le) {
				le.printStackTrace();
			}
			this._loginContext = null;
		}

		this._appUser = null;
	}

	/**
	 * Unlike logout, a timeout clears the SSO session and JAAS state but never calls
	 * cleanupApplicationSession.
	 */
	public String processTimeout(SsoContext ctx) throws SsoException {
		String timeoutUrl = getSsoTimeoutUrl(ctx);

		clearSsoSession(ctx);

		clearState(ctx);

		logDebug("Successfully processed timeout, and redirecting to ["
				+ timeoutUrl + "].");

		return timeoutUrl;
	}

	/**
	 * Created through CustomizationManager on first use and reused for later logins; the two
	 * getters below follow the same pattern.
	 */
	private synchronized LoginPostProcessor getPostProcessor(SsoContext ctx)
			throws SsoException {
		if (this._postProcessor == null) {
			this._postProcessor = CustomizationManager.createLoginPostProcessor(ctx);
		}
		return this._postProcessor;
	}

	private synchronized UserUpdator getUserUpdator(SsoContext ctx)
			throws SsoException {
		if (this._userUpdator == null) {
			this._userUpdator = CustomizationManager.createUserUpdator(ctx);
		}
		return this._userUpdator;
	}

	private synchronized HomeUrlLocator getHomeUrlLocator(SsoContext ctx)
			throws SsoException {
		if (this._homeUrlLocator == null) {
			this._homeUrlLocator = CustomizationManager.createHomeUrlLocator(ctx);
		}
		return this._homeUrlLocator;
	}

	/**
	 * Returns null before mapping or after clearState has run.
	 */
	protected String getApplicationUserName() {
		String ret = null;
		if (_appUser != null) {
			ret = _appUser.getName();
		}
		return ret;
	}
}
