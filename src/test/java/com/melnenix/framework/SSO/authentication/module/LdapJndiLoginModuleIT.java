package com.melnenix.framework.SSO.authentication.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The LDAP log-in job: the container log-in's LdapJndiLoginModule (src/main/jetty/jaas.conf) binds to an in-memory
 * directory on 127.0.0.1:10389 as uid=admin with the directory's password, which is not the application's; the user
 * reaches the cube selection page, and a wrong directory password is refused.
 */
public class LdapJndiLoginModuleIT {

    private static final String ROOT = "http://localhost:" + Integer.getInteger("jetty.port", 8080) + "/expensemap";

    private InMemoryDirectoryServer directory;

    private HttpURLConnection connection;

    @Before
    public void startDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=expensemap,dc=local");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 10389, null));
        directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=expensemap,dc=local", "objectClass: domain", "dc: expensemap");
        directory.add("dn: ou=people,dc=expensemap,dc=local", "objectClass: organizationalUnit", "ou: people");
        directory.add("dn: uid=admin,ou=people,dc=expensemap,dc=local", "objectClass: inetOrgPerson", "uid: admin",
                "cn: Administrator", "sn: Administrator", "userPassword: directory-secret");
        directory.startListening();
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    @After
    public void stopDirectory() {
        directory.shutDown(true);
    }

    @Test
    public void directoryUserLogsInAndReachesTheCubeSelectionPage() throws Exception {
        get("/");

        String page = post("/j_security_check", "j_username=admin&j_password=directory-secret");

        // logged in: the landing page (cube selection, or the explorer of the user's dataset), then the cube selection page
        assertEquals(200, connection.getResponseCode());
        assertFalse(page, page.contains("j_security_check"));
        page = get("/cubeSelectPage.do");
        assertTrue(page, page.contains("Select a dataset"));
    }

    @Test
    public void wrongDirectoryPasswordIsRefused() throws Exception {
        get("/");

        post("/j_security_check", "j_username=admin&j_password=not-the-secret");

        assertTrue(get("/welcome.xhtm").contains("j_security_check"));
    }

    private String get(String path) throws Exception {
        connection = (HttpURLConnection) new URL(ROOT + path).openConnection();
        return body();
    }

    private String post(String path, String form) throws Exception {
        connection = (HttpURLConnection) new URL(ROOT + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return body();
    }

    private String body() throws Exception {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
