package com.melnenix.mvc.controllers.admin.user;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melnenix.mvc.controllers.admin.AdminSession;

/**
 * The reporting mappings screen (ReportingMappingController) as the administrator: a user is given a
 * reporting role (the one the mapping page does not show chosen, posted as the page's option carries it) and a
 * group, and the mapping list shows both.
 */
public class ReportingMappingsIT {

    @Test
    public void administratorMapsAUserToAReportingRoleAndAGroup() throws Exception {
        AdminSession admin = new AdminSession("admin", "admin");
        String group = "Reporting " + System.currentTimeMillis();
        // A new group whose time-stamped name can only appear by this mapping.
        String groups = admin.post("/editGroup.xhtm", "groupName", group);
        String groupId = AdminSession.find(groups, "editGroup.xhtm\\?id=(\\w+)\">" + group + "<");
        assertNotNull(groups, groupId);
        String list = admin.get("/getUserMappingList.xhtm?sortColumn=username&sortOrder=asc");
        String userId = AdminSession.find(list, "getUserGroupMappingPage.xhtm\\?id=(\\w+)\">admin<");
        assertNotNull(list, userId);
        String page = admin.get("/getUserGroupMappingPage.xhtm?id=" + userId);
        assertTrue(page, page.contains(group));
        // The role not currently chosen is picked, so the save must change the mapping.
        String role = page.contains("selected=\"selected\">Reporting role writter<") ? "Reporting role user" : "Reporting role writter";
        // [^>]* lets a selected attribute stand between the value and the option's text.
        String roleId = AdminSession.find(page, "<option value=\"([^\"]*)\"[^>]*>" + role + "<");
        assertNotNull(page, roleId);

        list = admin.post("/saveUserGroupMapping.xhtm", "userId", userId, "selectedRoleId", roleId, "selectedGroupIds", groupId);

        // Exact markup: admin's link cell, a line break and six spaces, then the role's cell.
        assertTrue(list, list.contains(">admin</a></td>\n      <td>" + role + "</td>"));
        assertTrue(list, list.contains(group));
    }
}
