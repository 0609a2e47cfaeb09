package com.melnenix.analytics;

import static org.junit.Assert.assertTrue;

import com.melnenix.viewer.ViewerSession;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A browser session of the viewer over HTTP for the integration tests: admin logged in with the viewer
 * test cube (src/test/resources/viewer) open, the page requests with the CSRF token (AuthCode) the pages carry, and
 * the trend analytic wizard's steps.
 */
public abstract class AnalyticsSession extends ViewerSession {

    /** a trend analytic of REGION's TXN_AMT over all months, TXN_AMT &gt; 10, submitted under the name; its ids */
    protected String[] submitTrendAnalytic(String name) throws Exception {
        // A low limit of 10 with ">" gives the condition TXN_AMT > 10.
        buildTrendCondition("10");
        String page = post("/analytic/trendAnalyticAction.do", "operation=submitReport&desc=&reportName=" + name
                + "&AuthCode=" + authCode);
        assertTrue(page, page.contains("Analytic submitted"));
        return reportIds(name);
    }

    /** a dimension analytic of REGION with TXN_AMT &gt; 30 through its wizard, submitted under the name; its ids */
    protected String[] submitDimensionAnalytic(String name) throws Exception {
        String wizard = "/analytic/SubmitAnalyticAction.do";
        // Unlike the trend wizard's AJAX steps, every step of this wizard sends the AuthCode.
        String page = post(wizard, "operation=getCategory&AuthCode=" + authCode);
        assertTrue(page, page.contains("REGION"));
        assertTrue(post(wizard, "operation=getAttribute&currentCondition.category=REGION&AuthCode=" + authCode).contains("MEASURE_TXN_AMT"));
        assertTrue(post(wizard, "operation=processAttribute&currentCondition.attribute=MEASURE_TXN_AMT&AuthCode=" + authCode).contains("Between"));
        // The condition is added at its own path, without the AuthCode.
        page = post("/analytic/addNewCondition.do", "currentCondition.operator=" + enc(">") + "&currentCondition.lowLimit=30");
        assertTrue(page, page.contains("<td>REGION</td>"));
        page = post(wizard, "operation=submitReport&desc=&reportName=" + name + "&AuthCode=" + authCode);
        assertTrue(page, page.contains("Analytic submitted"));
        return reportIds(name);
    }

    /** the wizard's steps as its page calls them, up to the added condition; returns the wizard page */
    protected String buildTrendCondition(String lowLimit) throws Exception {
        String page = get("/analytic/trendAnalyticAction.do?operation=getTimeDimention");
        assertTrue(page, page.contains("DIMTIME"));
        String ajax = "/analytic/trendAnalyticActionForAjaxRequest.do";
        assertTrue(post(ajax, "operation=getStartPeriod&timeDimension=DIMTIME").contains("ALL_MONTH"));
        // ALL_MONTH starts at the first month; the end-period answer is not checked.
        post(ajax, "operation=getEndPeriod&startPeriod=ALL_MONTH");
        assertTrue(post(ajax, "operation=getCategory").contains("REGION"));
        assertTrue(post(ajax, "operation=getAttribute&currentCondition.category=REGION").contains("MEASURE_TXN_AMT"));
        assertTrue(post(ajax, "operation=processAttribute&currentCondition.attribute=MEASURE_TXN_AMT").contains("AMOUNT"));
        // The wizard page is returned so callers can check for the added row or the refusal
        // message.
        return post("/analytic/trendAnalyticAction.do", "operation=addCondition&currentCondition.operator=" + enc(">")
                + "&currentCondition.lowLimit=" + lowLimit);
    }

    /**
     * the report id and the report server's request id the submit stored for the named report; the rows are written
     * when the submit's transaction commits, which HibernateSessionRequestFilter does after the forwarded page has
     * been sent, so they are looked for until they are there
     */
    protected static String[] reportIds(String name) throws Exception {
        // The build's MySQL database on port 3307 holds the rows the submit writes.
        Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/expensemap", "sdm", "sdm");
        try {
            PreparedStatement st = db.prepareStatement("SELECT m.REPORT_ID, r.ANALYTIC_ERI_REPORT_ID FROM analytics_report_master m"
                    + " JOIN ref_analytics r ON r.ANALYTIC_REPORT_ID = m.REPORT_ID WHERE m.REPORT_NAME = ?");
            st.setString(1, name);
            // Up to 100 queries 100 ms apart, about 10 seconds, before the report counts as
            // missing.
            for (int i = 0; i < 100; i++) {
                ResultSet rs = st.executeQuery();
                if (rs.next()) {
                    // Element 0 is the report id and element 1 the report server's request id,
                    // both as strings.
                    return new String[] { rs.getString(1), rs.getString(2) };
                }
                Thread.sleep(100);
            }
            throw new AssertionError("no report " + name);
        } finally {
            // The connection is closed even when the report was never found.
            db.close();
        }
    }

    /** the page at the path, asked for again until it holds the text (a report the host is making, a committed save) */
    protected String getUntil(String path, String text) throws Exception {
        String page = get(path);
        // Up to 60 retries a second apart, about a minute; the last page is returned even without
        // the text, and callers assert on it.
        for (int i = 0; i < 60 && !page.contains(text); i++) {
            Thread.sleep(1000);
            page = get(path);
        }
        return page;
    }

    protected static String authCode(String page) {
        // The token appears either as a form field (AuthCode" value="…) or as a query parameter
        // (AuthCode=…), and ends at a quote or "&".
        Matcher m = Pattern.compile("AuthCode(?:\" value=\"|=)([^\"&]*)").matcher(page);
        assertTrue(page, m.find());
        // The token is decoded only when it holds "%"; otherwise it is taken as it stands, so a
        // "+" stays a "+".
        return m.group(1).contains("%") ? java.net.URLDecoder.decode(m.group(1)) : m.group(1);
    }

    protected static String enc(String s) throws Exception {
        // Form encoding in UTF-8: ">" becomes "%3E" and "Increased By" becomes "Increased+By".
        return URLEncoder.encode(s, "UTF-8");
    }
}
