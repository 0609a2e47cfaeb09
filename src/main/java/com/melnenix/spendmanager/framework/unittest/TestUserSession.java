package com.melnenix.spendmanager.framework.unittest;

import com.fendano.ApplicationServices.SessionService;

/**
 * Class designed to provide access to some required functionality of user's session
 * wrapper class.
 */
public class TestUserSession {
    private SessionService userSession = null;
    /**
     * Construction of user session wrapper.
     *
     * @param userSession User session wrapper
     */
    public TestUserSession(SessionService userSession) {
        this.userSession = userSession;
    }

    /**
     * Provides user session for each new HTTP request.
     * @param request Http request
     */
    public void associateUserSessionWithRequest(SdmRequest request) {
        // Only attaches this wrapper's session to the request; nothing is authenticated here.
        setApplicationRequestContext(request);
    }

    private void setApplicationRequestContext(SdmRequest request) {
        request.setSession(userSession);
    }

}
