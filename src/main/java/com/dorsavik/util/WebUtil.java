package com.dorsavik.util;

import com.dorsavik.expensemap.framework.util.EmPropertyReader;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * Utility generic functions specific to the web
 */
public class WebUtil {

    public static final String LOCAL_SESSION_KEY = "app.locale";


    /**
     * Generates the server URL and gives back the string
     *
     * @param request HttpServletRequest
     * @return String
     */
    public static String genServerURL(HttpServletRequest request) {
        String protocol = "http";
        // HTTPS is detected from the secure flag, the protocol string or port 443, though servlet
        // protocols are usually of the form HTTP/1.1.
        if (request.isSecure() || request.getProtocol().toUpperCase().indexOf("HTTPS") >= 0
                || request.getServerPort() == 443) {
            protocol = "https";
        }
        String requestURL = protocol + "://" + request.getServerName();
        // Default ports 80 and 443 are left out of the URL; any other port is appended.
        if (request.getServerPort() != 80 && request.getServerPort() != 443) {
            requestURL += ":" + request.getServerPort();
        }
        return requestURL;
    }
    
    /**
     * Adds Header to response to make sure that this page is no cached.
     *
     * @param response response to add header to.
     */
    public static void addNoCache(HttpServletResponse response) {
        response.setHeader("Expires", "Tue, 24 Oct 1996 17:42:00 GMT");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Pragma", "No-cache");
    }

    /**
     * Sets the application encoding on the request and the html content type on the response.
     * 
     * @param response response to modify.
     * @param request  request to modify.
     */
    public static void addType(HttpServletResponse response, HttpServletRequest request) {
    	// Kept so the request can be reset to its earlier encoding if the configured one is
    	// unsupported.
    	String defaultEncoding = request.getCharacterEncoding();
    	try {
        	request.setCharacterEncoding(getEncoding());    		

        	// Request and response use the same configured encoding so submitted and rendered text
        	// agree.
        	response.setContentType("text/html; charset=" + getEncoding());
		} catch (UnsupportedEncodingException e) {
        	try {
				request.setCharacterEncoding(defaultEncoding);
			} catch (UnsupportedEncodingException ignore) {
			}
		}
    }

    /**
     * @param pageContext pageContext to pull locale from.
     * @return Locale stored in session.
     * @see #LOCAL_SESSION_KEY
     */
    public static Locale getAppLocale(PageContext pageContext) {
        // A locale stored in the session wins over the browser locale of the request.
        Locale locale = (Locale) pageContext.getAttribute(LOCAL_SESSION_KEY, PageContext.SESSION_SCOPE);
        if (locale == null) {
            locale = pageContext.getRequest().getLocale();
        }
        return locale;
    }

    /**
     * Utility to set locale in the context.
     *
     * @param pageContext context to set locale in.
     * @param locale      locale to set.
     * @see #LOCAL_SESSION_KEY
     */
    public static void setAppLocale(PageContext pageContext, Locale locale) {
        // The same locale is stored under three session keys so all readers stay in sync.
        pageContext.setAttribute(LOCAL_SESSION_KEY, locale, PageContext.SESSION_SCOPE);
        //the following two keys are recognized by struts and jstl so we want to set all 3.
        pageContext.setAttribute("org.apache.struts" + ".LOCALE", locale, PageContext.SESSION_SCOPE);
        pageContext.setAttribute("javax.servlet.jsp.jstl.fmt.locale.session", locale, PageContext.SESSION_SCOPE);
    }
    
    /**
     * Utility for providing the encoding for the entire application
     * @return The encoding used.
     */
    public static String getEncoding() {
    	return EmPropertyReader.getInstance().getProperty("em.app.encoding");
    }

    /**
     * Set the cache headers
     *
     * @param response response to add headers to.
     */
    public static void setCacheHeader(HttpServletResponse response) {
        response.setHeader("Cache-Control", "max-age=0");
        response.setHeader("Pragma", "public");
    }



    /**
     * Wraps req in a MultiPart request if it is not already wrapped.
     *
     * @param req request to wrap.
     * @return Request (either original or new wrap request)
     */
    public static HttpServletRequest wrapRequest(HttpServletRequest req) {
        //we dont want to do this twice.

        String key = "MultiContext";

        // The wrapper is cached on the request attribute so repeated calls return the same
        // instance instead of wrapping twice.
        MultiPartHttpServletRequest mr = (MultiPartHttpServletRequest) req.getAttribute(key);

        if (mr == null) {
            mr = new MultiPartHttpServletRequest(req);
            req.setAttribute(key, mr);
        }

        return mr;
    }


}
