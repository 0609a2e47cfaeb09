/*
 * Serves the download and print requests of the viewer: dimension-view exports in CSV, spreadsheet
 * and print form, and crosstab (tabulation) exports as spreadsheet-readable HTML, XLSX, CSV and
 * printable HTML. Every handler reads the ZSession stored in the HTTP session and checks the
 * user's rights before writing anything. Crosstab handlers then resolve the crosstab id to its
 * bookmark and build a session from that bookmark. They render with row-by-row data when the chart
 * state has no column dimensions, and with a row-by-column grid otherwise. A handler returns null
 * once it has written the response itself, or forwards to "showAuthorization" with a saved global
 * message when a check fails. Checked failures are logged and rethrown as EmSystemException.
 */
package com.melnenix.viewer.controllers.export;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.controllers.EmDispatchAction;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.core.ViewerDimension;
import com.melnenix.viewer.core.ViewerTreeNode;
import com.melnenix.viewer.core.formatter.CSVFormatter;
import com.melnenix.viewer.core.formatter.DimensionCSVFormatter;
import com.melnenix.viewer.core.formatter.ExcelFormatter;
import com.melnenix.viewer.core.formatter.IFormatter;
import com.melnenix.viewer.core.formatter.PrintFormatter;
import com.melnenix.viewer.crosstab.data.CrosstabData;
import com.melnenix.viewer.crosstab.data.RowByRowCrosstabData;
import com.melnenix.viewer.crosstab.renderer.CrosstabCsvWriter;
import com.melnenix.viewer.crosstab.renderer.CrosstabHtmlWriter;
import com.melnenix.viewer.crosstab.renderer.CrosstabRowByColumnCSVRenderer;
import com.melnenix.viewer.crosstab.renderer.CrosstabRowByColumnRenderer;
import com.melnenix.viewer.crosstab.renderer.CrosstabRowByRowCSVRenderer;
import com.melnenix.viewer.crosstab.renderer.CrosstabRowByRowRenderer;
import com.melnenix.viewer.crosstab.renderer.CrosstabUnmergedXLSXWriter;
import com.melnenix.viewer.crosstab.renderer.CrosstabWriter;
import com.melnenix.viewer.crosstab.renderer.CrosstabXLSXWriter;
import com.melnenix.viewer.reports.TopnReportMeta;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.EMCrossTabDimensionDetails;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.BookMarkUtil;
import com.dorsavik.expensemap.view.ChartCrossTabUtil;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.expensemap.web.ClickTrace;
import com.dorsavik.util.EncodeUtil;
import com.dorsavik.util.WebUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.BooleanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Struts dispatch action whose public methods take (mapping, form, request, response), as the
 * dispatcher requires. The only per-instance state is the two encoding fields, which are set once
 * and then only read.
 */
public class ExportAction extends EmDispatchAction {
    /**
     * Read once when the action instance is created, not on each request, so later changes to the
     * configured encoding are not picked up by this instance.
     */
    private String encoding = WebUtil.getEncoding();
    /**
     * Falls back to UTF-8 when no encoding is configured; for example, a configured "ISO-8859-1"
     * gives "charset=ISO-8859-1". It is appended after a semicolon to every content type set
     * below.
     */
    private String charSet = "charset=" + (null == encoding ? "UTF-8" : encoding);
    
    /**
     * Shared by all instances; the first argument of each error call names the handler that logged
     * it.
     */
    private static final ClassLogger logger = ClassLogger.getInstance(ExportAction.class);
    
    @Override
    protected String getMethodName(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response, String parameter) throws Exception {
        // The superclass yields the raw dispatch value from the request; it may be null, and then
        // it is returned unchanged.
        String action = super.getMethodName(mapping, form, request, response, parameter);
        
        // Matching ignores case, so a request value such as "EXPORTCSV" dispatches to exportCSV.
        // Any value not listed falls through unchanged and is resolved by the superclass rules as
        // sent.
        if (action != null) {
            
            if (action.equalsIgnoreCase("exportCSV")) {
                action = "exportCSV";
            } else if (action.equalsIgnoreCase("exportExcel")) {
                action = "exportExcel";
            } else if (action.equalsIgnoreCase("exportPrint")) {
                action = "exportPrint";
            } else if (action.equalsIgnoreCase("exportCrossTabExcel")) {
                action = "exportCrossTabExcel";
            } else if (action.equalsIgnoreCase("exportCrossTabCSV")) {
                // The click trace is recorded while the method is being resolved, before any
                // permission check. A request that is later denied is therefore still traced.
                ClickTrace.doTrace("CROSSTAB_CSV_EVENT", request, null);
                action = "exportCrossTabCSV";
            } else if (action.equalsIgnoreCase("exportCrossTabPrint")) {
                // Same early tracing as the CSV branch above, for the crosstab print request.
                ClickTrace.doTrace("CROSSTAB_PRINT_EVENT", request, null);
                action = "exportCrossTabPrint";
            } else if (action.equalsIgnoreCase("exportCrossTabExcelx")) {
                action = "exportCrossTabExcelx";
            }
        }
        return action;
    }
    
    /**
     * Method exportCSV
     * 
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     *
     * @return ActionForward : Action
     */
    public ActionForward exportCSV(
        ActionMapping actionMapping,
        ActionForm actionForm,
        HttpServletRequest request,
        HttpServletResponse response) {
        
        // Writes the dimension view as UTF-8 CSV. It takes the drill level from the "level"
        // parameter and the dimensions from "dimension", and names the download from "fileName".
        // The session must hold a ZSession; without one, the call to zs.getUser() fails with a
        // NullPointerException.
        ActionMessages errors = new ActionMessages();
        ZSession zs = (ZSession) request.getSession().getAttribute("ZSession");
        // The same application permission guards both CSV and spreadsheet exports. The last
        // message argument only names the format in the denial text.
        if (!PermissionCacheImpl.getInstance().hasApplicationPermission(zs.getUser(),
                GlobalPermissions.ExportTo_CSV_OR_Excel)) {
            errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                    "errkey.error.export.authorization.10001", "CSV"));
            super.saveErrors(request, errors);
            // The error is saved before forwarding, so the authorization page can show it; nothing
            // has been written to the response at this point.
            return actionMapping.findForward("showAuthorization");
        }
        
        request.getLocale();
        
        int desiredLevel = -1;
        try {
            // A missing or non-numeric "level" throws NumberFormatException, which the catch
            // clauses below do not handle, so it propagates to the caller unwrapped.
            desiredLevel = Integer.parseInt(request.getParameter("level"));
            // The requested number format is stored on the session user, so it lasts beyond this
            // request; the crosstab handlers read it back through getExportNumberFormat.
            zs.getUser().setExportNumberFormat(request.getParameter("numberFormat"));
            IFormatter csvFormatter = new DimensionCSVFormatter(desiredLevel);
            String dimsString = request.getParameter("dimension");
            
            // The decoded name has special characters turned into underscores, and ".csv" is added
            // before URL encoding.
            String filename = EncodeUtil.specialcharToUnderscore(TableViewUtil.decode(request
                    .getParameter("fileName"))) +
                ".csv";
            
            // URLEncoder turns spaces into '+', and removing every '+' then drops the spaces. For
            // example, "Q1 Report.csv" becomes "Q1Report.csv". A literal '+' in the name is
            // encoded as "%2B" first, so it survives.
            filename = URLEncoder.encode(filename, "UTF-8").replace("+", "");
            
            // Clears any buffered body and headers so that only the download headers below are
            // sent. It must run before the output stream is taken, and it fails if the response is
            // already committed.
            response.reset();
            response.setHeader("Content-Type", "application/octetstream;" + charSet);
            // The same percent-encoded value fills both filename and filename*. The UTF-8'' prefix
            // lets clients that understand the extended form decode non-ASCII names.
            response.setHeader("Content-Disposition", "attachment; filename=" + filename
                + "; filename*=UTF-8''" + filename);
            WebUtil.addNoCache(response);
            // The raw stream is used, not getWriter, so that the three byte-order-mark bytes can
            // be written before any encoded text.
            OutputStream os = response.getOutputStream();
            
            // UTF-8 byte order mark
            os.write(0xEF);
            os.write(0xBB);
            os.write(0xBF);
            // The writer wraps the same stream after the mark, so the mark appears exactly once,
            // at the start of the file.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
            
            ViewerCube cube = new ViewerCube(zs);
            // The formatter writes every row for the requested dimensions into the writer.
            csvFormatter.format(cube, dimsString, out);
            // Output goes through the buffered OutputStreamWriter, and the writer is never closed,
            // so without this flush the tail of the file could be lost. Returning null tells
            // Struts that the response is complete.
            out.flush();
            return null;
        } catch (IOException ioe) {
            // I/O failures are wrapped under the generic export key, with the original exception
            // kept as the cause.
            EmSystemException ex = new EmSystemException("errkey.export.exception.10001", ioe.getMessage(),
                    ioe);
            logger.error("exportCSV", ex.getMessage(), ex);
            throw ex;
            
        } catch (CubeException e) {
            // Cube failures keep their own localization key, so the user sees the cube-specific
            // message rather than the generic export one.
            EmSystemException err = new EmSystemException(e.getIl8nKey(), e.getMessage(), e);
            logger.error("dimensionView", "Cube Exception while viewing dimension view"
                + err.getMessage(), err);
            throw err;
        }
    }
    
    /**
     * Method exportExcel
     * 
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     *
     * @return ActionForward : Action
     */
    public ActionForward exportExcel(
        ActionMapping actionMapping,
        ActionForm actionForm,
        HttpServletRequest request,
        HttpServletResponse response) {
        
        // Writes the dimension view for a spreadsheet, limited to "noOfRowsToExport" nodes at the
        // given level. Unlike the CSV path, it writes through the response writer, with no
        // byte-order mark.
        ActionMessages errors = new ActionMessages();
        ZSession zs = (ZSession) request.getSession().getAttribute("ZSession");
        if (!PermissionCacheImpl.getInstance().hasApplicationPermission(zs.getUser(),
                GlobalPermissions.ExportTo_CSV_OR_Excel)) {
            errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                    "errkey.error.export.authorization.10001", "Excel"));
            super.saveErrors(request, errors);
            return actionMapping.findForward("showAuthorization");
        }
        
        int desiredLevel = -1;
        int noOfNodes = -1;
        try {
            desiredLevel = Integer.parseInt(request.getParameter("level"));
            // Both "level" and "noOfRowsToExport" must parse as integers; otherwise
            // NumberFormatException propagates unwrapped.
            noOfNodes = Integer.parseInt(request.getParameter("noOfRowsToExport"));
            
            zs.getUser().setExportNumberFormat(request.getParameter("numberFormat"));
            IFormatter excelFormatter = new ExcelFormatter(desiredLevel, noOfNodes);
            
            String dimsString = request.getParameter("dimension");
            
            String filename = EncodeUtil.specialcharToUnderscore(TableViewUtil.decode(request
                    .getParameter("fileName"))) +
                ".xls";
            
            // Spaces vanish here exactly as in the CSV name: "My Sheet.xls" becomes "MySheet.xls".
            filename = URLEncoder.encode(filename, "UTF-8").replace("+", "");
            
            response.reset();
            // This is set before getWriter is called, so the charset here decides the encoding of
            // the writer used below.
            response.setContentType("application/vnd.ms-excel;" + charSet);
            response.setHeader("Content-Disposition", "attachment; filename=" + filename
                + "; filename*=UTF-8''" + filename);
            WebUtil.addNoCache(response);
            
            ViewerCube cube = new ViewerCube(zs);
            // The formatter writes straight to the response writer. Flushing and closing are left
            // to the container when the request completes.
            excelFormatter.format(cube, dimsString, response.getWriter());
            
            return null;
        } catch (IOException ex) {
            EmSystemException err = new EmSystemException("errkey.export.exception.10001",
                    ex.getMessage(), ex);
            logger.error("exportExcel", "IO Exception while exporting to Excel" + err.getMessage(),
                    err);
            throw err;
        } catch (CubeException e) {
            // Keeps the cube's own localization key, as in the CSV handler.
            EmSystemException err = new EmSystemException(e.getIl8nKey(), e.getMessage(), e);
            logger.error("dimensionView", "Cube Exception while viewing dimension view"
                + err.getMessage(), err);
            throw err;
        }
    }
    
    /**
     * Method exportPrint
     * 
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     *
     * @return ActionForward : Action
     */
    public ActionForward exportPrint(
        ActionMapping actionMapping,
        ActionForm actionForm,
        HttpServletRequest request,
        HttpServletResponse response) {
        
        // Renders the printable view of one dimension as HTML in the user's locale. This handler
        // applies no permission check before writing.
        ZSession zs = (ZSession) request.getSession().getAttribute("ZSession");
        
        IFormatter printFormatter = new PrintFormatter(zs.getUser().getLocale());
        
        ViewerCube cube = new ViewerCube(zs);
        
        try {
            
            // The "dimension" parameter must be present; calling toString on a missing value
            // throws before the formatter runs.
            printFormatter.format(cube, request.getParameter("dimension").toString(), response
                    .getWriter());
            return null;
        } catch (IOException ex) {
            // Wrapped under the generic export key and logged with this handler's name.
            EmSystemException err = new EmSystemException("errkey.export.exception.10001",
                    ex.getMessage(), ex);
            logger.error("exportPrint", "IO Exception while exporting to Print" + err.getMessage(),
                    err);
            throw err;
        } catch (CubeException e) {
            EmSystemException err = new EmSystemException(e.getIl8nKey(), e.getMessage(), e);
            logger.error("exportPrint", "Cube Exception while exportPrint in dimension view"
                + err.getMessage(), err);
            throw err;
        }
    }
    
    /**
     * Method exportCrossTabExcel
     * 
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     *
     * @return ActionForward : Action
     */
    public ActionForward exportCrossTabExcel(
        ActionMapping actionMapping,
        ActionForm actionForm,
        HttpServletRequest request,
        HttpServletResponse response) {
        // Exports a crosstab as an HTML table with spreadsheet namespaces, delivered with a .xls
        // name. The crosstab comes either from "ctId" or, when that is blank, from "bookMarkId"
        // with an optional dashboard panel. Four checks run before any header is written: view
        // rights, data present, state not equal to 2, and measure permission.
        ZSession zs = (ZSession) request.getSession().getAttribute("ZSession");
        ActionMessages errors = new ActionMessages();
        // The values "" and the literal text "null" are treated the same as an absent parameter.
        String crosstbId = request.getParameter("ctId");
        boolean blnunMergeXls = false;
        if (!PermissionCacheImpl.getInstance().hasApplicationPermission(zs.getUser(),
                GlobalPermissions.ExportTo_CSV_OR_Excel)) {
            errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                    "errkey.error.export.authorization.10001", "Excel"));
            super.saveErrors(request, errors);
            return actionMapping.findForward("showAuthorization");
        }
        
        // The dashboard stays null unless the request arrives through a bookmark shown on a
        // matching dashboard panel. A null dashboard means no grant through a dashboard.
        DashboardService dashboardService = DashboardServiceImpl.getInstance();
        Dashboard dashboard = null;
        
        try {
            int ctId = 0;
            // The user's file name is decoded and has special characters turned into underscores.
            // The regex then replaces each listed punctuation character with '_'. For example,
            // "Sales Q1 (EU).v2" becomes "Sales Q1 _EU__v2", and spaces are kept at this step.
            String filename = EncodeUtil.specialcharToUnderscore(TableViewUtil.decode(request
                    .getParameter("userInputFileName")));
            filename = filename.replaceAll("[-+*`&.$=^:,%#\"@/(){}\\[\\]~<>?|';!]", "_");
            // An explicit crosstab id takes precedence over the bookmark route. If neither
            // parameter is given, ctId stays 0 and the lookups below run with "0".
            if (crosstbId != null && !crosstbId.equals("") && !crosstbId.equals("null")) {
                ctId = Integer.valueOf(crosstbId);
            } else if (request.getParameter("bookMarkId") != null) {
                String bookMarkId = request.getParameter("bookMarkId");
                CrossTab crsstab = CrosstabService.getInstance().findCrosstabFromBookmarkAndUser(
                        bookMarkId, zs.getUser());
                // A crosstab found through the bookmark whose state is 2 is refused here with the
                // invalid-data message, before any dashboard is loaded.
                if ((crsstab != null) && (crsstab.getState() == 2)) {
                    errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                            "ui.topn.chart.invalid.data", "Excel"));
                    super.saveErrors(request, errors);
                    return actionMapping.findForward("showAuthorization");
                }
                ctId = Integer.valueOf(crsstab.getCrossTabId());
                // The dashboard comes from "dbId", and getCurrentPanel picks the panel named by
                // "dbPanelId". The dashboard must exist, because its panels are read at once.
                dashboard = dashboardService.getDashboard(request.getParameter("dbId"));
                DashboardPanel panel = getCurrentPanel(request, dashboard.getPanels());
                // the dashboard grants the view only when the panel shows this bookmark's crosstab
                if ((panel == null) || (panel.getPanelContent() == null) || (panel.getPanelContent().getBookmark() == null)
                        || !bookMarkId.equals(panel.getPanelContent().getBookmark().getId())) {
                    // With the dashboard cleared, isAuthorizedToViewCrosstab skips its dashboard
                    // branch and falls back to the ViewData permission on the bookmark.
                    dashboard = null;
                }
            }
            
            // The crosstab is looked up within the caller's current data set to find its bookmark
            // id. The full bookmark is then loaded from the bookmark service.
            String bookMarkID = Model3Util.getCrossTabHome()
                    .findByCrossTabID(String.valueOf(ctId), zs.getDataSet().getId()).getBookmark()
                    .getId();
            EMBookmark bk = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bookMarkID);
            
            // The checks run in this order, and each failure forwards before any header or body is
            // written. The denial page therefore renders as a normal response.
            if (!isAuthorizedToViewCrosstab(dashboardService, dashboard, bk, zs.getUser(),
                    zs.getDataSet())) {
                errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                        "ui.usability.no.view.permission", "Excel"));
                super.saveErrors(request, errors);
                return actionMapping.findForward("showAuthorization");
            }
            // The id is passed as a string; ctId + "" turns 12 into "12".
            if (!ChartCrossTabUtil.checkCrossTabDataExists(zs, ctId + "")) {
                errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                        "ui.label.tabulation.needs.to.be.regenerated", "Excel"));
                super.saveErrors(request, errors);
                return actionMapping.findForward("showAuthorization");
            }
            // Repeats the state check for requests that came through "ctId", which skipped the
            // check in the bookmark branch.
            if (Model3Util.getCrossTabHome().findByCrossTabID(String.valueOf(ctId),
                    zs.getDataSet().getId()).getState() == 2) {
                errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                        "ui.topn.chart.invalid.data", "Excel"));
                super.saveErrors(request, errors);
                return actionMapping.findForward("showAuthorization");
            }
            // Refuses the export when the user lacks permission for the measures in the bookmark's
            // chart state.
            if (!CrosstabService.availableMeasurePermission(bk.getEmChartState(), zs.getUser())) {
                errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                        "ui.crosstab.error.access.denied.for.measure"));
                super.saveErrors(request, errors);
                return actionMapping.findForward("showAuthorization");
            }
            
            if (filename == null) {
                filename = new String(EncodeUtil.specialcharToUnderscore(TableViewUtil.decode(bk
                        .getName())));
            }
            
            // The ".xls" extension is added after URL encoding, so the dot is never
            // percent-encoded. The encoded name is computed twice, with the same result each time.
            response.setContentType("application/vnd.ms-excel;" + charSet);
            response.setHeader("Content-Disposition", new StringBuilder().append(
                    "attachment; filename=").append(
                    URLEncoder.encode(filename, "UTF-8").replace("+", "")).append(".xls").append(
                    "; filename*=UTF-8''").append(
                    URLEncoder.encode(filename, "UTF-8").replace("+", "")).append(".xls").toString());
            WebUtil.addNoCache(response);
            // From here on, zs is the session built from the bookmark and refreshed with its
            // runtime state. The cube, the number format and the crosstab data all come from the
            // bookmark's view, while the checks above used the caller's own session.
            ZSession bkZs = BookMarkUtil.genZSession(bk, zs);
            CubeUtil.updateRuntimeStuff(bkZs, false);
            zs = bkZs;
            // The number format is stored on the user of the bookmark session, which CrosstabData
            // reads below through getExportNumberFormat.
            zs.getUser().setExportNumberFormat(request.getParameter("numberFormat"));
            EMChartState cs = bk.getEmChartState();
            
            // The response writer uses the charset set with the content type above. The meta tag
            // inside the HTML declares UTF-8 to the program that opens the file.
            PrintWriter out = response.getWriter();
            out
                    .print("<html xmlns:x=\"urn:schemas-microsoft-com:office:excel\" xmlns=\"http://www.w3.org/TR/REC-html40\"><head><meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">");
            // Defines the style class names for the table markup that follows.
            out.println("<style>");
            out.println(".wrap {white-space:nowrap;border:1px outset gray;}");
            out.println(".nowrap {border:1px outset gray;}");
            out.println(".ar {border:1px outset gray;text-align:right;}");
            out.println(".bar {border:1px outset gray;background-color:#DEE2EA;text-align:right;}");
            out
                    .println(".tb0 {border-collapse:collapse;border:1px outset gray;}");
            out.println(".ca {border:1px outset gray;text-align:center;}");
            out.println(".wac {white-space:nowrap;border:1px outset gray;text-align:center;}");
            out
                    .println(".war {white-space:nowrap;border:1px outset gray;text-align:right;font-weight:bold;}");
            out
                    .println(".wac_bold {white-space:nowrap;border:1px outset gray;text-align:center;font-weight:bold;}");
            out.println("</style>");
            out.println("</head><body>");
            // The title and the breadcrumb come before the table, so they appear above it in the
            // opened sheet.
            out.println(ChartCrossTabUtil.getTitle(bkZs, cs));
            ViewerCube cube = new ViewerCube(zs);
            cube.formatBreadCrumbForExport(out);
            out.println();
            Set<MeasureMeta> measureMeta = bk.getEmChartState().getMeasures();
            String mesureStr = "";
            for (MeasureMeta meta : measureMeta) {
                mesureStr += meta.getId() + ",";
            }
            mesureStr = mesureStr.substring(0, mesureStr.length() - 1);
            // Column and row dimension names are taken in the chart state's order; each list is
            // empty when the state has none.
            List<String> colDimensionList = getDimension(cs, true);
            List<String> rowDimensionList = getDimension(cs, false);
            Set<MeasureMeta> measureSet = cs.getMeasures();
            // The measure order follows the iteration order of the set, and it sets the order of
            // the measure columns passed to the data classes.
            MeasureMeta[] crosstabMeasures = measureSet.toArray(new MeasureMeta[measureSet.size()]);
            
            // BooleanUtils accepts "true", "on" or "yes" in any case; a missing parameter gives
            // false.
            blnunMergeXls = BooleanUtils.toBoolean(request.getParameter("unmergeXls"));
            CrosstabWriter crosstabWriter = new CrosstabHtmlWriter(out, false, blnunMergeXls);
            
            // With no column dimensions, each row leaf is one line of measures. Otherwise a
            // row-by-column grid is built that also uses the export number format.
            if ((colDimensionList == null) || (colDimensionList.size() == 0)) {
                RowByRowCrosstabData crosstabData = new RowByRowCrosstabData(ctId,
                        rowDimensionList, colDimensionList, crosstabMeasures, zs);
                CrosstabRowByRowRenderer rowByRowRenderer = new CrosstabRowByRowRenderer(
                        crosstabData, crosstabWriter);
                rowByRowRenderer.renderCrosstab();
            } else {
                CrosstabData crosstabData = new CrosstabData(ctId, rowDimensionList,
                        colDimensionList, crosstabMeasures, zs, zs.getUser()
                                .getExportNumberFormat());
                CrosstabRowByColumnRenderer crosstabRowByColumnRenderer = new CrosstabRowByColumnRenderer(
                        crosstabData, crosstabWriter);
                crosstabRowByColumnRenderer.renderCrosstab();
            }
            // The closing tags are written after the table; the container sends them when the
            // response completes.
            out.flush();
            out.print("</body></html>");
            return null;
        } catch (IOException ex) {
            // I/O failures are wrapped under the generic export key.
            EmSystemException err = new EmSystemException("errkey.export.exception.10001",
                    ex.getMessage(), ex);
            logger.error("exportCrossTabExcel", "IO Exception while exporting to Excel"
                + err.getMessage(), err);
            throw err;
        } catch (Exception ex) {
            // An EmSystemException passes through unchanged so that its own key is kept. Any other
            // failure, including a NumberFormatException from the crosstab id, is wrapped under
            // the generic export key.
            if (ex instanceof EmSystemException) {
                throw (EmSystemException) ex;
            }
            EmSystemException rex = new EmSystemException("errkey.export.exception.10001", ex
                    .getMessage(), ex);
            logger.error("exportCrossTabExcel",
                "Exception while checking permission for export to exportCrossTabExcel"
                    + rex.getMessage(), rex);
            throw rex;
        }
        
    }
    
    /**
     * Method exportCrossTabExcelx
     * 
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     *
     * @return ActionForward : Action
     */
    public ActionForward exportCrossTabExcelx(
        ActionMapping actionMapping,
        ActionForm actionForm,
        HttpServletRequest request,
        HttpServletResponse response) {
        // Start time for the timing logs below. Each logged duration covers validation and header
        // rows, not only data loading.
        long startTime = System.currentTimeMillis();
        ZSession zs = (ZSession) request.getSession().getAttribute("ZSession");
        ActionMessages errors = new ActionMessages();
        String crosstbId = request.getParameter("ctId");
        // Same resolution and the same four checks as the .xls export. The output differs: a
        // binary workbook written through a crosstab writer, with summary header rows before the
        // table.
        boolean blnunMergeXls = false;
        if (!PermissionCacheImpl.getInstance().hasApplicationPermission(zs.getUser(),
                GlobalPermissions.ExportTo_CSV_OR_Excel)) {
            errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                    "errkey.error.export.authorization.10001", "Excel"));
            super.saveErrors(request, errors);
            return actionMapping.findForward("showAuthorization");
        }
        
        DashboardService dashboardService = DashboardServiceImpl.getInstance();
        Dashboard dashboard = null;
        
        try {
            int ctId = 0;
            String filename = EncodeUtil.specialcharToUnderscore(TableViewUtil.decode(request
                    .getParameter("userInputFileName")));
            // Same punctuation replacement as the .xls export. The result also becomes the name
            // passed to the workbook writer.
            filename = filename.replaceAll("[-+*`&.$=^:,%#\"@/(){}\\[\\]~<>?|';!]", "_");
            // The explicit crosstab id again wins over the bookmark route; with neither, the id
            // stays 0.
            if (crosstbId != null && !crosstbId.equals("") && !crosstbId.equals("null")) {
                ctId = Integer.valueOf(crosstbId);
            } else if (request.getParameter("bookMarkId") != null) {
                String bookMarkId = request.getParameter("bookMarkId");
                CrossTab crsstab = CrosstabService.getInstance().findCrosstabFromBookmarkAndUser(
                        bookMarkId, zs.getUser());
                if ((crsstab != null) && (crsstab.getState() == 2)) {
                    errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                            "ui.topn.chart.invalid.data", "Excel"));
                    super.saveErrors(request, errors);
                    return actionMapping.findForward("showAuthorization");
                }
                ctId = Integer.valueOf(crsstab.getCrossTabId());
                dashboard = dashboardService.getDashboard(request.getParameter("dbId"));
                DashboardPanel panel = getCurrentPanel(request, dashboard.getPanels());
                // the dashboard grants the view only when the panel shows this bookmark's crosstab
                if ((panel == null) || (panel.getPanelContent() == null) || (panel.getPanelContent().getBookmark() == null)
                        || !bookMarkId.equals(panel.getPanelContent().getBookmark().getId())) {
                    // Clearing the dashboard leaves only the owner, root, top-report and ViewData
                    // routes for the authorization check.
                    dashboard = null;
                }
                SimpleDateFormat df = new SimpleDateFormat("MM_dd_yyyy");
                String defaultFileName = df.format(new Date());
            }
            
            // The crosstab is looked up within the caller's data set, and its bookmark is loaded
            // by id.
            String bookMarkID = Model3Util.getCrossTabHome()
                    .findByCrossTabID(String.valueOf(ctId), zs.getDataSet().getId()).getBookmark()
                    .getId();
            EMBookmark bk = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bookMarkID);
            
            if (!isAuthorizedToViewCrosstab(dashboardService, dashboard, bk, zs.getUser(),
                    zs.getDataSet())) {
                errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                        "ui.usability.no.view.permission", "Excel"));
                super.saveErrors(request, errors);
                return actionMapping.findForward("showAuthorization");
            }
            if (!ChartCrossTabUtil.checkCrossTabDataExists(zs, ctId + "")) {
                errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                        "ui.label.tabulation.needs.to.be.regenerated", "Excel"));
                super.saveErrors(request, errors);
                return actionMapping.findForward("showAuthorization");
            }
            
            // Covers requests made with "ctId" that bypassed the state check in the bookmark
            // branch.
            if (Model3Util.getCrossTabHome().findByCrossTabID(String.valueOf(ctId),
                    zs.getDataSet().getId()).getState() == 2) {
                errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                        "ui.topn.chart.invalid.data", "Excel"));
                super.saveErrors(request, errors);
                return actionMapping.findForward("showAuthorization");
            }
            if (!CrosstabService.availableMeasurePermission(bk.getEmChartState(), zs.getUser())) {
                errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                        "ui.crosstab.error.access.denied.for.measure"));
                super.saveErrors(request, errors);
                return actionMapping.findForward("showAuthorization");
            }
            logger.info("Validation done for tabulation export ");
            if (filename == null) {
                filename = new String(EncodeUtil.specialcharToUnderscore(TableViewUtil.decode(bk
                        .getName())));
            }
            
            response.setContentType("application/vnd.ms-excel;" + charSet);
            // Same header scheme as the .xls export, with ".xlsx" added after encoding.
            response.setHeader("Content-Disposition", new StringBuilder().append(
                    "attachment; filename=").append(
                    URLEncoder.encode(filename, "UTF-8").replace("+", "")).append(".xlsx").append(
                    "; filename*=UTF-8''").append(
                    URLEncoder.encode(filename, "UTF-8").replace("+", "")).append(".xlsx").toString());
            WebUtil.addNoCache(response);
            // Later reads use the bookmark session, as in the .xls export; bkZs itself is still
            // passed to getTitle.
            ZSession bkZs = BookMarkUtil.genZSession(bk, zs);
            CubeUtil.updateRuntimeStuff(bkZs, false);
            zs = bkZs;
            zs.getUser().setExportNumberFormat(request.getParameter("numberFormat"));
            EMChartState cs = bk.getEmChartState();
            
            // The binary stream is used because the workbook writers take an OutputStream;
            // getWriter must not be called on this response afterwards.
            OutputStream out = response.getOutputStream();
            ViewerCube cube = new ViewerCube(zs);
            Set<MeasureMeta> measureMeta = bk.getEmChartState().getMeasures();
            String mesureStr = "";
            for (MeasureMeta meta : measureMeta) {
                mesureStr += meta.getId() + ",";
            }
            mesureStr = mesureStr.substring(0, mesureStr.length() - 1);
            List<String> colDimensionList = getDimension(cs, true);
            List<String> rowDimensionList = getDimension(cs, false);
            Set<MeasureMeta> measureSet = cs.getMeasures();
            MeasureMeta[] crosstabMeasures = measureSet.toArray(new MeasureMeta[measureSet.size()]);
            CrosstabWriter crosstabWriter = null;
            
            blnunMergeXls = BooleanUtils.toBoolean(request
                    .getParameter("unmergeXls"));
            // The unmerged writer is chosen when "unmergeXls" is true. Both writers take the file
            // name and the export number format set just above.
            if (blnunMergeXls) {
                crosstabWriter = new CrosstabUnmergedXLSXWriter(out, filename, zs.getUser()
                        .getExportNumberFormat());
            } else {
                crosstabWriter = new CrosstabXLSXWriter(out, filename, zs.getUser()
                        .getExportNumberFormat());
            }
            // Each sheet row is bracketed by beginRow and endRow. The header block is: the title,
            // the filter heading with cumulative measure headings, the top totals, one row per
            // filtered dimension, and the filtered totals.
            crosstabWriter.beginRow();
            crosstabWriter.writeHeaderCell(ChartCrossTabUtil.getTitle(bkZs, cs), "", "left");
            crosstabWriter.endRow();
            crosstabWriter.beginRow();
            // The bundle is resolved with the bookmark session's user locale, for the localized
            // header labels.
            EmResourceBundle bundle = EmLocalizationManager.getBundle(
                "ExpensemapMessagesBundle", zs.getUser().getLocale());
            crosstabWriter.writeHeaderCell(bundle.getValue("ui.filters"), "", "left");
            cube.getCummalativeMeasureHeadings();
            // One right-aligned header cell per cumulative measure, placed after the "filters"
            // label.
            for (String str : cube.getCummalativeMeasureHeadings()) {
                crosstabWriter.writeHeaderCell(str, "", "rightplain");
            }
            crosstabWriter.endRow();
            crosstabWriter.beginRow();
            // The top totals row: the node name has "&#10;" sequences removed, and its values
            // follow in the same column order as the headings.
            crosstabWriter.writeHeaderCell(renderBeginPrintNodeAttributes(cube
                    .getTopMeasureTotals().getTreeNode().getName(), "", zs, false), "", "left");
            String[] propertyValues = cube.getCummalativeMeasureValuesForExport(cube
                    .getTopMeasureTotals().getTreeNode());
            for (String str : propertyValues) {
                crosstabWriter.writeHeaderCell(str, "", "rightplain");
            }
            crosstabWriter.endRow();
            // Only dimensions with a filter node get a row, so an unfiltered cube adds no rows
            // here.
            ViewerDimension[] allDims = cube.getDimensions();
            if (allDims != null) {
                for (ViewerDimension dim : allDims) {
                    ViewerTreeNode filterNode = cube.getFilterNodes(dim.getId());
                    if (filterNode != null) {
                        crosstabWriter.beginRow();
                        // The returned text is the hierarchy label followed by the dimension's
                        // color encoding. It is split at its first '#'. For "Region > East#X", the
                        // label is "Region > East", and "#X" is passed as the second argument of
                        // every cell in that row. The text must contain '#', or substring fails.
                        String filter = getTableRowForDimensionFilterForExport(dim, filterNode,
                                bundle, CubeServiceProvider.getCubeService().getCube(
                                        zs.getCubeMeta().getId()));
                        crosstabWriter.writeHeaderCell(filter.substring(0, filter.indexOf("#")),
                                filter.substring(filter.indexOf("#"), filter.length()), "left");
                        // The measure values are filter totals for this dimension's node, in the
                        // heading order above.
                        String[] propertyValues2 = cube.getCummalativeMeasureValuesForFilterTotalForExport(
                                filterNode.getTreeNode(), dim.getId());
                        for (String str : propertyValues2) {
                            crosstabWriter.writeHeaderCell(str, filter.substring(filter
                                    .indexOf("#"), filter.length()), "rightplain");
                        }
                        crosstabWriter.endRow();
                    }
                }
            }
            // The totals after filtering are right-aligned, unlike the rows above.
            crosstabWriter.beginRow();
            crosstabWriter.writeHeaderCell(renderBeginPrintNodeAttributes(cube
                    .getFilteredMeasureTotals().getTreeNode().getName(), "", zs, false), "",
                "right");
            String[] propertyValues1 = cube.getCummalativeMeasureValuesForExport(cube
                    .getFilteredMeasureTotals().getTreeNode());
            for (String str : propertyValues1) {
                crosstabWriter.writeHeaderCell(str, "", "right");
            }
            crosstabWriter.endRow();
            
            logger.info("Started featching tabulation data");
            // The layout is chosen as in the .xls export. The writer here is the workbook writer,
            // so the same renderers produce sheet cells instead of HTML.
            if ((colDimensionList == null) || (colDimensionList.size() == 0)) {
                RowByRowCrosstabData crosstabData = new RowByRowCrosstabData(ctId,
                        rowDimensionList, colDimensionList, crosstabMeasures, zs);
                logger.info("Finished featching tabulation data "
                    + (System.currentTimeMillis() - startTime));
                
                CrosstabRowByRowRenderer rowByRowRenderer = new CrosstabRowByRowRenderer(
                        crosstabData, crosstabWriter);
                rowByRowRenderer.renderCrosstab();
            } else {
                CrosstabData crosstabData = new CrosstabData(ctId, rowDimensionList,
                        colDimensionList, crosstabMeasures, zs, zs.getUser()
                                .getExportNumberFormat());
                logger.info("Finished featching tabulation data "
                    + (System.currentTimeMillis() - startTime));
                
                CrosstabRowByColumnRenderer crosstabRowByColumnRenderer = new CrosstabRowByColumnRenderer(
                        crosstabData, crosstabWriter);
                crosstabRowByColumnRenderer.renderCrosstab();
                
            }
            // Called once, after every row has been written; nothing else is written to the stream
            // after it, and null ends the action.
            crosstabWriter.flush();
            logger.info("Time required rendering crosstab "
                + (System.currentTimeMillis() - startTime));
            return null;
        } catch (IOException ex) {
            EmSystemException err = new EmSystemException("errkey.export.exception.10001",
                    ex.getMessage(), ex);
            // This handler logs under the .xls handler's name, so both exports share one log
            // label.
            logger.error("exportCrossTabExcel", "IO Exception while exporting to Excel"
                + err.getMessage(), err);
            throw err;
        } catch (Exception ex) {
            if (ex instanceof EmSystemException) {
                // Keeps an existing EmSystemException and its key; wraps any other failure,
                // including parse errors, under the generic export key.
                throw (EmSystemException) ex;
            }
            EmSystemException rex = new EmSystemException("errkey.export.exception.10001", ex
                    .getMessage(), ex);
            logger.error("exportCrossTabExcel",
                "Exception while checking permission for export to exportCrossTabExcel"
                    + rex.getMessage(), rex);
            throw rex;
        }
        
    }
    
    /**
     * Builds the label for a filtered dimension as "<display name> > <part>" and appends the
     * dimension's color encoding. The part is the localized multiple-keep text when the filter
     * node has more than one child. Otherwise it is the hierarchy path of the single child. The
     * filter node needs at least one child, since children[0] is read when there are fewer than
     * two.
     */
    private String getTableRowForDimensionFilterForExport(
        final ViewerDimension dim,
        final ViewerTreeNode filterNode,
        EmResourceBundle bundle,
        Cube _cube) throws Exception {
        
        StringBuilder buffer = new StringBuilder();
        // The cube-service dimension with the same id is needed by getHierarchyStr; the viewer
        // dimension supplies only the display name.
        Dimension dimension = _cube.getDimension(dim.getId());
        String hierarchy = dim.getDisplayName();
        
        ViewerTreeNode[] children = filterNode.getChildren();
        String multikeepKey = bundle.getValue("ui.breadcrumbs.multiplekeep.only");
        // For example, two kept members under "Region" give "Region > " plus the multiple-keep
        // text, whatever their names.
        if (children.length > 1) {
            StringBuilder multiKeep = new StringBuilder();
            multiKeep.append(multikeepKey);
            hierarchy += " > " + multiKeep.toString();
        } else {
            // The hierarchy string is resolved by the cube service for the one kept member.
            hierarchy += " > "
                + CubeServiceProvider.getCubeService().getHierarchyStr(_cube, dimension,
                    children[0].getId());
        }
        
        buffer.append(hierarchy);
        // The color encoding goes last; the XLSX export splits the result at its first '#'.
        buffer.append(dim.getColorEncoding());
        return buffer.toString();
    }
    
    /**
     * Cleans a node name for an export cell. The name "Intersection:", matched ignoring case, is
     * returned as it is. Any other name has every "&#10;" sequence removed; for example,
     * "Total&#10;Spend" becomes "TotalSpend". The result depends only on nodeName.
     */
    private String renderBeginPrintNodeAttributes(
        final String nodeName,
        final String styleClass,
        final ZSession zsession,
        final boolean isFilter) {
        
        StringBuilder buf = new StringBuilder();
        if ("Intersection:".equalsIgnoreCase(nodeName)) {
            buf.append(nodeName);
        } else {
            
            buf.append(nodeName.replaceAll("&#10;", ""));
        }
        return buf.toString();
    }
    
    /**
     * Method getDimension
     * 
     * @param cs :EMChartState
     * @param isColumnDimRequired : boolean
     *
     * @return List<String> : List<String>
     */
    private List<String> getDimension(EMChartState cs, boolean isColumnDimRequired) {
        // Returns a new list, possibly empty, holding the dimension-meta names in the chart
        // state's order. The flag picks column dimensions when true and row dimensions when false.
        // Both lists are read from the state, so both must be non-null.
        List<String> dimensionList = new ArrayList<String>(0);
        List<EMCrossTabDimensionDetails> colDimList = cs.getColumnDimensions();
        List<EMCrossTabDimensionDetails> rowDimList = cs.getRowDimensions();
        if (isColumnDimRequired) {
            for (EMCrossTabDimensionDetails colDimensionDetails : colDimList) {
                dimensionList.add(colDimensionDetails.getDimensionMeta().getName());
            }
        } else {
            for (EMCrossTabDimensionDetails rowDimensionDetails : rowDimList) {
                dimensionList.add(rowDimensionDetails.getDimensionMeta().getName());
            }
        }
        return dimensionList;
    }
    
    /**
     * Method exportCrossTabCSV
     * 
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     *
     * @return ActionForward : Action
     */
    
    public ActionForward exportCrossTabCSV(
        ActionMapping actionMapping,
        ActionForm actionForm,
        HttpServletRequest request,
        HttpServletResponse response) {
        
        // Exports a crosstab as UTF-8 CSV. The file holds a byte-order mark, a localized heading,
        // the disclaimer, the decoded title, the cube summary and then the crosstab rows. Unlike
        // the spreadsheet exports, only "ctId" is accepted, and viewing needs the ViewData
        // permission on the bookmark.
        IFormatter csvFormat = new CSVFormatter();
        
        ActionMessages errors = new ActionMessages();
        ZSession zs = (ZSession) request.getSession().getAttribute("ZSession");
        String crosstbId = request.getParameter("ctId");
        
        if (!PermissionCacheImpl.getInstance().hasApplicationPermission(zs.getUser(),
                GlobalPermissions.ExportTo_CSV_OR_Excel)) {
            errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                    "errkey.error.export.authorization.10001", "CrossTabCSV"));
            super.saveErrors(request, errors);
            return actionMapping.findForward("showAuthorization");
        }
        // The data set's disclaimer key is used when it is non-empty; otherwise the
        // application-wide key is used. It is written verbatim as one line of the file.
        String disclaimerKey = "";
        disclaimerKey = zs.getDataSet().getDisclaimerKey();
        if (null == disclaimerKey || disclaimerKey.length() == 0) {
            disclaimerKey = ExpenseMapAppProperties.getExpensemapDisclaimerKey();
        }
        
        try {
            // This parse sits inside the try, so a missing or bad "ctId" is wrapped by the generic
            // catch under the export key.
            int ctId = Integer.valueOf(crosstbId);
            // The crosstab is looked up within the caller's data set, and its bookmark is loaded.
            String bookMarkID = Model3Util.getCrossTabHome()
                    .findByCrossTabID(String.valueOf(ctId), zs.getDataSet().getId()).getBookmark()
                    .getId();
            EMBookmark bk = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bookMarkID);
            
            // Only the ViewData permission on the bookmark's access object grants access here. The
            // owner, root and top-report routes of isAuthorizedToViewCrosstab are not consulted.
            if (!PermissionCacheImpl.getInstance().hasPermission(zs.getUser(),
                bk.getACObject(), false, new String[] { "ViewData" })) {
                errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                        "ui.usability.no.view.permission", "CrosstabCSV"));
                super.saveErrors(request, errors);
                return actionMapping.findForward("showAuthorization");
            }
            // Refuses the export with the regeneration message when the crosstab's data does not
            // exist.
            if (!ChartCrossTabUtil.checkCrossTabDataExists(zs, ctId + "")) {
                errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                        "ui.label.tabulation.needs.to.be.regenerated", "CrossTabCSV"));
                super.saveErrors(request, errors);
                return actionMapping.findForward("showAuthorization");
            }
            // Refuses the export when the user lacks permission for the bookmark's measures.
            if (!CrosstabService.availableMeasurePermission(bk.getEmChartState(), zs.getUser())) {
                errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                        "ui.crosstab.error.access.denied.for.measure"));
                super.saveErrors(request, errors);
                return actionMapping.findForward("showAuthorization");
            }
            // The bookmark session is built before the headers are set, but it is refreshed with
            // runtime state only after them. Both happen before any body bytes are written.
            ZSession bkZs = BookMarkUtil.genZSession(bk, zs);
            String filename = EncodeUtil.specialcharToUnderscore(TableViewUtil.decode(request
                    .getParameter("userInputFileName")));
            // Same punctuation-to-underscore rule as the spreadsheet exports; ".csv" is added
            // after URL encoding.
            filename = filename.replaceAll("[-+*`&.$=^:,%#\"@/(){}\\[\\]~<>?|';!]", "_");
            // The response is not reset here, unlike the dimension CSV export. Headers are added
            // to whatever the response already holds.
            response.setHeader("Content-Type", "application/octetstream;" + charSet);
            response.setHeader("Content-Disposition", new StringBuilder().append(
                    "attachment; filename=").append(
                    URLEncoder.encode(filename, "UTF-8").replace("+", "")).append(".csv").append(
                    "; filename*=UTF-8''").append(
                    URLEncoder.encode(filename, "UTF-8").replace("+", "")).append(".csv").toString());
            WebUtil.addNoCache(response);
            CubeUtil.updateRuntimeStuff(bkZs, false);
            // From here, data and the number format come from the bookmark's session, while the
            // checks above used the caller's.
            zs = bkZs;
            zs.getUser().setExportNumberFormat(request.getParameter("numberFormat"));
            EMChartState cs = bk.getEmChartState();
            EmResourceBundle bundle = null;
            
            bundle = EmLocalizationManager.getBundle(
                "ExpensemapMessagesBundle", zs.getUser().getLocale());
            
            // The mark bytes go to the raw stream before the UTF-8 writer wraps it, so they appear
            // once, at the start of the file.
            OutputStream os = response.getOutputStream();
            os.write(0xEF);
            os.write(0xBB);
            os.write(0xBF);
            PrintWriter out = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
            
            // Each println ends one line of the CSV preamble; the empty println calls leave blank
            // separator lines.
            out.println(bundle.getValue("crosstab.csv.file.heading"));
            out.println();
            out.print(disclaimerKey);
            out.println();
            // The title is decoded for the plain-text line. The undecoded title is what the
            // formatter receives on the next call.
            out.println(TableViewUtil.decode(ChartCrossTabUtil.getTitle(bkZs, cs)));
            out.println();
            ViewerCube cube = new ViewerCube(zs);
            // The cube summary is written with the title passed where the dimension views pass
            // dimension ids.
            csvFormat.format(cube, ChartCrossTabUtil.getTitle(bkZs, cs), out);
            out.println();
            Set<MeasureMeta> measureMeta = bk.getEmChartState().getMeasures();
            String mesureStr = "";
            for (MeasureMeta meta : measureMeta) {
                mesureStr += meta.getId() + ",";
            }
            mesureStr = mesureStr.substring(0, mesureStr.length() - 1);
            List<String> colDimensionList = getDimension(cs, true);
            List<String> rowDimensionList = getDimension(cs, false);
            Set<MeasureMeta> measureSet = cs.getMeasures();
            MeasureMeta[] crosstabMeasures = measureSet.toArray(new MeasureMeta[measureSet.size()]);
            // The CSV writer shares the PrintWriter, so crosstab rows follow the preamble in the
            // same stream.
            CrosstabWriter crosstabWriter = new CrosstabCsvWriter(out);
            
            // Uses the CSV renderer variants but picks the layout by the same rule as the other
            // crosstab exports.
            if ((colDimensionList == null) || (colDimensionList.size() == 0)) {
                
                RowByRowCrosstabData crosstabData = new RowByRowCrosstabData(ctId,
                        rowDimensionList, colDimensionList, crosstabMeasures, zs);
                
                CrosstabRowByRowCSVRenderer rowByRowRenderer = new CrosstabRowByRowCSVRenderer(
                        crosstabData, crosstabWriter);
                rowByRowRenderer.renderCrosstab();
            } else {
                CrosstabData crosstabData = new CrosstabData(ctId, rowDimensionList,
                        colDimensionList, crosstabMeasures, zs, zs.getUser()
                                .getExportNumberFormat());
                CrosstabRowByColumnCSVRenderer rowByColumnRenderer = new CrosstabRowByColumnCSVRenderer(
                        crosstabData, crosstabWriter);
                rowByColumnRenderer.renderCrosstab();
            }
            
            // Required because the OutputStreamWriter buffers and is never closed.
            out.flush();
            return null;
        } catch (IOException ex) {
            EmSystemException err = new EmSystemException("errkey.export.exception.10001",
                    ex.getMessage(), ex);
            logger.error("exportCrossTabCSV", "IO Exception while exporting to CSV"
                + err.getMessage(), err);
            throw err;
        } catch (CubeException e) {
            // Cube failures keep their own localization key.
            EmSystemException err = new EmSystemException(e.getIl8nKey(), e.getMessage(), e);
            logger.error("exportCrossTabCSV", "Cube Exception while exportCrossTabCSV in dimension view"
                + err.getMessage(), err);
            throw err;
        } catch (EmSystemException e) {
            // An EmSystemException is rethrown as it is. This clause must stay before the generic
            // Exception catch, which wraps everything else under the export key.
            throw e;
        } catch (Exception ex) {
            EmSystemException rex = new EmSystemException("errkey.export.exception.10001", ex
                    .getMessage(), ex);
            logger.error("exportCrossTabCSV",
                "Exception while checking permission for export to exportCrossTabCSV"
                    + rex.getMessage(), rex);
            throw rex;
        }
        
    }
    
    /**
     * Method exportCrossTabPrint
     * 
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     *
     * @return ActionForward : Action
     */
    
    public ActionForward exportCrossTabPrint(
        ActionMapping actionMapping,
        ActionForm actionForm,
        HttpServletRequest request,
        HttpServletResponse response) {
        
        // Writes the crosstab as printable HTML: breadcrumb first, then the table, or a localized
        // "huge report" notice when the table would exceed the configured cell limit. No export
        // permission is needed, only the viewing checks below.
        ZSession zs = (ZSession) request.getSession().getAttribute("ZSession");
        // The cube is built from the caller's session. No bookmark session is generated here, so
        // the breadcrumb shows the caller's current view.
        ViewerCube cube = new ViewerCube(zs);
        // This parse is outside the try, so a missing or bad "ctId" throws NumberFormatException
        // without being logged or wrapped.
        int ctId = Integer.valueOf(request.getParameter("ctId"));
        try {
            String bookMarkID = Model3Util.getCrossTabHome()
                    .findByCrossTabID(String.valueOf(ctId), zs.getDataSet().getId()).getBookmark()
                    .getId();
            EMBookmark bk = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bookMarkID);
            
            ActionMessages errors = new ActionMessages();
            // The null dashboard and service skip the dashboard branch: owner, root, top-report
            // access or ViewData on the bookmark decides.
            if (!isAuthorizedToViewCrosstab(null, null, bk, zs.getUser(), zs.getDataSet())) {
                errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                        "ui.usability.no.view.permission", "Print"));
                super.saveErrors(request, errors);
                return actionMapping.findForward("showAuthorization");
            }
            // Refuses printing when the user lacks permission for the bookmark's measures.
            if (!CrosstabService.availableMeasurePermission(bk.getEmChartState(), zs.getUser())) {
                errors.add("org.apache.struts.action.GLOBAL_MESSAGE", new ActionMessage(
                        "ui.crosstab.error.access.denied.for.measure"));
                super.saveErrors(request, errors);
                return actionMapping.findForward("showAuthorization");
            }
            
            //add bread crumb
            cube.formatBreadCrumb(response.getWriter(), false);
            
            // The chart state supplies the dimension names and the measure set; the data is loaded
            // with the caller's session.
            EMChartState cs = bk.getEmChartState();
            Set<MeasureMeta> measureMeta = bk.getEmChartState().getMeasures();
            String mesureStr = "";
            for (MeasureMeta meta : measureMeta) {
                mesureStr += meta.getId() + ",";
            }
            mesureStr = mesureStr.substring(0, mesureStr.length() - 1);
            List<String> colDimensionList = getDimension(cs, true);
            List<String> rowDimensionList = getDimension(cs, false);
            EmResourceBundle bundle = EmLocalizationManager.getBundle(
                "ExpensemapMessagesBundle", zs.getUser().getLocale());
            // This is the same writer the breadcrumb was written to, so the table follows it
            // directly.
            PrintWriter out = response.getWriter();
            Set<MeasureMeta> measureSet = cs.getMeasures();
            MeasureMeta[] crosstabMeasures = measureSet.toArray(new MeasureMeta[measureSet.size()]);
            // Unlike the spreadsheet export, no unmerge flag is passed to this writer.
            CrosstabWriter crosstabWriter = new CrosstabHtmlWriter(out, false);
            if ((colDimensionList == null) || (colDimensionList.size() == 0)) {
                RowByRowCrosstabData rowbyRowCrosstabData = new RowByRowCrosstabData(ctId,
                        rowDimensionList, colDimensionList, crosstabMeasures, zs);
                // The cell estimate is (row leaves + 1) × measures. For example, 99 leaves and 3
                // measures give 300; with a limit of 250, the notice is printed instead of the
                // table.
                if (((rowbyRowCrosstabData.getRowLeafNodes().size() + 1) * measureSet.size()) <= ExpenseMapAppProperties
                        .getMaxCellLimitToDisplayTabulationInViewer()) {
                    CrosstabRowByRowRenderer rowByRowRenderer = new CrosstabRowByRowRenderer(
                            rowbyRowCrosstabData, crosstabWriter);
                    rowByRowRenderer.renderCrosstab();
                } else {
                    out.println("<table>");
                    out.println("<tr>");
                    out.println("<TD align=center CLASS=\"POPTD\">");
                    out.println(bundle.getValue("crosstab.3x3.huge.report.message"));
                    out.println("</TD>");
                    out.println("</tr>");
                    out.println("</table>");
                }
            } else {
                CrosstabData crosstabData = new CrosstabData(ctId, rowDimensionList,
                        colDimensionList, crosstabMeasures, zs, zs.getUser()
                                .getExportNumberFormat());
                // The grid estimate is (row leaves + 1) × measures × (column leaves + 1). For
                // example, 9 row leaves, 2 measures and 4 column leaves give 10 × 2 × 5 = 100
                // cells.
                if (((crosstabData.getRowLeafNodes().size() + 1) * (measureSet.size() * (crosstabData
                        .getColumnLeafNodes().size() + 1))) <= ExpenseMapAppProperties
                        .getMaxCellLimitToDisplayTabulationInViewer()) {
                    CrosstabRowByColumnRenderer crosstabRowByColumnRenderer = new CrosstabRowByColumnRenderer(
                            crosstabData, crosstabWriter);
                    crosstabRowByColumnRenderer.renderCrosstab();
                } else {
                    out.println("<table>");
                    out.println("<tr>");
                    out.println("<TD align=center CLASS=\"POPTD\">");
                    out.println(bundle.getValue("crosstab.3x3.huge.report.message"));
                    out.println("</TD>");
                    out.println("</tr>");
                    out.println("</table>");
                }
                
            }
            // Flushes the breadcrumb and the table or notice; null tells Struts the response is
            // written.
            out.flush();
            return null;
        } catch (IOException ex) {
            // Print I/O failures use the unknown-error key, not the export key used by the other
            // handlers.
            EmSystemException err = new EmSystemException("errkey.unknown.10001", ex.getMessage(),
                    ex);
            logger.error("exportCrossTabPrint", "IO Exception while printing" + err.getMessage(),
                    err);
            throw err;
        } catch (CubeException e) {
            EmSystemException err = new EmSystemException(e.getIl8nKey(), e.getMessage(), e);
            logger.error("exportCrossTabPrint",
                "Cube Exception while exportCrossTabPrint in dimension view" + err.getMessage(), err);
            throw err;
        } catch (EmSystemException e) {
            // Keeps the key of an existing EmSystemException; must stay before the generic catch.
            throw e;
        } catch (Exception ex) {
            EmSystemException rex = new EmSystemException("errkey.export.exception.10001", ex
                    .getMessage(), ex);
            // This handler logs failures under the crosstab spreadsheet handler's name.
            logger.error("exportCrossTabExcel",
                "Exception while checking permission for export to exportCrossTabExcel"
                    + rex.getMessage(), rex);
            throw rex;
        }
        
    }
    
    /**
     * Returns the first panel whose id equals the "dbPanelId" parameter, or null when none
     * matches. When the parameter is absent, the equals calls all return false, so the result is
     * null. Every panel must have a non-null id.
     */
    private DashboardPanel getCurrentPanel(
        HttpServletRequest request,
        List<DashboardPanel> dashBoardPanels) {
        DashboardPanel currPanel = null;
        for (int panelCount = 0; panelCount < dashBoardPanels.size(); panelCount++) {
            DashboardPanel dbPanel = dashBoardPanels.get(panelCount);
            if (dbPanel.getDashboardPanelId().equals(request.getParameter("dbPanelId"))) {
                currPanel = dbPanel;
                break;
            }
        }
        return currPanel;
        
    }
    
    /**
     * Grants viewing in this order: the bookmark's owner or a root user; then a top report for the
     * bookmark together with top-report rights on the data set. When a dashboard is given, its
     * visibility alone decides the result. Otherwise ViewData on the bookmark decides.
     */
    private boolean isAuthorizedToViewCrosstab(
        DashboardService dashboardService,
        Dashboard dashboard,
        EMBookmark bk,
        ACUser user,
        DataSet ds) {
        
        // The bookmark must have an owning user, since equals is called on it.
        if (bk.getAcUser().equals(user) || user.isRootUser()) {
            return true;
        } else {
            
            TopnReportMeta topReports = TopnReportsLogic.getInstance().getTopReports(bk.getId());
            // A top report for this bookmark only grants access together with the create or view
            // top-report permissions checked on the data set's access object.
            if ((topReports != null)
                && ACManager.getManager().hasPermission(user,
                    new String[] { "CreateTopReports", "ViewTopReports" },
                    ds.getACObject(), false)) {
                return true;
            }
            if (dashboard != null) {
                // With a dashboard present, its answer is final; a false result here does not fall
                // through to the ViewData check. The service is only used here, so a null service
                // is fine whenever the dashboard is null.
                return dashboardService.canViewTheDashboards(user, ds, new Dashboard[] { dashboard });
                
            }
            
            // The fallback when no dashboard is given: the user needs the ViewData permission on
            // the bookmark's access object.
            return (ACManager.getManager().hasPermission(user,
                new String[] { "ViewData" }, bk.getACObject(), false));
        }
    }
}
