/*
 * Drives the analytics wizards and report pages over HTTP through the inherited session helpers. A
 * test submits an analytic, gets back its report id and eri id, asks for the render URL through
 * getUntil with a text the rows must show, then asserts on the HTML. Wizard steps go to an action
 * and its Ajax companion; the submit carries the session's authCode. Report names end in the
 * current time, so repeated runs give distinct names. Chart tests ask for the GRAPH view before
 * calling the chart servlet and expect a 200 PNG.
 */
package com.melnenix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The analytics screens over HTTP, on the viewer test cube (src/test/resources/viewer): admin opens the
 * dataset "viewer", builds a trend analytic of REGION's TXN_AMT over all months with the condition TXN_AMT &gt; 10,
 * submits it (the report task runs on the report host the build starts), renders it and exports it to Excel; builds,
 * submits and renders a dimension analytic of REGION with TXN_AMT &gt; 30 and a top-N analytic of REGION by TXN_AMT; a low limit that is no number is answered with the
 * trend wizard's message; a trend from January to April with an increase, reached by the submitted page's
 * link and headed by its periods; two reports opened one after the other in a session; a top-N analytic of SUPPLIER
 * by the count of REGION's level-2 nodes; a trend's chart at level 2, the Chart link a trend's only; a trend's chart as a pie.
 */
public class AnalyticsIT extends AnalyticsSession {

    @Test
    public void createsRendersAndExportsATrendAnalytic() throws Exception {
        String name = "trend" + System.currentTimeMillis();
        // ids[0] is the report id and ids[1] the eri id, in the order the render URL uses them.
        String[] ids = submitTrendAnalytic(name);
        // The escaped text West &gt; LA is the node path as the HTML prints it; the assertion
        // below requires it too.
        String page = getUntil("/analytic/renderAnalyticsAction.do?reportId=" + ids[0] + "&eriId=" + ids[1] + "&reportType=TREND",
                "West &gt; LA");
        assertTrue(page, page.contains("East") && page.contains("West &gt; LA") && page.contains("$100"));

        // The export is authorised with the AuthCode read from the rendered page by
        // authCode(page), passed through enc, not with the session field.
        String sheet = get("/analytic/analyticsExportExcel.do?reportId=" + ids[0] + "&AuthCode=" + enc(authCode(page)));
        assertTrue(connection.getContentType(), connection.getContentType().startsWith("application/vnd.ms-excel"));
        // The sheet is table markup: the amount shows as <td>100</td>, without the dollar sign the
        // rendered page uses.
        assertTrue(sheet, sheet.contains(name) && sheet.contains("East &gt; NYC") && sheet.contains("<td>100</td>"));
    }

    @Test
    public void createsAndRendersADimensionAnalytic() throws Exception {
        String name = "dimension" + System.currentTimeMillis();
        String[] ids = submitDimensionAnalytic(name);
        String page = getUntil("/analytic/renderAnalyticsAction.do?reportId=" + ids[0] + "&eriId=" + ids[1] + "&reportType=DIMENSION", "Boston");
        assertTrue(page, page.contains("East &gt; Boston") && page.contains("$160") && !page.contains("West") && !page.contains(">Chart<"));
    }

    @Test
    public void trendChartAtLevelTwoIsAnImage() throws Exception {
        String[] ids = submitTrendAnalytic("chart" + System.currentTimeMillis());
        String report = "/analytic/renderAnalyticsAction.do?reportId=" + ids[0] + "&eriId=" + ids[1] + "&reportType=TREND";
        // The table render is awaited first, so the GRAPH request comes after the report's rows
        // are there.
        getUntil(report, "West &gt; LA");
        String page = get(report + "&displayType=GRAPH");
        // The capture keeps the path after /expensemap of a link ending in Level=2; its &amp; are
        // turned back into & before it is requested.
        Matcher level = Pattern.compile("href=\"/expensemap(/analytic/renderAnalyticsAction.do[^\"]*Level=2)\"").matcher(page);
        assertTrue(page, level.find());
        get(level.group(1).replace("&amp;", "&"));

        get("/AnalyticsTrendChartServlet");
        assertEquals(200, connection.getResponseCode());
        assertEquals("image/png", connection.getContentType());
    }

    @Test
    public void trendChartAsAPieIsAnImage() throws Exception {
        String[] ids = submitTrendAnalytic("pie" + System.currentTimeMillis());
        String report = "/analytic/renderAnalyticsAction.do?reportId=" + ids[0] + "&eriId=" + ids[1] + "&reportType=TREND";
        getUntil(report, "West &gt; LA");
        // Chart preferences are saved before the GRAPH view is fetched, so that view is drawn
        // after they are stored; the post carries the session authCode.
        post("/analytic/saveChartPreferences.do", "reportId=" + ids[0] + "&viewType=GRAPH&chartType=8&header=&footer="
                + "&height=300&width=400&AuthCode=" + authCode);
        get(report + "&displayType=GRAPH");

        get("/AnalyticsTrendChartServlet");
        assertEquals(200, connection.getResponseCode());
        assertEquals("image/png", connection.getContentType());
    }

    @Test
    public void createsAndRendersATopNAnalytic() throws Exception {
        String name = "topn" + System.currentTimeMillis();
        String page = get("/analytic/topnAnalyticAction.do?operation=getCategory");
        assertTrue(page, page.contains("REGION") && page.contains("TOP"));
        String ajax = "/analytic/topnAnalyticActionForAjaxRequest.do";
        // Each Ajax answer is checked for the value the next step sends: REGION's sort-by list
        // offers MEASURE_TXN_AMT, which then goes to getLevel.
        assertTrue(post(ajax, "operation=getSortByList&currentCondition.category=REGION").contains("MEASURE_TXN_AMT"));
        assertTrue(post(ajax, "operation=getLevel&sortBy=MEASURE_TXN_AMT").contains("getLevel"));
        page = post("/analytic/topnAnalyticAction.do", "operation=submitReport&desc=&reportName=" + name
                + "&currentCondition.category=REGION&sortBy=MEASURE_TXN_AMT&topNLimitClause=TOP&topNLimitValue=2"
                + "&AuthCode=" + authCode);
        assertTrue(page, page.contains("Analytic submitted"));

        // reportIds is given the name, which the time suffix keeps unique, to find the submitted
        // report's two ids.
        String[] ids = reportIds(name);
        page = getUntil("/analytic/renderAnalyticsAction.do?reportId=" + ids[0] + "&eriId=" + ids[1] + "&reportType=TOPN", "Boston");
        // With topNLimitValue=2 the rendered page is expected to hold two amounts, $160 and $110.
        assertTrue(page, page.contains("East &gt; Boston") && page.contains("$160") && page.contains("$110"));
    }

    @Test
    public void trendOverChosenMonthsWithAnIncreaseIsLinkedAndHeadedByItsPeriods() throws Exception {
        String name = "months" + System.currentTimeMillis();
        get("/analytic/trendAnalyticAction.do?operation=getTimeDimention");
        String ajax = "/analytic/trendAnalyticActionForAjaxRequest.do";
        // The start list pairs ......Jan with 13, the value then sent as startPeriod; the end list
        // pairs ......Apr with 14, the value addCondition posts as endPeriod.
        assertTrue(post(ajax, "operation=getStartPeriod&timeDimension=DIMTIME").contains("\"......Jan\",\"13\""));
        assertTrue(post(ajax, "operation=getEndPeriod&startPeriod=13").contains("\"......Apr\",\"14\",\"false\""));
        // The answers of these two steps are not checked; they are posted so the wizard runs its
        // steps in order before processAttribute.
        post(ajax, "operation=getCategory");
        post(ajax, "operation=getAttribute&currentCondition.category=REGION");
        String operators = post(ajax, "operation=processAttribute&currentCondition.attribute=MEASURE_TXN_AMT");
        assertTrue(operators, operators.contains("\"Increased by\",\"Increased By\""));
        // The operator goes as Increased By, the second string of the pair the list offers; the
        // answer must show a REGION condition row.
        String page = post("/analytic/trendAnalyticAction.do", "operation=addCondition&endPeriod=14&currentCondition.operator="
                + enc("Increased By") + "&currentCondition.lowLimit=10");
        assertTrue(page, page.contains("<td>REGION</td>"));

        page = post("/analytic/trendAnalyticAction.do", "operation=submitReport&desc=&reportName=" + name + "&AuthCode=" + authCode);

        // The link comes from the submit page; &(?:amp;)? accepts ampersands escaped or not, and
        // the replace below undoes the escaping in the captured path.
        Matcher link = Pattern.compile("href=\"/expensemap(/analytic/renderAnalyticsAction.do\\?reportId=\\d+&(?:amp;)?eriId=\\d+&(?:amp;)?reportType=TREND)\"")
                .matcher(page);
        assertTrue(page, link.find());
        page = getUntil(link.group(1).replace("&amp;", "&"), "NYC");
        // The header must name only the Jan and Apr periods; (?s) lets .* cross lines while NYC's
        // row must read $0 then $50, and LA must be absent.
        assertTrue(page, page.contains("<th>Jan_TXN_AMT</th><th>Apr_TXN_AMT</th>")
                && page.matches("(?s).*East &gt; NYC</td><td>\\$0</td><td>\\$50</td>.*") && !page.contains("LA"));
    }

    @Test
    public void secondReportOpenedInTheSessionShowsItsOwnRows() throws Exception {
        // Both analytics are submitted before either is rendered, so the dimension report is
        // rendered second in the same session.
        String[] trend = submitTrendAnalytic("first" + System.currentTimeMillis());
        String[] dimension = submitDimensionAnalytic("second" + System.currentTimeMillis());
        String page = getUntil("/analytic/renderAnalyticsAction.do?reportId=" + trend[0] + "&eriId=" + trend[1] + "&reportType=TREND",
                "West &gt; LA");
        assertTrue(page, page.contains("West &gt; LA"));

        page = getUntil("/analytic/renderAnalyticsAction.do?reportId=" + dimension[0] + "&eriId=" + dimension[1]
                + "&reportType=DIMENSION", "Boston");

        // The trend report just rendered showed West, so rows left over from it would fail this
        // check on the dimension report.
        assertTrue(page, page.contains("East &gt; Boston") && !page.contains("West"));
    }

    @Test
    public void topNAnalyticOfADimensionCountAtLevelTwo() throws Exception {
        String name = "level" + System.currentTimeMillis();
        get("/analytic/topnAnalyticAction.do?operation=getCategory");
        String ajax = "/analytic/topnAnalyticActionForAjaxRequest.do";
        // The label REGION Count serves as the sortBy value for both the level lookup and the
        // submit, passed through enc each time.
        assertTrue(post(ajax, "operation=getSortByList&currentCondition.category=SUPPLIER").contains("\"REGION Count\""));
        String levels = post(ajax, "operation=getLevel&sortBy=" + enc("REGION Count"));
        // The level list offers 1, 2 and All leaf nodes paired with -1; the submit then picks
        // level 2.
        assertTrue(levels, levels.contains("\"1\",\"2\",\"All leaf nodes\",\"-1\""));
        String page = post("/analytic/topnAnalyticAction.do", "operation=submitReport&desc=&reportName=" + name
                + "&currentCondition.category=SUPPLIER&sortBy=" + enc("REGION Count") + "&selectedLevel=2&topNLimitClause=TOP"
                + "&topNLimitValue=1&AuthCode=" + authCode);
        assertTrue(page, page.contains("Analytic submitted"));

        String[] ids = reportIds(name);
        page = getUntil("/analytic/renderAnalyticsAction.do?reportId=" + ids[0] + "&eriId=" + ids[1] + "&reportType=TOPN", "<td>2</td></tr>");
        // With a limit of 1 either supplier may have the top count, so the regex accepts Acme or
        // Globex, each with a count of 2.
        assertTrue(page, page.matches("(?s).*<td>(Acme|Globex)</td><td>2</td></tr>.*"));
    }

    @Test
    public void lowLimitThatIsNoNumberIsRefused() throws Exception {
        // A low limit of ten is not a number; the answer must still be a 200 page with the
        // wizard's message and no condition row.
        String page = buildTrendCondition("ten");

        assertEquals(200, connection.getResponseCode());
        assertTrue(page, page.contains("Low limit alertmsg.") && !page.contains("<td>REGION</td>"));
    }
}
