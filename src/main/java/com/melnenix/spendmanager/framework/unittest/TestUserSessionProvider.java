package com.melnenix.spendmanager.framework.unittest;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.ApplicationServices.UserContext;

/**
 * Provide access methods to managed TestUserSession objects.
 */
public class TestUserSessionProvider {
    // TODO: take it from config
    public static final String ADMIN_USER_NAME = "asm";
    public static final String ADMIN_USER_PASSWORD = "asm";
    static TestUserSession ASM = null;

    static {
        // Built once at class load; a failure here surfaces as a class initialization error.
        ASM = getUserSession(ADMIN_USER_NAME, ADMIN_USER_PASSWORD);
    }

    /**
     * Return user session wrapper object.
     *
     * @param userName  user name
     * @param password  user password
     * @return TestUserSession user session wrapper object
     */
    public static TestUserSession getUserSession(String userName, String password) {
        return getUserSession(null, userName, password);
    }

    /**
     * Return user session wrapper object associated with provided or default organization name.
     *
     * @param organizationName Organization name
     * @param userName  user name
     * @param password  user password
     * @return TestUserSession user session wrapper object
     */
    public static TestUserSession getUserSession(String organizationName, String userName,
                                                 String password) {

        // new session
        SessionService userSession = null;
        try {
            UserContext userContext = new UserContext();
            // Every session gets user id 11 regardless of the login name.
            userContext.userId = 11;
            userContext.userLogin = userName;
            // A null organization name is passed through unchanged.
            userContext.orgName = organizationName;

            userSession = new SessionService(userContext);

        } catch (Exception ex) {
            // Only the exception text is kept; the cause is not chained, so its stack trace is
            // lost.
            throw new RuntimeException(
                "Authentication of user credentials for user:" + userName + " failed due to " +ex);
        }

        return new TestUserSession(userSession);
    }
}
