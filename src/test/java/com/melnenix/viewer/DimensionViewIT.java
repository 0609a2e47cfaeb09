package com.melnenix.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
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

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Before;
import org.junit.Test;

/**
 * The dimension view's jobs over HTTP (issue 30), on the viewer test cube (src/test/resources/viewer) that the
 * build loads before Jetty starts: admin opens the dataset "viewer" from the cube selection page, then views,
 * expands, searches and exports the dimension REGION (East: Boston 110, NYC 50; West: LA 25).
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

        String page = post("/SearchDimensionAction.do", "operation=searchResults&newSearch=true&searchDimensionSelected=REGION"
                + "&attributeSelected=FULL_NM&searchFilter=contains&selectedSearchFilterType=string&searchKeyword=bost");

        assertTrue(page, page.contains("Boston") && !page.contains("NYC"));
    }

    @Test
    public void emptySearchIsAnswered() throws Exception {
        get("/SearchDimensionAction.do?operation=searchDimensions");

        String page = post("/SearchDimensionAction.do", "operation=searchResults&newSearch=true&searchDimensionSelected=REGION"
                + "&attributeSelected=FULL_NM&searchFilter=contains&selectedSearchFilterType=string&searchKeyword=");

        assertEquals(200, connection.getResponseCode());
        assertTrue(page, page.contains("Search") && !page.contains("Boston"));
    }

    @Test
    public void exportsTheViewAsCsv() throws Exception {
        get("/getDimensionalView.do?dim=REGION&node=1");

        String csv = get("/Export.do?operation=exportCSV&dimension=REGION&AuthCode=" + URLEncoder.encode(authCode, "UTF-8"));

        assertEquals(200, connection.getResponseCode());
        assertTrue(csv, csv.contains("Boston") && csv.contains("NYC"));
    }

    @Test
    public void exportsTheViewAsExcel() throws Exception {
        get("/getDimensionalView.do?dim=REGION&node=1");

        connection = (HttpURLConnection) new URL(ROOT + "/Export.do?operation=exportExcel&dimension=REGION&AuthCode="
                + URLEncoder.encode(authCode, "UTF-8")).openConnection();
        HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(bytes()));

        StringBuilder cells = new StringBuilder();
        for (Row row : workbook.getSheetAt(0)) {
            for (Cell cell : row) {
                cells.append(cell.toString()).append('|');
            }
        }
        assertTrue(cells.toString(), cells.indexOf("Boston") >= 0 && cells.indexOf("NYC") >= 0);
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
