package com.melnenix.spendmanager.framework.unittest;

import com.fendano.ApplicationServices.SessionService;

/**
 * Request wrapper which will be used by test fixtures, so that session of user can be
 * impersonated.
 */
public class TestSdmRequest implements SdmRequest {

    /**
     * id, sessionId and hostURL have no setters, so they stay null.
     */
    private String id = null;
    private String sessionId = null;
    private SessionService session;
    /**
     * Every test request reports this fixed user id; it becomes the importing user in
     * createAndLoadCube.
     */
    private String userId = "SDM_CORE_TEST_USER_ID";
    private String hostURL;

    public String getId() {
        return id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSession(SessionService session) {
        this.session = session;
    }

    public SessionService getSession() {
        return session;
    }

    public String getUserId() {
        return userId;
    }

    public String getHostURL() {
       return hostURL;
    }

}
