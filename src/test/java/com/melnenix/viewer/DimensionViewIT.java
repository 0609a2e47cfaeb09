package com.melnenix.viewer;

import static org.junit.Assert.assertEquals;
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
 * The dimension view's jobs over HTTP (issue 30), on the viewer test cube (src/test/resources/viewer) that the
 * build loads before Jetty starts: admin opens the dataset "viewer" from the cube selection page, then views,
 * expands, searches and exports the dimension REGION (East 160: Boston 110, NYC 50; West 25: LA 25).
 */
public class DimensionViewIT {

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
        page = post("/processSelectedCube.do", "selectedDataSetId=" + DATASET + "&AuthCode=" + URLEncoder.encode(authCode, "UTF-8"));
        assertTrue(page, page.contains("Dimension view"));
    }

    @Test
    public void opensTheViewAndExpandsANode() throws Exception {
        String page = get("/getDimensionalView.do");
        assertTrue(page, page.contains("REGION") && page.contains("East") && page.contains("West"));

        page = get("/getDimensionalView.do?dim=REGION&node=1");
        assertTrue(page, page.contains("Boston") && page.contains("NYC") && !page.contains(">LA<"));
    }

    @Test
    public void searchesADimensionByName() throws Exception {
        get("/SearchDimensionAction.do?operation=searchDimensions");

        String page = post("/SearchDimensionAction.do", "operation=searchResults&newSearch=true&pageNo=1&searchDimensionSelected=REGION"
                + "&attributeSelected=FULL_NM&searchFilter=Contains&selectedSearchFilterType=string&searchKeyword=bost");

        assertTrue(page, page.contains("Boston") && !page.contains("NYC"));
    }

    @Test
    public void emptySearchIsAnswered() throws Exception {
        get("/SearchDimensionAction.do?operation=searchDimensions");

        String page = post("/SearchDimensionAction.do", "operation=searchResults&newSearch=true&pageNo=1&searchDimensionSelected=REGION"
                + "&attributeSelected=FULL_NM&searchFilter=Contains&selectedSearchFilterType=string&searchKeyword=");

        assertEquals(200, connection.getResponseCode());
        assertTrue(page, page.contains("Search") && !page.contains("Boston"));
    }

    @Test
    public void exportsTheViewAsCsv() throws Exception {
        String csv = get("/Export.do?" + export("exportCSV"));

        assertTrue(connection.getHeaderField("Content-Disposition"), connection.getHeaderField("Content-Disposition").contains("REGION.csv"));
        assertTrue(csv, csv.contains("\"East\",,\"3\",,\"160\"") && csv.contains("\"West\",,\"1\",,\"25\""));
    }

    @Test
    public void exportsTheViewAsExcel() throws Exception {
        String sheet = get("/Export.do?" + export("exportExcel"));

        assertTrue(connection.getContentType(), connection.getContentType().startsWith("application/vnd.ms-excel"));
        assertTrue(sheet, sheet.contains("urn:schemas-microsoft-com:office:excel") && sheet.contains("East") && sheet.contains("West"));
    }

    /** The query of the view's export links: the dimension shown, all levels, its number format. */
    private String export(String operation) throws Exception {
        return "operation=" + operation + "&dimension=REGION&level=-1&noOfRowsToExport=1000&numberFormat="
                + URLEncoder.encode("#,###.##", "UTF-8") + "&fileName=REGION&AuthCode=" + URLEncoder.encode(authCode, "UTF-8");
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
