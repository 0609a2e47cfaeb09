package com.melnenix.framework.SSO.authentication;

import com.melnenix.framework.SSO.SsoContext;

import javax.security.auth.callback.Callback;

/**
 * Asks the callback handler for the SSO context of the login.
 */
public class SsoContextCallback implements Callback {

    private SsoContext _ssoContext;

    /**
     * Null when the handler does not answer this callback, as during a Jetty container log-in.
     */
    public SsoContext getSsoContext() {
        return _ssoContext;
    }

    public void setSsoContext(SsoContext ssoContext) {
        _ssoContext = ssoContext;
    }
}
