package com.melnenix.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The analytic report list over HTTP, for admin on the viewer test cube: a trend analytic of one's own
 * (run by the report host the build starts) is listed with its status and the link to its report, and deleted from
 * the list (/deleteAnalytic.jxhtm), not without the CSRF token.
 */
public class AnalyticListIT extends AnalyticsSession {

    @Test
    public void opensAndDeletesAnAnalyticFromTheList() throws Exception {
        String name = "listed" + System.currentTimeMillis();
        String[] ids = submitTrendAnalytic(name);
        // The name after the closing quote and ">" ties the link to this report's own anchor.
        String link = "/analytic/renderAnalyticsAction.do?reportId=" + ids[0] + "&eriId=" + ids[1] + "&reportType=TREND\">" + name;

        String page = getUntil("/showAnalyticPage.xhtm", link);
        assertTrue(page, page.contains(link));
        // COMPLETED is looked for anywhere on the page, not only in this report's row.
        assertTrue(page, getUntil("/showAnalyticPage.xhtm", "COMPLETED").contains("COMPLETED"));

        // Without the AuthCode the delete is refused and the report stays listed.
        post("/deleteAnalytic.jxhtm", "reportIds=" + ids[0]);
        assertTrue(get("/showAnalyticPage.xhtm").contains(name));

        String answer = post("/deleteAnalytic.jxhtm", "AuthCode=" + authCode + "&reportIds=" + ids[0]);
        // The answer is JSON; errorMsg_grid in it would mean the delete failed.
        assertTrue(answer, answer.startsWith("{") && !answer.contains("errorMsg_grid"));
        page = get("/showAnalyticPage.xhtm");
        // The removal may show late: up to 30 tries 500 ms apart, about 15 seconds.
        for (int i = 0; i < 30 && page.contains(name); i++) {
            Thread.sleep(500);
            page = get("/showAnalyticPage.xhtm");
        }
        assertFalse(page, page.contains(name));
    }
}
