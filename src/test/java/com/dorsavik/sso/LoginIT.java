package com.dorsavik.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;

/**
 * The log-in job over HTTP, against the web application that the build starts (jetty-maven-plugin around
 * maven-failsafe): the container's FORM log-in with EmLoginModule, then the landing pages up to the cube
 * selection page; a wrong password is refused with the module's message.
 */
public class LoginIT {

    private static final String ROOT = "http://localhost:" + Integer.getInteger("jetty.port", 8080) + "/expensemap";

    private HttpURLConnection connection;

    @Before
    public void newBrowser() {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    @Test
    public void administratorLogsInAndReachesTheCubeSelectionPage() throws Exception {
        assertTrue(get("/").contains("j_security_check"));

        String page = post("/j_security_check", "j_username=admin&j_password=admin");

        assertEquals(page, 200, connection.getResponseCode());
        // with a default dataset loaded the landing page is its explorer; the cube selection page is one step on
        page = get("/cubeSelectPage.do");
        assertTrue(page, page.contains("Select a dataset"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheModulesMessage() throws Exception {
        get("/");

        String page = post("/j_security_check", "j_username=admin&j_password=" + URLEncoder.encode("not admin", "UTF-8"));

        assertTrue(page, page.contains(EmSsoUtil.getEmErrorMessage(2, null)));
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
