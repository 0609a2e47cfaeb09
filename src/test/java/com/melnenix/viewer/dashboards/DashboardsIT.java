/*
 * Exercises dashboards over HTTP with AnalyticsSession's helpers (get, post, getUntil,
 * submitTrendAnalytic). save creates every dashboard: it loads the edit page, then posts the panel
 * fields (objPanelN_name, _panel_type, _panel_source, _panel_content and max_panel_index) and
 * takes the new id from the response. The panel strings from analyticsPanel, crosstabPanel and
 * bookmarkPanel differ in where the id goes: analytics and bookmark panels put it in panel_source,
 * a crosstab panel puts it in panel_content. render, crosstab, bookmark and several tests poll
 * with getUntil for a marker text before asserting. Names end in currentTimeMillis so they differ
 * per run.
 */
package com.melnenix.viewer.dashboards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnenix.analytics.AnalyticsSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The dashboard screens over HTTP, on the viewer test cube (src/test/resources/viewer): admin makes a
 * trend analytic (run by the report host the build starts), creates a dashboard with it as an analytics panel, saves
 * and renders it with its panel, changes the panel's preferences; a dashboard with a crosstab panel (a crosstab of
 * REGION by SUPPLIER of TXN_AMT made through the crosstab screens, calculated on the host) shows its table and takes
 * its preferences, and its PDF is made on the host, listed on the PDF links page, made again and downloaded (an empty PDF
 * name is refused); a bookmark panel of REGION expands a node and exports to Excel; a second dashboard of the same name
 * is refused with the code's message; a dashboard saved with one of the edit page's new panel rows gets a panel by Edit;
 * the PDF of an analytics panel shown as a chart is made.
 */
public class DashboardsIT extends AnalyticsSession {

    /**
     * Fixed id posted as a bookmark panel's content.
     */
    private static final String REGION = "ff808081a26ae22401a26ae231330009";

    /**
     * Fixed id posted as selectedMeasures when the crosstab helper creates a crosstab.
     */
    private static final String TXN_AMT = "ff808081a26ae22401a26ae231310007";

    @Test
    public void createsSavesAndRendersADashboardWithAnAnalyticsPanel() throws Exception {
        String name = "dashboard" + System.currentTimeMillis();
        // ids[0] is the report id used as the panel source; ids[1] is the eriId used when the
        // report itself is rendered.
        String[] ids = submitTrendAnalytic(name);

        String dashboard = save(name, analyticsPanel(ids[0]));

        String page = render(dashboard, name);
        // The dashboard page must show the panel name "spend" that analyticsPanel sets.
        assertTrue(page, page.contains("<td>spend</td>"));
        Matcher panel = Pattern.compile("dashboardPanelRenderer.do\\?([^\"]*)\"").matcher(page);
        assertTrue(page, panel.find());
        // The panel URL is scraped from the dashboard page, unescaped, and polled until the trend
        // rows appear.
        page = getUntil("/dashboards/dashboardPanelRenderer.do?" + panel.group(1).replace("&amp;", "&"), "East");
        // "West &gt; LA" is the HTML-escaped path West > LA.
        assertTrue(page, page.contains("East") && page.contains("West &gt; LA"));
    }

    @Test
    public void changesAnAnalyticsPanelsPreferences() throws Exception {
        String name = "preferences" + System.currentTimeMillis();
        String dashboard = save(name, analyticsPanel(submitTrendAnalytic(name)[0]));
        // The panel id is captured up to the next ampersand in the page.
        Matcher panel = Pattern.compile("dashboardPanelId=([^&]*)&").matcher(render(dashboard, name));
        assertTrue(panel.find());
        String ids = "dashboardId=" + dashboard + "&dashboardPanelId=" + panel.group(1);
        // A new panel's form starts with numOfChars 12; the save below sets 20 along with a
        // header.
        assertTrue(get("/dashboards/dashboardAnalyticsPanelPreference.do?" + ids).contains("name=\"numOfChars\" value=\"12\""));

        post("/dashboards/saveDashboardAnalyticsPanelPreference.do", ids + "&reportId=&viewType=TABLE&chartType=0"
                + "&header=Spend+by+region&footer=&xtitle=&ytitle=&numOfChars=20&fontSize=12");

        // Polls the form until the saved header shows, then checks both saved values.
        String page = getUntil("/dashboards/dashboardAnalyticsPanelPreference.do?" + ids, "Spend by region");
        assertTrue(page, page.contains("value=\"Spend by region\"") && page.contains("name=\"numOfChars\" value=\"20\""));
    }

    @Test
    public void secondDashboardOfTheSameNameIsRefused() throws Exception {
        String name = "twice" + System.currentTimeMillis();
        // The first dashboard has no panels and is rendered before the second save, so it is
        // committed by then.
        render(save(name, "&max_panel_index=0"), name);

        // The same name with an empty dashboardId asks for a new dashboard.
        String page = post("/dashboards/saveDashBoardAction.do", "AuthCode=" + authCode + "&dashboardId=&panelMinYVal=0"
                + "&max_panel_index=0&dashBoardName=" + name + "&dashBoardDescription=");

        assertTrue(page, page.contains("Duplicate name."));
    }

    @Test
    public void showsACrosstabPanelAndChangesItsPreferences() throws Exception {
        String name = "crosstab" + System.currentTimeMillis();
        // crosstab(name) gives the crosstab's bookmark id, crosstabPanel puts it in the panel
        // content, and panelUrl returns that single panel's URL.
        String panel = panelUrl(save(name, crosstabPanel(crosstab(name))), name);

        String page = getUntil(panel, "Boston");
        // The same figures as the crosstab screens: Boston has Acme 100 and Globex 10, and 185 is
        // the grand total.
        assertTrue(page, page.matches("(?s).*Boston</td>\\s*<td[^>]*>100</td>\\s*<td[^>]*>10</td>.*") && page.contains(">185<"));

        // The link's separator may appear as &amp; or as a plain &, so (?:amp;)? accepts both. The
        // groups capture the dashboard and panel ids.
        Matcher prefs = Pattern.compile("dashboardCrosstabPanelPreference.do\\?dbId=([0-9a-f]+)&(?:amp;)?dbPanelId=([0-9a-f]+)").matcher(page);
        assertTrue(page, prefs.find());
        String ids = "dbId=" + prefs.group(1) + "&dbPanelId=" + prefs.group(2);
        // A new crosstab panel's chart title is empty.
        assertTrue(get("/dashboards/dashboardCrosstabPanelPreference.do?" + ids).contains("name=\"chartTitle\" value=\"\""));
        // The save posts the ids as dbid and dbpanelid; the header and maxNoOfChars values are the
        // ones checked afterwards.
        post("/dashboards/saveCrosstabPanelPreference.do", "dbid=" + prefs.group(1) + "&dbpanelid=" + prefs.group(2)
                + "&chartType=BAR&chartTitle=Spend+by+region&chartFooter=&xaxisTitle=&yaxisTitle=&maxNoOfChars=20&fontSize=12"
                + "&fontName=Dialog&fontStyle=0&showLegend=on&legendPosition=LEFT&rotation=35&elevation=45&depth=10&depthGap=5"
                + "&projection=0&yScaleMinValue=0&yScaleMaxValue=0");

        // Polls the preference form until the saved header shows.
        page = getUntil("/dashboards/dashboardCrosstabPanelPreference.do?" + ids, "Spend by region");
        assertTrue(page, page.contains("value=\"Spend by region\"") && page.contains("name=\"maxNoOfChars\" value=\"20\""));
    }

    @Test
    public void expandsANodeOfABookmarkPanel() throws Exception {
        String name = "expand" + System.currentTimeMillis();
        String page = get(panelUrl(save(name, bookmarkPanel(bookmark(name))), name));
        // Captures the path of the East node link after /expensemap; West must also be listed as a
        // node.
        Matcher east = Pattern.compile("href=\"/expensemap(/dashboards/GetDimensionNode.do[^\"]*)\">East<").matcher(page);
        assertTrue(page, east.find() && page.contains(">West<"));

        String nodes = get(east.group(1).replace("&amp;", "&"));

        // The reply is a JSON-style array that opens with the request type and dimension and lists
        // East's children, Boston and NYC, each with a quoted value. LA must be absent because it
        // sits under West.
        assertTrue(nodes, nodes.startsWith("[\"ScrollNodeRequest\",\"REGION\"") && nodes.contains("\"Boston\",\"3\"")
                && nodes.contains("\"NYC\",\"4\"") && !nodes.contains("LA"));
    }

    @Test
    public void exportsABookmarkPanelToExcel() throws Exception {
        String name = "excel" + System.currentTimeMillis();
        String page = get(panelUrl(save(name, bookmarkPanel(bookmark(name))), name));
        // Captures the path of the panel's Export link after /expensemap.
        Matcher export = Pattern.compile("href=\"/expensemap(/dashboards/ExportDashboardPanel.do[^\"]*)\">Export").matcher(page);
        assertTrue(page, export.find());

        String sheet = get(export.group(1).replace("&amp;", "&"));

        assertTrue(connection.getContentType(), connection.getContentType().startsWith("application/vnd.ms-excel"));
        // The sheet carries the dimension's report title and both top nodes.
        assertTrue(sheet, sheet.contains("REGION Report") && sheet.contains(">East<") && sheet.contains(">West<"));
    }

    @Test
    public void makesTheDashboardPdfAgainAndDownloadsIt() throws Exception {
        String name = "pdf" + System.currentTimeMillis();
        String dashboard = save(name, crosstabPanel(crosstab(name)));
        render(dashboard, name);
        // firstPdf posts the export form and returns the new file's id from the links page it
        // answers with.
        String fileId = firstPdf(dashboard, name);
        // Polls the PDF links page until a COMPLETED status appears.
        String links = getUntil("/dashboards/showPDFLinkPage.do", "COMPLETED");
        // The row must show the booklet name with the notes "made by DashboardsIT", and COMPLETED
        // must follow somewhere after; (?s) lets the match cross lines.
        assertTrue(links, links.matches("(?s).*" + name + " booklet</td><td>made by DashboardsIT</td>.*COMPLETED.*"));

        // Asks for the PDF to be made again under the same file id.
        String page = get("/dashboards/regeneartePDF.do?fileId=" + fileId + "&AuthCode=" + authCode);
        assertTrue(page, page.contains("The PDF is being made again."));
        // Polls the download until the body holds the PDF signature.
        String pdf = getUntil("/dashboards/downloadDashboardPdf.do?fileId=" + fileId, "%PDF");

        // On failure, the message shows at most the first 1000 characters of the body.
        assertTrue(pdf.length() > 1000 ? pdf.substring(0, 1000) : pdf, pdf.startsWith("%PDF"));
        // firstPdf posted the file name "name booklet", and the attachment name is expected as the
        // name followed by booklet.pdf.
        assertTrue(connection.getHeaderField("Content-Disposition"), connection.getContentType().startsWith("application/pdf")
                && connection.getHeaderField("Content-Disposition").contains(name + "booklet.pdf"));
    }

    @Test
    public void makesThePdfOfAnAnalyticsPanelShownAsAChart() throws Exception {
        String name = "chartpdf" + System.currentTimeMillis();
        String[] ids = submitTrendAnalytic(name);
        // The report page is addressed by the report id and ids[1] as eriId, with type TREND.
        String report = "/analytic/renderAnalyticsAction.do?reportId=" + ids[0] + "&eriId=" + ids[1] + "&reportType=TREND";
        // Waits for the trend result before the display type is switched to GRAPH.
        getUntil(report, "West &gt; LA");
        get(report + "&displayType=GRAPH");
        // The dashboard is saved after the GRAPH request, with the same report as its analytics
        // panel.
        String dashboard = save(name, analyticsPanel(ids[0]));
        render(dashboard, name);
        String fileId = firstPdf(dashboard, name);

        // Captures the status cell of this booklet's row, which comes two cells after the name.
        Pattern row = Pattern.compile(name + " booklet</td><td>[^<]*</td><td>[^<]*</td>\\s*<td>(\\w+)</td>");
        String status = "";
        // Polls at most 60 times, a second apart, and stops early at COMPLETED or FAILED so the
        // assert below reports a failure without waiting the full minute.
        for (int i = 0; i < 60 && !status.matches("COMPLETED|FAILED"); i++) {
            Thread.sleep(1000);
            Matcher m = row.matcher(get("/dashboards/showPDFLinkPage.do"));
            // When the row is missing, status goes back to empty, so the loop keeps polling.
            status = m.find() ? m.group(1) : "";
        }
        assertEquals("COMPLETED", status);
        // its record goes, so the PDF links page lists no other test's COMPLETED
        get("/dashboards/deletePDF.do?fileId=" + fileId + "&AuthCode=" + authCode);
    }

    @Test
    public void emptyPdfNameIsRefused() throws Exception {
        String name = "nameless" + System.currentTimeMillis();
        String dashboard = save(name, crosstabPanel(crosstab(name)));
        // The GET must return the export form with its fileName field.
        assertTrue(get("/dashboards/exportToPDF.do?dashBoardId=" + dashboard + "&AuthCode=" + authCode).contains("name=\"fileName\""));

        // "fileName=+" decodes to a single space.
        String page = post("/dashboards/exportToPDF.do", "AuthCode=" + authCode + "&dashBoardId=" + dashboard + "&fileName=+&notes=");

        // Besides the message, the links page must not list anything with the dashboard's name.
        assertTrue(page, page.contains("Name cannot be empty.") && !get("/dashboards/showPDFLinkPage.do").contains(name));
    }

    @Test
    public void savesOneOfTheNewPanelRowsThenAddsAPanelByEdit() throws Exception {
        String name = "edited" + System.currentTimeMillis();
        String reportId = submitTrendAnalytic(name)[0];
        String page = get("/dashboards/editDashboard.do?AuthCode=" + authCode);
        // A blank edit page offers new panel rows up to objPanel2, with max_panel_index 2.
        assertTrue(page, page.contains("name=\"objPanel2_name\"") && page.contains("name=\"max_panel_index\" value=\"2\""));
        // Only row 1 is filled in; row 2 is left out of the post.
        String dashboard = save(name, "&max_panel_index=2&objPanel1_name=first&objPanel1_panel_type=Analytics&objPanel1_panel_source="
                + reportId + "&objPanel1_panel_content=");
        assertTrue(render(dashboard, name).contains("<td>first</td>"));

        // Editing the saved dashboard shows the kept panel's id plus one more new row, so
        // max_panel_index becomes 3.
        page = get("/dashboards/editDashboard.do?dashboardId=" + dashboard + "&AuthCode=" + authCode);
        Matcher kept = Pattern.compile("name=\"objPanel1_panel_id\" value=\"([0-9a-f]+)\"").matcher(page);
        assertTrue(page, kept.find() && page.contains("name=\"max_panel_index\" value=\"3\""));
        // Row 1 is posted with its panel id, so it is kept; row 2 has no id and is added as a new
        // panel.
        post("/dashboards/saveDashBoardAction.do", "AuthCode=" + authCode + "&dashboardId=" + dashboard + "&panelMinYVal=0"
                + "&max_panel_index=3&objPanel1_name=first&objPanel1_panel_id=" + kept.group(1) + "&objPanel1_panel_type=Analytics"
                + "&objPanel1_panel_source=" + reportId + "&objPanel1_panel_content=&objPanel2_name=second"
                + "&objPanel2_panel_type=Analytics&objPanel2_panel_source=" + reportId + "&objPanel2_panel_content="
                + "&dashBoardName=" + name + "&dashBoardDescription=");

        // Polls until the added panel's name appears on the dashboard.
        page = getUntil("/dashboards/renderDashboard.do?dashBoardId=" + dashboard, "<td>second</td>");
        assertTrue(page, page.contains("<td>first</td>") && page.contains("<td>second</td>"));
    }

    /** a new dashboard through its edit page with the panels (objPanel parameters and max_panel_index); its id */
    private String save(String name, String panels) throws Exception {
        // Every save loads the edit page and checks its panel fields first.
        String page = get("/dashboards/editDashboard.do?AuthCode=" + authCode);
        assertTrue(page, page.contains("objPanel1_name") && page.contains("max_panel_index"));
        // An empty dashboardId makes this a new dashboard; the panels string supplies
        // max_panel_index and the row fields.
        page = post("/dashboards/saveDashBoardAction.do", "AuthCode=" + authCode + "&dashboardId=&panelMinYVal=0"
                + panels + "&dashBoardName=" + name + "&dashBoardDescription=made+by+DashboardsIT");
        // The new id is taken from the first dashBoardId in the response.
        Matcher id = Pattern.compile("dashBoardId=([0-9a-f]+)").matcher(page);
        assertTrue(page, id.find());
        return id.group(1);
    }

    private static String analyticsPanel(String reportId) {
        // One Analytics row, with the report id as source and empty content.
        return "&max_panel_index=1&objPanel1_name=spend&objPanel1_panel_type=Analytics&objPanel1_panel_source=" + reportId
                + "&objPanel1_panel_content=";
    }

    private static String crosstabPanel(String bookmarkId) {
        // One CrossTab row, with an empty source and the bookmark id as content.
        return "&max_panel_index=1&objPanel1_name=regions&objPanel1_panel_type=CrossTab&objPanel1_panel_source="
                + "&objPanel1_panel_content=" + bookmarkId;
    }

    private static String bookmarkPanel(String bookmarkId) {
        // One BookMark row, with the bookmark id as source and the REGION id as content.
        return "&max_panel_index=1&objPanel1_name=regions&objPanel1_panel_type=BookMark&objPanel1_panel_source=" + bookmarkId
                + "&objPanel1_panel_content=" + REGION;
    }

    /**
     * a crosstab of REGION (rows) by SUPPLIER (columns) of TXN_AMT through the crosstab screens, once the host has
     * calculated it; its bookmark id
     */
    private String crosstab(String name) throws Exception {
        get("/crosstab/preCreateCrosstab.do");
        // The dimension fields are posted as parallel lists, one entry per slot. The columns get
        // SUPPLIER at level 1 and then None; the rows get REGION at level 2 and then two None
        // slots.
        String page = post("/crosstab/saveCrosstab.do", "AuthCode=" + authCode + "&overridePreferences=true&name=" + name
                + "&selectedColumnDimension=SUPPLIER&selectedColumnDimensionLevel=1&selectedColumnDimensionVal=10"
                + "&selectedColumnDimension=None&selectedColumnDimensionLevel=1&selectedColumnDimensionVal=10"
                + "&selectedRowDimension=REGION&selectedRowDimensionLevel=2&selectedRowDimensionVal=10"
                + "&selectedRowDimension=None&selectedRowDimensionLevel=2&selectedRowDimensionVal=10"
                + "&selectedRowDimension=None&selectedRowDimensionLevel=2&selectedRowDimensionVal=10"
                + "&selectedMeasures=" + TXN_AMT + "&displayChart=false&graphType=0");
        // The bookmark id is the first bkid in the save response.
        Matcher m = Pattern.compile("bkid=([0-9a-f]+)").matcher(page);
        assertTrue(page, m.find());
        // Polls the render until Boston shows, that is, until the crosstab has been calculated.
        page = getUntil("/crosstab/renderCrosstab.do?bkid=" + m.group(1), "Boston");
        assertTrue(page, page.contains("Boston"));
        return m.group(1);
    }

    /** the dimension view's top REGION nodes bookmarked through the bookmark screens; its bookmark id */
    private String bookmark(String name) throws Exception {
        get("/getDimensionalView.do?dim=REGION&node=1");
        get("/show.shtm");
        // The name is posted as it stands, without URL encoding; the callers' names hold only
        // letters and digits.
        String page = post("/save.shtm", "AuthCode=" + authCode + "&id=&saveType=Save&action=save&name=" + name + "&description=");
        assertTrue(page, page.contains("Your bookmark has been created."));
        // Polls the list until the name appears as link text, then captures that link's bkid.
        page = getUntil("/bookmark/viewAllAlerts.do?theAction=showAll", ">" + name + "<");
        Matcher m = Pattern.compile("bkid=([0-9a-f]+)\">" + name + "<").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    /** the dashboard's page, once the save has committed it */
    private String render(String dashboard, String name) throws Exception {
        // Polls until the heading with the dashboard's name appears.
        String page = getUntil("/dashboards/renderDashboard.do?dashBoardId=" + dashboard, "<h1>" + name + "</h1>");
        assertTrue(page, page.contains("<h1>" + name + "</h1>"));
        return page;
    }

    /** the path of the dashboard's one panel */
    private String panelUrl(String dashboard, String name) throws Exception {
        String page = render(dashboard, name);
        // Takes the first panel renderer link in the page, which is the panel's own when the
        // dashboard has one panel.
        Matcher panel = Pattern.compile("dashboardPanelRenderer.do\\?([^\"]*)\"").matcher(page);
        assertTrue(page, panel.find());
        return "/dashboards/dashboardPanelRenderer.do?" + panel.group(1).replace("&amp;", "&");
    }

    /**
     * the dashboard's first PDF (admin's booklet "name booklet" of its panels) through /dashboards/exportToPDF.do, which
     * shows the PDF links page with it; its file id
     */
    private String firstPdf(String dashboard, String name) throws Exception {
        // The file name is "name booklet" ('+' decodes to a space), and the notes are what the
        // links page row is checked for.
        String page = post("/dashboards/exportToPDF.do", "AuthCode=" + authCode + "&dashBoardId=" + dashboard + "&fileName=" + name
                + "+booklet&notes=made+by+DashboardsIT");
        // DOTALL lets the lazy match run across lines from this booklet's name cell to the first
        // download link after it.
        Matcher file = Pattern.compile(name + " booklet</td>.*?downloadDashboardPdf.do\\?fileId=([0-9a-f]+)", Pattern.DOTALL).matcher(page);
        assertTrue(page, file.find());
        return file.group(1);
    }
}
