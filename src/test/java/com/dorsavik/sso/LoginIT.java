package com.dorsavik.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnenix.mvc.controllers.admin.AdminSession;

import org.junit.Before;
import org.junit.Test;

/**
 * The log-in job over HTTP, against the web application that the build starts (jetty-maven-plugin around
 * maven-failsafe): the container's FORM log-in with EmLoginModule, then the landing pages up to the cube
 * selection page; a wrong password is refused with the module's message.
 */
public class LoginIT {

    private AdminSession browser;

    @Before
    public void newBrowser() {
        // A fresh, logged-out session for each test, so cookies from one test's log-in never carry
        // into the next.
        browser = new AdminSession();
    }

    @Test
    public void administratorLogsInAndReachesTheCubeSelectionPage() throws Exception {
        // While not logged in, the root answers with the container's FORM log-in page.
        assertTrue(browser.get("/").contains("j_security_check"));

        // j_username and j_password are the FORM log-in fields the container reads at
        // j_security_check.
        String page = browser.post("/j_security_check", "j_username", "admin", "j_password", "admin");

        assertEquals(page, 200, browser.status());
        // with a default dataset loaded the landing page is its explorer; the cube selection page is one step on
        page = browser.get("/cubeSelectPage.do");
        assertTrue(page, page.contains("Select a dataset"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheModulesMessage() throws Exception {
        browser.get("/");

        String page = browser.post("/j_security_check", "j_username", "admin", "j_password", "not admin");

        // The refusal page carries the text EmSsoUtil.getEmErrorMessage gives for 2.
        assertTrue(page, page.contains(EmSsoUtil.getEmErrorMessage(2, null)));
        // After a refusal the session is still not logged in, so a page asks for the log-in form
        // again.
        assertTrue(browser.get("/welcome.xhtm").contains("j_security_check"));
    }
}
