/*
 * Posts the integration properties form back the way a browser would. AdminSession.fields scrapes
 * the inputs and the selected options of the fetched page, set overwrites single fields, and the
 * list is posted as name, value pairs. The first test puts the original viewer URL back at the
 * end, so the running server keeps its setting. The second test shows that posting an empty
 * default dataset leaves the saved default in place.
 */
package com.melnenix.mvc.controllers.admin.system;

import static org.junit.Assert.assertTrue;

import com.melnenix.mvc.controllers.admin.AdminSession;

import java.util.List;

import org.junit.Test;

/**
 * The integration properties screen (IntegrationPropertiesController) as the administrator: the viewer URL and the
 * default dataset (the viewer test dataset) are saved and shown again, then the URL is set back.
 */
public class IntegrationPropertiesIT {

    private static final String PATH = "/admin/integration/integrationProperties.xhtm";

    @Test
    public void administratorEditsTheIntegrationProperties() throws Exception {
        AdminSession admin = new AdminSession("admin", "admin");
        String page = admin.get(PATH);
        // The current URL, unescaped, is kept so it can be posted back at the end.
        String url = AdminSession.unescape(AdminSession.find(page, "name=\"savUrl\" value=\"([^\"]*)\""));
        List<String> form = AdminSession.fields(page);
        AdminSession.set(form, "savUrl", "http://127.0.0.1:8080/viewer-edited");
        AdminSession.set(form, "defaultDataset", "viewer");

        // The list is turned into an array for the varargs post, which keeps the name, value
        // order.
        page = admin.post(PATH, form.toArray(new String[form.size()]));

        assertTrue(page, page.contains("value=\"http://127.0.0.1:8080/viewer-edited\""));
        assertTrue(page, page.contains("<option value=\"viewer\" selected=\"selected\">"));
        // The same form is reused, with only the URL changed back.
        AdminSession.set(form, "savUrl", url);
        assertTrue(admin.post(PATH, form.toArray(new String[form.size()])).contains("value=\"" + url + "\""));
    }

    @Test
    public void anEmptyDefaultDatasetKeepsTheDefault() throws Exception {
        AdminSession admin = new AdminSession("admin", "admin");
        List<String> form = AdminSession.fields(admin.get(PATH));
        AdminSession.set(form, "defaultDataset", "viewer");
        admin.post(PATH, form.toArray(new String[form.size()]));
        // Only the default dataset is emptied; all other fields are posted as before.
        AdminSession.set(form, "defaultDataset", "");

        String page = admin.post(PATH, form.toArray(new String[form.size()]));

        assertTrue(page, page.contains("<option value=\"viewer\" selected=\"selected\">"));
    }
}
