package com.melnenix.framework.SSO.authentication;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.SsoLogger;

import javax.security.auth.callback.CallbackHandler;

/**
 * Base of the JAAS callback handlers of the SSO workflow, created by CustomizationManager for a
 * context.
 */
public abstract class SsoCallbackHandler extends SsoLogger implements CallbackHandler {

    private static final long serialVersionUID = 1L;

    /**
     * The context of this SSO login.
     */
    protected SsoContext _context;

    public SsoCallbackHandler(SsoContext context) throws SsoException {
        // SsoLogger accepts a null context, so the check below still runs. Its SsoException
        // reaches CustomizationManager's caller unwrapped.
        super(context);
        if (context == null) {
            throw new SsoException("SSO context cannot be null.");
        }
        _context = context;
    }
}
