package com.melnenix.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.dorsavik.acl.web.UsersAndRolesIT;
import com.melnenix.mvc.controllers.admin.AdminSession;

/**
 * The viewer's menu bar (jsp/viewer/menu.jsp: ViewerMenuBuilder's MenuBar, whose items name the click handlers of
 * jsp/viewer/menu.js) on the dimension view of the viewer test dataset (src/test/resources/viewer): the administrator's
 * menus and the dimension view's bookmark icon, each handler named defined by the script, and the pages that the
 * handlers open answer; a user whose role may view the data and the bookmarks but not the dashboards gets no
 * Dashboards menu; a dashboard's page offers Export to PDF, whose handler opens the export form of that dashboard, and
 * the form and the PDF links page hold the menu; the dashboard list's menu offers Delete and Export to PDF, and its
 * form posts the ticked dashboards with the token to the delete action.
 */
public class ViewerMenuIT {

    private static final String DATASET = "ff808081a26ae22401a26ae230020002";

    /** Handlers whose pages this build serves. */
    private static final String[] SERVED = { "viewDimension", "searchFromDimension", "viewFeedback", "viewTabulation",
            "createAnalytics", "createTrendsAnalytics", "createTopNAnalytics", "createNewDashBoard", "viewTopReport",
            "accessCognos", "preferencesDimension", "preferencesTransactions", "createUpdateBookMark", "showPDFLinkPage",
            "showAllDashboards", "viewAnalytics", "viewBookmarks", "preferencesMeasures", "preferencesGeneral" };

    @Test
    public void theDimensionViewHoldsTheAdministratorsMenuWhosePagesAnswer() throws Exception {
        AdminSession admin = new AdminSession("admin", "admin");
        // Opening the dataset yields the CSRF token that the menu's handlers append as AuthCode.
        String token = open(admin);
        String page = admin.get("/getDimensionalView.do");
        for (String menu : new String[] { "explorerMenu", "bookmarksMenu", "tabulationsMenu", "analyticsMenu",
                "dashboardMenu", "topReports", "prefsMenu", "createBookmark" }) {
            assertTrue(menu + "\n" + page, page.contains("id: \"" + menu + "\""));
        }
        // YUI 2's menu (the build's yui2 step) and the handlers' script
        assertTrue(page, page.contains("/yui/menu/menu-min.js"));
        // Scripts are fetched without the /expensemap context prefix, since the session's paths
        // start below it.
        Matcher source = Pattern.compile("src=\"/expensemap(/[^\"]*\\.js)\"").matcher(page);
        while (source.find()) {
            admin.get(source.group(1));
            assertEquals(source.group(1), 200, admin.status());
        }
        String script = admin.get("/jsp/viewer/menu.js");
        // Each handler named by the menu must be defined by the script, or declared there as null.
        Matcher named = Pattern.compile("fn: (\\w+)").matcher(page);
        while (named.find()) {
            String handler = named.group(1);
            assertTrue(handler, script.contains("function " + handler + "()") || script.contains("var " + handler + " = null;"));
        }
        for (String handler : SERVED) {
            // The trailing space stops one handler name from matching as the prefix of a longer
            // one.
            assertTrue(handler, page.contains("fn: " + handler + " "));
            // A second argument of true means the handler adds the token. The path is built the
            // same way, with "&" when it already has a query.
            Matcher target = Pattern.compile("function " + handler + "\\(\\) \\{ viewerMenuOpen\\('([^']*)'(, true)?\\)")
                    .matcher(script);
            assertTrue(handler, target.find());
            String path = target.group(1) + (target.group(2) == null ? ""
                    : (target.group(1).contains("?") ? "&" : "?") + "AuthCode=" + java.net.URLEncoder.encode(token, "UTF-8"));
            String answer = admin.get(path);
            assertEquals(path + "\n" + answer, 200, admin.status());
            // An error page can arrive with status 200, so its title is checked too.
            assertFalse(path + "\n" + answer, answer.contains("<title>Error</title>"));
        }
    }

    @Test
    public void aDashboardsExportToPdfOpensItsExportForm() throws Exception {
        AdminSession admin = new AdminSession("admin", "admin");
        String token = open(admin);
        String name = "menu" + System.nanoTime();
        admin.get("/dashboards/editDashboard.do?AuthCode=" + token);
        // An empty dashboardId saves a new dashboard, whose id the answer links to.
        String page = admin.post("/dashboards/saveDashBoardAction.do", "AuthCode", token, "dashboardId", "", "panelMinYVal", "0",
                "max_panel_index", "0", "dashBoardName", name, "dashBoardDescription", "");
        String dashboard = AdminSession.find(page, "dashBoardId=([0-9a-f]+)");
        assertNotNull(page, dashboard);
        page = admin.get("/dashboards/renderDashboard.do?dashBoardId=" + dashboard);
        // The page is polled up to 30 times, a second apart.
        for (int i = 0; i < 30 && !page.contains("<h1>" + name + "</h1>"); i++) { // once the save has committed
            Thread.sleep(1000);
            page = admin.get("/dashboards/renderDashboard.do?dashBoardId=" + dashboard);
        }
        assertTrue(page, page.contains("fn: exportToPDF ") && page.contains("var viewerMenuDashboardId = '" + dashboard + "';"));
        assertTrue(admin.get("/jsp/viewer/menu.js").contains("viewerMenuOpen('/dashboards/exportToPDF.do?dashBoardId=' + encodeURIComponent(dashboard), true);"));
        // on the list, Delete posts the list's form (its ticks and the token) to the delete action, Export the ticked one
        page = admin.get("/showDashboardPage.xhtm");
        assertTrue(page, page.contains("fn: deleteDashboards ") && page.contains("fn: exportToPDF ")
                && page.contains("action=\"/expensemap/dashboards/deleteDashboards.do\"")
                && page.contains("name=\"AuthCode\" value=\"" + token + "\"") && page.contains("value=\"" + dashboard + "\""));

        page = admin.get("/dashboards/exportToPDF.do?dashBoardId=" + dashboard + "&AuthCode=" + java.net.URLEncoder.encode(token, "UTF-8"));

        assertTrue(page, page.contains("<h1>Export " + name + " to PDF</h1>") && page.contains("name=\"fileName\"")
                && page.contains("id: \"dashboardMenu\"") && page.contains("fn: showPDFLinkPage "));
    }

    @Test
    public void aUserWithoutTheDashboardPermissionGetsNoDashboardsMenu() throws Exception {
        String stamp = "" + System.nanoTime();
        String user = "menu" + stamp;
        String role = "Menu role " + stamp;
        AdminSession admin = new AdminSession("admin", "admin");
        UsersAndRolesIT.createUserWithRole(admin, user, role);
        // on the dataset, ViewData, ViewDimensionalExplorer and ViewBookmarks alone; all on its dimensions, measures and the security filter
        // "Everything" of the fixture
        String page = UsersAndRolesIT.permissions(admin, "dataset", DATASET, "general", role);
        // The permission tree opens by clicking an image input, which submits name.x and name.y,
        // hence the coordinates added below.
        String expand = AdminSession.find(page, "type=\"image\" name=\"([^\"]*toggleExpand[^\"]*)\"");
        assertNotNull(page, expand);
        List<String> fields = AdminSession.fields(page);
        Collections.addAll(fields, expand + ".x", "1", expand + ".y", "1");
        page = admin.post(UsersAndRolesIT.PERMISSIONS, fields.toArray(new String[fields.size()]));
        // Only these three dataset permissions are ticked, and dashboards are not among them.
        UsersAndRolesIT.tick(admin, UsersAndRolesIT.PERMISSIONS, page, "title=\"[^\"]*:(ViewData|ViewDimensionalExplorer|ViewBookmarks)->", "ACPForm", "update");
        for (String objects : new String[] { "dimensions", "measures", "securityFilters" }) {
            // The pattern matches any name, so every object of each kind is granted.
            UsersAndRolesIT.grant(admin, DATASET, objects, role, "[^\"]*");
        }

        AdminSession viewer = new AdminSession(user, "secret");
        open(viewer);
        page = viewer.get("/getDimensionalView.do");
        assertTrue(page, page.contains("id: \"explorerMenu\"") && page.contains("id: \"bookmarksMenu\""));
        assertFalse(page, page.contains("id: \"dashboardMenu\""));
    }

    /** The dataset opened from the cube selection page; the session's CSRF token. */
    private static String open(AdminSession session) throws Exception {
        String page = session.get("/cubeSelectPage.do?selectedDataSetId=" + DATASET + "&refreshType=dataset");
        // The token is read from the cube selection page and posted back to select the dataset.
        String token = AdminSession.token(page);
        assertNotNull(page, token);
        session.post("/processSelectedCube.do", "selectedDataSetId", DATASET, "AuthCode", token);
        return token;
    }
}
