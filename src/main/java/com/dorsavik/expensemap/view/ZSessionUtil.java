/*
 * Stores and fetches the per-user ZSession under one session-scope attribute key, creating it on
 * first access and attaching the logged-in user. It also keeps related per-user state: a UserState
 * entry keyed by the session's primary key, and the chosen locale written under the attribute
 * names that the application, Struts and JSTL read. getFromSession with create set to true is the
 * usual entry point, and putInSession and removeFromSession act on the same key.
 */
package com.dorsavik.expensemap.view;

import com.dorsavik.acl.model.ACSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACSessionUtil;
import com.dorsavik.expensemap.util.UserState;
import com.dorsavik.expensemap.util.UserStateManager;
import com.dorsavik.expensemap.view2.View2Util;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.WebUtil;
import com.dorsavik.web.ApplicationSession;

import java.util.Locale;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

public class ZSessionUtil {

    public static final String ZSESSION_ATTRIBUTE_NAME = "ZSession";

    /**
     * Any failure is rethrown as an unchecked exception that carries only the message text.
     */
    public static ZSession getZSession(PageContext pageContext){
        try {
            return getFromSession(pageContext);
        } catch (Exception e) {
            throw new RuntimeException("Error:" + e.getMessage());
        }
    }

    public static String getKey(){
        return ZSESSION_ATTRIBUTE_NAME;
    }

    public static void removeFromSession(PageContext context){
        context.removeAttribute(getKey());
    }

    public static ZSession getFromSession(PageContext context) throws Exception {
        return getFromSession(context, true);
    }

    public static ZSession getFromSession(PageContext context, boolean create)throws Exception
    {
        // Reads session scope only; without create, a missing session yields null.
        ZSession zSession = (ZSession)context.getAttribute(getKey(), PageContext.SESSION_SCOPE);

        if (zSession == null && create)
        {

            // A new session object is created through the home and given the current login user
            // unless it already has one, then stored so later calls find it.
            zSession = View2Util.getZSessionHome().create();

             // we're going to need the current user
            ACSession acSession = ACSessionUtil.getFromSession(context);
            ACUser user = acSession.getUser();

            if (zSession.getUser() == null)
            {
                zSession.setUser(user);
            }

            putInSession(context, zSession);
        }

        return zSession;
    }

    public static void putInSession(ApplicationSession context,
                                    ZSession zs)
    {
       // Stores through the application session abstraction under the same key that the
       // page-context version uses.
       context.set(getKey(), zs);
    }

    public static void putInSession(PageContext context, ZSession zs)
    {
       if (context == null)
       {
          throw new IllegalArgumentException("context may not be null");
       }
       context.setAttribute(getKey(), zs, PageContext.SESSION_SCOPE);
    }

    public static void createUserState(ZSession zs) {
        // Looks up the entry by the session's primary key; an existing entry is left as it is, so
        // repeated calls add nothing.
        UserState us = UserStateManager.getUserStateManager().get(zs.getPrimaryKey().toString());
        if (us == null) {
            us = new UserState();

            us.setSession(zs.getPrimaryKey().toString());
            us.setUserid(zs.getUser().getId());
            us.setUserName(zs.getUser().getName());
            // The company id and name are copied only when the user has a company.
            if (zs.getUser().getCompany() != null) {
                us.setCompanyid(zs.getUser().getCompany().getId());
                us.setCompanyName(zs.getUser().getCompany().getName());
            }

            UserStateManager.getUserStateManager().add(zs.getPrimaryKey().toString(), us);
        }
    }

    public static void setLocale(String strLocale, ZSession zs, PageContext pageContext) {

        // The requested string is mapped to a supported locale before it is applied through
        // WebUtil.
        Locale espLocale = com.dorsavik.acl.util.LocaleUtil.getSupportedLocale(strLocale);

        WebUtil.setAppLocale(pageContext , espLocale);
    }

    public static void setLocale(String strLocale, ZSession zs, HttpSession currentSession) {

        Locale locale = com.dorsavik.acl.util.LocaleUtil.getSupportedLocale(strLocale);
        // The same locale is stored under four attribute names so that the application, Struts and
        // JSTL formatting all see it.
        currentSession.setAttribute("app.locale", locale);
        
        currentSession.setAttribute("org.apache.struts.LOCALE", locale);
        currentSession.setAttribute("javax.servlet.jsp.jstl.fmt.locale.session", locale);
        currentSession.setAttribute("org.apache.struts.action.LOCALE", locale);
    }

    /**
     * When we know the locale, and have the session.
     * @param locale
     * @param currentSession
     */
    public static void setLocale(Locale locale, HttpSession currentSession) {
        // Stores the given locale as it is, without mapping it to a supported one, under the same
        // four names.
        currentSession.setAttribute("app.locale", locale);
        currentSession.setAttribute("org.apache.struts.LOCALE", locale);
        currentSession.setAttribute("javax.servlet.jsp.jstl.fmt.locale.session", locale);
        currentSession.setAttribute("org.apache.struts.action.LOCALE", locale);
    }


}
