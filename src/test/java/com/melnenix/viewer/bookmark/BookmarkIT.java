package com.melnenix.viewer.bookmark;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/**
 * The bookmark screens' jobs over HTTP (issue 31), on the viewer test cube (src/test/resources/viewer): admin
 * bookmarks the current view of the dataset "viewer" (BookmarkController), finds it in the bookmarks and alerts
 * list (AlertsListAction) and opens it in the dimension view.
 */
public class BookmarkIT {

    private static final String ROOT = "http://localhost:" + Integer.getInteger("jetty.port", 8080) + "/expensemap";

    private static final String DATASET = "ff808081a26ae22401a26ae230020002";

    private HttpURLConnection connection;

    private String authCode;

    @Before
    public void openTheDataset() throws Exception {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        get("/");
        post("/j_security_check", "j_username=admin&j_password=admin");
        String page = get("/cubeSelectPage.do?selectedDataSetId=" + DATASET + "&refreshType=dataset");
        Matcher m = Pattern.compile("name=\"AuthCode\" value=\"([^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        authCode = m.group(1);
        post("/processSelectedCube.do", "selectedDataSetId=" + DATASET + "&AuthCode=" + URLEncoder.encode(authCode, "UTF-8"));
    }

    @Test
    public void bookmarksTheViewAndOpensTheBookmark() throws Exception {
        String name = "East " + System.nanoTime();
        get("/getDimensionalView.do?dim=REGION&node=1");

        String page = save(name);
        assertTrue(page, page.contains("Your bookmark has been created."));

        String list = get("/bookmark/viewAllAlerts.do?theAction=showAll");
        Matcher m = Pattern.compile("bkid=([0-9a-f]+)\">" + name + "<").matcher(list);
        assertTrue(list, m.find());

        page = get("/getDimensionalView.do?bkid=" + m.group(1));
        assertTrue(page, page.contains("Dimension view") && page.contains("REGION"));
    }

    @Test
    public void aSecondBookmarkOfTheSameNameIsRefused() throws Exception {
        String name = "Twice " + System.nanoTime();
        save(name);

        String page = save(name);

        assertTrue(page, page.contains("Your bookmark already exists with this name name: " + name));
    }

    private String save(String name) throws Exception {
        assertTrue(get("/show.shtm").contains("name=\"saveType\" value=\"Save\""));
        return post("/save.shtm", "AuthCode=" + URLEncoder.encode(authCode, "UTF-8") + "&id=&saveType=Save&action=save&name="
                + URLEncoder.encode(name, "UTF-8") + "&description=");
    }

    private String get(String path) throws Exception {
        connection = (HttpURLConnection) new URL(ROOT + path).openConnection();
        return new String(bytes(), "UTF-8");
    }

    private String post(String path, String form) throws Exception {
        connection = (HttpURLConnection) new URL(ROOT + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return new String(bytes(), "UTF-8");
    }

    private byte[] bytes() throws Exception {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
