/*
 * Posts Java-serialized objects to /UserDTO on the running web application and checks the outcome.
 * The user and its product are filled in through reflection on private fields. After the post, the
 * test reads obj_person over JDBC by the SSO id to check that the user was stored. A java.io.File,
 * a serializable object of another class, must be answered with 400.
 */
package com.melnenix.dsf;

import static org.junit.Assert.assertEquals;

import com.melnenix.vsm.sync.dto.Product;
import com.melnenix.vsm.sync.dto.UserDTO;

import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

/**
 * The user sync job over HTTP, as the data-sync server sends it: a serialized UserDTO posted to /UserDTO (UserDTOSync)
 * creates the user in the control database, or updates the one with its SSO id on a later run; an object of a class
 * outside the data-sync messages is not read.
 */
public class UserDTOSyncIT {

    /**
     * The port comes from the jetty.port system property, falling back to 8080.
     */
    private static final String ROOT = "http://localhost:" + Integer.getInteger("jetty.port", 8080) + "/expensemap";

    @Test
    public void postedUserIsCreatedOrUpdatedInTheControlDatabase() throws Exception {
        // A timestamp makes the name differ on each run, so the assertion proves this post updated
        // the row even when the SSO id already exists.
        String displayName = "Synced user " + System.currentTimeMillis();
        Product spend = new Product();
        set(spend, "suiteApp", "SPEND");
        set(spend, "enabled", true);
        set(spend, "groupUuids", new ArrayList<String>());
        UserDTO user = new UserDTO();
        set(user, "uuId", "it-sync-user-1");
        set(user, "type", "User");
        set(user, "userName", "syncuser");
        set(user, "displayName", displayName);
        set(user, "emailAddress", "syncuser@example.com");
        set(user, "locale", "en");
        set(user, "dateFormat", "DD/MM/YYYY");
        set(user, "numberFormat", "#,###.##");
        set(user, "timezone", "UTC");
        set(user, "products", new ArrayList<Product>(Collections.singletonList(spend)));

        // 200 means the message was read and processed.
        assertEquals(200, post(user));

        Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/expensemap", "sdm", "sdm");
        try {
            PreparedStatement query = db.prepareStatement(
                    "SELECT USERNAME, DISPLAYNAME, DATE_FORMAT, DISABLED FROM obj_person WHERE SSO_ID = ?");
            query.setString(1, "it-sync-user-1");
            ResultSet row = query.executeQuery();
            row.next();
            assertEquals("syncuser", row.getString(1));
            assertEquals(displayName, row.getString(2));
            // The format sent as "DD/MM/YYYY" is expected to be stored as "dd/MM/yyyy".
            assertEquals("dd/MM/yyyy", row.getString(3));
            // The synced user must be stored as not disabled.
            assertEquals(false, row.getBoolean(4));
        } finally {
            db.close();
        }
    }

    @Test
    public void aPostedObjectOfAnotherClassIsNotRead() throws Exception {
        // File is serializable and only its path is written, so the file need not exist; the 400
        // has to come from rejecting the class.
        assertEquals(400, post(new File("users.csv")));
    }

    /**
     * Writes the object with an ObjectOutputStream as the request body. Closing the stream flushes
     * it before getResponseCode sends the request. HttpURLConnection returns 4xx and 5xx codes
     * here rather than throwing, so the tests can assert on them.
     */
    private static int post(Object message) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ROOT + "/UserDTO").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
        out.writeObject(message);
        out.close();
        return connection.getResponseCode();
    }

    /**
     * getDeclaredField looks only at the object's own class, so the field must be declared there
     * and not in a superclass.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
