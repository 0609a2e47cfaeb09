package com.melnenix.arf.support.impl;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;
import org.springframework.web.util.WebUtils;

/**
 * Session locale resolver that keeps two locales for a user: the display locale (the messages'
 * language, kept under SessionLocaleResolver's LOCALE_SESSION_ATTRIBUTE_NAME) and the format
 * locale (numbers and dates). A user without a format locale formats in the display locale.
 * The no-argument accessors work on the request bound to the current thread (UserUtils).
 */
public class SessionMultiLocaleResolver extends SessionLocaleResolver {

    /**
     * Session attribute of the format locale.
     */
    public static final String FORMAT_LOCALE_SESSION_ATTRIBUTE_NAME = SessionMultiLocaleResolver.class.getName() + ".FORMAT_LOCALE";

    /**
     * @return the display locale of the current request's user
     */
    public Locale getLocale() {
        return resolveLocale(getRequest());
    }

    /**
     * Sets the display locale of the current request's user.
     *
     * @param locale the locale
     */
    public void setLocale(Locale locale) {
        // The response is passed as null because the session resolver writes only to the session.
        setLocale(getRequest(), null, locale);
    }

    /**
     * @return the format locale of the current request's user, or the display locale when none is set
     */
    public Locale getFormatLocale() {
        HttpServletRequest request = getRequest();
        // This is null when there is no session; reading never creates one.
        Locale formatLocale = (Locale) WebUtils.getSessionAttribute(request, FORMAT_LOCALE_SESSION_ATTRIBUTE_NAME);
        return (formatLocale != null) ? formatLocale : resolveLocale(request);
    }

    /**
     * Sets the format locale of the current request's user.
     *
     * @param locale the locale
     */
    public void setFormatLocale(Locale locale) {
        // A null locale removes the attribute, and the format locale then falls back to the
        // display locale.
        WebUtils.setSessionAttribute(getRequest(), FORMAT_LOCALE_SESSION_ATTRIBUTE_NAME, locale);
    }

    private static HttpServletRequest getRequest() {
        // This throws IllegalStateException when no request is bound to the current thread, so all
        // no-argument accessors need a request-handling thread.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }
}
