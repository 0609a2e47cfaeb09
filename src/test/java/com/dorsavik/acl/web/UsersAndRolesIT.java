package com.dorsavik.acl.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.melnenix.mvc.controllers.admin.AdminSession;
import com.melnenix.vsm.sync.dto.Product;
import com.melnenix.vsm.sync.dto.UserDTO;

/**
 * The user administration pages of the form framework (jsp/acl/admin/) as the administrator: a user is created with
 * a password (main_user.jsp), a role (main_role.jsp) is given to it (user_rolegeneral.jsp) and given the application
 * permission Login and the permissions on the viewer test dataset (src/test/resources/viewer) in the permission editor
 * (permission_editor_main.jsp), and
 * the user, whose details the data-sync server sends (SessionValidationFilter refuses a user without them) and who
 * saw no dataset before, logs in and sees that one alone; a second role ticked keeps the first on that save; a role
 * is edited and removed; a user without a name is refused with the code's message (ACUtil.createACUser); a synced user
 * with Login alone is refused the users page, the system properties, the security filters and a user's general
 * preferences, whose posts change nothing.
 */
public class UsersAndRolesIT {

    /**
     * These are the dataset, its access-control object and its cube, by the ids the pages use for
     * them. The permission checkbox values and the filter page's query string are built from them.
     */
    private static final String DATASET = "ff808081a26ae22401a26ae230020002";

    private static final String DATASET_OBJECT = "ff808081a26ae22401a26ae230030003";

    private static final String CUBE = "ff808081a26ae22401a26ae230050004";

    private static final String USERS = "/jsp/acl/admin/main_user.jsp";

    private static final String PROPERTIES = "/properties/jsp/properties.jsp";

    /**
     * The query string is cut off before this path is posted, so the post carries only the form
     * fields.
     */
    private static final String FILTERS = "/jsp/admin/securityfilters_general.jsp?zwp_cubeMetaID=" + CUBE + "&zwp_ContainerACObjectID="
            + DATASET_OBJECT + "&zwp_CreatePermissions=CreateSecurityFilter";

    private static final String ROLES = "/jsp/acl/admin/main_role.jsp";

    private static final String USER_ROLES = "/jsp/acl/admin/user_rolegeneral.jsp";

    public static final String PERMISSIONS = "/jsp/acl/admin/permission_editor_main.jsp";

    /**
     * Sent as zwp_PermissionEditorModelClass every time permissions() loads the editor.
     */
    private static final String EDITOR_MODEL = "com.dorsavik.expensemap.view.EMPermissionEditorModel";

    @Test
    public void administratorGivesANewUserARoleThatMayViewADataset() throws Exception {
        // A nanoTime stamp gives each run its own user and role names, so users and roles left on
        // the server from earlier runs do not clash with them.
        String stamp = "" + System.nanoTime();
        String user = "user" + stamp;
        String role = "Role " + stamp;
        AdminSession admin = new AdminSession("admin", "admin");

        createUserWithRole(admin, user, role);
        String page = new AdminSession(user, "secret").get("/cubeSelectPage.do");
        assertTrue(page, page.contains("No dataset is available to you."));
        admin = new AdminSession("admin", "admin");

        // the role's box of all permissions on the dataset (object id - role id)
        page = permissions(admin, "dataset", DATASET, "general", role);
        // [^"-]+ stops at a hyphen, so the box's value must be the object id, one hyphen, and a
        // role id with no hyphen in it.
        page = tick(admin, PERMISSIONS, page, "value=\"" + DATASET_OBJECT + "-[^\"-]+\"", "ACPForm", "update");
        // The page returned after update is read again, so a checked box shows the grant was
        // saved. Case is ignored in the markup.
        assertTrue(page, checkbox(page, "value=\"" + DATASET_OBJECT + "-[^\"-]+\"").toUpperCase().contains("CHECKED"));

        page = new AdminSession(user, "secret").get("/cubeSelectPage.do");
        assertTrue(page, page.contains("value=\"" + DATASET + "\""));
        // the dataset list holds that dataset alone
        String list = page.substring(page.indexOf("name=\"selectedDataSetId\""));
        list = list.substring(0, list.indexOf("</select>"));
        // contains() proves there is at least one option, and equal first and last indexes of
        // "<option" prove there is exactly one.
        assertTrue(page, list.contains("value=\"" + DATASET + "\"") && list.indexOf("<option") == list.lastIndexOf("<option"));
    }

    @Test
    public void aSecondRoleTickedKeepsTheFirst() throws Exception {
        String stamp = "" + System.nanoTime();
        String user = "user" + stamp;
        AdminSession admin = new AdminSession("admin", "admin");
        createUserWithRole(admin, user, "Role " + stamp);
        createRole(admin, "Role " + stamp + " B");

        String page = admin.get(USER_ROLES);
        List<String> fields = AdminSession.fields(page);
        AdminSession.set(fields, field(page, "UserRoleForm", "searchByUser"), user);
        // The trailing "*" lists both "Role <stamp>" and "Role <stamp> B", so both boxes are on
        // the page.
        AdminSession.set(fields, field(page, "UserRoleForm", "searchByRole"), "Role " + stamp + "*");
        page = press(admin, USER_ROLES, fields, page, "UserRoleForm", "filter");
        // the boxes as a browser posts them: a disabled one not at all
        String second = roleBox(page, "Role " + stamp + " B");
        assertNotNull(page, second);
        // The tag pattern runs to the next '<', not the next '>', because the titles hold "->".
        fields = AdminSession.fields(page.replaceAll("(?i)<INPUT[^<]*\\sdisabled=[^<]*>", ""));
        // Only the second role's box is added, so the first role staying checked after refresh is
        // what this test proves.
        fields.add(AdminSession.find(second, "(?i)name=\"([^\"]*)\""));
        fields.add(AdminSession.find(second, "(?i)value=\"([^\"]*)\""));
        page = press(admin, USER_ROLES, fields, page, "UserRoleForm", "refresh");

        // This needs the exact " CHECKED " in the markup. If the box is missing, roleBox gives
        // null and the test fails on it.
        assertTrue(page, roleBox(page, "Role " + stamp).contains(" CHECKED "));
        assertTrue(page, roleBox(page, "Role " + stamp + " B").contains(" CHECKED "));
    }

    /** The user-role box of the role (its title, user->role, holds a '>', so the tag runs on to the next '<'). */
    private static String roleBox(String page, String role) {
        // The quoted role name must end the title, so "Role X" does not match the box of "Role X
        // B". Pattern.quote keeps spaces and regex characters literal.
        return AdminSession.find(page, "(<INPUT type=\"checkbox\"[^<]*title=\"[^\"]*->" + Pattern.quote(role) + "\")");
    }

    @Test
    public void administratorEditsAndRemovesARole() throws Exception {
        String role = "Role " + System.nanoTime();
        AdminSession admin = new AdminSession("admin", "admin");
        String page = createRole(admin, role);

        page = select(admin, page, role, "edit");
        List<String> fields = AdminSession.fields(page);
        AdminSession.set(fields, field(page, "RoleItemForm", "name"), role + " edited");
        page = press(admin, ROLES, fields, page, "MainRoleForm", "save");
        assertTrue(page, page.contains("value=\"" + role + " edited\""));

        page = select(admin, page, role + " edited", "delete");
        // The check is on the prefix value="<role>, so it fails if either the old name or the
        // edited name is still listed.
        assertFalse(page, page.contains("value=\"" + role));
    }

    /** SessionValidationFilter on the users page: a user the data-sync server never sent may not log in there. */
    @Test
    public void aUserWithoutTheLoginIsRefusedTheUsersPage() throws Exception {
        String user = "user" + System.nanoTime();
        // This user is never synced, unlike one made by createUserWithRole.
        createUser(new AdminSession("admin", "admin"), user);

        String page = new AdminSession(user, "secret").get(USERS);

        assertFalse(page, page.contains("MainUserForm"));
        assertTrue(page, page.contains("You do not have permission to log in."));
    }

    /**
     * The pages' own checks: a synced user with Login alone is refused the users page (ViewUserManagement_Users), the
     * system properties (ViewServerManagement_ServerConfiguration), the dataset's security filters
     * (ViewSystemManagement_SecurityFilters) and admin's general preferences (_Preference_Management), and the posts of
     * the last three (a property's value, Create, admin's initial page, as the administrator's pages post them) change
     * nothing.
     */
    @Test
    public void aUserWithLoginAloneIsRefusedTheAdministrationPages() throws Exception {
        String stamp = "" + System.nanoTime();
        String user = "user" + stamp;
        AdminSession admin = new AdminSession("admin", "admin");
        createUserWithRole(admin, user, "Role " + stamp);
        // admin's preferences of the dataset, made by opening it
        String token = AdminSession.token(admin.get("/cubeSelectPage.do?selectedDataSetId=" + DATASET + "&refreshType=dataset"));
        // The token read from the select page is posted back as AuthCode along with the chosen
        // dataset.
        admin.post("/processSelectedCube.do", "selectedDataSetId", DATASET, "AuthCode", token);
        String preferences = "/jsp/cubem/jsp/preference_managment.jsp?zwp_cubeMetaID=" + CUBE;
        // the posts of the administrator's pages: a property's value saved, Create, admin's initial page
        String page = admin.get(PROPERTIES);
        List<String> property = AdminSession.fields(page);
        // The stamp is saved as the value so the final check can find it if the refused post got
        // through.
        AdminSession.set(property, field(page, "PropertyForm", "value"), stamp);
        AdminSession.set(property, field(page, "SystemPropertiesForm", "save"), "save");
        page = admin.get(FILTERS);
        List<String> create = AdminSession.fields(page);
        AdminSession.set(create, field(page, "SecurityFilterCollectionForm", "create"), "create");
        String general = AdminSession.unescape(AdminSession.find(admin.get(preferences),
                "(?s)<td>admin</td>.*?href=\"/expensemap(/jsp/cubem/jsp/users_prefs_general.jsp[^\"]*)\""));
        List<String> initialPage = AdminSession.fields(admin.get(general));
        AdminSession.set(initialPage, "initialPage", stamp);
        String[] paths = {PROPERTIES, FILTERS, general};
        // Paths and posts are in the same order: index i pairs a page with its own post.
        List<List<String>> posts = Arrays.asList(property, create, initialPage);

        AdminSession viewer = new AdminSession(user, "secret");
        page = viewer.get(USERS);
        assertFalse(page, page.contains("MainUserForm"));
        assertTrue(page, page.contains("You do not have access to this page."));
        for (int i = 0; i < paths.length; i++) {
            page = viewer.get(paths[i]);
            assertTrue(page, page.contains("You do not have access to this page."));
            // The query string is dropped, so the post goes to the bare page path.
            page = viewer.post(paths[i].replaceAll("\\?.*", ""), posts.get(i).toArray(new String[posts.get(i).size()]));
            assertTrue(page, page.contains("You do not have access to this page."));
        }
        admin = new AdminSession("admin", "admin");
        // A fresh administrator session reads the properties and preferences. The stamp on either
        // page means a refused post still changed something.
        assertFalse(admin.get(PROPERTIES).contains(stamp) || admin.get(preferences).contains(stamp));
    }

    @Test
    public void aUserWithoutANameIsRefused() throws Exception {
        AdminSession admin = new AdminSession("admin", "admin");
        String page = press(admin, USERS, admin.get(USERS), "MainUserForm", "create");
        List<String> fields = AdminSession.fields(page);
        // Only the password is set, so the name stays as the create page gives it.
        AdminSession.set(fields, field(page, "UserItemForm", "password"), "secret");
        page = press(admin, USERS, fields, page, "MainUserForm", "save");
        assertTrue(page, page.contains("Please enter a user name to create a new user"));
    }

    /**
     * A new user (password secret) whose details the data-sync server has sent, given a new role that has the
     * application permission Login.
     */
    public static void createUserWithRole(AdminSession admin, String user, String role) throws Exception {
        createUser(admin, user);

        // SessionValidationFilter lets in a user whose details the data-sync server has sent (UserSyncImpl)
        sync(user, "User " + user);

        createRole(admin, role);

        String page = admin.get(USER_ROLES);
        List<String> fields = AdminSession.fields(page);
        AdminSession.set(fields, field(page, "UserRoleForm", "searchByUser"), user);
        AdminSession.set(fields, field(page, "UserRoleForm", "searchByRole"), role);
        page = press(admin, USER_ROLES, fields, page, "UserRoleForm", "filter");
        // The pattern matches any box whose value is two hyphen-free ids joined by one hyphen.
        // Every such box that the filtered grid shows is ticked.
        page = tick(admin, USER_ROLES, page, "value=\"[^\"-]+-[^\"-]+\"", "UserRoleForm", "refresh");
        assertTrue(page, checkbox(page, "value=\"[^\"-]+-[^\"-]+\"").toUpperCase().contains("CHECKED"));

        // the role's application permission Login (ExplorerController lets no one else in)
        page = permissions(admin, "application", "", "", role);
        // the application object's row opened to its permissions (the grid's image button, as a browser posts it)
        String expand = AdminSession.find(page, "type=\"image\" name=\"([^\"]*toggleExpand[^\"]*)\"");
        assertNotNull(page, expand);
        fields = AdminSession.fields(page);
        // An image button is posted as its name with .x and .y click coordinates. Any coordinates
        // register the press.
        Collections.addAll(fields, expand + ".x", "1", expand + ".y", "1");
        page = admin.post(PERMISSIONS, fields.toArray(new String[fields.size()]));
        // This matches the Login permission box of the application object for the filtered role.
        tick(admin, PERMISSIONS, page, "title=\"[^\"]*:Login->", "ACPForm", "update");
    }

    /** A new user (password secret) on the users page. */
    private static void createUser(AdminSession admin, String user) throws Exception {
        String page = press(admin, USERS, admin.get(USERS), "MainUserForm", "create");
        List<String> fields = AdminSession.fields(page);
        AdminSession.set(fields, field(page, "UserItemForm", "name"), user);
        AdminSession.set(fields, field(page, "UserItemForm", "displayName"), "User " + user);
        AdminSession.set(fields, field(page, "UserItemForm", "password"), "secret");
        AdminSession.set(fields, field(page, "UserItemForm", "confirmPassword"), "secret");
        page = press(admin, USERS, fields, page, "MainUserForm", "save");
        assertTrue(page, page.contains("value=\"" + user + "\""));
    }

    /** The user's details as the data-sync server sends them (see UserDTOSyncIT): the product SPEND enabled. */
    private static void sync(String user, String displayName) throws Exception {
        Product spend = new Product();
        set(spend, "suiteApp", "SPEND");
        set(spend, "enabled", true);
        set(spend, "groupUuids", new ArrayList<String>());
        UserDTO dto = new UserDTO();
        set(dto, "uuId", "it-" + user);
        set(dto, "type", "User");
        set(dto, "userName", user);
        set(dto, "displayName", displayName);
        set(dto, "locale", "en");
        set(dto, "dateFormat", "DD/MM/YYYY");
        set(dto, "numberFormat", "#,###.##");
        set(dto, "timezone", "UTC");
        set(dto, "products", new ArrayList<Product>(Collections.singletonList(spend)));
        // The port comes from the jetty.port system property, 8080 if it is unset.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + Integer.getInteger("jetty.port", 8080)
                + "/expensemap/UserDTO").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The DTO is sent as a Java-serialized body, so the server must be able to load the same
        // UserDTO and Product classes.
        ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
        out.writeObject(dto);
        // Closing the stream ends the body before getResponseCode sends the request and reads the
        // status.
        out.close();
        assertEquals(200, connection.getResponseCode());
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared in that class, not inherited ones. A renamed
        // field fails with NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The role given all permissions on the objects of the dataset's sub context whose names match. */
    public static void grant(AdminSession admin, String dataset, String subContext, String role, String objects) throws Exception {
        // objects goes into the regex unquoted, so it acts as a pattern. Every matching object's
        // ALL box for the role is ticked.
        tick(admin, PERMISSIONS, permissions(admin, "dataset", dataset, subContext, role), "title=\"" + objects + ":ALL->", "ACPForm",
                "update");
    }

    /** The permission editor showing the role's permissions on the objects of the contexts chosen. */
    public static String permissions(AdminSession admin, String superContext, String mainContext, String subContext,
            String role) throws Exception {
        String page = admin.get(PERMISSIONS + "?zwp_PermissionEditorModelClass=" + EDITOR_MODEL);
        List<String> fields = AdminSession.fields(page);
        AdminSession.set(fields, field(page, "PermissionEditorForm", "superContext"), superContext);
        AdminSession.set(fields, field(page, "PermissionEditorForm", "mainContext"), mainContext);
        AdminSession.set(fields, field(page, "PermissionEditorForm", "subContext"), subContext);
        AdminSession.set(fields, field(page, "PermissionEditorForm", "searchBy"), role);
        return press(admin, PERMISSIONS, fields, page, "PermissionEditorForm", "filter");
    }

    /** A new role of that name, on the roles page, which lists it. */
    private static String createRole(AdminSession admin, String role) throws Exception {
        String page = press(admin, ROLES, admin.get(ROLES), "MainRoleForm", "create");
        List<String> fields = AdminSession.fields(page);
        AdminSession.set(fields, field(page, "RoleItemForm", "name"), role);
        AdminSession.set(fields, field(page, "RoleItemForm", "description"), "made by " + UsersAndRolesIT.class.getSimpleName());
        page = press(admin, ROLES, fields, page, "MainRoleForm", "save");
        assertTrue(page, page.contains("value=\"" + role + "\""));
        return page;
    }

    /** The roles page with the row of that role ticked and the action pressed. */
    private static String select(AdminSession admin, String page, String role, String action) throws Exception {
        // The value must sit in the same tag as the name; [^>]* stops the match at the end of that
        // tag.
        String nameField = AdminSession.find(page, "name=\"([^\"]*RoleItemForm[^\"]*_name)\"[^>]* value=\"" + Pattern.quote(role) + "\"");
        assertNotNull(page, nameField);
        List<String> fields = AdminSession.fields(page);
        // This swaps the trailing "name" for "selected". For example, "x_RoleItemForm_3_name"
        // becomes "x_RoleItemForm_3_selected".
        AdminSession.set(fields, nameField.substring(0, nameField.length() - "name".length()) + "selected", "true");
        return press(admin, ROLES, fields, page, "MainRoleForm", action);
    }

    /** The page's grid boxes that match the pattern (one at least) ticked, and the form's action pressed. */
    public static String tick(AdminSession admin, String path, String page, String pattern, String form, String action)
            throws Exception {
        // Fails with the page text if no box matches the pattern.
        assertNotNull(page, checkbox(page, pattern));
        List<String> fields = AdminSession.fields(page);
        // Fields are a flat list of alternating names and values. Each matching box adds its name
        // and then its value, as a ticked box is posted.
        Matcher input = Pattern.compile("<INPUT[^>]*>", Pattern.CASE_INSENSITIVE).matcher(page);
        while (input.find()) {
            String box = checkbox(input.group(), pattern);
            if (box != null) {
                fields.add(AdminSession.find(box, "(?i)name=\"([^\"]*)\""));
                fields.add(AdminSession.find(box, "(?i)value=\"([^\"]*)\""));
            }
        }
        return press(admin, path, fields, page, form, action);
    }

    /** The checkbox input of the page that matches the pattern, or null. */
    private static String checkbox(String page, String pattern) {
        // A tag is taken up to its first '>'. In a title that holds "->", that '>' is the arrow's,
        // so a pattern can match up to the arrow but nothing after it.
        Matcher input = Pattern.compile("<INPUT[^>]*>", Pattern.CASE_INSENSITIVE).matcher(page);
        while (input.find()) {
            String tag = input.group();
            // Any tag that mentions "checkbox" anywhere counts. The pattern ignores case, and the
            // first matching tag in the page wins.
            if (tag.toLowerCase().contains("checkbox") && Pattern.compile("(?i)" + pattern).matcher(tag).find()) {
                return tag;
            }
        }
        return null;
    }

    /** The name of the form's field of that property. */
    private static String field(String page, String form, String property) {
        // The name must hold the form name and end in "_" plus the property. So "name" matches
        // "..._name" but not "..._displayName".
        String name = AdminSession.find(page, "(?i)name=\"([^\"]*" + form + "[^\"]*_" + property + ")\"");
        assertNotNull(page, name);
        return name;
    }

    private static String press(AdminSession admin, String path, String page, String form, String action) throws Exception {
        // The fields are taken fresh from the page, with nothing changed.
        return press(admin, path, AdminSession.fields(page), page, form, action);
    }

    /** The fields posted back to the page with the form's action button pressed. */
    private static String press(AdminSession admin, String path, List<String> fields, String page, String form, String action)
            throws Exception {
        // The action is found by the same naming rule as any field, so a form without that button
        // fails the assertion in field().
        AdminSession.set(fields, field(page, form, action), action);
        return admin.post(path, fields.toArray(new String[fields.size()]));
    }
}
