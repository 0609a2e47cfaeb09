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
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.UUID;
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

    /** The dataset's security filter "Everything" (no members: no restriction). */
    protected static final String EVERYTHING = "ff808081a26ae22401a26ae2315d0030";

    protected HttpURLConnection connection;

    protected String authCode;

    @Before
    public void openTheDataset() throws Exception {
        openTheDatasetAs("admin");
    }

    /** Logs in (password admin) in a new browser session and opens the dataset. */
    protected void openTheDatasetAs(String user) throws Exception {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        get("/");
        post("/j_security_check", "j_username=" + user + "&j_password=admin");
        String page = get("/cubeSelectPage.do?selectedDataSetId=" + DATASET + "&refreshType=dataset");
        Matcher m = Pattern.compile("name=\"AuthCode\" value=\"([^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        authCode = URLEncoder.encode(m.group(1), "UTF-8");
        post("/processSelectedCube.do", "selectedDataSetId=" + DATASET + "&AuthCode=" + authCode);
        assertEquals(200, connection.getResponseCode());
    }

    /**
     * The page that opening the dataset lands on with the cube preferences' initial page of that type (URL-encoded);
     * the preferences are restored after.
     */
    protected String landOn(String initialPageType) throws Exception {
        post("/preferences/ManageCubePreferences.do", "operation=save&AuthCode=" + authCode + "&sessionFilter=None"
                + "&initialPageType=" + initialPageType + "&initialPageView=");
        try {
            openTheDatasetAs("admin");
            return post("/processSelectedCube.do", "selectedDataSetId=" + DATASET + "&AuthCode=" + authCode);
        } finally {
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
        String dims = "&selectedColumnDimension=SUPPLIER" + column + "&selectedColumnDimension=None" + column
                + "&selectedRowDimension=REGION" + row + "&selectedRowDimension=None" + row
                + "&selectedRowDimension=None" + row;
        String form = "AuthCode=" + authCode + "&overridePreferences=true&name=" + URLEncoder.encode(name, "UTF-8")
                + dims + "&" + view;
        for (String field : form.split("&")) {
            assertTrue(field, panel.contains("name=\"" + field.split("=")[0] + "\""));
        }
        String page = post("/crosstab/saveCrosstab.do", form);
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
        for (int i = 0; i < 30; i++) {
            page = get("/crosstab/renderCrosstab.do?bkid=" + bookmarkId);
            if (!page.contains("being calculated")) {
                break;
            }
            Thread.sleep(1000);
        }
        return page;
    }

    protected static String crosstabId(String page) {
        Matcher m = Pattern.compile("ctId=(\\d+)").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    /**
     * Writes a security filter of the dataset keeping the node of REGION (as the security filters screen writes one
     * from a bookmark of that node); answers its id.
     */
    protected static String securityFilter(String name, int regionNode) throws Exception {
        String securityFilter = id();
        String filter = id();
        String object = id();
        Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/expensemap", "sdm", "sdm");
        try {
            update(db, "INSERT INTO obj_filter (FILTER_ID, NAME) VALUES (?, ?)", filter, name);
            update(db, "INSERT INTO obj_filter_member (FILTER_MEMBER_ID, FILTER_TYPE, FNODE, FNODE_LEVEL, DIM_ID, PARENT_FILTER_ID)"
                    + " SELECT ?, 0, ?, 1, DIMENSION_META_ID, ? FROM dimension_meta d JOIN dataset s ON s.CUBE_META_ID = d.CUBE_META_ID"
                    + " WHERE s.DS_ID = ? AND d.NAME = 'REGION'", id(), String.valueOf(regionNode), filter, DATASET);
            update(db, "INSERT INTO obj_ac_object (OBJECT_ID, ITEM_NAME, INST_CLASS_ID) SELECT ?, ?, CLASS_ID FROM obj_class"
                    + " WHERE CLASS_NAME = 'com.dorsavik.expensemap.model3.SecurityFilter'", object, name);
            update(db, "INSERT INTO obj_security_filter (SECURITY_FILTER_ID, SECURITY_FILTER_NAME, ACOBJ_ID, DATASET_ID, FILTER_ID)"
                    + " VALUES (?, ?, ?, ?, ?)", securityFilter, name, object, DATASET, filter);
        } finally {
            db.close();
        }
        return securityFilter;
    }

    /**
     * Writes a user (password admin) with its self role, as BookmarkIT's viewer, allowed to log in, to export, to see
     * the transactions' columns, the dataset's dimensions, measures and columns and the security filter given, and on the dataset the permissions named
     * (all of them if none is named); answers the self role's id.
     */
    protected static String createViewer(String name, String securityFilter, String... datasetPermissions) throws Exception {
        String role = id();
        String roleObject = id();
        String userObject = id();
        String person = id();
        Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/expensemap", "sdm", "sdm");
        try {
            update(db, "INSERT INTO obj_ac_object (OBJECT_ID, ITEM_NAME, INST_CLASS_ID) SELECT ?, ?, CLASS_ID FROM obj_class"
                    + " WHERE CLASS_NAME = 'com.dorsavik.acl.model.ACRole'", roleObject, name + ".self");
            update(db, "INSERT INTO obj_ac_object (OBJECT_ID, ITEM_NAME, INST_CLASS_ID) SELECT ?, ?, CLASS_ID FROM obj_class"
                    + " WHERE CLASS_NAME = 'com.dorsavik.acl.model.ACUser'", userObject, name);
            update(db, "INSERT INTO obj_role (ROLE_ID, FNAME, FDESCRIPTION, ACOBJ_ID) VALUES (?, ?, 'Auto-generated self role', ?)",
                    role, name + ".self", roleObject);
            update(db, "INSERT INTO obj_person (PERSON_ID, USERNAME, DISPLAYNAME, DISABLED, PASSWORD, P_ID, IS_REPORT_ADMINISTRATOR,"
                    + " IS_REPORT_USER, IS_REPORT_WRITER, ACOBJ_ID, SELF_ROLE_ID, ASSOCIATED_SUIT_PRODUCTS, DATE_FORMAT, NUMBER_FORMAT,"
                    + " DSF_TIMEZONE) SELECT ?, ?, ?, 0, PASSWORD, P_ID, 0, 0, 0, ?, ?, ASSOCIATED_SUIT_PRODUCTS, DATE_FORMAT,"
                    + " NUMBER_FORMAT, DSF_TIMEZONE FROM obj_person WHERE USERNAME = 'admin'", person, name, name, userObject, role);
            update(db, "INSERT INTO obj_person_state (PERSON_STATE_ID, PERSON_ID) VALUES (?, ?)", id(), person);
            update(db, "INSERT INTO ref_role_user (USER_ID, ROLE_ID) VALUES (?, ?)", person, role);
            update(db, "INSERT INTO ref_perm_role (PERM_ROLE_ID, PERM_ALL, PERM_ID, ROLE_ID, OBJECT_ID) SELECT REPLACE(UUID(), '-', ''),"
                    + " 0, PERMISSION_ID, ?, (SELECT OBJECT_ID FROM obj_ac_object WHERE ITEM_NAME = 'GLOBAL') FROM obj_permission"
                    + " WHERE FNAME IN ('Login', 'Transaction_Column_Level', 'ExportTo_CSV_OR_Excel')", role);
            if (datasetPermissions.length == 0) {
                update(db, "INSERT INTO ref_perm_role (PERM_ROLE_ID, PERM_ALL, ROLE_ID, OBJECT_ID) SELECT ?, 1, ?, ACOBJ_ID FROM dataset"
                        + " WHERE DS_ID = ?", id(), role, DATASET);
            }
            for (String permission : datasetPermissions) {
                update(db, "INSERT INTO ref_perm_role (PERM_ROLE_ID, PERM_ALL, PERM_ID, ROLE_ID, OBJECT_ID) SELECT ?, 0, PERMISSION_ID, ?,"
                        + " (SELECT ACOBJ_ID FROM dataset WHERE DS_ID = ?) FROM obj_permission WHERE FNAME = ?", id(), role, DATASET,
                        permission);
            }
            update(db, "INSERT INTO ref_perm_role (PERM_ROLE_ID, PERM_ALL, ROLE_ID, OBJECT_ID) SELECT ?, 1, ?, ACOBJ_ID"
                    + " FROM obj_security_filter WHERE SECURITY_FILTER_ID = ?", id(), role, securityFilter);
            update(db, "INSERT INTO ref_perm_role (PERM_ROLE_ID, PERM_ALL, ROLE_ID, OBJECT_ID) SELECT REPLACE(UUID(), '-', ''), 1, ?,"
                    + " d.ACOBJ_ID FROM dimension_meta d JOIN dataset s ON s.CUBE_META_ID = d.CUBE_META_ID WHERE s.DS_ID = ?", role, DATASET);
            update(db, "INSERT INTO ref_perm_role (PERM_ROLE_ID, PERM_ALL, ROLE_ID, OBJECT_ID) SELECT REPLACE(UUID(), '-', ''), 1, ?,"
                    + " m.ACOBJ_ID FROM measure_meta m JOIN fact_meta f ON f.FACT_META_ID = m.FACT_META_ID"
                    + " JOIN dataset s ON s.CUBE_META_ID = f.CUBE_META_ID WHERE s.DS_ID = ?", role, DATASET);
            update(db, "INSERT INTO ref_perm_role (PERM_ROLE_ID, PERM_ALL, ROLE_ID, OBJECT_ID) SELECT REPLACE(UUID(), '-', ''), 1, ?,"
                    + " c.ACOBJ_ID FROM column_meta c LEFT JOIN fact_meta f ON f.FACT_META_ID = c.FACT_META_ID LEFT JOIN dimension_meta d"
                    + " ON d.DIMENSION_META_ID = c.DIMENSION_META_ID JOIN dataset s ON s.CUBE_META_ID IN (f.CUBE_META_ID, d.CUBE_META_ID)"
                    + " WHERE s.DS_ID = ?", role, DATASET);
        } finally {
            db.close();
        }
        return role;
    }

    protected static void update(Connection db, String sql, String... values) throws Exception {
        PreparedStatement statement = db.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            statement.setString(i + 1, values[i]);
        }
        statement.executeUpdate();
        statement.close();
    }

    protected static String id() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    protected String get(String path) throws Exception {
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
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
