package com.melnenix.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import com.dorsavik.acl.web.UsersAndRolesIT;
import com.melnenix.mvc.controllers.admin.AdminSession;

/**
 * Usage events (UsageLogProcessor): a new user who may view the viewer test dataset (src/test/resources/viewer) logs
 * in and opens it; the administrator updates the usage database from the usage reports page, and a usage report of
 * today on that user and dataset, run by the report host, counts one log-in and one dataset view.
 */
public class UsageEventsIT {

    private static final String DATASET = "ff808081a26ae22401a26ae230020002";

    private static final String COMPANY = "ff808081a26ade7c01a26adea1bf0002";

    @Test
    public void aUsageReportCountsTheLogInAndDatasetViewOfAUser() throws Exception {
        // The nanoTime stamp makes the user, role and report names unique to this run.
        String stamp = "" + System.nanoTime();
        String user = "usage" + stamp;
        AdminSession admin = new AdminSession("admin", "admin");
        UsersAndRolesIT.createUserWithRole(admin, user, "Role " + stamp);
        // all permissions on the dataset, its dimensions and measures, and its security filter Everything
        UsersAndRolesIT.grant(admin, DATASET, "general", "Role " + stamp, "[^\"]*");
        UsersAndRolesIT.grant(admin, DATASET, "dimensions", "Role " + stamp, "[^\"]*");
        UsersAndRolesIT.grant(admin, DATASET, "measures", "Role " + stamp, "[^\"]*");
        UsersAndRolesIT.grant(admin, DATASET, "securityFilters", "Role " + stamp, "Everything");

        AdminSession viewer = new AdminSession(user, "secret");
        String page = viewer.get("/cubeSelectPage.do?selectedDataSetId=" + DATASET + "&refreshType=dataset");
        // The page must carry an AuthCode token, which is sent back with the post.
        assertNotNull(page, AdminSession.token(page));
        viewer.post("/processSelectedCube.do", "selectedDataSetId", DATASET, "AuthCode", AdminSession.token(page));
        assertEquals(200, viewer.status());

        // A new administrator session is opened after the viewer's log-in and dataset view.
        admin = new AdminSession("admin", "admin");
        page = admin.get("/admin/createUsageReport.shtm");
        admin.post("/updateUsageDb.shtm", "AuthCode", AdminSession.token(page));
        assertEquals(200, admin.status());
        String userId = AdminSession.find(admin.get("/getUserMappingList.xhtm?sortColumn=username&sortOrder=asc"),
                "getUserGroupMappingPage.xhtm\\?id=(\\w+)\">User " + user + "<");
        // From and to are both today, in MM/dd/yyyy, so only today's events are counted.
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        String name = "Usage " + stamp;
        String list = admin.post("/admin/createUsageReport.shtm", "AuthCode", AdminSession.token(page), "reportName", name,
                "fromDate", today, "toDate", today, "organization", COMPANY, "dataset", DATASET, "selectedUserIds", userId,
                "reportOptions", "Login", "reportOptions", "Dataset");
        String reportId = AdminSession.find(list, "reportId=(\\d+)\">" + name + "<");
        assertNotNull(list, reportId);
        // Up to 60 polls, 0.5 s apart, so about 30 s. The first check reads the list that the
        // create post returned.
        for (int i = 0; i < 60 && !"COMPLETED".equals(AdminSession.find(list, ">" + name + "<(?s:.*?)class=\"status\">(\\w+)<")); i++) {
            Thread.sleep(500);
            list = admin.get("/admin/showAllUsageReports.shtm");
        }

        // Whitespace between tags is removed so that the row pattern and the "</td><td>" split
        // match.
        String detail = admin.get("/admin/getDetailUsageReport.shtm?reportId=" + reportId).replaceAll(">\\s+<", "><");
        String row = AdminSession.find(detail, "<tr class=\"row\"><td>" + user + "</td>(.*?)</tr>");
        assertNotNull(detail, row);
        // cells[0] keeps the leading "<td>". Cells 1 and 5 must each read 1: one log-in and one
        // dataset view.
        String[] cells = row.split("</td><td>");
        assertEquals(row, "1", cells[1]);
        assertEquals(row, "1", cells[5]);
    }
}
