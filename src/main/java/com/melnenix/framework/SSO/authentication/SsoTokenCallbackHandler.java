package com.melnenix.framework.SSO.authentication;

import com.melnenix.framework.SSO.CustomizationManager;
import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.SsoTokenProcessor;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers login callbacks from the SSO token processor kept on the context.
 */
public class SsoTokenCallbackHandler extends SsoCallbackHandler {
    
    // SSO token processor object.
    private SsoTokenProcessor _ssoTokenProcessor;
    
    /**
     * Constructs an instance of this callback handler based on the specified SSO
     * context, creating an SSO token processor for it if it has none.
     * 
     * @param context
     *                the SSO context for this SSO transaction.
     * @throws SsoException
     */
    public SsoTokenCallbackHandler(SsoContext context) throws SsoException {
        super(context);
        
        // Reuse the context's processor when present so every handler for this context reads the
        // same token state. A new one is created and stored only when none exists.
        SsoTokenProcessor ssoProcessor = context.getSsoTokenProcessor();
        if (ssoProcessor == null) {
            ssoProcessor = CustomizationManager.createSsoTokenProcessor(context);
            context.setSsoTokenProcessor(ssoProcessor);
        }
        _ssoTokenProcessor = ssoProcessor;
    }
    
    /**
     * This methods prepares the callback information based on the token
     * processor object.
     * 
     * @param callbacks
     *                the list of callback information to fill up with login
     *                information.
     * @throws UnsupportedCallbackException
     *                 if any of the callback information is not recognized by
     *                 this handler.
     */
    public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
        
        // An unrecognized callback throws after earlier callbacks in the array were already
        // filled. An empty array does nothing.
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof SsoTokenCallBack) {
                SsoTokenCallBack svcb = (SsoTokenCallBack) callbacks[i];
                // Read once so the callback and the log line report the same status.
                int status = _ssoTokenProcessor.getValidationStatus();
                svcb.setValidationStatus(status);
                svcb.setAuthenticationResult(_ssoTokenProcessor.getAuthenticationResult());
                logDebug("Retrieved login status [" + status + "] from token processor.");
            }
            
            else if (callbacks[i] instanceof NameCallback) {
                NameCallback nc = (NameCallback) callbacks[i];
                // The name is passed on even when null.
                String name = _ssoTokenProcessor.getSsoUserName();
                nc.setName(name);
                logDebug("Retrieved user name [" + name + "] from token processor.");
            }
            
            else if (callbacks[i] instanceof PasswordCallback) {
                PasswordCallback pc = (PasswordCallback) callbacks[i];
                String password = _ssoTokenProcessor.getUserPassword();
                // A null password or organization leaves the callback as it was and logs nothing.
                if (password != null) {
                    pc.setPassword(password.toCharArray());
                    logDebug("Retrieved user password from token processor.");
                }
            }
            
            else if (callbacks[i] instanceof OrganizationCallback) {
                OrganizationCallback oc = (OrganizationCallback) callbacks[i];
                String org = _ssoTokenProcessor.getOrganization();
                if (org != null) {
                    oc.setOrganization(org);
                    logDebug("Retrieved organization [" + org + "] from token processor.");
                }
            }
            
            else if (callbacks[i] instanceof SsoContextCallback) {
                SsoContextCallback callback = (SsoContextCallback) callbacks[i];
                // The context passed on already holds the token processor used here.
                callback.setSsoContext(_context);
            } else {
                // some other unrecognized callback.
                throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
            }
        }
    }
}
