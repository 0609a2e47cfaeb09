package com.melnenix.framework.SSO.authentication.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnenix.mvc.controllers.admin.AdminSession;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The LDAP log-in job: the container log-in's LdapJndiLoginModule (src/main/jetty/jaas.conf) binds to an in-memory
 * directory on 127.0.0.1:10389 as uid=admin with the directory's password, which is not the application's; the user
 * reaches the cube selection page, and a wrong directory password is refused.
 */
public class LdapJndiLoginModuleIT {

    /**
     * A fresh directory is started before each test and shut down after it, so each log-in only
     * ever sees the three entries added below.
     */
    private InMemoryDirectoryServer directory;

    private AdminSession browser;

    @Before
    public void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=expensemap,dc=local");
        // The address and port must be the ones the container's log-in module binds to; on any
        // other port every log-in fails.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 10389, null));
        directory = new InMemoryDirectoryServer(config);
        // Entries go in parent first (base, then people, then the user), since the in-memory
        // server refuses an entry whose parent is absent.
        directory.add("dn: dc=expensemap,dc=local", "objectClass: domain", "dc: expensemap");
        directory.add("dn: ou=people,dc=expensemap,dc=local", "objectClass: organizationalUnit", "ou: people");
        directory.add("dn: uid=admin,ou=people,dc=expensemap,dc=local", "objectClass: inetOrgPerson", "uid: admin",
                "cn: Administrator", "sn: Administrator", "userPassword: directory-secret");
        directory.startListening();
        browser = new AdminSession();
    }

    @After
    public void stopDirectory() {
        // true also closes open connections, so port 10389 is free for the next test's server.
        directory.shutDown(true);
    }

    @Test
    public void directoryUserLogsInAndReachesTheCubeSelectionPage() throws Exception {
        // Form log-in wants a session that has asked for a page first; the post to
        // j_security_check answers that request.
        browser.get("/");

        String page = browser.post("/j_security_check", "j_username", "admin", "j_password", "directory-secret");

        // logged in: the landing page (cube selection, or the explorer of the user's dataset), then the cube selection page
        assertEquals(200, browser.status());
        // A page still carrying j_security_check is the log-in form again, that is, a failed
        // log-in.
        assertFalse(page, page.contains("j_security_check"));
        page = browser.get("/cubeSelectPage.do");
        assertTrue(page, page.contains("Select a dataset"));
    }

    @Test
    public void wrongDirectoryPasswordIsRefused() throws Exception {
        browser.get("/");

        browser.post("/j_security_check", "j_username", "admin", "j_password", "not-the-secret");

        // Refused means a later page still shows the log-in form.
        assertTrue(browser.get("/welcome.xhtm").contains("j_security_check"));
    }
}
