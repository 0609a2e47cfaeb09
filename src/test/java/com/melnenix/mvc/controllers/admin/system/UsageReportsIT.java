package com.melnenix.mvc.controllers.admin.system;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

import com.melnenix.mvc.controllers.admin.AdminSession;

/**
 * The usage reports screen (CreateUsageReport, ShowUsageReports) as the administrator, with the report host
 * that the build starts on usage.engine.url: an application-wide usage report over a day of 1999 on which
 * the test records a feedback event is created, listed, run by UsageReportTask, and shows the event's row;
 * a report without a name is refused with the controller's message.
 */
public class UsageReportsIT {

    private static final String USER = "usage-it-user";

    @Test
    public void administratorCreatesAUsageReportAndSeesItsRows() throws Exception {
        Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/expensemap?useSSL=false", "sdm", "sdm");
        Statement statement = connection.createStatement();
        // Rows of earlier runs are removed so the report counts only this event.
        statement.executeUpdate("DELETE FROM event_records_tbl WHERE user_id = '" + USER + "'");
        // The event's day lies inside the report's range, 03/03/1999 to 03/04/1999 (month first).
        statement.executeUpdate("INSERT INTO event_records_tbl (event_type, user_id, event_date, dataset_name, add_feedback_count)"
                + " VALUES ('OLF_FEEDBACK_APPLIED_EVENT', '" + USER + "', '1999-03-03', 'Spend', 2)");
        connection.close();
        AdminSession admin = new AdminSession("admin", "admin");
        String name = "Usage " + System.currentTimeMillis();

        String list = admin.post("/admin/createUsageReport.shtm", "AuthCode", AdminSession.token(admin.get("/admin/createUsageReport.shtm")),
                "reportName", name, "olfUsageReport", "true", "fromDate", "03/03/1999", "toDate", "03/04/1999");
        // The report's id is the digits of its link, just before its name.
        String reportId = AdminSession.find(list, "reportId=(\\d+)\">" + name + "<");
        assertNotNull(list, reportId);
        // At most 60 polls 500 ms apart, 30 seconds; the first check reads the creation answer,
        // and a report never COMPLETED is left to the detail assertion.
        for (int i = 0; i < 60 && !"COMPLETED".equals(AdminSession.find(list, ">" + name + "<(?s:.*?)class=\"status\">(\\w+)<")); i++) {
            Thread.sleep(500);
            list = admin.get("/admin/showAllUsageReports.shtm");
        }

        String detail = admin.get("/admin/getDetailUsageReport.shtm?reportId=" + reportId);
        // The event's row starts with the user and then the dataset name.
        assertTrue(detail, detail.contains("<tr class=\"row\"><td>" + USER + "</td><td>Spend</td>"));
    }

    @Test
    public void aReportWithoutANameIsRefused() throws Exception {
        AdminSession admin = new AdminSession("admin", "admin");

        String page = admin.post("/admin/createUsageReport.shtm", "AuthCode", AdminSession.token(admin.get("/admin/createUsageReport.shtm")),
                "reportName", "", "olfUsageReport", "true", "fromDate", "03/03/1999", "toDate", "03/04/1999");

        assertTrue(page, page.contains("Name is required."));
    }
}
