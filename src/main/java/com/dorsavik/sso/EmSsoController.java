/*
 * Web SSO controller that turns an authenticated principal into an application session and tears
 * that session down at logout. createApplicationSession resolves the user record and refuses the
 * login in three cases: an SDM job is running without passing the grace-period check, unless the
 * user owns the job or is the root user; the user is disabled; or the user lacks the Login
 * permission. Otherwise it stores a new account session in the HTTP session, records the login
 * time and registers the user as active. cleanupApplicationSession removes the account session and
 * the SSO cookie and invalidates the session. The logout URL comes from a request cookie.
 */
package com.dorsavik.sso;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.SsoUtil;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal;
import com.melnenix.framework.SSO.web.WebSsoContext;
import com.melnenix.framework.SSO.web.WebSsoController;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.viewer.controllers.ApplicationController;
import com.dorsavik.acl.model.ACSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ACUserState;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.acl.model.impl.ACUserStateImpl;
import com.dorsavik.acl.util.CookieUserHelper;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.util.WebUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

public class EmSsoController extends WebSsoController {
	
	private static final ClassLogger LOGGER = ClassLogger.getInstance(EmSsoController.class);	

	/**
	 * Generated serial version UID.
	 */
	private static final long serialVersionUID = -2517066008481081651L;

	/**
	 * Creates the web SSO controller.
	 * 
	 * @param context
	 */
	public EmSsoController(WebSsoContext context) {
		super(context);
	}

	/**
	 * @param context
	 * @param appUser
	 * @throws SsoLoginException
	 */
	@Override
	protected void createApplicationSession(SsoContext context, ApplicationUserPrincipal appUser) throws SsoLoginException, SsoException {
		logDebug("createApplicationSession(): creating application session...");
		// A null principal and a blank name both fail with code 12 before any user lookup.
		if (appUser == null || EmSsoUtil.isNullOrEmpty(appUser.getName())) {
			throw new SsoLoginException(12, "No EM user principal found.");
		}

		EmSsoContext emSsoContext = (EmSsoContext) SsoUtil.getWebSsoContext(context);

		// if login user is in DB, check if they are disabled
		String loginUserName = appUser.getName();
		ACUser user = null;
		// An EmUserPrincipal already carries the user loaded during authentication, so no second
		// lookup is made. Other principals, such as the plain ApplicationUserPrincipal that
		// CookieTokenProcessor builds when no stored user matched, are looked up by name.
		if (appUser instanceof EmUserPrincipal) {
			user = ((EmUserPrincipal) appUser).getACUser();
		} else {
			user = EmSsoUtil.findUserByName(loginUserName);
		}

		ACSession acSession = null;
		try {
			ApplicationController applicationController = ApplicationController.getInstance();
			// The order decides which code is reported. The job check comes first (101), then
			// disabled (11), then the Login permission (9). A null user fails on its first
			// dereference, and the catch below reports that as code 23.
			if (applicationController.isSDMJobRunning() && !applicationController.isSDMJobRunningWithGracePeriod(null)
					&& !user.getId().equals(applicationController.getSDMJobOwner()) && !user.isRootUser()) {
				throw new SsoLoginException(101,
						"You cannot log in to Spend Analyzer as there is some scheduled job activity in progress. Please contact your administrator for more details.");
			} else if (user.isDisabled()) {
				throw new SsoLoginException(11, "User [" + loginUserName + "] is disabled.");
			} else if (!PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.Login)) {
				throw new SsoLoginException(9, "User [" + loginUserName + "] is not allowed to login.");
			} else {
				// create an account context
				acSession = ModelUtil.getACSessionHome().create();
				acSession.setUser(user);

				// return account context
				HttpSession session = emSsoContext.getHttpServletRequest().getSession();
				// Stored under the key accontext; cleanupApplicationSession removes the same key,
				// so the two must change together.
				session.setAttribute("accontext", acSession);
				
				//Set user logged in timestamp
				ACUserState userState = user.getUserState();
				// A user with no state yet gets a new state object attached before the login time
				// is set.
				if(userState==null) {		//First time login
					userState = new ACUserStateImpl();
					user.setUserState(userState);
				}
				final Date today = new Date();
				final Timestamp timestamp = new Timestamp(today.getTime());
				userState.setLoggedIn(timestamp);
				
				// Store active users across the app
				applicationController.addToActiveUsersRegistry(user, session);
			}
		} catch (SsoLoginException e) {
			// Rethrown unchanged so that codes 101, 11 and 9 reach the caller instead of being
			// replaced by 23.
			throw e;
		} catch (Exception e) {
			LOGGER.error("createApplicationSession", "", e);
			// Any other failure is logged and reported as code 23 with the original message.
			throw new SsoLoginException(23, e.getMessage());
		}
	}

	/**
	 * @see com.melnenix.framework.SSO.workflow.AbstractSsoController#cleanupApplicationSession(com.melnenix.framework.SSO.SsoContext)
	 */
	@Override
	protected void cleanupApplicationSession(SsoContext context) throws SsoException {
		EmSsoContext emSsoContext = (EmSsoContext) context;
		HttpServletResponse response = emSsoContext.getHttpServletResponse();
		HttpServletRequest request = emSsoContext.getHttpServletRequest();
		// getSession(true) creates a session when none exists, so the attribute calls and
		// invalidate below never see null.
		HttpSession session = request.getSession(true);

		WebUtil.addNoCache(response);

		WebUtil.addType(response, request);

		// save the value of Locale since it will be removed
		Locale locale = (Locale) session.getAttribute("app.locale");
		// Falls back to the request's browser-preferred locale when the session holds none.
		if (locale == null) {
			// show default locale using browser-specified language
			locale = request.getLocale();
		}
		session.setAttribute("app.locale", locale);

		// Remove the account context
		try {
			WebUtil.addNoCache(response);
			session.removeAttribute("accontext");
			EmSsoUtil.deleteSsoCookie(response);
			session.invalidate();
		} catch (Exception e) {
			// Any failure while removing the attribute, deleting the cookie or invalidating is
			// logged and rethrown as SsoException.
			LOGGER.error("cleanupApplicationSession", "", e);
			throw new SsoException("Failed to close application session due to: " + e.getMessage());
		}
	}

	/**
	 * @param pageContext
	 * @return
	 */
	public EmSsoContext getSsoContext(PageContext pageContext) {
		EmSsoContext emSsoContext = (EmSsoContext) super.getSsoContext((HttpServletRequest) pageContext.getRequest(), (HttpServletResponse) pageContext.getResponse());
		// The context returned by the base lookup is updated with this page's request and
		// response, so later calls such as getHttpServletRequest see the current request.
		emSsoContext.updateContext((HttpServletRequest) pageContext.getRequest(), (HttpServletResponse) pageContext.getResponse());
		return emSsoContext;
	}

	/**
	 * @see com.melnenix.framework.SSO.workflow.SsoController#createApplicationSessionObject(com.melnenix.framework.SSO.SsoContext,
	 *      com.melnenix.framework.SSO.authentication.
	 *      principal.ApplicationUserPrincipal)
	 */
	@Override
	public Object createApplicationSessionObject(SsoContext context, ApplicationUserPrincipal userPrincipal) throws SsoLoginException, SsoException {
		// No separate session object is produced; the session state is built in
		// createApplicationSession.
		return null;
	}

	/**
	 * Reads the SSO logout URL from the application's logout cookie.
	 * 
	 * @return
	 */
	public String getSsoLogoutUrl(SsoContext context) {
		HttpServletRequest request = SsoUtil.getHttpServletRequest(context);

		String logoutUrl = null;

		// The cast needs an EmSsoContext; any other SsoContext raises ClassCastException.
		EmSsoContext gskSsoContext = (EmSsoContext) context;
		String appname = gskSsoContext.getApplicationName();

		//Fetch sessionCookieName
		String sessionCookieName = appname + "-SSO-logout";
		// With the application name SA, the cookie read is SA-SSO-logout.
		logoutUrl = CookieUserHelper.getCookieValueFromRequestHeader(request, sessionCookieName);

		return logoutUrl;
	}

	/**
	 * @return
	 */
	@Override
	public String getSsoTimeoutUrl(SsoContext context) {
		HttpServletRequest request = SsoUtil.getHttpServletRequest(context);

		// The timeout URL is derived from the current request, not from the context's configured
		// TimeoutUrl entry.
		return EmSsoUtil.buildTimeOutURL(request);

	}
}
