package com.melnenix.viewer;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;

/**
 * A browser on the web application that the build starts (LoginIT's pattern): admin logs in and opens the
 * dataset "viewer" of the viewer test cube (src/test/resources/viewer) from the cube selection page, keeping
 * the session's CSRF token (AuthCode) for the posts that SecurityFilter checks.
 */
public abstract class ViewerSession {

    protected static final String ROOT = "http://localhost:" + Integer.getInteger("jetty.port", 8080) + "/expensemap";

    protected static final String DATASET = "ff808081a26ae22401a26ae230020002";

    protected static final String TXN_AMT = "ff808081a26ae22401a26ae231310007";

    protected HttpURLConnection connection;

    protected String authCode;

    @Before
    public void openTheDataset() throws Exception {
        openTheDatasetAs("admin");
    }

    /** Logs in (password admin) in a new browser session and opens the dataset. */
    protected void openTheDatasetAs(String user) throws Exception {
        // Each login gets a new JVM-wide cookie store, so no session cookie of an earlier user or
        // test carries over. ACCEPT_ALL keeps the session cookie the server sets, and
        // HttpURLConnection uses this default handler.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        get("/");
        // The login form is posted after a first request in the same cookie store, so the login
        // belongs to that session.
        post("/j_security_check", "j_username=" + user + "&j_password=admin");
        String page = get("/cubeSelectPage.do?selectedDataSetId=" + DATASET + "&refreshType=dataset");
        // The CSRF token is read from the hidden AuthCode field of the cube selection page. If it
        // is missing, the test fails and shows the page.
        Matcher m = Pattern.compile("name=\"AuthCode\" value=\"([^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        // The token is URL-encoded once here, so every form that appends authCode sends it as one
        // value. Without this, a '+', '/' or '=' in the token would be altered.
        authCode = URLEncoder.encode(m.group(1), "UTF-8");
        post("/processSelectedCube.do", "selectedDataSetId=" + DATASET + "&AuthCode=" + authCode);
        // A refused token or an unopened dataset shows up here as a status other than 200.
        assertEquals(200, connection.getResponseCode());
    }

    /**
     * The page that opening the dataset lands on with the cube preferences' initial page of that type (URL-encoded);
     * the preferences are restored after.
     */
    protected String landOn(String initialPageType) throws Exception {
        // The page type is appended as it stands, so callers pass it form-encoded, e.g.
        // "All+Bookmarks".
        post("/preferences/ManageCubePreferences.do", "operation=save&AuthCode=" + authCode + "&sessionFilter=None"
                + "&initialPageType=" + initialPageType + "&initialPageView=");
        try {
            // A new login makes the saved preference apply on opening. It also replaces authCode,
            // which the restore in finally then uses.
            openTheDatasetAs("admin");
            return post("/processSelectedCube.do", "selectedDataSetId=" + DATASET + "&AuthCode=" + authCode);
        } finally {
            // This runs even when the open fails, so later tests see the default initial page.
            post("/preferences/ManageCubePreferences.do", "operation=restoreDefaults&AuthCode=" + authCode);
        }
    }

    /**
     * Posts the crosstab create panel: REGION (rows) by SUPPLIER (columns) of TXN_AMT, which CrosstabTask calculates
     * on the report host; answers the bookmark id of the crosstab.
     */
    protected String createCrosstab(String name) throws Exception {
        return createCrosstab(name, "selectedMeasures=" + TXN_AMT + "&displayChart=false&graphType=0");
    }

    /** Posts the create panel as above with the given table or chart fields, each one a field the panel draws. */
    protected String createCrosstab(String name, String view) throws Exception {
        return createCrosstab(name, view, "1", "2");
    }

    /** Posts the create panel as above with the given levels of the column (SUPPLIER) and row (REGION) slots. */
    protected String createCrosstab(String name, String view, String columnLevel, String rowLevel) throws Exception {
        String panel = get("/crosstab/preCreateCrosstab.do");
        String column = "&selectedColumnDimensionLevel=" + columnLevel + "&selectedColumnDimensionVal=10";
        String row = "&selectedRowDimensionLevel=" + rowLevel + "&selectedRowDimensionVal=10";
        // There are two column slots and three row slots, and unused slots are "None". Each slot
        // is followed by its own level and value fields, so those lists are as long as the
        // dimension lists.
        String dims = "&selectedColumnDimension=SUPPLIER" + column + "&selectedColumnDimension=None" + column
                + "&selectedRowDimension=REGION" + row + "&selectedRowDimension=None" + row
                + "&selectedRowDimension=None" + row;
        String form = "AuthCode=" + authCode + "&overridePreferences=true&name=" + URLEncoder.encode(name, "UTF-8")
                + dims + "&" + view;
        // Every posted field name must be a field that the create panel draws. A form naming a
        // field the panel no longer has fails here with that field.
        for (String field : form.split("&")) {
            assertTrue(field, panel.contains("name=\"" + field.split("=")[0] + "\""));
        }
        String page = post("/crosstab/saveCrosstab.do", form);
        // The first lowercase-hex bkid on the answer page is taken.
        Matcher m = Pattern.compile("bkid=([0-9a-f]+)").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    /** Asks for the crosstab until the report host has calculated it; a table shows its totals. */
    protected String renderCrosstab(String bookmarkId) throws Exception {
        String page = awaitCrosstab(bookmarkId);
        assertTrue(page, page.contains("Row totals"));
        return page;
    }

    /** Asks for the crosstab (table or chart) until the report host has calculated it. */
    protected String awaitCrosstab(String bookmarkId) throws Exception {
        String page = "";
        // This tries up to 30 times, one second apart (about 30 s). After that the last page is
        // returned even if it is still calculating, so the caller's assertions fail on it.
        for (int i = 0; i < 30; i++) {
            page = get("/crosstab/renderCrosstab.do?bkid=" + bookmarkId);
            if (!page.contains("being calculated")) {
                break;
            }
            Thread.sleep(1000);
        }
        return page;
    }

    /**
     * Returns the first numeric ctId on the page and fails the test when there is none.
     */
    protected static String crosstabId(String page) {
        Matcher m = Pattern.compile("ctId=(\\d+)").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    protected String get(String path) throws Exception {
        // Each request replaces connection, so callers checking headers or status see those of the
        // last request.
        connection = (HttpURLConnection) new URL(ROOT + path).openConnection();
        return new String(bytes(), "UTF-8");
    }

    protected String post(String path, String form) throws Exception {
        connection = (HttpURLConnection) new URL(ROOT + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return new String(bytes(), "UTF-8");
    }

    protected byte[] bytes() throws Exception {
        // Responses of 400 and above are read from the error stream so their body can serve as an
        // assertion message. That stream can be null, which gives an empty body.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
