package com.melnenix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The analytics screens over HTTP (issue 32), on the viewer test cube (src/test/resources/viewer): admin opens the
 * dataset "viewer", builds a trend analytic of REGION's TXN_AMT over all months with the condition TXN_AMT &gt; 10,
 * submits it (the report task runs on the report host the build starts), renders it and exports it to Excel; a
 * low limit that is no number is answered with the wizard's message.
 */
public class AnalyticsIT extends ViewerSession {

    @Test
    public void createsRendersAndExportsATrendAnalytic() throws Exception {
        String name = "trend" + System.currentTimeMillis();
        String[] ids = submitTrendAnalytic(name);
        String page = "";
        String render = "/analytic/renderAnalyticsAction.do?reportId=" + ids[0] + "&eriId=" + ids[1] + "&reportType=TREND";
        for (int i = 0; i < 60 && !(page = get(render)).contains("East"); i++) {
            Thread.sleep(1000);
        }
        assertTrue(page, page.contains("East") && page.contains("West &gt; LA") && page.contains("$100"));

        String sheet = get("/analytic/analyticsExportExcel.do?reportId=" + ids[0] + "&AuthCode=" + enc(authCode(page)));
        assertTrue(connection.getContentType(), connection.getContentType().startsWith("application/vnd.ms-excel"));
        assertTrue(sheet, sheet.contains(name) && sheet.contains("East &gt; NYC") && sheet.contains("<td>100</td>"));
    }

    @Test
    public void lowLimitThatIsNoNumberIsRefused() throws Exception {
        String page = buildTrendCondition("ten");

        assertEquals(200, connection.getResponseCode());
        assertTrue(page, page.contains("Low limit alertmsg.") && !page.contains("<td>REGION</td>"));
    }
}
