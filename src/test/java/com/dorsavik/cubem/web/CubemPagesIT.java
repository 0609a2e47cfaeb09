package com.dorsavik.cubem.web;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;

import com.melnenix.mvc.controllers.admin.AdminSession;
import com.melnenix.viewer.ViewerSession;

/**
 * A dataset's metadata pages of the form framework (jsp/cubem/jsp/, 004's cubem WebPageUtil) as the administrator on
 * the viewer test dataset (src/test/resources/viewer): dimensions, attributes, bookmarks, measures and the users'
 * general preferences, each listed and one edit made (and undone, for the other tests); an empty display name is
 * refused with the processor's message.
 */
public class CubemPagesIT extends ViewerSession {

    /**
     * The cube metadata id passed as zwp_cubeMetaID or zwp_cubeMetaId to every cubem page opened
     * here.
     */
    private static final String CUBE = "ff808081a26ae22401a26ae230050004";

    @Test
    public void dimensionsListAndADisplayNameChangeShowsInTheView() throws Exception {
        // System.nanoTime keeps the name apart from any left by earlier runs, so contains(renamed)
        // can only match this run's edit.
        String renamed = "Suppliers " + System.nanoTime();
        String list = renameDimension("SUPPLIER", renamed);
        // The page returned after update is the list again, showing the new name and still the
        // other dimensions' Edit links.
        assertTrue(list, list.contains(renamed) && list.contains("Edit REGION"));
        try {
            post("/processSelectedCube.do", "selectedDataSetId=" + DATASET + "&AuthCode=" + authCode);
            String view = get("/getDimensionalView.do?dim=SUPPLIER");
            // the renamed dimension keeps its measures (the edit view's owned measures are loaded ticked)
            assertTrue(view, view.contains(renamed) && view.contains("<td>125.0</td>"));
        } finally {
            // Renamed back in finally so SUPPLIER can be found by its display name again even when
            // an assertion above fails.
            renameDimension(renamed, "SUPPLIER");
        }
    }

    @Test
    public void anEmptyDisplayNameIsRefused() throws Exception {
        String edit = editDimension("REGION");
        // An empty value for the field ending in _displayName is posted with update; the
        // processor's message comes back instead of the list.
        String refused = press(edit, "dimensions_collection.jsp", "DimensionsCollectionForm", "update", "_displayName", "");
        assertTrue(refused, refused.contains("Display name cannot be null."));
        // Cancel leaves the edit view without saving.
        press(refused, "dimensions_collection.jsp", "DimensionsCollectionForm", "cancel");
    }

    @Test
    public void anAttributesDisplayNameIsSaved() throws Exception {
        String page = get("/jsp/cubem/jsp/attributes.jsp?zwp_cubeMetaID=" + CUBE);
        // The option whose label ends in .FULL_NM; its captured value, not the label, is what the
        // select posts.
        String option = AdminSession.find(page, "<OPTION\\s+value=\"([^\"]*)\"[^>]*>[^<]*\\.FULL_NM</OPTION>");
        assertNotNull(page, option);
        // Field names carry a generated prefix, so the select's full name is read from the page.
        String select = AdminSession.find(page, "<SELECT\\s+name=\"([^\"]*AttributesForm[^\"]*_Name)\"");
        String loaded = press(page, "attributes.jsp", "AttributesForm", "load", select, option);
        // The current display name is kept so it can be saved back at the end.
        String before = AdminSession.find(loaded, "name=\"[^\"]*_DisplayName\"[^>]*value=\"([^\"]*)\"");
        String name = "Full name " + System.nanoTime();
        String saved = press(loaded, "attributes.jsp", "AttributesForm", "Save", "_DisplayName", name);
        // A freshly fetched page with the attribute loaded again, so the assertion reads the
        // stored value rather than the form just posted.
        String again = press(get("/jsp/cubem/jsp/attributes.jsp?zwp_cubeMetaID=" + CUBE), "attributes.jsp", "AttributesForm", "load",
                select, option);
        assertTrue(again, again.contains("value=\"" + name + "\""));
        // Saves the earlier display name back.
        press(again, "attributes.jsp", "AttributesForm", "Save", "_DisplayName", before);
    }

    @Test
    public void anAdministratorBookmarksNameIsSaved() throws Exception {
        String crosstab = "Cubem crosstab " + System.nanoTime();
        createCrosstab(crosstab);
        String list = get("/jsp/cubem/jsp/main_bookmark.jsp?zwp_cubemetaID=" + CUBE
                + "&zwp_ContainerACObjectID=ff808081a26ae22401a26ae230030003&zwp_hasAdminBookmarkPermissions=true");
        // The bookmark's id is read from its Edit link, matched by the unique crosstab name.
        String id = AdminSession.find(list, "editBookmark\\('([0-9a-f]+)'\\)\">Edit " + crosstab + "<");
        assertNotNull(list, id);
        String edit = press(list, "main_bookmark.jsp", "BookmarkCollectionForm", "edit", "_IdSelected", id);
        String renamed = crosstab + " renamed";
        String saved = press(edit, "main_bookmark.jsp", "BookmarkCollectionForm", "update", "_name", renamed, "_description", "x");
        assertTrue(saved, saved.contains("Edit " + renamed + "<"));
    }

    @Test
    public void theMeasuresAreListed() throws Exception {
        String page = get("/jsp/cubem/jsp/main_measure.jsp?zwp_cubeMetaID=" + CUBE);
        // The measure column is listed and the page links to the measure manager for the same cube
        // id.
        assertTrue(page, page.contains("<td>TXN_AMT</td>") && page.contains("/admin/manageMeasures.xhtm?op=list&cubeMetaId=" + CUBE));
    }

    @Test
    public void aUsersInitialPageIsSaved() throws Exception {
        // admin's General preferences link on the preference management page that the system management page includes
        String page = systemManagement("preferenceManagement");
        // (?s) lets .*? run across lines from admin's row to its link; the captured path leaves
        // out the /expensemap prefix, so it can be given to get().
        String link = AdminSession.find(page, "(?s)<td>admin</td>.*?href=\"/expensemap([^\"]*users_prefs_general.jsp[^\"]*)\"");
        assertNotNull(page, link);
        // The href is taken as written in the HTML, so it is unescaped before use.
        String general = get(AdminSession.unescape(link));
        assertTrue(general, general.contains("User: admin"));
        // Read from the unescaped link, so a plain & ends the id.
        String user = AdminSession.find(AdminSession.unescape(link), "zwp_acUserId=([^&]*)");
        // initialPage is last so each post only appends its value.
        String form = "zwp_acUserId=" + user + "&zwp_cubeMetaId=" + CUBE + "&initialPage=";
        try {
            String saved = post("/jsp/cubem/jsp/users_prefs_general.jsp", form + "Search");
            assertTrue(saved, saved.contains("Saved.") && saved.contains("value=\"Search\" selected"));
            assertTrue(get("/jsp/cubem/jsp/preference_managment.jsp?zwp_cubeMetaID=" + CUBE).contains("<td>Search</td>"));
        } finally {
            // Set to Dimensions whether or not the assertions pass.
            post("/jsp/cubem/jsp/users_prefs_general.jsp", form + "Dimensions");
        }
    }

    /**
     * The dimension's edit view, from the Edit link of that display name on the dimensions list that the system
     * management page (jsp/admin/system_admin_frame.jsp) includes for the dataset chosen there.
     */
    private String editDimension(String displayName) throws Exception {
        String list = systemManagement("dimension");
        // Ids are lowercase hex; the match ends at "<", so a row whose name merely begins with
        // displayName is not taken.
        String id = AdminSession.find(list, "editDimension\\('([0-9a-f]+)'\\)\">Edit " + displayName + "<");
        assertNotNull(list, id);
        String edit = press(list, "dimensions_collection.jsp", "DimensionsCollectionForm", "edit", "_IdSelected", id);
        // Confirms the edit view opened for this display name and not for another row.
        assertTrue(edit, edit.contains("_displayName\" value=\"" + displayName + "\""));
        return edit;
    }

    /** The system management page (jsp/admin/system_admin_frame.jsp) with the dataset and that node of its tree chosen. */
    private String systemManagement(String node) throws Exception {
        String frame = get("/jsp/admin/system_admin_frame.jsp");
        // Both field names carry a generated prefix, so they are read from the frame and
        // URL-encoded; the node is the field's suffix and its value, e.g.
        // ..._NodeSelected_dimension=dimension.
        return post("/jsp/admin/system_admin_frame.jsp", URLEncoder.encode(AdminSession.find(frame,
                "<SELECT\\s+name=\"([^\"]*_currentDataSetID)\""), "UTF-8") + "=" + DATASET + "&" + URLEncoder.encode(
                AdminSession.find(frame, "name=\"([^\"]*_NodeSelected_" + node + ")\""), "UTF-8") + "=" + node);
    }

    private String renameDimension(String displayName, String newName) throws Exception {
        return press(editDimension(displayName), "dimensions_collection.jsp", "DimensionsCollectionForm", "update",
                "_displayName", newName);
    }

    /**
     * The page's form posted back with the form's action pressed and the fields whose names end so (or are so named)
     * given those values.
     */
    private String press(String page, String jsp, String form, String action, String... values) throws Exception {
        List<String> fields = AdminSession.fields(page);
        // values holds name/value pairs; i + 1 < length drops a trailing name that has no value.
        for (int i = 0; i + 1 < values.length; i += 2) {
            // A name starting with "_" is a suffix resolved against the page's prefixed names; any
            // other is used as it stands.
            String name = values[i].startsWith("_") ? AdminSession.find(page, "name=\"([^\"]*" + values[i] + ")\"") : values[i];
            assertNotNull(page, name);
            AdminSession.set(fields, name, values[i + 1]);
        }
        // The action button is found by form name and action suffix, and is posted with the action
        // as its value.
        AdminSession.set(fields, AdminSession.find(page, "name=\"([^\"]*" + form + "[^\"]*_" + action + ")\""), action);
        StringBuilder body = new StringBuilder();
        // fields alternates name and value, so it is walked two at a time.
        for (int i = 0; i + 1 < fields.size(); i += 2) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(fields.get(i), "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields.get(i + 1), "UTF-8"));
        }
        return post("/jsp/cubem/jsp/" + jsp, body.toString());
    }
}
