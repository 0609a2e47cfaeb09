package com.melnenix.framework.SSO;

/**
 * A failure of the SSO framework itself (configuration, session handling), as opposed to a
 * refused login (SsoLoginException).
 */
public class SsoException extends Exception {

    /**
     * Fixed so that serialized exceptions stay readable.
     */
    private static final long serialVersionUID = 1L;

    public SsoException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure in the stack trace.
     */
    public SsoException(String message, Throwable cause) {
        super(message, cause);
    }
}
