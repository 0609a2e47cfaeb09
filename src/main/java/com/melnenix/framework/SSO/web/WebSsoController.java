/*
 * Records where a web user is sent on error, logout and timeout. createSsoSession resolves each
 * URL, preferring the token processor's value when a processor exists and returns non-null, and
 * falling back to the context's. It keeps the error URL in the HTTP session and the logout and
 * timeout URLs in httpOnly browser-session cookies with path "/", named after the application. The
 * getters read them back, and clearSsoSession removes the attribute and expires both cookies.
 * getSsoContext refreshes the single constructor context with each request and response and
 * returns that same instance.
 */
package com.melnenix.framework.SSO.web;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoUtil;
import com.melnenix.framework.SSO.workflow.SsoController;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class WebSsoController extends SsoController {

    /**
     * Session key shared by createSsoSession, getSsoErrorUrl and clearSsoSession.
     */
    protected static final String SESSION_ATTRIBUTE_ERROR = "sso-ses-error-url";
    
    /**
     * A single instance reused for every request: getSsoContext overwrites its request and
     * response each time rather than creating a new context.
     */
    private WebSsoContext _initContext;

    public WebSsoController(WebSsoContext context) {
        super(context);
        _initContext = context;
    }

    protected void createSsoSession(SsoContext context) {
        String logoutUrl = getLogoutUrl(context);
        String timeoutUrl = getTimeoutUrl(context);
        String errorUrl = getErrorUrl(context);
        // Used only in the debug messages below.
        String user = getApplicationUserName();
        HttpSession session = SsoUtil.getHttpSession(context);
        HttpServletResponse response = SsoUtil.getHttpServletResponse(context);
        
        session.setAttribute(SESSION_ATTRIBUTE_ERROR, errorUrl);
        logDebug("createSsoSession(): saved error URL [" + errorUrl + "] to session for user ["
                + user + "].");

        // Both cookies go through addCookie with httpOnly true, so CookieHelper decides how the
        // flag is applied.
        Cookie cookie = createLogoutCookie(context, logoutUrl);
        addCookie(response, cookie, true);
        logDebug("createSsoSession(): saved logout URL [" + logoutUrl
                + "] to cookie for user [" + user + "].");

        cookie = createTimeoutCookie(context, timeoutUrl);
        addCookie(response, cookie, true);
        logDebug("createSsoSession(): saved timeout URL [" + timeoutUrl
                + "] to cookie for user [" + user + "].");
    }

    public String getSsoErrorUrl(SsoContext context) {
        HttpSession session = SsoUtil.getHttpSession(context);
        String url = (String)session.getAttribute(SESSION_ATTRIBUTE_ERROR);
        // Null when createSsoSession never ran in this session or clearSsoSession removed the
        // attribute. The URL is then resolved again from the token processor or the context.
        if (url == null) {
            url = getErrorUrl(context);
        } else {
            logDebug("Got ErrorUrl [" + url + "] from HTTP session.");
        }
        return url;
    }

    public String getSsoLogoutUrl(SsoContext context) {
        HttpServletRequest request = SsoUtil.getHttpServletRequest(context);
        Cookie[] cookies = request.getCookies();
        String timeoutUrl = null;
        Cookie c;
        String cookieName = getLogoutCookieName(context);
        // getCookies returns null when the request carries no cookies, so null is then returned.
        // The first cookie with the matching name wins.
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                c = cookies[i];
                if (c.getName().equals(cookieName)) {
                    timeoutUrl = c.getValue();
                    break;
                }
            }
        }
        return timeoutUrl;
    }

    public String getSsoTimeoutUrl(SsoContext context) {
        HttpServletRequest request = SsoUtil.getHttpServletRequest(context);
        Cookie[] cookies = request.getCookies();
        String timeoutUrl = null;
        Cookie c;
        String cookieName = getTimeoutCookieName(context);
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                c = cookies[i];
                if (c.getName().equals(cookieName)) {
                    timeoutUrl = c.getValue();
                    break;
                }
            }
        }

        return timeoutUrl;
    }

    protected void clearSsoSession(SsoContext context) {
        String user = getApplicationUserName();
        HttpSession session = SsoUtil.getHttpSession(context);
        session.removeAttribute(SESSION_ATTRIBUTE_ERROR);
        // Only the session attribute and the two cookies are cleared; the session itself is left
        // in place.
        deleteSsoCookie(context);
        logDebug("Successfully closed SSO session for user [" + user + "]");
    }

    /*
     * Deletes the SSO cookie.
     */
    private void deleteSsoCookie(SsoContext context) {
        HttpServletResponse response = SsoUtil.getHttpServletResponse(context);
        String cookieName = getLogoutCookieName(context);
        // A cookie with 0 as max age will be deleted.
        Cookie cookie = new Cookie(cookieName, "");
        // The expiring cookie must use the same name and path "/" that createLogoutCookie set, or
        // the browser treats it as a different cookie and keeps the original.
        cookie.setPath("/");
        cookie.setMaxAge(0);
        response.addCookie(cookie);

        cookieName = getTimeoutCookieName(context);
        cookie = new Cookie(cookieName, "");
        cookie.setPath("/");
        cookie.setMaxAge(0);
        response.addCookie(cookie);
    }

    private Cookie createTimeoutCookie(SsoContext context, String timeoutUrl) {
        String cookieName = getTimeoutCookieName(context);
        Cookie cookie = new Cookie(cookieName, timeoutUrl);
        // make sure the cookie is accessible to all applications
        cookie.setPath("/");
        // A negative max age keeps the cookie only until the browser closes; it is never
        // persisted.
        cookie.setMaxAge(-1);
        return cookie;
    }

    private Cookie createLogoutCookie(SsoContext context, String logoutUrl) {
        String cookieName = getLogoutCookieName(context);
        Cookie cookie = new Cookie(cookieName, logoutUrl);
        // make sure the cookie is accessible to all applications
        cookie.setPath("/");
        cookie.setMaxAge(-1);
        return cookie;
    }

    /**
     * Construct the cookie name for storing the logout URL.
     * This is a fixed, application bound value.
     */
    private String getLogoutCookieName(SsoContext context) {
        // Example: application name "portal" gives "portal-SSO-logout". Because the path is "/",
        // each application needs its own name to avoid overwriting another's cookie.
        String appName = context.getApplicationName();
        return appName + "-SSO-logout";
    }

    /**
     * Construct the cookie name for storing the timeout URL.
     * This is a fixed, application bound value.
     */
    private String getTimeoutCookieName(SsoContext context) {
        String appName = context.getApplicationName();
        return appName + "-SSO-timeout";
    }

    private String getLogoutUrl(SsoContext context) {
        String url = null;
        // Fallback order example: a processor whose getLogoutUrl returns null yields
        // context.getLogoutUrl(), the same as having no processor.
        if (context.getSsoTokenProcessor() != null) {
            url = context.getSsoTokenProcessor().getLogoutUrl();
        }
        if (url == null) {
            url = context.getLogoutUrl();
        }
        return url;
    }

    private String getErrorUrl(SsoContext context) {
        String url = null;
        if (context.getSsoTokenProcessor() != null) {
            url = context.getSsoTokenProcessor().getErrorUrl();
            logDebug("Got error URL [" + url + "] from token processor.");
        }
        if (url == null) {
            url = context.getErrorUrl();
            logDebug("Got error URL [" + url + "] from SSO context.");
        }
        return url;
    }

    private String getTimeoutUrl(SsoContext context) {
        String url = null;
        if (context.getSsoTokenProcessor() != null) {
            url = context.getSsoTokenProcessor().getTimeoutUrl();
        }
        if (url == null) {
            url = context.getTimeoutUrl();
        }
        return url;
    }
    
    /**
     * Updates the initial context with the servlet request and
     * response objects and returns it.
     * @param request the servlet request
     * @param response the servlet response
     */
    public WebSsoContext getSsoContext(HttpServletRequest request, HttpServletResponse response) {
        // The same object is returned on every call, so the request and response seen through it
        // are those of the latest update.
        _initContext.updateContext(request, response);
        return _initContext;
    }
    
    /**
     * Adds a cookie to the response. If set, it will be marked as httpOnly if the container
     * supports this feature.
     *
     * @param response the servlet response
     * @param cookie the cookie to add
     * @param httpOnly is http only or not
     */
    private void addCookie(HttpServletResponse response, Cookie cookie, boolean httpOnly) {
        // The httpOnly flag is passed through unchanged. CookieHelper applies it where the
        // container supports it.
        CookieHelper.setCookie(response, cookie, httpOnly);
    }

}
