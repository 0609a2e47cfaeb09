/*
 * Drives a login module through its life cycle in order: initialize with a subject and a callback
 * handler, then login, commit and logout. The handler answers the name and password callbacks with
 * fixed credentials. Commit must add exactly one principal to the subject, and logout must remove
 * it again.
 */
package com.melnenix.framework.SSO.authentication.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import org.junit.Test;

public class BaseLoginModuleTest {

    /** bob logs in (password "bobsso") and out: the subject loses the principal that the commit gave it. */
    @Test
    public void logoutRemovesTheCommittedPrincipals() throws Exception {
        // Callbacks of any other type are left unanswered.
        CallbackHandler handler = new CallbackHandler() {
            public void handle(Callback[] callbacks) {
                for (Callback c : callbacks) {
                    if (c instanceof NameCallback) {
                        ((NameCallback) c).setName("bob");
                    } else if (c instanceof PasswordCallback) {
                        ((PasswordCallback) c).setPassword("bobsso".toCharArray());
                    }
                }
            }
        };
        Subject subject = new Subject();
        TestWebAppLoginModule module = new TestWebAppLoginModule();
        // The shared state and the options are passed as empty maps.
        module.initialize(subject, handler, new HashMap<String, Object>(), new HashMap<String, Object>());

        module.login();
        module.commit();
        // This is checked before logout, so the emptiness asserted afterwards comes from logout
        // and not from a commit that added nothing.
        assertEquals(1, subject.getPrincipals().size());
        module.logout();

        assertTrue(subject.getPrincipals().toString(), subject.getPrincipals().isEmpty());
    }
}
