package com.melnenix.viewer.util;

import com.dorsavik.expensemap.framework.logger.ClassLogger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helper methods to add, remove, get cookies.
 */
public class CookieHelper {

    /**
     * The log lines below print cookie values in full, so anything stored in a cookie through this
     * helper also lands in the log.
     */
    private static ClassLogger Logger = ClassLogger.getInstance(CookieHelper.class);

    /**
     * Gets a cookie by name.
     */
    public static Cookie getCookieByName(String cookieName, Cookie cookies[]) {

        // Stays null when the array is null or no cookie matches, so callers must check for null.
        Cookie result = null;
        if (cookies != null) {
            // Iterate over the array of cookies to see if we can find
            // the one we are looking for.
            for (Cookie cookie : cookies) {
                // The match is exact and case-sensitive, and only the first cookie with the name
                // is returned even if several share it.
                if (cookie.getName().equals(cookieName)) {
                    Logger.info("Found cookie with name: " + cookieName + " value:" + cookie.getValue());
                    result = cookie;
                    break;
                }
            }
        }
        return result;
    }


    /**
     * Add a cookie
     */
    public static void addCookie(HttpServletRequest request, HttpServletResponse response, String cookieName, String value) {
        Cookie cookie = new Cookie(cookieName, value);
        // Scopes the cookie to the web application's context path, so removeCookie must set the
        // same path to clear it.
        cookie.setPath(request.getContextPath());
        com.melnenix.framework.SSO.web.CookieHelper.setCookie(response, cookie, true);
        Logger.info("Added cookie with name: " + cookieName + " value:" + value);
    }


    /**
     * Remove a cookie
     */
    public static void removeCookie(HttpServletRequest request, HttpServletResponse response, Cookie cookie) {
        // Clearing the value and setting max age to zero asks the browser to delete the cookie,
        // which only works when the path matches the one used when it was added.
        cookie.setValue("");
        cookie.setMaxAge(0);
        cookie.setPath(request.getContextPath());
        com.melnenix.framework.SSO.web.CookieHelper.setCookie(response, cookie, true);
        Logger.info("Removed cookie with name: " + cookie.getName());
    }

}
