/*
 * Checks the dashboard PDF task end to end. Each task test first submits a crosstab request
 * through ZPortServiceImpl. It then submits a dashboard export whose XML, from requestXml, lists
 * that crosstab as its child job and a temporary folder as the PDF root. Tests vary that XML by
 * plain string replacement, poll with waitForEnd and assert COMPLETED, with the host's status
 * message as the failure text. The last test needs no host: it only checks the force-terminate
 * flag of a cancelled DashboardJob.
 */
package com.melnenix.zport.dashboards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.plinthos.host.ReportHostSupport;

import com.melnenix.service.zport.RemoteTaskState;
import com.melnenix.zport.crosstab.CrosstabTaskTest;
import com.melnenix.service.zport.impl.ZPortServiceImpl;
import com.melnenix.viewer.dashboards.common.valueobjects.DashboardExportRequest;
import com.melnenix.viewer.dashboards.model.helper.DashboardRequestDispatcher;

/**
 * A dashboard PDF request, written as 004's DashboardExportRequest writes it and submitted through
 * DashboardRequestDispatcher (ZPortServiceImpl) to the stand-in host, waits for its crosstab
 * request and writes the LaTeX source and the PDF of a dashboard with one crosstab table panel.
 */
public class DashboardsTaskTest {

    /**
     * Set in setUp; requestXml also reads it for the child job's eriUrl, so it must be set before
     * any XML is built.
     */
    private static String url;

    /**
     * A new empty folder for each test, removed afterwards. Its path plus a trailing slash becomes
     * pdfRootFolder.
     */
    @Rule
    public TemporaryFolder pdfRoot = new TemporaryFolder();

    @BeforeClass
    public static void setUp() throws Exception {
        // gatewayUrl starts the host only if no earlier test class has started it.
        ReportHostSupport.loadSql("/reporttasks/pubcube.sql");
        url = ReportHostSupport.gatewayUrl();
    }

    @Test
    public void dashboardRequestWritesTheTexAndThePdf() throws Exception {
        // The crosstab is not waited for in this test, so the dashboard task may start while its
        // child job is still running.
        String crosstabId = new ZPortServiceImpl().submitRequest("CrosstabRequest", url, "alice", 3, 30,
                CrosstabTaskTest.requestXml());
        // Only engine URL, priority and user id are set here; the request body goes to the
        // dispatcher separately as the XML string.
        DashboardExportRequest request = new DashboardExportRequest(null);
        request.setPdfReportEngineUrl(url);
        request.setPriority(300);
        request.setUserId("alice");
        String id = new DashboardRequestDispatcher().submitReportRequest(request,
                requestXml(pdfRoot.getRoot().getPath() + "/", crosstabId));

        RemoteTaskState state = ReportHostSupport.waitForEnd(url, id, 120);
        // The status message is the failure text, so a failed task reports the host's reason.
        assertEquals(state.getStatusMessage(), "COMPLETED", state.getRemoteTaskStatus());
        // Output goes into a folder named after the user id. File names are the booklet name with
        // its space turned into a hyphen, then '_' and the request id; for example, request id 42
        // gives Spend-booklet_42.tex.
        File folder = new File(pdfRoot.getRoot(), "alice");
        String tex = new String(Files.readAllBytes(new File(folder, "Spend-booklet_" + id + ".tex").toPath()), "UTF-8");
        // The dashboard name becomes a section and the panel name a subsection. Boston can only
        // come from the crosstab's rows, so its presence shows the child job's data reached the
        // TeX.
        assertTrue(tex, tex.contains("\\section{Spend}") && tex.contains("\\subsection{Spend by region}")
                && tex.contains("Boston"));
        // Only checks that a non-empty PDF exists, not its content.
        assertTrue(new File(folder, "Spend-booklet_" + id + ".pdf").length() > 0);
    }

    @Test
    public void panelConnectionStringWithoutUserPartIsUsedAsTheUrl() throws Exception {
        String crosstabId = new ZPortServiceImpl().submitRequest("CrosstabRequest", url, "alice", 3, 30,
                CrosstabTaskTest.requestXml());
        // Here the crosstab has ended before the dashboard request is sent.
        ReportHostSupport.waitForEnd(url, crosstabId, 60);
        DashboardExportRequest request = new DashboardExportRequest(null);
        request.setPdfReportEngineUrl(url);
        request.setPriority(300);
        request.setUserId("alice");
        // a connection string without "user@": the URL names its own account
        String xml = requestXml(pdfRoot.getRoot().getPath() + "/", crosstabId).replace(
                ReportHostSupport.connectionString("report_pubcube"),
                ReportHostSupport.jdbcUrl("report_pubcube") + "&amp;user=root");
        // The user@url form is swapped for the bare JDBC URL with the user as a URL parameter. The
        // ampersand is written as &amp; because it ends up inside an XML attribute.
        String id = new DashboardRequestDispatcher().submitReportRequest(request, xml);

        RemoteTaskState state = ReportHostSupport.waitForEnd(url, id, 120);
        assertEquals(state.getStatusMessage(), "COMPLETED", state.getRemoteTaskStatus());
    }

    @Test
    public void unreachableChildJobEngineCountsAsEnded() throws Exception {
        String crosstabId = new ZPortServiceImpl().submitRequest("CrosstabRequest", url, "alice", 3, 30,
                CrosstabTaskTest.requestXml());
        // The crosstab must be complete first, so the only thing left to fail is reaching the
        // child job's engine.
        assertEquals("COMPLETED", ReportHostSupport.waitForEnd(url, crosstabId, 120).getRemoteTaskStatus());
        DashboardExportRequest request = new DashboardExportRequest(null);
        request.setPdfReportEngineUrl(url);
        request.setPriority(300);
        request.setUserId("alice");
        // The replacement matches only the childJob attribute, the one place the XML writes
        // eriUrl, and points it to port 1 on the loopback address.
        String id = new DashboardRequestDispatcher().submitReportRequest(request,
                requestXml(pdfRoot.getRoot().getPath() + "/", crosstabId).replace("eriUrl=\"" + url, "eriUrl=\"http://127.0.0.1:1/"));

        RemoteTaskState state = ReportHostSupport.waitForEnd(url, id, 120);
        // The dashboard still ends COMPLETED, so an engine that cannot be reached does not fail
        // the whole task.
        assertEquals(state.getStatusMessage(), "COMPLETED", state.getRemoteTaskStatus());
    }

    @Test
    public void cancelBeforeTheJobRunsOnlyMarksIt() throws Exception {
        // The full name selects the request class of this package, not the viewer's
        // DashboardExportRequest imported above.
        DashboardJob job = new DashboardJob(new com.melnenix.zport.dashboards.request.DashboardExportRequest());
        // The job is cancelled before it has run at all.
        job.cancel();
        assertTrue(job.isForceTerminate());
    }

    /**
     * The request as DashboardExportRequest.requestString writes it: one dashboard with the
     * crosstab table panel of the crosstab request, which is its child job.
     */
    private static String requestXml(String pdfRoot, String crosstabId) {
        // CDATA 'none' fills every unused X and Y dimension slot; only the Y dimension, region
        // with its FULL_NM attribute, is real.
        String none = "<![CDATA[none]]>";
        // submissionDate is the current epoch milliseconds and expirationDate is empty. The
        // panel's ConnectionString uses the user@url form that the second test replaces. The
        // childJob eriUrl is the gateway URL that the third test replaces.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ExportPDFRequest>"
                + "<Header userId=\"alice\" userName=\"alice\" userDisplayName=\"Alice\" priority=\"300\""
                + " submissionDate=\"" + System.currentTimeMillis() + "\" expirationDate=\"\" Locale=\"en_US\""
                + " UserNumberFormat=\"#,##0.00\" pdfRootFolder=\"" + pdfRoot + "\" UserDateFormat=\"MM/dd/yyyy\"/>\n"
                + "<Body>\n<Booklet name=\"Spend booklet\" Notes=\"Spend of 2020\">\n</Booklet>\n"
                + "<DASHBOARD id=\"d1\" name=\"Spend\">\n<Panel>\n"
                + "<Database ConnectionString=\"" + ReportHostSupport.connectionString("report_pubcube") + "\"/>\n"
                + "<id><![CDATA[p1]]></id>\n<name><![CDATA[Spend by region]]></name>\n<Viewtype>crosstabtable</Viewtype>\n"
                + "<error></error>\n<CrosstabId><![CDATA[" + crosstabId + "]]></CrosstabId>\n<IsPercent>false</IsPercent>\n"
                + "<XYDims><Xdimension>" + none + "</Xdimension>\n<XdimensionDisplayName>" + none
                + "</XdimensionDisplayName>\n<Xdimension1>" + none + "</Xdimension1>\n<Xdimension1DisplayName>" + none
                + "</Xdimension1DisplayName>\n<Ydimension><![CDATA[region]]></Ydimension>\n"
                + "<YdimensionDisplayName><![CDATA[Region]]></YdimensionDisplayName>\n<Ydimension1>" + none
                + "</Ydimension1>\n<Ydimension1DisplayName>" + none + "</Ydimension1DisplayName>\n"
                + "<XdimensionAttr></XdimensionAttr>\n<Xdimension1Attr></Xdimension1Attr>\n"
                + "<YdimensionAttr><Attribute name=\"FULL_NM\" type=\"STRING\" displayName=\"Name\"/>\n</YdimensionAttr>\n"
                + "<Ydimension1Attr></Ydimension1Attr>\n</XYDims>\n"
                + "<CubeMeasures>\n<Measure name=\"Amount\" columnName=\"TXN_AMT\" displayName=\"Amount\" type=\"SPEND\""
                + " formula=\"\" hybrid=\"false\" calIncal=\"false\" percentType=\"0\" unitOfMeasureSymbol=\"$\""
                + " unitOfMeasureSymbolPosition=\"PREFIX\" significantDigits=\"2\"/>\n</CubeMeasures>\n"
                + "<DisplayMeasures Measures=\"Amount,\"/>\n</Panel>\n</DASHBOARD>\n"
                + "<CHILD_JOSBS>\n<childJob eriId=\"" + crosstabId + "\" eriUrl=\"" + url + "\"/>\n</CHILD_JOSBS>\n"
                + "</Body>\n</ExportPDFRequest>\n";
    }
}
