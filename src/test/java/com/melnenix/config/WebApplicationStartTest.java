package com.melnenix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The web application's start as web.xml declares it, on the project's MariaDB (scripts/db.sh).
 */
public class WebApplicationStartTest {

    private static WebXmlStart webApp;
    private static WebApplicationContext rootContext;
    private static JdbcTemplate controlDb;

    @BeforeClass
    public static void start() throws Exception {
        webApp = new WebXmlStart();
        rootContext = WebApplicationContextUtils.getRequiredWebApplicationContext(webApp.start());
        controlDb = new JdbcTemplate(WebXmlStart.controlDataSource());
    }

    @AfterClass
    public static void stop() {
        if (webApp != null) {
            webApp.stop();
        }
    }

    @Test
    public void rootContextStartsAndDbInitializerWritesTheDefaultRole() {
        assertNotNull(rootContext.getBean("transactionManager"));
        assertEquals(1, controlDb.queryForInt("SELECT COUNT(*) FROM obj_role WHERE name = 'root'"));
    }
}
