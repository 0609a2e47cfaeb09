package com.dorsavik.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The single sign-on job: a browser that holds an sso_token cookie, encrypted with CryptoUtil under the key of
 * sso.cookie.key, opens the application; the log-in page offers the cookie's user, whose form (user name, no
 * password) logs in through SsoTokenLoginModule and reaches the cube selection page.
 */
public class SsoTokenLoginIT {

    private static final String ROOT = "http://localhost:" + Integer.getInteger("jetty.port", 8080) + "/expensemap";

    private HttpURLConnection connection;

    @Test
    public void cookieUserLogsInAndReachesTheCubeSelectionPage() throws Exception {
        Properties settings = new Properties();
        settings.load(getClass().getResourceAsStream("/zacl.properties"));
        String token = CryptoUtil.encrypt(CryptoUtil.recoverKeySpec(settings.getProperty("sso.cookie.key")), "userName=admin");
        CookieManager browser = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        HttpCookie cookie = new HttpCookie("sso_token", token);
        cookie.setPath("/");
        cookie.setVersion(0);
        browser.getCookieStore().add(new URI(ROOT), cookie);
        CookieHandler.setDefault(browser);

        String loginPage = get("/");
        Matcher user = Pattern.compile("name=\"j_username\" value=\"([^\"]*)\"").matcher(loginPage);
        assertTrue(loginPage, user.find());

        String page = post("/j_security_check", "j_username=" + user.group(1) + "&j_password=");

        // logged in: the landing page (cube selection, or the explorer of the user's dataset), then the cube selection page
        assertEquals(200, connection.getResponseCode());
        assertFalse(page, page.contains("j_security_check"));
        page = get("/cubeSelectPage.do");
        assertTrue(page, page.contains("Select a dataset"));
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
