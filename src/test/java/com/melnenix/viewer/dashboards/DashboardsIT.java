package com.melnenix.viewer.dashboards;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.melnenix.analytics.ViewerSession;

/**
 * The dashboard screens over HTTP (issue 32), on the viewer test cube (src/test/resources/viewer): admin makes a
 * trend analytic (run by the report host the build starts), creates a dashboard with it as an analytics panel, saves
 * and renders it with its panel, changes the panel's preferences; a second dashboard of the same name is refused
 * with the code's message.
 */
public class DashboardsIT extends ViewerSession {

    @Test
    public void createsSavesAndRendersADashboardWithAnAnalyticsPanel() throws Exception {
        String name = "dashboard" + System.currentTimeMillis();
        String[] ids = submitTrendAnalytic(name);

        String dashboard = save(name, ids[0]);

        String page = render(dashboard, name);
        assertTrue(page, page.contains("<td>spend</td>"));
        Matcher panel = Pattern.compile("dashboardPanelRenderer.do\\?([^\"]*)\"").matcher(page);
        assertTrue(page, panel.find());
        page = getUntil("/dashboards/dashboardPanelRenderer.do?" + panel.group(1).replace("&amp;", "&"), "East");
        assertTrue(page, page.contains("East") && page.contains("West &gt; LA"));
    }

    @Test
    public void changesAnAnalyticsPanelsPreferences() throws Exception {
        String name = "preferences" + System.currentTimeMillis();
        String dashboard = save(name, submitTrendAnalytic(name)[0]);
        Matcher panel = Pattern.compile("dashboardPanelId=([^&]*)&").matcher(render(dashboard, name));
        assertTrue(panel.find());
        String ids = "dashboardId=" + dashboard + "&dashboardPanelId=" + panel.group(1);
        assertTrue(get("/dashboards/dashboardAnalyticsPanelPreference.do?" + ids).contains("name=\"numOfChars\" value=\"12\""));

        post("/dashboards/saveDashboardAnalyticsPanelPreference.do", ids + "&reportId=&viewType=TABLE&chartType=0"
                + "&header=Spend+by+region&footer=&xtitle=&ytitle=&numOfChars=20&fontSize=12");

        String page = getUntil("/dashboards/dashboardAnalyticsPanelPreference.do?" + ids, "Spend by region");
        assertTrue(page, page.contains("value=\"Spend by region\"") && page.contains("name=\"numOfChars\" value=\"20\""));
    }

    @Test
    public void secondDashboardOfTheSameNameIsRefused() throws Exception {
        String name = "twice" + System.currentTimeMillis();
        render(save(name, null), name);

        String page = post("/dashboards/saveDashBoardAction.do", "AuthCode=" + enc(authCode) + "&dashboardId=&panelMinYVal=0"
                + "&max_panel_index=0&dashBoardName=" + name + "&dashBoardDescription=");

        assertTrue(page, page.contains("Duplicate name."));
    }

    /** a new dashboard through its edit page, with the analytic of the report id as its one panel; its id */
    private String save(String name, String reportId) throws Exception {
        String page = get("/dashboards/editDashboard.do?AuthCode=" + enc(authCode));
        assertTrue(page, page.contains("objPanel1_name") && page.contains("max_panel_index"));
        String panels = reportId == null ? "&max_panel_index=0" : "&max_panel_index=1&objPanel1_name=spend"
                + "&objPanel1_panel_type=Analytics&objPanel1_panel_source=" + reportId + "&objPanel1_panel_content=";
        page = post("/dashboards/saveDashBoardAction.do", "AuthCode=" + enc(authCode) + "&dashboardId=&panelMinYVal=0"
                + panels + "&dashBoardName=" + name + "&dashBoardDescription=made+by+DashboardsIT");
        Matcher id = Pattern.compile("dashBoardId=([0-9a-f]+)").matcher(page);
        assertTrue(page, id.find());
        return id.group(1);
    }

    /** the dashboard's page, once the save has committed it */
    private String render(String dashboard, String name) throws Exception {
        String page = getUntil("/dashboards/renderDashboard.do?dashBoardId=" + dashboard, "<h1>" + name + "</h1>");
        assertTrue(page, page.contains("<h1>" + name + "</h1>"));
        return page;
    }
}
