package com.melnenix.framework.SSO;

import com.melnenix.framework.SSO.web.WebSsoContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Reaches the servlet objects of a web SSO context.
 */
public final class SsoUtil {

    private SsoUtil() {
    }

    /**
     * Throws IllegalArgumentException when the context is not a WebSsoContext.
     */
    public static WebSsoContext getWebSsoContext(SsoContext ctx) {
        // instanceof is false for null, so a null context also throws, and the message then shows
        // null.
        if (!(ctx instanceof WebSsoContext)) {
            throw new IllegalArgumentException("Expected WebSsoContext, but got ["
                    + (ctx == null ? null : ctx.getClass().getName()) + "] instead.");
        }
        return (WebSsoContext) ctx;
    }

    public static HttpServletRequest getHttpServletRequest(SsoContext ctx) {
        return getWebSsoContext(ctx).getHttpServletRequest();
    }

    public static HttpServletResponse getHttpServletResponse(SsoContext ctx) {
        return getWebSsoContext(ctx).getHttpServletResponse();
    }

    /**
     * The request's session, created when there is none (for example after a logout invalidated
     * it).
     */
    public static HttpSession getHttpSession(SsoContext ctx) {
        // getSession(true) never returns null.
        return getHttpServletRequest(ctx).getSession(true);
    }
}
