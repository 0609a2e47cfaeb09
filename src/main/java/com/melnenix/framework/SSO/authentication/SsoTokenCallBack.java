package com.melnenix.framework.SSO.authentication;

import javax.security.auth.callback.Callback;

/**
 * Asks the callback handler for the outcome of the SSO token check: the validation status (0 for
 * a valid token) and the authentication result built from the token.
 */
public class SsoTokenCallBack implements Callback {

    /**
     * -1 stays when the handler checked no token, for example without an HTTP request; only 0
     * means a valid token.
     */
    private int _validationStatus = -1;

    private AuthenticationResult _authenticationResult;

    public int getValidationStatus() {
        return _validationStatus;
    }

    public void setValidationStatus(int validationStatus) {
        _validationStatus = validationStatus;
    }

    public AuthenticationResult getAuthenticationResult() {
        return _authenticationResult;
    }

    public void setAuthenticationResult(AuthenticationResult authenticationResult) {
        _authenticationResult = authenticationResult;
    }
}
