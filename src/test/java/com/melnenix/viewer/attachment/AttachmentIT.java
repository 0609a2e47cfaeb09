/*
 * Fetches a static report's view page and then its file over HTTP, after a helper writes two
 * linked rows over JDBC because no web screen creates such a report. The helper inserts a
 * security-object row first, then the report row that points to it, and returns the report id. The
 * test checks for the download link on the view page, the file body, and the file name in the
 * Content-Disposition header.
 */
package com.melnenix.viewer.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.UUID;

import org.junit.Test;

import com.melnenix.viewer.ViewerSession;

/**
 * Opening an attachment (ViewAttachmentAction): a static report of the dataset "viewer", written into the
 * control database by the test (no screen of the code uploads one), is shown on its page and opened as its file.
 */
public class AttachmentIT extends ViewerSession {

    @Test
    public void opensAnAttachmentOfTheDataset() throws Exception {
        // The nanoTime suffix keeps the display name distinct between runs, because the test
        // removes none of the rows it writes.
        String reportId = attachment("Notes " + System.nanoTime(), "notes.txt", "Spend notes of the quarter");

        String page = get("/attachment/openAttachment.do?theAction=view&reportid=" + reportId);
        // The view page must link to the download URL for the same id, with no theAction
        // parameter.
        assertTrue(page, page.contains("/attachment/openAttachment.do?reportid=" + reportId));

        String file = get("/attachment/openAttachment.do?reportid=" + reportId);
        assertEquals("Spend notes of the quarter", file);
        // Reads the inherited connection after the download. The header must carry the value given
        // as FILE_NAME, not the display name.
        assertTrue(connection.getHeaderField("Content-Disposition"), connection.getHeaderField("Content-Disposition")
                .contains("filename=notes.txt"));
    }

    /** A text attachment of the dataset with its security object; answers its id. */
    private static String attachment(String name, String fileName, String text) throws Exception {
        // A random UUID with its 4 dashes removed leaves 32 hex characters.
        String id = UUID.randomUUID().toString().replace("-", "");
        String securityObject = UUID.randomUUID().toString().replace("-", "");
        Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/expensemap", "sdm", "sdm");
        try {
            // INSERT ... SELECT looks up the class id by class name. If no class row matches, no
            // row is inserted.
            PreparedStatement statement = db.prepareStatement("INSERT INTO obj_ac_object (OBJECT_ID, ITEM_NAME, INST_CLASS_ID)"
                    + " SELECT ?, ?, CLASS_ID FROM obj_class WHERE CLASS_NAME = 'com.dorsavik.report.model.StaticReport'");
            statement.setString(1, securityObject);
            statement.setString(2, name);
            statement.executeUpdate();
            statement.close();
            // Runs second because ACOBJ_ID refers to the security object written above. FNAME
            // repeats the display name, and the body is stored as UTF-8 bytes.
            statement = db.prepareStatement("INSERT INTO obj_static_report (STATIC_REPORT_ID, DATE_CREATED, DISPLAY_NAME,"
                    + " FILE_NAME, FNAME, OUTPUT_FORMAT, REPORT_FILE, ACOBJ_ID, DATASET_ID) VALUES (?, NOW(), ?, ?, ?, 'text/plain', ?, ?, ?)");
            statement.setString(1, id);
            statement.setString(2, name);
            statement.setString(3, fileName);
            statement.setString(4, name);
            statement.setBytes(5, text.getBytes("UTF-8"));
            statement.setString(6, securityObject);
            statement.setString(7, DATASET);
            statement.executeUpdate();
            statement.close();
        } finally {
            // Closing in finally releases the connection even when an insert throws. Under JDBC,
            // any statement still open closes with it.
            db.close();
        }
        return id;
    }
}
