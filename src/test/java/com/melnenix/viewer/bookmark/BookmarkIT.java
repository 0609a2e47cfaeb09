package com.melnenix.viewer.bookmark;

import static org.junit.Assert.assertTrue;

import com.melnenix.viewer.ViewerSession;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The bookmark screens' jobs over HTTP, on the viewer test cube (src/test/resources/viewer): admin
 * bookmarks the current view of the dataset "viewer" (BookmarkController), finds it in the bookmarks and alerts
 * list (AlertsListAction) and opens it in the dimension view; shares a bookmark (ShareObject) with a second user,
 * written into the control database by the test, who finds it in that list.
 */
public class BookmarkIT extends ViewerSession {

    @Test
    public void bookmarksTheViewAndOpensTheBookmark() throws Exception {
        String name = "East " + System.nanoTime();
        get("/getDimensionalView.do?dim=REGION&node=1");

        String page = save(name);
        assertTrue(page, page.contains("Your bookmark has been created."));

        String list = get("/bookmark/viewAllAlerts.do?theAction=showAll");
        Matcher m = Pattern.compile("bkid=([0-9a-f]+)\">" + name + "<").matcher(list);
        assertTrue(list, m.find());

        page = get("/getDimensionalView.do?bkid=" + m.group(1));
        assertTrue(page, page.contains("Dimension view") && page.contains("REGION"));
    }

    @Test
    public void aSecondBookmarkOfTheSameNameIsRefused() throws Exception {
        String name = "Twice " + System.nanoTime();
        save(name);

        String page = save(name);

        assertTrue(page, page.contains("Your bookmark already exists with this name name: " + name));
    }

    @Test
    public void aRenameKeepingTheNameChangesTheDescription() throws Exception {
        String name = "Kept " + System.nanoTime();
        save(name);
        Matcher m = Pattern.compile("bkid=([0-9a-f]+)\">" + name + "<").matcher(get("/bookmark/viewAllAlerts.do?theAction=showAll"));
        assertTrue(m.find());

        String page = post("/save.shtm", "AuthCode=" + authCode + "&id=" + m.group(1) + "&saveType=Rename&action=rename&name="
                + URLEncoder.encode(name, "UTF-8") + "&description=new");

        assertTrue(page, page.contains("Message: SUCESSFULLY_RENAMED"));
    }

    @Test
    public void aSearchForAnUnknownNameIsAnsweredWithTheListsMessage() throws Exception {
        String page = post("/bookmark/viewAllAlerts.do", "search.bookmarkName=" + URLEncoder.encode("None " + System.nanoTime(), "UTF-8"));

        assertTrue(page, page.contains("Search alert not found"));
    }

    @Test
    public void aSharedBookmarkIsSeenByTheOtherUser() throws Exception {
        String viewer = "viewer" + System.nanoTime();
        String selfRole = createViewer(viewer);
        String name = "Shared " + System.nanoTime();
        save(name);
        String list = get("/bookmark/viewAllAlerts.do?theAction=showAll");
        Matcher m = Pattern.compile("bkid=([0-9a-f]+)\">" + name + "<").matcher(list);
        assertTrue(list, m.find());
        String form = get("/shareObject.shtm?viewType=bookmark&id=" + m.group(1));
        assertTrue(form, form.contains("value=\"" + selfRole + "\"") && form.contains(viewer));

        post("/shareObject.shtm", "AuthCode=" + authCode + "&action=share&viewType=bookmark&id="
                + m.group(1) + "&role=" + selfRole);

        openTheDatasetAs(viewer);
        list = get("/bookmark/viewAllAlerts.do?theAction=showAll");
        assertTrue(list, list.contains("bkid=" + m.group(1) + "\">" + name + "<"));
    }

    /**
     * Writes a user (password admin, as the seeded administrator's) with its self role, as ACManagerSessionImpl
     * writes one, with the administrator's formats and a user state, allowed to log in and to see the dataset, its
     * security filter, dimensions and measures; answers the self role's id.
     */
    private static String createViewer(String name) throws Exception {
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
            update(db, "INSERT INTO ref_perm_role (PERM_ROLE_ID, PERM_ALL, PERM_ID, ROLE_ID, OBJECT_ID) SELECT ?, 0, PERMISSION_ID, ?,"
                    + " (SELECT OBJECT_ID FROM obj_ac_object WHERE ITEM_NAME = 'GLOBAL') FROM obj_permission WHERE FNAME = 'Login'",
                    id(), role);
            update(db, "INSERT INTO ref_perm_role (PERM_ROLE_ID, PERM_ALL, ROLE_ID, OBJECT_ID) SELECT ?, 1, ?, ACOBJ_ID FROM dataset"
                    + " WHERE DS_ID = ?", id(), role, DATASET);
            update(db, "INSERT INTO ref_perm_role (PERM_ROLE_ID, PERM_ALL, ROLE_ID, OBJECT_ID) SELECT ?, 1, ?, ACOBJ_ID"
                    + " FROM obj_security_filter WHERE DATASET_ID = ? AND SECURITY_FILTER_NAME = ?", id(), role, DATASET, "Everything");
            update(db, "INSERT INTO ref_perm_role (PERM_ROLE_ID, PERM_ALL, ROLE_ID, OBJECT_ID) SELECT REPLACE(UUID(), '-', ''), 1, ?,"
                    + " d.ACOBJ_ID FROM dimension_meta d JOIN dataset s ON s.CUBE_META_ID = d.CUBE_META_ID WHERE s.DS_ID = ?", role, DATASET);
            update(db, "INSERT INTO ref_perm_role (PERM_ROLE_ID, PERM_ALL, ROLE_ID, OBJECT_ID) SELECT REPLACE(UUID(), '-', ''), 1, ?,"
                    + " m.ACOBJ_ID FROM measure_meta m JOIN fact_meta f ON f.FACT_META_ID = m.FACT_META_ID"
                    + " JOIN dataset s ON s.CUBE_META_ID = f.CUBE_META_ID WHERE s.DS_ID = ?", role, DATASET);
        } finally {
            db.close();
        }
        return role;
    }

    private String save(String name) throws Exception {
        assertTrue(get("/show.shtm").contains("name=\"saveType\" value=\"Save\""));
        return post("/save.shtm", "AuthCode=" + authCode + "&id=&saveType=Save&action=save&name="
                + URLEncoder.encode(name, "UTF-8") + "&description=");
    }
}
