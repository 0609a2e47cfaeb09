package com.melnenix.cognos.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnenix.mvc.controllers.admin.AdminSession;

import java.util.Properties;

import org.junit.Test;

/**
 * The Cognos token job: a logged-in user asks /getCognosUrl.xhtm (CognosAuthController) and gets the page
 * cognos/token with the reporting web server of the settings for that user.
 */
public class CognosAuthControllerIT {

    @Test
    public void loggedInUserGetsTheCognosUrl() throws Exception {
        AdminSession admin = new AdminSession("admin", "admin");

        String page = admin.get("/getCognosUrl.xhtm?username=admin");

        assertEquals(200, admin.status());
        assertTrue(page, page.contains("<span id=\"user\">admin</span>"));
        Properties settings = new Properties();
        // The expected link is read from expensemap.application.properties on the test classpath,
        // so a new reporting.webserver.url there needs no change in this test.
        settings.load(getClass().getResourceAsStream("/expensemap.application.properties"));
        assertTrue(page, page.contains("href=\"" + settings.getProperty("reporting.webserver.url") + "\""));
    }
}
