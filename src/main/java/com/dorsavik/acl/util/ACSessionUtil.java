/*
 * Stores and fetches the caller's ACSession under the attribute name accontext, and logs users in
 * from outside the login form. The page-context and application-session getters read that one
 * attribute, and only the page-context getter creates and stores a session when none is present.
 * The request-based remoteLogin writes a new session into the HTTP session under the same name, so
 * later permission checks in ACManager find its user.
 */
package com.dorsavik.acl.util;

import com.dorsavik.acl.model.ACSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ACUserState;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.acl.model.impl.ACUserStateImpl;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.web.ApplicationSession;

import java.sql.Timestamp;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.commons.lang.StringUtils;

public class ACSessionUtil {

	public static final String AC_SESSION_ATTRIBUTE_NAME="accontext";

	public static void putInSession(PageContext context, ACSession session){
		// The session is stored in session scope so that it survives across requests within the
		// same HTTP session.
		context.setAttribute(AC_SESSION_ATTRIBUTE_NAME, session, PageContext.SESSION_SCOPE);
	}

	public static void removeFromSession(PageContext context){
		// Without a scope argument the attribute is removed from every scope, including the
		// session scope that putInSession wrote to.
		context.removeAttribute(AC_SESSION_ATTRIBUTE_NAME);
	}

	public static ACSession getFromSession(ApplicationSession context){
		// Returns null when nothing is stored; ACManager treats a null session as no permission.
		return (ACSession) context.get(AC_SESSION_ATTRIBUTE_NAME);
	}

	/**
	 * Get a new ACSession or previously saved session from the context
	 */
	public static ACSession getFromSession(PageContext context) throws Exception {
		ACSession acs = (ACSession) context.getAttribute(AC_SESSION_ATTRIBUTE_NAME,
				PageContext.SESSION_SCOPE);
		if (acs == null){
			acs = ModelUtil.getACSessionHome().create();
			putInSession(context, acs);
		}
		return acs;
	}

	/**
	 * Login the user based on the login cookie and create an ACSession for it
	 *
	 * @param cookieUser
	 *            Login cookie user.
	 * @param createIfNotFound
	 *            boolean to decide if the user should be created when no user
	 *            with the cookie's user name exists.
	 * @throws Exception
	 *             when there is an exception in creating the user session.
	 */
	public static void remoteLogin(AuthenticationInfo cookieUser,
			boolean createIfNotFound) throws Exception {
		try {
			// SECURITY: Don't allow null keys into the system!
			if (cookieUser == null) {
				throw new SecurityException("No login cookie present for remoteLogin.");
			}

			String userName = cookieUser.getUsername();

			// A blank user name ends the login quietly without an error, unlike a missing cookie.
			if (userName == null || userName.length() == 0) {
				return;
			}
			ACUser user = ModelUtil.getACManagerSession().getUserByName(userName);
			if (user == null) {
				// Unknown users are created from the cookie fields only when createIfNotFound is
				// set; known users just have their catalog name refreshed from the cookie.
				if (createIfNotFound) {
					String cookieUserDisplayName = cookieUser.getDisplayname();
					String cookieCompanyName = cookieUser.getCompanyname();
					String cookieCatalogName = cookieUser.getCatalogname();
					String cookieUserEmail = cookieUser.getEmail();
					String cookieUserGroup = cookieUser.getGroupname();
					user = ACUtil.createACUser(userName, cookieUserDisplayName, cookieCompanyName,
							cookieCatalogName, cookieUserGroup, cookieUserEmail);
				} else {
					return;
				}
			} else {
				user.setCatalogName(cookieUser.getCatalogname());
			}

			ACSession acSession = ModelUtil.getACSessionHome().create();
			acSession.setUser(user);
		} catch (Exception ex) {
			// The stack trace is printed and the same exception is rethrown, so callers still see
			// the failure.
			ex.printStackTrace();
			throw ex;
		}
	}

	public static void remoteLogin(HttpServletRequest request, HttpServletResponse response,
			ACUser user) {
		// Defaults are filled in before the session stores the user, so code that reads the
		// session sees the time zone and formats already set.
		setUsersDefaultAttriutes(user);
		ACSession acSession = ModelUtil.getACSessionHome().create();
		acSession.setUser(user);
		request.getSession(true).setAttribute(ACSessionUtil.AC_SESSION_ATTRIBUTE_NAME, acSession);
		// set the login time
		ACUserState acUserState = user.getUserState();
		// A user without state gets a fresh state object so that the login time can be recorded.
		if (acUserState == null) {
			acUserState = new ACUserStateImpl();
			user.setUserState(acUserState);
		}
		acUserState.setLoggedIn(new Timestamp(new Date().getTime()));
	}

	private static void setUsersDefaultAttriutes(ACUser user) {
		// Each setting is filled only when it is blank, so values the user already has are kept;
		// the time zone falls back to the JVM default id.
		if (StringUtils.isBlank(user.getDsfTimeZone())) {
			user.setDsfTimeZone(TimeZone.getDefault().getID());
		}
		if (StringUtils.isBlank(user.getDateFormat())) {
			user.setDateFormat(ExpenseMapAppProperties.getDateFormat());
		}
		if (StringUtils.isBlank(user.getNumberFormat())) {
			user.setNumberFormat(ExpenseMapAppProperties.getNumberFormat());
		}
	}
}
