package com.dorsavik.sso;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.dorsavik.acl.util.CookieUserData;
import com.dorsavik.util.Util;

import java.util.HashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * This class builds CookieUserData from the sso cookie, and only the user name is filled in.
 */
public class EspSsoCookieTokenProcessor extends CookieTokenProcessor {
    /**
     * Constructor that takes the SSO context.
     *
     * @param context AppSsoContext instance.
     */
    public EspSsoCookieTokenProcessor(SsoContext context) {

        super(context);
    }

    /**
     * This method returns the cookie credential read from the encrypted sso cookie.
     *
     * @param ctx AppSsoContext instance.
     *
     * @return The cookie user data, or null if there is no sso cookie.
     */
    @Override
    protected CookieUserData getCookieUserData(EmSsoContext ctx) throws SsoLoginException {
        Cookie ssoCookie = null;
        CookieUserData cookieUserData = null;
        HttpServletRequest request = ctx.getHttpServletRequest();
        try {
            ssoCookie = EmSsoUtil.getSsoCookie(request);
        } catch (Exception ex) {
            // Any failure while reading the cookie is wrapped as login error 1001.
            throw new SsoLoginException(1001, ex);
        }

        //Check cookie
        if (ssoCookie != null) {
            cookieUserData = new CookieUserData();

            //Parse cookie
            String[] tokens = Util.parse(ssoCookie.getValue(), "&");
            HashMap attrs = new HashMap();
            // Tokens are stored by name, so when a name repeats, the last value wins.
            for (int i = 0; i < tokens.length; i++) {
                String[] nameVal = Util.parse(tokens[i], "=");
                attrs.put(nameVal[0], nameVal[1]);
            }

            //Extract user name out of cookie token
            String username = (String) attrs.get("userName");
            // This keeps the text after the first "~", so "abc~jdoe" gives "jdoe". With no "~",
            // indexOf returns -1 and the whole name is kept.
            cookieUserData.setUsername(username.substring(username.indexOf("~") + 1));

        }

        // This is null when the request has no sso cookie.
        return cookieUserData;
    }
}
