package com.melnenix.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The dimension view's jobs over HTTP (issue 30), on the viewer test cube (src/test/resources/viewer) that the
 * build loads before Jetty starts: admin opens the dataset "viewer" from the cube selection page, then views,
 * expands, searches and exports the dimension REGION (East 160: Boston 110, NYC 50; West 25: LA 25).
 */
public class DimensionViewIT extends ViewerSession {

    @Test
    public void opensTheViewAndExpandsANode() throws Exception {
        String page = get("/getDimensionalView.do");
        assertTrue(page, page.contains("REGION") && page.contains("East") && page.contains("West"));

        page = get("/getDimensionalView.do?dim=REGION&node=1");
        assertTrue(page, page.contains("Boston") && page.contains("NYC") && !page.contains(">LA<"));
    }

    @Test
    public void aNodeLinkOfTheViewThatOpensTheDatasetExpandsTheNode() throws Exception {
        String page = post("/processSelectedCube.do", "selectedDataSetId=" + DATASET + "&AuthCode=" + authCode);
        Matcher link = Pattern.compile("href=\"([^\"]*)\">East<").matcher(page);
        assertTrue(page, link.find());

        String href = new URL(new URL(ROOT + "/processSelectedCube.do"), link.group(1).replace("&amp;", "&")).toString();
        page = get(href.substring(ROOT.length()));
        assertTrue(page, page.contains("Boston") && page.contains("NYC"));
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

    @Test
    public void printsTheView() throws Exception {
        String page = get("/Export.do?" + export("exportPrint"));

        assertTrue(connection.getContentType(), connection.getContentType().startsWith("text/html"));
        assertTrue(page, page.contains("East") && page.contains("West") && page.contains("$160"));
    }

    /** The query of the view's export links: the dimension shown, all levels, its number format. */
    private String export(String operation) throws Exception {
        return "operation=" + operation + "&dimension=REGION&level=-1&noOfRowsToExport=1000&numberFormat="
                + URLEncoder.encode("#,###.##", "UTF-8") + "&fileName=REGION&AuthCode=" + authCode;
    }
}
