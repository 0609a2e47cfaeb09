package com.dorsavik.sso;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.dorsavik.acl.util.CookieUserData;
import com.dorsavik.acl.util.CookieUserHelper;

/**
 * This class handles the SSO authentication process. It extracts the user credential from cookie.
 *
 */

public class EspCookieTokenProcessor extends CookieTokenProcessor {

    /**
     * Constructor that takes the SSO context.
     *
     * @param context AppSsoContext instance.
     */
    public EspCookieTokenProcessor(SsoContext context) {

        super(context);
    }

    /**
     * This method returns the cookie credential from the ZACL cookie maanger utilty class.
     *
     * @param ctx AppSsoContext instance.
     *
     * @return The cookie user data.
     */
    @Override
    protected CookieUserData getCookieUserData(EmSsoContext ctx) throws SsoLoginException
    {
        // The request is taken from getEmSsoContext(), not from the ctx argument, and the user
        // data is read by CookieUserHelper.
        return CookieUserHelper.getCookieUser(getEmSsoContext().getHttpServletRequest());
    }
}
