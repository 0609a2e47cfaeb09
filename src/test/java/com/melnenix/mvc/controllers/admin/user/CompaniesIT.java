package com.melnenix.mvc.controllers.admin.user;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melnenix.mvc.controllers.admin.AdminSession;

/**
 * The companies screen (CompanyController) as the administrator: the company of the viewer test dataset
 * (src/test/resources/viewer, loaded before the web application starts) is listed.
 */
public class CompaniesIT {

    @Test
    public void administratorListsTheCompanies() throws Exception {
        AdminSession admin = new AdminSession("admin", "admin");

        String list = admin.get("/getCompanyList.xhtm");

        // Name and code must be adjacent cells of one row.
        assertTrue(list, list.contains("<td>Viewer Company</td><td>VIEWER</td>"));
    }
}
