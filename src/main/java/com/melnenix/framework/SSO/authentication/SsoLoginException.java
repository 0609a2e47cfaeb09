package com.melnenix.framework.SSO.authentication;

import javax.security.auth.login.LoginException;

/**
 * A refused or failed SSO login, with the error code that the error page shows (for example 4:
 * user name missing, 5: password missing, 8: internal failure, 10: configuration incomplete, 12:
 * wrong credentials).
 */
public class SsoLoginException extends LoginException {

    private static final long serialVersionUID = 1L;

    private int _errorCode;

    public SsoLoginException(int errorCode, String message) {
        super(message);
        _errorCode = errorCode;
    }

    public SsoLoginException(int errorCode, Throwable cause) {
        // For a cause, the message is cause.toString(), its class name plus its message; a null
        // cause gives a null message.
        super(cause == null ? null : cause.toString());
        _errorCode = errorCode;
        // LoginException has no (String, Throwable) constructor. Since the cause is set here, a
        // later initCause call throws IllegalStateException.
        initCause(cause);
    }

    public int getErrorCode() {
        return _errorCode;
    }
}
