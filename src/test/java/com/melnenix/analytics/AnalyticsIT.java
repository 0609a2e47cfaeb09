package com.melnenix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The analytics screens over HTTP (issue 32), on the viewer test cube (src/test/resources/viewer): admin opens the
 * dataset "viewer", builds a trend analytic of REGION's TXN_AMT over all months with the condition TXN_AMT &gt; 10,
 * submits it (the report task runs on the report host the build starts), renders it and exports it to Excel; builds,
 * submits and renders a dimension analytic of REGION with TXN_AMT &gt; 30 and a top-N analytic of REGION by TXN_AMT; a low limit that is no number is answered with the
 * trend wizard's message.
 */
public class AnalyticsIT extends AnalyticsSession {

    @Test
    public void createsRendersAndExportsATrendAnalytic() throws Exception {
        String name = "trend" + System.currentTimeMillis();
        String[] ids = submitTrendAnalytic(name);
        String page = getUntil("/analytic/renderAnalyticsAction.do?reportId=" + ids[0] + "&eriId=" + ids[1] + "&reportType=TREND",
                "West &gt; LA");
        assertTrue(page, page.contains("East") && page.contains("West &gt; LA") && page.contains("$100"));

        String sheet = get("/analytic/analyticsExportExcel.do?reportId=" + ids[0] + "&AuthCode=" + enc(authCode(page)));
        assertTrue(connection.getContentType(), connection.getContentType().startsWith("application/vnd.ms-excel"));
        assertTrue(sheet, sheet.contains(name) && sheet.contains("East &gt; NYC") && sheet.contains("<td>100</td>"));
    }

    @Test
    public void createsAndRendersADimensionAnalytic() throws Exception {
        String name = "dimension" + System.currentTimeMillis();
        String wizard = "/analytic/SubmitAnalyticAction.do";
        String page = post(wizard, "operation=getCategory&AuthCode=" + authCode);
        assertTrue(page, page.contains("REGION"));
        assertTrue(post(wizard, "operation=getAttribute&currentCondition.category=REGION&AuthCode=" + authCode).contains("MEASURE_TXN_AMT"));
        assertTrue(post(wizard, "operation=processAttribute&currentCondition.attribute=MEASURE_TXN_AMT&AuthCode=" + authCode).contains("Between"));
        page = post("/analytic/addNewCondition.do", "currentCondition.operator=" + enc(">") + "&currentCondition.lowLimit=30");
        assertTrue(page, page.contains("<td>REGION</td>"));
        page = post(wizard, "operation=submitReport&desc=&reportName=" + name + "&AuthCode=" + authCode);
        assertTrue(page, page.contains("Analytic submitted"));

        String[] ids = reportIds(name);
        page = getUntil("/analytic/renderAnalyticsAction.do?reportId=" + ids[0] + "&eriId=" + ids[1] + "&reportType=DIMENSION", "Boston");
        assertTrue(page, page.contains("East &gt; Boston") && page.contains("$160") && !page.contains("West"));
    }

    @Test
    public void createsAndRendersATopNAnalytic() throws Exception {
        String name = "topn" + System.currentTimeMillis();
        String page = get("/analytic/topnAnalyticAction.do?operation=getCategory");
        assertTrue(page, page.contains("REGION") && page.contains("TOP"));
        String ajax = "/analytic/topnAnalyticActionForAjaxRequest.do";
        assertTrue(post(ajax, "operation=getSortByList&currentCondition.category=REGION").contains("MEASURE_TXN_AMT"));
        assertTrue(post(ajax, "operation=getLevel&sortBy=MEASURE_TXN_AMT").contains("getLevel"));
        page = post("/analytic/topnAnalyticAction.do", "operation=submitReport&desc=&reportName=" + name
                + "&currentCondition.category=REGION&sortBy=MEASURE_TXN_AMT&topNLimitClause=TOP&topNLimitValue=2"
                + "&AuthCode=" + authCode);
        assertTrue(page, page.contains("Analytic submitted"));

        String[] ids = reportIds(name);
        page = getUntil("/analytic/renderAnalyticsAction.do?reportId=" + ids[0] + "&eriId=" + ids[1] + "&reportType=TOPN", "Boston");
        assertTrue(page, page.contains("East &gt; Boston") && page.contains("$160") && page.contains("$110"));
    }

    @Test
    public void lowLimitThatIsNoNumberIsRefused() throws Exception {
        String page = buildTrendCondition("ten");

        assertEquals(200, connection.getResponseCode());
        assertTrue(page, page.contains("Low limit alertmsg.") && !page.contains("<td>REGION</td>"));
    }
}
