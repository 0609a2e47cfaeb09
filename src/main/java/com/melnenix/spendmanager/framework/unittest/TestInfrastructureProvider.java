package com.melnenix.spendmanager.framework.unittest;

/**
 * Provides the test infrastructure: the admin user session and request contexts for tests.
 */
public class TestInfrastructureProvider {
    public static final TestUserSession ADMIN_USER_SESSION =
        TestUserSessionProvider.ASM;

    /**
     * Created eagerly at class load, which also triggers the admin session setup in
     * TestUserSessionProvider.
     */
    private static TestInfrastructureProvider instance = new TestInfrastructureProvider();

    public static TestInfrastructureProvider getInstance() {
        return instance;
    }

    private TestInfrastructureProvider() {
        initTestInfrastructure();
    }

    private void initTestInfrastructure() {
    }

    /**
     * Each call returns a new request with no session; callers attach one via TestUserSession.
     */
    public SdmRequest createApplicationRequestContext() {
        return new TestSdmRequest();
    }
}
