/*
 * Serves browser UI requests. The constructor accepts only a WebSsoContext, throwing
 * IllegalArgumentException otherwise, and keeps that context's servlet request. handle returns
 * without setting any value, so modules read callbacks still in their initial state; a
 * NameCallback's name, for instance, stays null.
 */
package com.melnenix.framework.SSO.web;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.authentication.SsoCallbackHandler;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;

/**
 * Web (HTTP) callback handler for UI requests. Requires a
 * WebSsoContext.
 */
public class WebUiCallbackHandler extends SsoCallbackHandler {
    
    private HttpServletRequest _httpRequest;
   
    public WebUiCallbackHandler(SsoContext ssoContext) throws SsoException {
        super(ssoContext);
        
        // The check runs after super(ssoContext), so the superclass constructor has already
        // received the context when a wrong type is rejected.
        if (!(ssoContext instanceof WebSsoContext)) {
            throw new IllegalArgumentException("Expected WebSsoContext, but got [" + 
                ssoContext.getClass().getName() + "] instead.");
        }
        // Captured once, so a later updateContext on the context does not change this field.
        _httpRequest = ((WebSsoContext) ssoContext).getHttpServletRequest();
    }

    // leaves the callbacks untouched
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
    }

}
