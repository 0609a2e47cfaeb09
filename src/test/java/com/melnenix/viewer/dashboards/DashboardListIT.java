package com.melnenix.viewer.dashboards;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnenix.analytics.AnalyticsSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The dashboard list over HTTP, for admin on the viewer test cube: a dashboard of one's own is
 * listed with the link to its page and deleted from the list (/deleteDashBoard.jxhtm), not without the CSRF token;
 * another is deleted from its page's menu path (/dashboards/deleteDashboards.do); one saved as a top report is among
 * the top reports, opening its dashboard; with "All New Dashboards" as the
 * cube preferences' initial page, opening the dataset lands on the list.
 */
public class DashboardListIT extends AnalyticsSession {

    @Test
    public void opensAndDeletesADashboardFromTheList() throws Exception {
        String name = "listed" + System.currentTimeMillis();
        String id = save(name);
        String page = getUntil("/showDashboardPage.xhtm", name);
        assertTrue(page, page.contains("/dashboards/renderDashboard.do?dashBoardId=" + id + "\">" + name + "</a>"));

        // Without AuthCode the delete must be refused and the dashboard stay listed.
        post("/deleteDashBoard.jxhtm", "dashboardIds=" + id);
        assertTrue(get("/showDashboardPage.xhtm").contains(name));

        String answer = post("/deleteDashBoard.jxhtm", "AuthCode=" + authCode + "&dashboardIds=" + id);
        // A JSON answer without errorMsg_grid means the delete was accepted.
        assertTrue(answer, answer.startsWith("{") && !answer.contains("errorMsg_grid"));
        // Asked again while the delete has not yet committed.
        assertFalse(getUntilGone("/showDashboardPage.xhtm", name).contains(name));
    }

    @Test
    public void deletesADashboardThroughTheMenusPath() throws Exception {
        String name = "menu" + System.currentTimeMillis();
        String id = save(name);
        getUntil("/showDashboardPage.xhtm", name);

        String page = post("/dashboards/deleteDashboards.do", "AuthCode=" + authCode + "&dashboardIds=" + id);

        assertTrue(page, page.contains("<h1>Dashboards</h1>"));
        assertFalse(getUntilGone("/showDashboardPage.xhtm", name).contains(name));
    }

    @Test
    public void savesADashboardAsATopReport() throws Exception {
        String name = "top" + System.currentTimeMillis();
        String id = save(name);
        getUntil("/showDashboardPage.xhtm", name);

        // The category value is posted as it stands.
        String answer = post("/saveDashboardAsTopReport.jxhtm", "AuthCode=" + authCode + "&dashboardIds=" + id + "&category=5");

        assertTrue(answer, answer.startsWith("{") && !answer.contains("errorMsg_grid"));
        // The top reports list must link to the dashboard's page under its name.
        String page = getUntil("/reports/ManageTopnReportAction.do", name);
        assertTrue(page, page.contains("/dashboards/renderDashboard.do?dashBoardId=" + id + "\">" + name + "</a>"));
    }

    @Test
    public void landsOnTheDashboardListAsTheInitialPage() throws Exception {
        String page = landOn("All+New+Dashboards");
        assertTrue(page, page.contains("<h1>Dashboards</h1>"));
    }

    /**
     * Saves a dashboard without panels (max_panel_index=0) and returns its id. The name is sent
     * unencoded, so it holds only letters and digits.
     */
    private String save(String name) throws Exception {
        get("/dashboards/editDashboard.do?AuthCode=" + authCode);
        String page = post("/dashboards/saveDashBoardAction.do", "AuthCode=" + authCode + "&dashboardId=&panelMinYVal=0"
                + "&max_panel_index=0&dashBoardName=" + name + "&dashBoardDescription=made+by+DashboardListIT");
        // The first dashBoardId on the answer page.
        Matcher id = Pattern.compile("dashBoardId=([0-9a-f]+)").matcher(page);
        assertTrue(page, id.find());
        return id.group(1);
    }

    /** the page at the path, asked for again while it still holds the text (a delete that has not committed yet) */
    private String getUntilGone(String path, String text) throws Exception {
        String page = get(path);
        // This tries up to 30 times, 500 ms apart (15 s), and returns the last page; the caller
        // asserts on it.
        for (int i = 0; i < 30 && page.contains(text); i++) {
            Thread.sleep(500);
            page = get(path);
        }
        return page;
    }
}
