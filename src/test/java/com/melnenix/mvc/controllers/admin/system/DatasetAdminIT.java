/*
 * Creates a dataset directly over JDBC on the control database. Its cube database, h5cube_ plus
 * the suffix, is created here with one ATTRIBUTES row naming its inputset, along with the
 * access-control object and the cube_meta row that the dataset row points to. An AdminSession
 * logged in as admin then edits, unloads and deletes the dataset over HTTP, passing the AuthCode
 * token of each returned page into the next post. The After step drops only the cube database.
 */
package com.melnenix.mvc.controllers.admin.system;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnenix.mvc.controllers.admin.AdminSession;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The dataset administration over HTTP, as admin, on a dataset of the test's own (a control database
 * row of its own cube database, made here in the company of the viewer test cube): its name edited, the dataset
 * unloaded (the cube selection page then says it is not loaded) and deleted.
 */
public class DatasetAdminIT {

    private static final String COMPANY = "ff808081a26ade7c01a26adea1bf0002";

    /**
     * This is the start time in milliseconds as hex, so runs started at different times get new
     * database, dataset and object names.
     */
    private final String suffix = Long.toHexString(System.currentTimeMillis());

    private final String datasetId = "h5ds" + suffix;

    private final String name = "h5dataset" + suffix;

    private AdminSession admin;

    @Before
    public void makeTheDataset() throws Exception {
        Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/expensemap", "sdm", "sdm");
        try {
            // The same user:password@ URL of the new cube database is stored in both JDBC URL
            // columns of the dataset.
            String url = "sdm:sdm@jdbc:mysql://127.0.0.1:3307/h5cube_" + suffix;
            Statement st = db.createStatement();
            st.executeUpdate("CREATE DATABASE h5cube_" + suffix);
            st.executeUpdate("CREATE TABLE h5cube_" + suffix + ".ATTRIBUTES (NAME varchar(100), VALUE varchar(100))");
            // The value "H5." plus the suffix matches the SDM_CUBE_ID given to the cube_meta row
            // below.
            update(db, "INSERT INTO h5cube_" + suffix + ".ATTRIBUTES VALUES ('CUBE.INPUTSET', ?)", "H5." + suffix);
            // The class id is looked up by class name, so no id is hard-coded; if no such class
            // row exists, nothing is inserted.
            update(db, "INSERT INTO obj_ac_object (OBJECT_ID, ITEM_NAME, INST_CLASS_ID) SELECT ?, ?, CLASS_ID FROM obj_class"
                    + " WHERE CLASS_NAME = 'com.dorsavik.expensemap.model3.DataSet'", "h5ac" + suffix, name);
            update(db, "INSERT INTO cube_meta (CUBE_ID, SDM_CUBE_ID) VALUES (?, ?)", "h5cm" + suffix, "H5." + suffix);
            // The dataset starts as LOADED and enabled, so the unload step has a visible effect;
            // ACOBJ_ID and CUBE_META_ID point at the two rows inserted above.
            update(db, "INSERT INTO dataset (DS_ID, NAME, DISPLAY_NAME, JDBC_URL, ANA_REPORT_ENGINE_JDBC_URL, STATUS, ENABLED, BOOKMARK_ENABLED, IS_DEFAULT,"
                    + " FEEDBACK_ENABLED, FEEDBACK_WEIGHT_ENABLED, MAINTENANCE_MODE_ACTIVATED, MAINTENANCE_MODE_NOTIFICATION_MESSAGE,"
                    + " ONLINE_FEEDBACK_ENABLED, RESTRICT_INCREASE_HIER_DEPTH, REST_USER_ALLOW_FEEDBACK, RULETYPE_ENABLED,"
                    + " DATA_EXPIRY_PERIOD, JOB_ID, MAX_CROSS_TAB_NODES, ACOBJ_ID, COMPANY_ID, CUBE_META_ID)"
                    + " VALUES (?, ?, ?, ?, ?, 'LOADED', 1, 1, 0, 0, 0, 0, '', 0, 0, 0, 0, 0, 0, 0, ?, ?, ?)",
                    datasetId, name, name, url, url, "h5ac" + suffix, COMPANY, "h5cm" + suffix);
        } finally {
            db.close();
        }
        // Logging in happens after the rows exist.
        admin = new AdminSession("admin", "admin");
    }

    @After
    public void dropTheCubeDatabase() throws Exception {
        Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/expensemap", "sdm", "sdm");
        try {
            db.createStatement().executeUpdate("DROP DATABASE IF EXISTS h5cube_" + suffix);
        } finally {
            db.close();
        }
    }

    @Test
    public void editsUnloadsAndDeletesADataset() throws Exception {
        String page = admin.get("/editDataset.xhtm?datasetId=" + datasetId);
        // The edit form shows the current name as an input value.
        assertTrue(page, page.contains("value=\"" + name + "\""));

        // The token is taken from the page just fetched, and each post below passes the token of
        // the response before it.
        page = admin.post("/saveDataset.xhtm", "AuthCode", AdminSession.token(page), "datasetId", datasetId, "name", name + "x",
                "displayName", name, "description", "renamed", "historyNotes", "");
        assertTrue(page, page.contains(">" + name + "x</a>") && page.contains("renamed"));

        page = admin.post("/unloadDataset.xhtm", "AuthCode", AdminSession.token(page), "datasetId", datasetId);
        // (?s) lets .* cross lines, and the reluctant .*? ties NOT_LOADED to the first status cell
        // after the renamed link.
        assertTrue(page, page.matches("(?s).*" + name + "x</a>.*?<td>NOT_LOADED</td>.*"));
        String select = admin.get("/cubeSelectPage.do?selectedDataSetId=" + datasetId + "&refreshType=dataset");
        assertTrue(select, select.contains("not loaded"));

        page = admin.post("/deleteDataset.xhtm", "AuthCode", AdminSession.token(page), "datasetId", datasetId);
        // The check covers both names: name is a prefix of the renamed name plus "x", so neither
        // may still appear in the list.
        assertFalse(page, page.contains(name));
    }

    /**
     * Binds each value, as a string and in order, to the ? placeholders, then runs the update.
     */
    private static void update(Connection db, String sql, String... values) throws Exception {
        PreparedStatement st = db.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            st.setString(i + 1, values[i]);
        }
        st.executeUpdate();
    }
}
