package com.melnenix.viewer.reports;

import static org.junit.Assert.assertTrue;

import com.melnenix.viewer.ViewerSession;

import org.junit.Test;

/**
 * The top-n reports screen's jobs over HTTP, on the viewer test cube and the report host the build starts:
 * admin saves a calculated crosstab of REGION by SUPPLIER as a top report of the category Region from the crosstab
 * list, finds it among the top reports (ManageTopnReportAction) and exports it as HTML and to Excel.
 */
public class TopnReportIT extends ViewerSession {

    @Test
    public void listsATopReportAndExportsIt() throws Exception {
        // The crosstab is created and rendered, which calculates it, before its id is read for
        // saving.
        String ctId = crosstabId(renderCrosstab(createCrosstab("Top " + System.nanoTime())));
        post("/saveCrossTabAsTopReport.jxhtm", "AuthCode=" + authCode + "&category=5&privateReport=false"
                + "&crossTabIds=" + ctId);

        String list = get("/reports/ManageTopnReportAction.do");
        // The export link carrying the crosstab id shows the report is listed, and the page must
        // show the Region heading.
        assertTrue(list, list.contains("<h2>Region</h2>") && list.contains("exportChartId=" + ctId));

        String html = get("/reports/ManageTopnReportAction.do?exportChartType=exportTopnHtml&exportChartId=" + ctId + "&AuthCode="
                + authCode);
        assertTrue(html, html.contains("Region") && html.contains(">185<"));

        String xls = get("/reports/ManageTopnReportAction.do?exportChartType=exportTopnExcel&exportChartId=" + ctId + "&AuthCode="
                + authCode);
        // The content type is read from the connection of the last request. The sheet is checked
        // as text for Boston and 185.
        assertTrue(connection.getContentType(), connection.getContentType().startsWith("application/vnd.ms-excel"));
        assertTrue(xls, xls.contains("Boston") && xls.contains(">185<"));
    }
}
