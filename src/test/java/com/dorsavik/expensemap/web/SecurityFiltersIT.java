package com.dorsavik.expensemap.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;

import com.dorsavik.acl.web.UsersAndRolesIT;
import com.melnenix.mvc.controllers.admin.AdminSession;

/**
 * The security filters screen (jsp/admin/securityfilters_general.jsp, SecurityFilterCollectionFormProcessor) as the
 * administrator, on the viewer test dataset (src/test/resources/viewer): a bookmark of the dataset's view is made, a
 * security filter is created from it and listed; a filter without a name is refused with the code's message; a new
 * user whose role is given the filter in the permission editor sees only the filter's nodes.
 */
public class SecurityFiltersIT {

    private static final String DATASET = "ff808081a26ae22401a26ae230020002";

    private static final String PAGE = "/jsp/admin/securityfilters_general.jsp?zwp_cubeMetaID=ff808081a26ae22401a26ae230050004"
            + "&zwp_ContainerACObjectID=ff808081a26ae22401a26ae230030003&zwp_CreatePermissions=CreateSecurityFilter";

    @Test
    public void administratorCreatesASecurityFilterFromABookmark() throws Exception {
        AdminSession admin = new AdminSession("admin", "admin");
        String bookmark = "Filter node " + System.nanoTime();
        bookmark(admin, bookmark);
        String name = "Security filter " + System.nanoTime();

        String page = press(admin, admin.get(PAGE), "create", null, null);
        assertTrue(page, page.contains(">" + bookmark + "</OPTION>"));

        String refused = press(admin, page, "update", "", bookmark);
        assertTrue(refused, refused.contains("Name cannot be empty."));

        // back on the list: the new filter, no bookmark choice
        String list = press(admin, page, "update", name, bookmark);
        assertTrue(list, list.contains("value=\"" + name + "\"") && !list.contains(">" + bookmark + "</OPTION>"));
    }

    /**
     * A filter made from a bookmark of East's view keeps East (BookMarkUtil.filterFromZSession); a new user whose
     * role may view the dataset and, in the permission editor, that filter (FilterService.getSecurityFiltersForUser)
     * sees East's nodes and not West's in the dimension view.
     */
    @Test
    public void aSecurityFilterRestrictsTheViewOfAUserWhoseRoleHasIt() throws Exception {
        String stamp = "" + System.nanoTime();
        AdminSession admin = new AdminSession("admin", "admin");
        String bookmark = "East " + stamp;
        bookmark(admin, bookmark);
        String filter = "East only " + stamp;
        String list = press(admin, press(admin, admin.get(PAGE), "create", null, null), "update", filter, bookmark);
        assertTrue(list, list.contains("value=\"" + filter + "\""));

        String user = "user" + stamp;
        String role = "Role " + stamp;
        UsersAndRolesIT.createUserWithRole(admin, user, role);
        // in the permission editor, all permissions on the dataset, its dimensions and measures, and that filter
        UsersAndRolesIT.grant(admin, DATASET, "general", role, "[^\"]*");
        UsersAndRolesIT.grant(admin, DATASET, "dimensions", role, "[^\"]*");
        UsersAndRolesIT.grant(admin, DATASET, "measures", role, "[^\"]*");
        UsersAndRolesIT.grant(admin, DATASET, "securityFilters", role, Pattern.quote(filter));

        AdminSession viewer = new AdminSession(user, "secret");
        String token = AdminSession.token(viewer.get("/cubeSelectPage.do?selectedDataSetId=" + DATASET + "&refreshType=dataset"));
        viewer.post("/processSelectedCube.do", "selectedDataSetId", DATASET, "AuthCode", token);
        String page = viewer.get("/getDimensionalView.do?dim=REGION");
        assertTrue(page, page.contains("East") && !page.contains("West"));
    }

    /**
     * A user whose role may open the security filters page and view a filter, but not delete it, presses Delete with
     * the filter ticked: the filter stays; the administrator's Delete then removes it.
     */
    @Test
    public void aUserWithoutTheDeletePermissionKeepsTheFilter() throws Exception {
        String stamp = "" + System.nanoTime();
        AdminSession admin = new AdminSession("admin", "admin");
        String bookmark = "Kept " + stamp;
        bookmark(admin, bookmark);
        String filter = "Kept filter " + stamp;
        press(admin, press(admin, admin.get(PAGE), "create", null, null), "update", filter, bookmark);

        String user = "user" + stamp;
        String role = "Role " + stamp;
        UsersAndRolesIT.createUserWithRole(admin, user, role);
        grantOpened(admin, UsersAndRolesIT.permissions(admin, "application", "", "", role), "[^<]*", "ViewSystemManagement_SecurityFilters");
        grantOpened(admin, UsersAndRolesIT.permissions(admin, "dataset", DATASET, "securityFilters", role), Pattern.quote(filter), "View");

        AdminSession viewer = new AdminSession(user, "secret");
        delete(viewer, filter);
        admin = new AdminSession("admin", "admin");
        assertTrue(admin.get(PAGE).contains("value=\"" + filter + "\""));
        assertFalse(delete(admin, filter).contains("value=\"" + filter + "\""));
    }

    /** The permission editor's row of the object opened (its image button, as a browser posts it), that permission ticked. */
    private static void grantOpened(AdminSession admin, String page, String object, String permission) throws Exception {
        String expand = AdminSession.find(page, "type=\"image\" name=\"([^\"]*toggleExpand[^\"]*)\"[^>]*>\\s*" + object + "</TD>");
        assertNotNull(page, expand);
        List<String> fields = AdminSession.fields(page);
        Collections.addAll(fields, expand + ".x", "1", expand + ".y", "1");
        page = admin.post(UsersAndRolesIT.PERMISSIONS, fields.toArray(new String[fields.size()]));
        UsersAndRolesIT.tick(admin, UsersAndRolesIT.PERMISSIONS, page, "title=\"[^\"]*:" + permission + "->", "ACPForm", "update");
    }

    /** The list's row of the filter ticked and Delete pressed. */
    private static String delete(AdminSession session, String filter) throws Exception {
        String page = session.get(PAGE);
        String nameField = AdminSession.find(page, "name=\"([^\"]*SecurityFilterForm[^\"]*_name)\"[^>]* value=\"" + Pattern.quote(filter) + "\"");
        assertNotNull(page, nameField);
        List<String> fields = AdminSession.fields(page);
        AdminSession.set(fields, nameField.substring(0, nameField.length() - "name".length()) + "selected", "true");
        AdminSession.set(fields, AdminSession.find(page, "name=\"([^\"]*SecurityFilterCollectionForm[^\"]*_delete)\""), "delete");
        return session.post("/jsp/admin/securityfilters_general.jsp", fields.toArray(new String[fields.size()]));
    }

    /**
     * The view of the dataset with East kept (the search's Apply, as FeedbackIT does) bookmarked under that name (as
     * BookmarkIT does).
     */
    private static void bookmark(AdminSession admin, String name) throws Exception {
        String token = AdminSession.token(admin.get("/cubeSelectPage.do?selectedDataSetId=" + DATASET + "&refreshType=dataset"));
        admin.post("/processSelectedCube.do", "selectedDataSetId", DATASET, "AuthCode", token);
        admin.get("/SearchDimensionAction.do?operation=searchDimensions");
        String results = admin.post("/SearchDimensionAction.do", "operation", "searchResults", "newSearch", "true", "pageNo", "1",
                "searchDimensionSelected", "REGION", "attributeSelected", "FULL_NM", "searchFilter", "Contains",
                "selectedSearchFilterType", "string", "searchKeyword", "east");
        String east = AdminSession.find(results, "name=\"selectedNodes\"[^>]*value=\"([^\"]*)\"");
        assertNotNull(results, east);
        admin.post("/SearchDimensionAction.do", "operation", "SaveAndApply", "searchDimensionSelected", "REGION",
                "attributeSelected", "FULL_NM", "selectedNodes", AdminSession.unescape(east));
        admin.get("/show.shtm");
        String page = admin.post("/save.shtm", "AuthCode", token, "id", "", "saveType", "Save", "action", "save", "name", name,
                "description", "");
        assertTrue(page, page.contains("Your bookmark has been created."));
    }

    /** The page's form posted back with the action's button pressed, the row's name and bookmark given if not null. */
    private static String press(AdminSession admin, String page, String action, String name, String bookmark) throws Exception {
        List<String> fields = AdminSession.fields(page);
        if (name != null) {
            AdminSession.set(fields, AdminSession.find(page, "name=\"([^\"]*SecurityFilterForm[^\"]*_name)\""), name);
            String option = AdminSession.find(page, "<OPTION\\s+value=\"([^\"]*)\"[^>]*>" + Pattern.quote(bookmark) + "</OPTION>");
            assertNotNull(page, option);
            AdminSession.set(fields, AdminSession.find(page, "<SELECT\\s+name=\"([^\"]*_items)\""), option);
        }
        AdminSession.set(fields, AdminSession.find(page, "name=\"([^\"]*SecurityFilterCollectionForm[^\"]*_" + action + ")\""), action);
        return admin.post("/jsp/admin/securityfilters_general.jsp", fields.toArray(new String[fields.size()]));
    }
}
