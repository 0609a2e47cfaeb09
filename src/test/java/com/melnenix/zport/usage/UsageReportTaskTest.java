/*
 * Drives the usage report task through the gateway, loading usage.sql once for the class. Two
 * tests wait for the end and check the rows written to usage_reports_detail under the request id.
 * One test holds a write lock on event_records_tbl so it can catch the task running and cancel it.
 * One test submits a request type the host lacks. submit() and requestXml() supply the same
 * request to every test except the last, and each test opens and closes its own connection.
 */
package com.melnenix.zport.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.plinthos.host.ReportHostSupport;

import com.melnenix.service.zport.RemoteTaskState;
import com.melnenix.service.zport.ZPortException;
import com.melnenix.service.zport.impl.ZPortServiceImpl;
import com.melnenix.viewer.controllers.admin.srvrmgmt.util.UsageReportRequestDispatcher;

/**
 * A usage report request, written as 004's UsageReportRequestDispatcher writes it and submitted
 * through ZPortServiceImpl to the stand-in host, fills usage_reports_detail from event_records_tbl;
 * a cancel reaches the running task; the host refuses a request type it does not know.
 */
public class UsageReportTaskTest {

    /**
     * Set once in setUp and used by every submit and poll.
     */
    private static String url;

    @BeforeClass
    public static void setUp() throws Exception {
        ReportHostSupport.loadSql("/reporttasks/usage.sql");
        url = ReportHostSupport.gatewayUrl();
    }

    @Test
    public void usageReportFillsTheDetailTable() throws Exception {
        // Each call makes a new request, so rows from other tests are kept apart by their eri_id.
        String id = submit();

        RemoteTaskState state = ReportHostSupport.waitForEnd(url, id, 60);
        assertEquals(state.getStatusMessage(), "COMPLETED", state.getRemoteTaskStatus());
        Connection connection = ReportHostSupport.connect("report_usage");
        try {
            // Only this request's rows are selected; date() strips the time so the login
            // timestamps compare as plain dates.
            ResultSet rs = connection.createStatement().executeQuery("select user_name, total_logins, total_days,"
                    + " date(first_login_date), date(last_login_date), crosstab_runs, bookmarks_created"
                    + " from usage_reports_detail where eri_id = " + id + " order by user_name");
            List<String> rows = new ArrayList<String>();
            while (rs.next()) {
                // JDBC getInt returns 0 for SQL NULL while getString returns null. A user without
                // events therefore reads as zeros with "null" dates.
                rows.add(rs.getString(1) + " " + rs.getInt(2) + " " + rs.getInt(3) + " " + rs.getString(4) + " "
                        + rs.getString(5) + " " + rs.getInt(6) + " " + rs.getInt(7));
            }
            // Every requested user gets a row, even one with no events. The first user's two
            // logins fall on two days, from 2020-01-02 to 2020-01-03.
            assertEquals("[alice 2 2 2020-01-02 2020-01-03 1 1, bob 0 0 null null 0 0]", rows.toString());
        } finally {
            connection.close();
        }
    }

    @Test
    public void usageReportRowsKeepTheRequestOrder() throws Exception {
        String id = submit();
        assertEquals("COMPLETED", ReportHostSupport.waitForEnd(url, id, 60).getRemoteTaskStatus());
        Connection connection = ReportHostSupport.connect("report_usage");
        try {
            ResultSet rs = connection.createStatement().executeQuery(
                    "select group_concat(user_name order by id) from usage_reports_detail where eri_id = " + id);
            rs.next();
            assertEquals("alice,bob", rs.getString(1));
        } finally {
            connection.close();
        }
    }

    @Test
    public void cancelEndsTheRunningTask() throws Exception {
        // Closing this connection in finally releases the table lock, so a failed assertion does
        // not leave the table locked for the other tests.
        Connection lock = ReportHostSupport.connect("report_usage");
        try {
            // the task's first query waits for the table until the cancel kills it
            lock.createStatement().execute("LOCK TABLES event_records_tbl WRITE");
            // Submitted only after the lock is held, so the task blocks on its first query.
            String id = submit();
            RemoteTaskState state = new ZPortServiceImpl().getStaus(url, id);
            // Polls up to 50 times, 100 ms apart, which is about 5 seconds. The state is fetched
            // once before the loop, so a task that is already running skips the sleeps.
            for (int i = 0; i < 50 && !"RUNNING".equals(state.getRemoteTaskStatus()); i++) {
                Thread.sleep(100);
                state = new ZPortServiceImpl().getStaus(url, id);
            }
            assertEquals("RUNNING", state.getRemoteTaskStatus());

            // The cancel goes to the task while it is blocked on the locked table.
            new ZPortServiceImpl().cancelRequests(url, id);

            state = ReportHostSupport.waitForEnd(url, id, 60);
            assertEquals("TASK WAS CANCELLED", state.getStatusMessage());
            assertEquals("CANCELED", state.getRemoteTaskStatus());
        } finally {
            lock.close();
        }
    }

    @Test
    public void unknownRequestTypeIsRefused() throws Exception {
        try {
            // The refusal arrives as a ZPortException whose code is CONNECTION_ERROR and whose
            // message carries the host's text.
            new ZPortServiceImpl().submitRequest("NoSuchRequest", url, "admin", 1, 10, "<x/>");
            // Reached only if the host accepted the request.
            fail("submitted");
        } catch (ZPortException e) {
            assertEquals(ZPortException.CONNECTION_ERROR, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains("Unknown request type NoSuchRequest"));
        }
    }

    /**
     * Priority and expiry come from the dispatcher's constants, so the request matches what the
     * dispatcher would send.
     */
    private static String submit() throws Exception {
        return new ZPortServiceImpl().submitRequest("UsageRequest", url, "admin",
                UsageReportRequestDispatcher.DEFAULT_PRIORITY, UsageReportRequestDispatcher.DEFAULT_EXPIRY, requestXml());
    }

    /**
     * The request as UsageReportRequestDispatcher.createRequest writes it: 2020 for company C1,
     * dataset D1, users alice and bob.
     */
    private static String requestXml() {
        // Dates are epoch milliseconds in CDATA and the connection string uses the user@url form.
        // The three additional filter names pick the event kinds counted in the login, crosstab
        // and bookmark columns read back.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<USAGE_REPORT_REQUEST>"
                + "<HEADER userId=\"admin\" ConnectionString=\"" + ReportHostSupport.connectionString("report_usage")
                + "\"/>\n<BODY><REPORT_DEFINITION>\n<FILTERS><BASIC_FILTERS>"
                + "<START_DATE><![CDATA[1577836800000]]></START_DATE>\n<END_DATE><![CDATA[1609459199000]]></END_DATE>\n"
                + "<IS_OLF_USAGE_REQUEST><![CDATA[false]]></IS_OLF_USAGE_REQUEST>\n"
                + "<COMPANY_NAME><![CDATA[Acme]]></COMPANY_NAME>\n<COMPANY_ID><![CDATA[C1]]></COMPANY_ID>\n"
                + "<DATASET_NAME><![CDATA[Spend]]></DATASET_NAME>\n<DATASET_ID><![CDATA[D1]]></DATASET_ID>\n"
                + "<USERS><USER><![CDATA[alice]]></USER>\n<USER><![CDATA[bob]]></USER>\n</USERS>\n</BASIC_FILTERS>\n"
                + "<ADDITIONAL_FILTERS><NAME><![CDATA[Login]]></NAME>\n<NAME><![CDATA[CrossTab]]></NAME>\n"
                + "<NAME><![CDATA[BookMark]]></NAME>\n</ADDITIONAL_FILTERS>\n</FILTERS>\n</REPORT_DEFINITION>\n</BODY>\n"
                + "</USAGE_REPORT_REQUEST>\n";
    }
}
