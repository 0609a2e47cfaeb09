package com.melnenix.viewer.bookmark;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnenix.analytics.AnalyticsSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Deleting bookmarks from the bookmark list over HTTP, for admin on the viewer test cube: of two ticked
 * bookmarks of one's own, the one that a dashboard's bookmark panel shows is refused with the code's message and
 * the other is deleted; with "All Bookmarks" as the cube preferences' initial page, opening the dataset lands on the
 * bookmark list.
 */
public class BookmarkDeleteIT extends AnalyticsSession {

    /**
     * Used as the dashboard panel's content together with the bookmarked view.
     */
    private static final String REGION = "ff808081a26ae22401a26ae231330009";

    @Test
    public void deletesTwoBookmarksButTheOneADashboardUses() throws Exception {
        String free = "free" + System.currentTimeMillis();
        String used = "used" + System.currentTimeMillis();
        String freeId = bookmark(free);
        String usedId = bookmark(used);
        get("/dashboards/editDashboard.do?AuthCode=" + authCode);
        // One panel (max_panel_index=1) sourced from the "used" bookmark. This is what makes that
        // bookmark referenced by a dashboard.
        String page = post("/dashboards/saveDashBoardAction.do", "AuthCode=" + authCode + "&dashboardId=&panelMinYVal=0"
                + "&max_panel_index=1&objPanel1_name=regions&objPanel1_panel_type=BookMark&objPanel1_panel_source=" + usedId
                + "&objPanel1_panel_content=" + REGION + "&dashBoardName=" + used + "&dashBoardDescription=");
        assertTrue(page, page.contains("dashBoardId="));
        getUntil("/showDashboardPage.xhtm", used);

        // Both ids go in one request as repeated bookmarkIds fields, so the refusal of one must
        // not stop the deletion of the other.
        page = post("/bookmark/deleteBookmarkAction.do", "AuthCode=" + authCode + "&bookmarkIds=" + freeId + "&bookmarkIds=" + usedId);

        // The whole answer carries the refusal, yet only the referenced bookmark stays.
        assertTrue(page, page.contains("Delete dashboard reference check failed"));
        assertTrue(find(used).contains(">" + used + "<"));
        assertFalse(find(free).contains(">" + free + "<"));
    }

    @Test
    public void landsOnTheBookmarkListAsTheInitialPage() throws Exception {
        // Form-encoded because landOn appends it unencoded.
        String page = landOn("All+Bookmarks");
        assertTrue(page, page.contains("<h1>Bookmarks and alerts</h1>"));
    }

    /** the dimension view's top REGION nodes bookmarked through the bookmark screens; its bookmark id */
    private String bookmark(String name) throws Exception {
        get("/getDimensionalView.do?dim=REGION&node=1");
        get("/show.shtm");
        // The name is sent unencoded, so names here hold only letters and digits.
        String page = post("/save.shtm", "AuthCode=" + authCode + "&id=&saveType=Save&action=save&name=" + name + "&description=");
        assertTrue(page, page.contains("Your bookmark has been created."));
        // This tries up to 30 times, 500 ms apart (15 s), until the list shows the name.
        for (int i = 0; i < 30 && !page.contains(">" + name + "<"); i++) {
            Thread.sleep(500);
            page = find(name);
        }
        // The name goes into the pattern unescaped, so it must hold no regex metacharacters.
        Matcher m = Pattern.compile("bkid=([0-9a-f]+)\">" + name + "<").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    /** the bookmark list searched by the name (the list shows one page of all bookmarks) */
    private String find(String name) throws Exception {
        // The name is not URL-encoded; callers pass letters and digits only.
        return post("/bookmark/viewAllAlerts.do", "search.bookmarkName=" + name);
    }
}
