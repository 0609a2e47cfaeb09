package com.melnenix.util;

import javax.servlet.ServletRequest;

import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.ServletRequestUtils;

/**
 * Request parameter access of the Struts actions, through Spring's ServletRequestUtils. A required
 * parameter that is missing or does not convert fails with an IllegalArgumentException (unchecked,
 * so the actions need not declare it); an optional one gives the default.
 */
public final class ServletRequestUtil {

    private ServletRequestUtil() {
        // only statics
    }

    /**
     * Spring gives the default both when the parameter is missing and when it is not an integer.
     */
    public static int getIntParameter(ServletRequest request, String name, int defaultVal) {
        return ServletRequestUtils.getIntParameter(request, name, defaultVal);
    }

    public static String getStringParameter(ServletRequest request, String name, String defaultVal) {
        // The default is used only when the parameter is missing; an empty value comes back as an
        // empty string.
        return ServletRequestUtils.getStringParameter(request, name, defaultVal);
    }

    public static int getRequiredIntParameter(ServletRequest request, String name) {
        try {
            return ServletRequestUtils.getRequiredIntParameter(request, name);
        } catch (ServletRequestBindingException e) {
            // The binding exception is kept as the cause, and its message is reused.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static String getRequiredStringParameter(ServletRequest request, String name) {
        try {
            return ServletRequestUtils.getRequiredStringParameter(request, name);
        } catch (ServletRequestBindingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public static boolean getRequiredBooleanParameter(ServletRequest request, String name) {
        try {
            // Spring treats "true", "on", "yes" and "1" as true and any other present value as
            // false. Only a missing parameter throws.
            return ServletRequestUtils.getRequiredBooleanParameter(request, name);
        } catch (ServletRequestBindingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
