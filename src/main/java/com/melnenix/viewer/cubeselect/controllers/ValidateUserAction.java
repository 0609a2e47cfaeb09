/*
 * Completes a login request: it turns the access-control user already in the HTTP session into a
 * ZSession, applies locale and format defaults, registers user state and picks a Struts forward
 * name. executeAction reads the "accontext" session entry and the frame, cube and filter
 * parameters. When a cookie is present it sets the user's locale from it. It then stores the
 * ZSession under "ZSession", records login time and activity in UserStateManager, and creates a
 * CSRF HMAC for the session. The two private helpers work on the session, ZSession and user passed
 * in to them.
 */
package com.melnenix.viewer.cubeselect.controllers;

import com.melnenix.arf.support.impl.SessionMultiLocaleResolver;
import com.melnenix.viewer.controllers.SABaseAction;
import com.melnenix.viewer.util.CSRFHelper;
import com.dorsavik.acl.model.ACSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.CookieUserData;
import com.dorsavik.acl.util.CookieUserHelper;
import com.dorsavik.acl.util.LocaleUtil;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.util.UserStateManager;
import com.dorsavik.expensemap.view.ZSessionUtil;
import com.dorsavik.expensemap.view2.View2Util;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.sso.EmSsoUtil;
import com.dorsavik.util.WebUtil;

import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.util.WebUtils;

/**
 * This class is used to validate the user .
 */

public class ValidateUserAction extends SABaseAction {

	private static final ClassLogger LOGGER = ClassLogger.getInstance(ValidateUserAction.class);

	/**
	 * Returns a forward name. It stays "success" when the session holds no user, or when the frame
	 * is neither "expensemapFrame" nor "_top" (compared case-insensitively).
	 */
	@Override
    protected String executeAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String forward = "success";
		// Marks the response as not cacheable, so a browser does not replay a stale login page.
		WebUtil.addNoCache(response);
        // Passing true creates the session if none exists, so later session reads and writes have
        // somewhere to go.
        HttpSession currentSession = request.getSession(true);

        ACSession acsession = (ACSession) currentSession.getAttribute("accontext");

        String webUnitTesting = request.getParameter("webUnitTesting");
        // The flag is stored in the session only when the parameter equals "true", ignoring case.
        // Any other value leaves the session untouched.
        if (webUnitTesting != null && webUnitTesting.equalsIgnoreCase("true")) {
            request.getSession().setAttribute("webUnitTesting", webUnitTesting);
        }

            LOGGER.debug("validateUser","validateUser querystring is " + request.getQueryString());
            String expensemapFrame = request.getParameter("expensemapFrame");

            ACUser acUser = acsession.getUser();

            // Without a user, no ZSession is built and nothing else in the session changes.
            if(acUser!=null){
                ZSession zs = View2Util.getZSessionHome().create();
                LOGGER.debug("validateUser","validateUser querystring is " + zs.toString());
                zs.setUser(acUser);
                // A missing or blank frame both become "_top". With no expensemapFrame parameter,
                // the request ends with forward "NormalMode".
                if(expensemapFrame==null)
                    expensemapFrame = "_top";
                if(expensemapFrame.trim().length()<1)
                    expensemapFrame = "_top";
                zs.setExpensemapFrame(expensemapFrame);

                String cube = request.getParameter("c");
                String[] filters = request.getParameterValues("filter");
                CookieUserData cookieUser = CookieUserHelper.getCookieUser(request);
                Cookie cookie = EmSsoUtil.getSsoCookie(request);

                // The NML user cookie is checked first. The SSO cookie is used only when that
                // cookie is absent, and it is wrapped in a CookieUserData. If neither cookie is
                // present, the locale is not set here.
                if (cookieUser != null) { // NML
                    setLocalesFromCookie(currentSession, zs, cookieUser);
                } else if (cookie != null) { // SSO
                    cookieUser = new CookieUserData(cookie);
                    setLocalesFromCookie(currentSession, zs, cookieUser);
                }
                // Blank time zone, date and number formats are filled before the user's locale is
                // copied into the session below.
                setUsersDefaultAttriutes(acUser);
                // Stores the user's locale under the attribute name that
                // SessionMultiLocaleResolver uses.
                WebUtils.setSessionAttribute(request, SessionMultiLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME, zs
                        .getUser().getLocale());

                StringBuffer filtersApplied = new StringBuffer();
                // Example: frame "expensemapFrame" with c=Sales gives "IntegrationMode". The same
                // frame with no c gives "intgCubeSelectOption".
                if(cube !=null && expensemapFrame.equalsIgnoreCase("expensemapFrame")){
                    request.setAttribute("cubeName", cube);
                    if (filters != null && filters.length > 0) {
                        for(int fIndex = 0; fIndex < filters.length; fIndex++) {
                            // Each filter value is appended followed by ", ".
                            filtersApplied.append(filters[fIndex] + ", ");
                        }
                        filtersApplied.substring(0, filtersApplied.length()-1);
                        request.setAttribute("filters", filtersApplied.toString());
                    }
                    forward = "IntegrationMode";
                } else if(cube ==  null && expensemapFrame.equalsIgnoreCase("expensemapFrame")) {
                    forward = "intgCubeSelectOption";
                } else if (expensemapFrame.equalsIgnoreCase("_top")) {
                    forward = "NormalMode";
                }

                LOGGER.debug("validateUser","ui.label.SSO.login.putting.in.context");
                // Put user information in http session
                currentSession.setAttribute("ZSession", zs);
                //Creating userState object in the userstateManager.
                ZSessionUtil.createUserState(zs);
                // These lookups use the ZSession primary key as a string. They depend on
                // createUserState having just registered the user state for that key.
                UserStateManager.getUserStateManager().get(zs.getPrimaryKey().toString()).setLoginTime();
                UserStateManager.getUserStateManager().get(zs.getPrimaryKey().toString()).setLastActiveTime();
                UserStateManager.getUserStateManager().get(zs.getPrimaryKey().toString()).setLastActivity("Login");

                // Generate the HMAC Code during login for protection against CSRF
                CSRFHelper.createHMACode(request.getSession(), "allActions");
            }
        return forward;
	}

    /**
     * Method name: setLocalesFromCookie
     * Description: Method to set the locales from the cookie
     * Parameters: HttpSession, ZSession, CookieUserData
     * Return type: void
     */
    private void setLocalesFromCookie(HttpSession currentSession, ZSession zs, CookieUserData cookieUser) {
        Locale locale = null;
        Locale formatLocale = null;
        // The primary locale is resolved from the cookie's locale string through
        // LocaleUtil.getSupportedLocale.
        String strLocale = cookieUser.getUserLocale();
        locale = LocaleUtil.getSupportedLocale(strLocale);
        // When the cookie carries no format locale, the primary locale is used for formatting as
        // well.
        if (cookieUser.getUserFormatLocale() != null) {
            formatLocale = LocaleUtil.getSupportedLocale(cookieUser.getUserFormatLocale());
        } else {
            formatLocale = locale;
        }
        // The same locale goes to the HTTP session through ZSessionUtil and to the ZSession user
        // as primary language.
        ZSessionUtil.setLocale(locale, currentSession);
        zs.getUser().setPrimaryLanguage(locale);

    }

    /**
     * Sets the users default TimeZone and all.
     *
     * @param acUser the ac user
     */
    private void setUsersDefaultAttriutes(ACUser acUser) {
        // isBlank treats null, empty and whitespace-only values alike, so only those are replaced.
        // Here the replacement is the JVM default time zone ID.
        if(StringUtils.isBlank(acUser.getDsfTimeZone())) {
            acUser.setDsfTimeZone(TimeZone.getDefault().getID());
        }

        // An existing date format is kept; a blank one takes the application-wide default.
        if(StringUtils.isBlank(acUser.getDateFormat())) {
            acUser.setDateFormat(ExpenseMapAppProperties.getDateFormat());
        }

        // The number format follows the same rule, with the default taken from the application
        // properties.
        if(StringUtils.isBlank(acUser.getNumberFormat())) {
            acUser.setNumberFormat(ExpenseMapAppProperties.getNumberFormat());
        }


    }

}
