/*
 * Turns an SSO token validation already done elsewhere into a login outcome. Four callbacks
 * collect the name, password, organization and token validation status. The first three are stored
 * in shared state, and the module succeeds only when the status is 0, taking its
 * AuthenticationResult from the token callback. Any other status is thrown as the exception code
 * itself after _ssoValidationStatus is set back to -1, the value cleanState also restores.
 */
package com.melnenix.framework.SSO.authentication.module;

import com.melnenix.framework.SSO.authentication.OrganizationCallback;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.authentication.SsoTokenCallBack;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * This class deals with Sso tokens. It assumes that the token has 
 * been verified and that a status code indicating success or failure
 * is being passed in to this module via the call back handler. 
 */
public class SsoTokenLoginModule extends BaseLoginModule {

    // validation status received from the SSO token callback
    private int _ssoValidationStatus = -1;

    public SsoTokenLoginModule() {        
    }

    @Override
    protected void cleanState() {
        _ssoValidationStatus = -1;
    }
    
    @Override
    public boolean login() throws SsoLoginException {
        
        // Fails with code 7 here, before any callback is built.
        if (_callbackHandler == null) {
            throw new SsoLoginException(7,
                    "No CallbackHandler available");
        }
        
        // expecting 4 inputs
        Callback[] callbacks = new Callback[4];
        // The prompt texts are fixed here rather than taken from module parameters.
        NameCallback nc = new NameCallback("user name: ");
        PasswordCallback pc = new PasswordCallback("password", false);
        OrganizationCallback orgCallback = new OrganizationCallback("organization");
        SsoTokenCallBack ssoCallback = new SsoTokenCallBack();
        callbacks[0] = nc;
        callbacks[1] = pc;
        callbacks[2] = orgCallback;
        callbacks[3] = ssoCallback;
        
        try {
            _callbackHandler.handle(callbacks);
            // Stored under the javax.security.auth.login.* keys, the names JAAS modules commonly
            // use to pass credentials to later modules in a stack.
            addSharedState("javax.security.auth.login.name", nc.getName());
            addSharedState("javax.security.auth.login.password", getPasswordString(pc));
            addSharedState("javax.security.auth.login.organization", orgCallback.getOrganization());
            // Read only after handle returns. If the handler throws, the field keeps its previous
            // value.
            _ssoValidationStatus = ssoCallback.getValidationStatus();
        } catch (IOException ioe) {
            // An I/O failure and an unsupported callback both map to code 8. The second names the
            // callback the handler could not serve.
            throw new SsoLoginException(8,
                    ioe.toString());
        } catch (UnsupportedCallbackException uce) {
            throw new SsoLoginException(8,
                    "Callback class: " + uce.getCallback().toString() +
                        " not available to garner authentication information from the user");
        }
        
        // 0 is the only status accepted as success. The result is used as the callback returns it,
        // with no null check.
        if (_ssoValidationStatus == 0) {
            _authenticationResult = ssoCallback.getAuthenticationResult();
            _succeeded = true;
            return true;
        }
        
        // failure, throw a descriptive exception
        _succeeded = false;
        // The status is copied before the reset so the exception still carries it. Example: status
        // 3 throws code 3 with "status [3]", and the field is back to -1.
        int code = _ssoValidationStatus;
        _ssoValidationStatus = -1;
        throw new SsoLoginException(code,
                "SsoLoginModule failed login due to status [" + code + "].");
    }

}
