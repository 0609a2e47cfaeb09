/*
 * Mutable bean holding the details of one user to be created if absent: login name, display name,
 * two locales, a time zone, role names, an application id and a domain. Every field starts null
 * and changes only through its setter. toString renders most of the fields as one line for
 * logging.
 */
package com.melnenix.viewer.webservice;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

public class EnsureUserRequest {

    private String userName;
    private String userDisplayName;
    private Locale displayLanguage;
    private Locale formatLanguage;
    private TimeZone userTimeZone;
    /**
     * The array is stored and returned as the same reference passed to setRoles, so later changes
     * the caller makes to its elements show through getRoles.
     */
    private String[] roles;
    private String appid;
    private String domain;

    public final String getUserName() {
        return userName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final String getUserDisplayName() {
        return userDisplayName;
    }

    public final void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public final Locale getDisplayLanguage() {
        return displayLanguage;
    }

    public final void setDisplayLanguage(Locale displayLanguage) {
        this.displayLanguage = displayLanguage;
    }

    public final Locale getFormatLanguage() {
        return formatLanguage;
    }

    public final void setFormatLanguage(Locale formatLanguage) {
        this.formatLanguage = formatLanguage;
    }

    public final TimeZone getUserTimeZone() {
        return userTimeZone;
    }

    public final void setUserTimeZone(TimeZone userTimeZone) {
        this.userTimeZone = userTimeZone;
    }

    public final String[] getRoles() {
        return roles;
    }

    public final void setRoles(String[] roles) {
        this.roles = roles;
    }

    @Override
    public final String toString() {

        final StringBuilder sb = new StringBuilder();
        sb.append("[ userName = '").append(userName).append("'");
        sb.append(", userDisplayName = '").append(userDisplayName).append("'");
        sb.append(", displayLanguage = '").append(displayLanguage).append("'");
        sb.append(", formatLanguage = '").append(formatLanguage).append("'");
        // The zone is printed by its ID rather than by TimeZone's own toString, and null is
        // written out explicitly because getID on a null zone would throw; a zone of "UTC" appears
        // as userTimeZone = 'UTC'.
        sb.append(", userTimeZone = '").append((null == userTimeZone) ? "null" : userTimeZone.getID()).append("'");
        // Arrays.toString prints "null" for an unset array and "[admin, viewer]" for two roles;
        // appid and domain are left out of the output.
        sb.append(", roles = " + Arrays.toString(roles)).append("]");
        return sb.toString();
    }

    public final String getAppid() {
        return appid;
    }

    public final void setAppid(String appid) {
        this.appid = appid;
    }

    public final String getDomain() {
        return domain;
    }

    public final void setDomain(String domain) {
        this.domain = domain;
    }
}
