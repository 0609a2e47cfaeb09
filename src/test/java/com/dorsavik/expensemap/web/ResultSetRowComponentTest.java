/*
 * Renders the first row of a two-column HSQLDB in-memory query with ResultSetRowComponent.render
 * and checks that both column values appear in the HTML written to a StringWriter.
 */
package com.dorsavik.expensemap.web;

import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

public class ResultSetRowComponentTest {

    @Test
    public void everyColumnOfTheRowIsShown() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:rsrow", "SA", "");
        try {
            // FROM (VALUES(0)) yields exactly one row, so the query needs no table.
            ResultSet rs = conn.createStatement().executeQuery(
                    "SELECT 'Acme' AS VENDOR, 'Paper' AS COMMODITY FROM (VALUES(0))");
            StringWriter out = new StringWriter();
            ResultSetRowComponent.render(out, rs, 1);
            String html = out.toString();
            assertTrue(html, html.contains("Acme"));
            assertTrue(html, html.contains("Paper"));
        } finally {
            // Closing in finally releases the in-memory database connection even when an assertion
            // fails.
            conn.close();
        }
    }
}
