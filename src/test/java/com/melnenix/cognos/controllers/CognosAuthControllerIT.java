package com.melnenix.cognos.controllers;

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
import java.util.Properties;

import org.junit.Test;

/**
 * The Cognos token job: a logged-in user asks /getCognosUrl.xhtm (CognosAuthController) and gets the page
 * cognos/token with the reporting web server of the settings for that user.
 */
public class CognosAuthControllerIT {

    private static final String ROOT = "http://localhost:" + Integer.getInteger("jetty.port", 8080) + "/expensemap";

    @Test
    public void loggedInUserGetsTheCognosUrl() throws Exception {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        request("/", null);
        request("/j_security_check", "j_username=admin&j_password=admin");

        HttpURLConnection connection = request("/getCognosUrl.xhtm?username=admin", null);
        String page = body(connection);

        assertEquals(200, connection.getResponseCode());
        assertTrue(page, page.contains("<span id=\"user\">admin</span>"));
        Properties settings = new Properties();
        settings.load(getClass().getResourceAsStream("/expensemap.application.properties"));
        assertTrue(page, page.contains("href=\"" + settings.getProperty("reporting.webserver.url") + "\""));
    }

    private static HttpURLConnection request(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ROOT + path).openConnection();
        if (form != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        connection.getResponseCode();
        return connection;
    }

    private static String body(HttpURLConnection connection) throws Exception {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
