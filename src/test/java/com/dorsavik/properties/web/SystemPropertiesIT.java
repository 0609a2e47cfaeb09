package com.dorsavik.properties.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.junit.Test;

import com.melnenix.mvc.controllers.admin.AdminSession;

/**
 * The system properties screen (properties/jsp/properties.jsp, SystemPropertiesFormProcessor) as the administrator:
 * a property of the first settings file is changed and saved, the page and the class path's file show the new
 * value, and the old value is saved back into the file.
 */
public class SystemPropertiesIT {

    private static final String PAGE = "/properties/jsp/properties.jsp";

    private static final String FILE = "/expensemap.application.properties";

    private static final String KEY = "expensemap.mail.default.from";

    @Test
    public void administratorChangesASystemProperty() throws Exception {
        AdminSession admin = new AdminSession("admin", "admin");
        String page = admin.get(PAGE);
        String old = value(page);
        assertNotNull(page, old);
        // The timestamp makes the new value differ from anything a previous run left in the file.
        String changed = "admin" + System.currentTimeMillis() + "@localhost";

        page = save(admin, page, changed);
        assertEquals(page, changed, value(page));
        // The property is read again from the class path's file, so the save is shown to have
        // reached the file and not only the page.
        assertEquals(changed, settings().getProperty(KEY));

        // the screen reads a changed file again at most every 5 seconds (DefaultPropertyFactory), the file at once
        save(admin, page, old);
        // Putting the old value back leaves the next run starting from the file as it was.
        assertEquals(old, settings().getProperty(KEY));
    }

    /** The page's form posted back with the property's value replaced and "Save" pressed. */
    private static String save(AdminSession admin, String page, String newValue) throws Exception {
        List<String> fields = AdminSession.fields(page);
        AdminSession.set(fields, valueField(page), newValue);
        // The submit button is found by its name ending in "_save" and posted with "Save", as
        // pressing it would send.
        AdminSession.set(fields, AdminSession.find(page, "name=\"([^\"]*_save)\""), "Save");
        return admin.post(PAGE, fields.toArray(new String[fields.size()]));
    }

    /** The name of the value field in the row whose hidden name field holds KEY. */
    private static String valueField(String page) {
        // Pattern.quote keeps the dots of the key literal, so only the row whose hidden name field
        // holds exactly KEY matches.
        String nameField = AdminSession.find(page, "name=\"([^\"]*_name)\" id=\"[^\"]*\" value=\"" + Pattern.quote(KEY) + "\"");
        // The trailing "name" is swapped for "value", e.g. "p0_name" becomes "p0_value"; null when
        // KEY is not on the page.
        return nameField == null ? null : nameField.substring(0, nameField.length() - "name".length()) + "value";
    }

    private static String value(String page) {
        String field = valueField(page);
        // The attribute value is HTML-escaped on the page, so it is unescaped before it is
        // compared with the file's value.
        return field == null ? null
                : AdminSession.unescape(AdminSession.find(page, "name=\"" + Pattern.quote(field) + "\"[^>]* value=\"([^\"]*)\""));
    }

    private static Properties settings() throws Exception {
        Properties properties = new Properties();
        InputStream in = SystemPropertiesIT.class.getResourceAsStream(FILE);
        // A resource not found on the class path gives a null stream, and load then throws
        // NullPointerException.
        properties.load(in);
        in.close();
        return properties;
    }
}
