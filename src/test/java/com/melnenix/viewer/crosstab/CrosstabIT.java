package com.melnenix.viewer.crosstab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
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

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

/**
 * The crosstab screens' jobs over HTTP (issue 31), on the viewer test cube (src/test/resources/viewer) and the report
 * host stand-in that the build starts: admin creates a crosstab of REGION (rows) by SUPPLIER (columns) of TXN_AMT,
 * which CrosstabTask calculates on the host (Boston: Acme 100, Globex 10; NYC: Globex 50; LA: Acme 25; total 185).
 */
public class CrosstabIT {

    private static final String ROOT = "http://localhost:" + Integer.getInteger("jetty.port", 8080) + "/expensemap";

    private static final String DATASET = "ff808081a26ae22401a26ae230020002";

    private static final String TXN_AMT = "ff808081a26ae22401a26ae231310007";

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
    public void createsACrosstabCalculatedOnTheReportHost() throws Exception {
        String page = get("/crosstab/preCreateCrosstab.do");
        assertTrue(page, page.contains("REGION") && page.contains("SUPPLIER") && page.contains("TXN_AMT"));

        page = render(create("Spend " + System.nanoTime()));

        assertTrue(page, page.matches("(?s).*Boston</td>\\s*<td[^>]*>100</td>\\s*<td[^>]*>10</td>.*")
                && page.contains(">185<"));
    }

    @Test
    public void savedCrosstabIsListedAndOpensAgain() throws Exception {
        String name = "Listed " + System.nanoTime();
        render(create(name));

        String list = get("/fetchTabulationList.jxhtm?theAction=showAll");
        Matcher m = Pattern.compile("\"name\":\"" + name + "\",\"bookMarkId\":\"([^\"]+)\"").matcher(list);
        assertTrue(list, m.find());

        String page = get("/crosstab/renderCrosstab.do?bkid=" + m.group(1));
        assertTrue(page, page.contains(name) && page.contains(">185<"));
    }

    @Test
    public void exportsTheCrosstabToExcel() throws Exception {
        String ctId = crosstabId(render(create("Excel " + System.nanoTime())));

        String xls = get("/Export.do?operation=exportCrossTabExcel&userInputFileName=spend&ctId=" + ctId + "&AuthCode="
                + URLEncoder.encode(authCode, "UTF-8"));

        assertTrue(connection.getContentType(), connection.getContentType().startsWith("application/vnd.ms-excel"));
        assertTrue(xls, xls.contains("Boston") && xls.contains("Globex") && xls.contains(">185<"));
    }

    @Test
    public void exportsTheCrosstabToCsv() throws Exception {
        String ctId = crosstabId(render(create("Csv " + System.nanoTime())));

        String csv = get("/Export.do?operation=exportCrossTabCSV&userInputFileName=spend&ctId=" + ctId + "&AuthCode="
                + URLEncoder.encode(authCode, "UTF-8"));

        assertEquals(200, connection.getResponseCode());
        assertTrue(csv, csv.contains("\"East\",\"Boston\",\"100\",\"10\",\"110\""));
    }

    @Test
    public void drawsTheCrosstabAsAChartImage() throws Exception {
        String bookmarkId = create("Chart " + System.nanoTime());
        render(bookmarkId);

        String page = get("/crosstab/renderCrosstab.do?bkid=" + bookmarkId + "&newDisplayType=GRAPH");

        assertPngChart(page);
    }

    @Test
    public void savedPreferencesShowTheCrosstabAsAChart() throws Exception {
        String bookmarkId = create("Preferences " + System.nanoTime());
        render(bookmarkId);
        String form = get("/crosstab/tabulationPreferences.do?bkid=" + bookmarkId);
        assertTrue(form, form.contains("name=\"chartType\"") && form.contains("value=\"TABLE\" selected"));

        post("/crosstab/savePreferences.do", "AuthCode=" + URLEncoder.encode(authCode, "UTF-8") + "&bkid=" + bookmarkId
                + "&viewType=GRAPH&chartType=0&legendPosition=RIGHT&legendVisible=true&numberOfCharacters=20");

        assertPngChart(get("/crosstab/renderCrosstab.do?bkid=" + bookmarkId));
    }

    /** The chart page's image is a PNG drawn by the chart servlet, with coloured bars (its error image has none). */
    private void assertPngChart(String page) throws Exception {
        Matcher m = Pattern.compile("<img src=\"/expensemap(/ChartServlet[^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        connection = (HttpURLConnection) new URL(ROOT + m.group(1).replace("&amp;", "&")).openConnection();
        byte[] png = bytes();
        assertEquals("image/png", connection.getContentType());
        assertTrue(png.length > 100 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        int coloured = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                Color c = new Color(image.getRGB(x, y));
                if (Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue()))
                        - Math.min(c.getRed(), Math.min(c.getGreen(), c.getBlue())) > 60) {
                    coloured++;
                }
            }
        }
        assertTrue("coloured pixels: " + coloured, coloured > 100);
    }

    /** Posts the create panel; answers the bookmark id of the crosstab submitted to the report host. */
    private String create(String name) throws Exception {
        get("/crosstab/preCreateCrosstab.do");
        String dims = "&selectedColumnDimension=SUPPLIER&selectedColumnDimensionLevel=1&selectedColumnDimensionVal=10"
                + "&selectedColumnDimension=None&selectedColumnDimensionLevel=1&selectedColumnDimensionVal=10"
                + "&selectedRowDimension=REGION&selectedRowDimensionLevel=2&selectedRowDimensionVal=10"
                + "&selectedRowDimension=None&selectedRowDimensionLevel=2&selectedRowDimensionVal=10"
                + "&selectedRowDimension=None&selectedRowDimensionLevel=2&selectedRowDimensionVal=10";
        String page = post("/crosstab/saveCrosstab.do", "AuthCode=" + URLEncoder.encode(authCode, "UTF-8")
                + "&overridePreferences=true&name=" + URLEncoder.encode(name, "UTF-8") + dims
                + "&selectedMeasures=" + TXN_AMT + "&displayChart=false&graphType=0");
        Matcher m = Pattern.compile("bkid=([0-9a-f]+)").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    /** Asks for the crosstab until the report host has calculated it. */
    private String render(String bookmarkId) throws Exception {
        String page = "";
        for (int i = 0; i < 30; i++) {
            page = get("/crosstab/renderCrosstab.do?bkid=" + bookmarkId);
            if (!page.contains("being calculated")) {
                break;
            }
            Thread.sleep(1000);
        }
        assertTrue(page, page.contains("Row totals"));
        return page;
    }

    private static String crosstabId(String page) {
        Matcher m = Pattern.compile("ctId=(\\d+)").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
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
