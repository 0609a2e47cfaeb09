package com.melnenix.mvc.controllers.admin.system;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melnenix.mvc.controllers.admin.AdminSession;

/**
 * The measures screen (ManageMeasures) as the administrator, on the viewer test dataset's cube
 * (src/test/resources/viewer): a measure's display name is edited and listed, then set back (a second edit of the same measure).
 */
public class MeasuresIT {

    private static final String CUBE = "ff808081a26ae22401a26ae230050004";

    private static final String MEASURE = "ff808081a26ae22401a26ae231300005";

    @Test
    public void administratorEditsAMeasuresDisplayName() throws Exception {
        AdminSession admin = new AdminSession("admin", "admin");
        // The time makes the name unique, so the second check can tell it was replaced.
        String name = "Count " + System.currentTimeMillis();

        String list = edit(admin, name);
        assertTrue(list, list.contains("<td>" + name + "</td>"));
        // Sets the display name back to Count.
        list = edit(admin, "Count");
        assertTrue(list, list.contains("<td>Count</td>") && !list.contains(name));
    }

    private static String edit(AdminSession admin, String displayName) throws Exception {
        // The post names no measure; the get before it is what opens this measure, and it gives a
        // fresh token.
        String form = admin.get("/admin/manageMeasures.xhtm?cubeMetaId=" + CUBE + "&id=" + MEASURE);
        // Fails here when the page is not the edit form.
        assertTrue(form, form.contains("name=\"displayName\""));
        return admin.post("/admin/manageMeasures.xhtm", "op", "edit", "cubeMetaId", CUBE, "AuthCode", AdminSession.token(form),
                "displayName", displayName);
    }
}
