/*
 * Integration tests of creating, listing, deleting, exporting and charting crosstabs over HTTP,
 * built on ViewerSession's helpers such as createCrosstab, renderCrosstab, crosstabId and
 * awaitCrosstab. Most tests create a crosstab under a nanoTime-suffixed name and render it by the
 * bookmark id createCrosstab returns before reading lists, exports or charts. Expected figures
 * come from the test cube: the Boston row has Acme 100 and Globex 10 (row total 110), and the
 * grand total is 100+10+50+25 = 185. Chart tests share assertPngChart, which fetches the page's
 * chart image and requires enough strongly coloured pixels.
 */
package com.melnenix.viewer.crosstab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnenix.viewer.ViewerSession;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The crosstab screens' jobs over HTTP, on the viewer test cube (src/test/resources/viewer) and the report
 * host stand-in that the build starts: admin creates a crosstab of REGION (rows) by SUPPLIER (columns) of TXN_AMT,
 * which CrosstabTask calculates on the host (Boston: Acme 100, Globex 10; NYC: Globex 50; LA: Acme 25; total 185).
 * A crosstab is deleted from its list and one is created as a chart.
 */
public class CrosstabIT extends ViewerSession {

    @Test
    public void createsACrosstabCalculatedOnTheReportHost() throws Exception {
        String page = get("/crosstab/preCreateCrosstab.do");
        assertTrue(page, page.contains("REGION") && page.contains("SUPPLIER") && page.contains("TXN_AMT"));

        page = renderCrosstab(createCrosstab("Spend " + System.nanoTime()));

        // The regex allows whitespace and any cell attributes between Boston and its cells, which
        // must be 100 then 10.
        assertTrue(page, page.matches("(?s).*Boston</td>\\s*<td[^>]*>100</td>\\s*<td[^>]*>10</td>.*")
                && page.contains(">185<"));
    }

    /** A crosstab posted with the levels the create panel offers calculates: SUPPLIER has one level. */
    @Test
    public void createsACrosstabWithTheLevelsThePanelOffers() throws Exception {
        String panel = get("/crosstab/preCreateCrosstab.do");
        // The first offered level value for each axis is scraped from the panel, so the post uses
        // what the panel renders instead of fixed levels.
        Matcher column = Pattern.compile("name=\"selectedColumnDimensionLevel\" value=\"(\\d+)\"").matcher(panel);
        Matcher row = Pattern.compile("name=\"selectedRowDimensionLevel\" value=\"(\\d+)\"").matcher(panel);
        assertTrue(panel, column.find() && row.find());

        // createCrosstab is given an explicit measure and chart string plus the scraped column and
        // row levels.
        String page = renderCrosstab(createCrosstab("Offered " + System.nanoTime(), "selectedMeasures=" + TXN_AMT
                + "&displayChart=false&graphType=0", column.group(1), row.group(1)));

        assertTrue(page, page.contains(">185<"));
    }

    @Test
    public void savedCrosstabIsListedAndOpensAgain() throws Exception {
        String name = "Listed " + System.nanoTime();
        renderCrosstab(createCrosstab(name));

        String list = get("/fetchTabulationList.jxhtm?theAction=showAll");
        // The tabulation list is JSON; the pattern requires bookMarkId to follow the name field
        // directly and captures its value.
        Matcher m = Pattern.compile("\"name\":\"" + name + "\",\"bookMarkId\":\"([^\"]+)\"").matcher(list);
        assertTrue(list, m.find());

        // Reopening by bookmark id must show the name and the same grand total.
        String page = get("/crosstab/renderCrosstab.do?bkid=" + m.group(1));
        assertTrue(page, page.contains(name) && page.contains(">185<"));
    }

    @Test
    public void deletesACrosstabFromItsList() throws Exception {
        String name = "Deleted " + System.nanoTime();
        renderCrosstab(createCrosstab(name));
        String page = get("/showTabulationPage.xhtm");
        // The list page must carry the delete endpoint and its button text before the delete is
        // posted.
        assertTrue(page, page.contains("/deleteTabulation.jxhtm") && page.contains("Delete the checked crosstabs"));
        String list = get("/fetchTabulationList.jxhtm?theAction=showAll");
        // Matches the one JSON object, with no nested braces, that holds this name, so the id
        // captured next belongs to this crosstab and not to a neighbouring entry.
        Matcher m = Pattern.compile("\\{[^{}]*\"name\":\"" + name + "\"[^{}]*\\}").matcher(list);
        assertTrue(list, m.find());
        Matcher id = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(m.group());
        assertTrue(m.group(), id.find());

        // The delete answers with the refreshed list, which must no longer hold the name. The
        // separate fetch that follows confirms the removal holds on a new request.
        list = post("/deleteTabulation.jxhtm", "AuthCode=" + authCode + "&crossTabIds=" + id.group(1));

        assertTrue(list, list.contains("\"crosstabList\"") && !list.contains(name));
        assertFalse(get("/fetchTabulationList.jxhtm?theAction=showAll").contains(name));
    }

    @Test
    public void exportsTheCrosstabToExcel() throws Exception {
        String ctId = crosstabId(renderCrosstab(createCrosstab("Excel " + System.nanoTime())));

        // crosstabId scrapes ctId from the rendered page. AuthCode travels in the query string
        // because this is a GET.
        String xls = get("/Export.do?operation=exportCrossTabExcel&userInputFileName=spend&ctId=" + ctId + "&AuthCode="
                + authCode);

        // The content type is read from the connection field after the get.
        assertTrue(connection.getContentType(), connection.getContentType().startsWith("application/vnd.ms-excel"));
        assertTrue(xls, xls.contains("Boston") && xls.contains("Globex") && xls.contains(">185<"));
    }

    /**
     * A viewer who also has admin's crosstab calculated (its row written as the crosstab screens write one) but may not
     * view admin's bookmark is refused its export by bookmark id with a dashboard of their own whose panels do not show it.
     */
    @Test
    public void aDashboardWithoutTheCrosstabDoesNotAllowItsExport() throws Exception {
        String bookmarkId = createCrosstab("Not on the dashboard " + System.nanoTime());
        renderCrosstab(bookmarkId);
        String viewer = "viewer" + System.nanoTime();
        createViewer(viewer, EVERYTHING);
        // Admin's ref_cross_tab row for this bookmark is copied directly in the control database,
        // with a fresh hyphenless UUID key and the viewer's PERSON_ID. The bookmark itself stays
        // unshared.
        Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/expensemap", "sdm", "sdm");
        try {
            update(db, "INSERT INTO ref_cross_tab (REF_BK_CROSSTAB_ID, DATE_COMPLETED, CROSS_TAB_ID, LAST_ACCESSED_DATE, PRIORITY, STATE,"
                    + " DATE_SUBMITED, ACUSER_ID, BOOKMARK_ID, DATASET_ID) SELECT REPLACE(UUID(), '-', ''), DATE_COMPLETED, CROSS_TAB_ID,"
                    + " LAST_ACCESSED_DATE, PRIORITY, STATE, DATE_SUBMITED, (SELECT PERSON_ID FROM obj_person WHERE USERNAME = ?),"
                    + " BOOKMARK_ID, DATASET_ID FROM ref_cross_tab WHERE BOOKMARK_ID = ?", viewer, bookmarkId);
        } finally {
            // Closing in finally releases the connection even when the insert throws.
            db.close();
        }
        openTheDatasetAs(viewer);
        // The viewer saves a dashboard with no panels (max_panel_index=0), so none of its panels
        // can show admin's crosstab.
        String page = post("/dashboards/saveDashBoardAction.do", "AuthCode=" + authCode + "&dashboardId=&panelMinYVal=0"
                + "&max_panel_index=0&dashBoardName=own" + System.nanoTime() + "&dashBoardDescription=");
        Matcher dashboard = Pattern.compile("dashBoardId=([0-9a-f]+)").matcher(page);
        assertTrue(page, dashboard.find());

        // Export by bookMarkId, with the viewer's dashboard and dbPanelId=none as context, must be
        // refused even though the copied crosstab row exists.
        page = get("/Export.do?operation=exportCrossTabExcel&userInputFileName=spend&bookMarkId=" + bookmarkId + "&dbId="
                + dashboard.group(1) + "&dbPanelId=none&AuthCode=" + authCode);

        assertTrue(page, page.contains("No view permission."));
    }

    @Test
    public void exportsTheCrosstabToCsv() throws Exception {
        String ctId = crosstabId(renderCrosstab(createCrosstab("Csv " + System.nanoTime())));

        String csv = get("/Export.do?operation=exportCrossTabCSV&userInputFileName=spend&ctId=" + ctId + "&AuthCode="
                + authCode);

        assertEquals(200, connection.getResponseCode());
        // The CSV row holds the region, the city, then Acme 100, Globex 10 and the row total 110.
        assertTrue(csv, csv.contains("\"East\",\"Boston\",\"100\",\"10\",\"110\""));
    }

    @Test
    public void drawsTheCrosstabAsAChartImage() throws Exception {
        String bookmarkId = createCrosstab("Chart " + System.nanoTime());
        renderCrosstab(bookmarkId);

        // newDisplayType=GRAPH asks the render of the saved crosstab for its chart page.
        String page = get("/crosstab/renderCrosstab.do?bkid=" + bookmarkId + "&newDisplayType=GRAPH");

        assertPngChart(page);
    }

    @Test
    public void createsACrosstabAsAChartOfOneMeasure() throws Exception {
        // Created with a single selectedMeasure and displayChart=true, so the page awaitCrosstab
        // returns is checked as a chart page.
        String bookmarkId = createCrosstab("Created chart " + System.nanoTime(),
                "selectedMeasure=" + TXN_AMT + "&displayChart=true&graphType=0");

        assertPngChart(awaitCrosstab(bookmarkId));
    }

    @Test
    public void savedPreferencesShowTheCrosstabAsAChart() throws Exception {
        String bookmarkId = createCrosstab("Preferences " + System.nanoTime());
        renderCrosstab(bookmarkId);
        String form = get("/crosstab/tabulationPreferences.do?bkid=" + bookmarkId);
        // The preferences start at TABLE. Saving viewType=GRAPH is what makes the plain render
        // below show the chart.
        assertTrue(form, form.contains("name=\"chartType\"") && form.contains("value=\"TABLE\" selected"));

        post("/crosstab/savePreferences.do", "AuthCode=" + authCode + "&bkid=" + bookmarkId
                + "&viewType=GRAPH&chartType=0&legendPosition=RIGHT&legendVisible=true&numberOfCharacters=20");

        assertPngChart(get("/crosstab/renderCrosstab.do?bkid=" + bookmarkId));
    }

    /** The chart page's image is a PNG drawn by the chart servlet, with coloured bars (its error image has none). */
    private void assertPngChart(String page) throws Exception {
        // Only the part after /expensemap is captured and appended to ROOT. Escaped ampersands are
        // restored before the request.
        Matcher m = Pattern.compile("<img src=\"/expensemap(/ChartServlet[^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        // The connection field is pointed at the chart servlet URL before bytes() is called and
        // before the content type is read from it.
        connection = (HttpURLConnection) new URL(ROOT + m.group(1).replace("&amp;", "&")).openConnection();
        byte[] png = bytes();
        assertEquals("image/png", connection.getContentType());
        // Bytes 1 to 3 of the PNG signature are the letters PNG; requiring over 100 bytes rules
        // out a near-empty body.
        assertTrue(png.length > 100 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        int coloured = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                Color c = new Color(image.getRGB(x, y));
                // A pixel counts as coloured when its largest and smallest channels differ by more
                // than 60, so white, black and greys never count. For example, (200,80,80) has a
                // spread of 120 and counts; (128,128,128) has a spread of 0 and does not.
                if (Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue()))
                        - Math.min(c.getRed(), Math.min(c.getGreen(), c.getBlue())) > 60) {
                    coloured++;
                }
            }
        }
        // More than 100 coloured pixels are required, so a few specks are not enough.
        assertTrue("coloured pixels: " + coloured, coloured > 100);
    }
}
