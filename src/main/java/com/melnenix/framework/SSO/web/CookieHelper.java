package com.melnenix.framework.SSO.web;

import java.lang.reflect.Method;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Adds cookies to a response, marked httpOnly where the container supports it.
 */
public final class CookieHelper {

    private static final Logger LOGGER = Logger.getLogger(CookieHelper.class);

    /**
     * Cookie.setHttpOnly of a Servlet 3 container, or null on an older one.
     */
    private static final Method SET_HTTP_ONLY = findSetHttpOnly();

    private CookieHelper() {
    }

    public static void setCookie(HttpServletResponse response, Cookie cookie, boolean httpOnly) {
        // On a container without setHttpOnly the cookie is still added, only without the flag.
        if (httpOnly && SET_HTTP_ONLY != null) {
            try {
                SET_HTTP_ONLY.invoke(cookie, Boolean.TRUE);
            } catch (Exception e) {
                // If the invocation fails, this is only logged. The cookie is added anyway.
                LOGGER.warn("Cannot mark cookie [" + cookie.getName() + "] httpOnly.", e);
            }
        }
        response.addCookie(cookie);
    }

    private static Method findSetHttpOnly() {
        try {
            // Looked up once, when the class is loaded.
            return Cookie.class.getMethod("setHttpOnly", boolean.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
