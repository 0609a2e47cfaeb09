package com.dorsavik.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnenix.mvc.controllers.admin.AdminSession;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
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

    /**
     * The port comes from the jetty.port system property, 8080 when it is unset; the application
     * runs under /expensemap.
     */
    private static final String ROOT = "http://localhost:" + Integer.getInteger("jetty.port", 8080) + "/expensemap";

    @Test
    public void cookieUserLogsInAndReachesTheCubeSelectionPage() throws Exception {
        Properties settings = new Properties();
        // The key is read from the same zacl.properties on the test class path that holds
        // sso.cookie.key.
        settings.load(getClass().getResourceAsStream("/zacl.properties"));
        // The token's plain text is "userName=admin", encrypted under that key.
        String token = CryptoUtil.encrypt(CryptoUtil.recoverKeySpec(settings.getProperty("sso.cookie.key")), "userName=admin");
        AdminSession browser = new AdminSession();
        HttpCookie cookie = new HttpCookie("sso_token", token);
        cookie.setPath("/");
        // A version 0 cookie is sent as plain name=value; path "/" makes every request to the host
        // carry it.
        cookie.setVersion(0);
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().add(new URI(ROOT), cookie);

        String loginPage = browser.get("/");
        // The log-in page fills j_username with the cookie's user; that value is posted back as it
        // is.
        Matcher user = Pattern.compile("name=\"j_username\" value=\"([^\"]*)\"").matcher(loginPage);
        assertTrue(loginPage, user.find());

        // An empty password: the cookie alone has to carry the log-in.
        String page = browser.post("/j_security_check", "j_username", user.group(1), "j_password", "");

        // logged in: the landing page (cube selection, or the explorer of the user's dataset), then the cube selection page
        assertEquals(200, browser.status());
        // No log-in form in the answer means the container accepted the log-in.
        assertFalse(page, page.contains("j_security_check"));
        page = browser.get("/cubeSelectPage.do");
        assertTrue(page, page.contains("Select a dataset"));
    }
}
