/*
 * Builds the XML request that asks a report engine to export a set of dashboards, using the user,
 * data set and cube of the session given at construction. Setting the dashboard list also walks
 * each panel. For crosstab and analytics panels, it obtains the reporting-engine result id,
 * regenerating the result when needed, and keeps it as a child job. requestString then writes a
 * header from the session user, a booklet element, one DASHBOARD element per dashboard with a
 * Panel per non-null panel, the child job list and an optional virtual currency element.
 * setDashboardList and the preference, paging, filter and chart-state setters must run before
 * requestString, because panel output and the job list read those fields.
 */
package com.melnenix.viewer.dashboards.common.valueobjects;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.util.AnalyticUtil;
import com.melnenix.analytics.common.util.AnalyticUtility;
import com.melnenix.analytics.common.valueobjects.AnalyticReportHeaderVO;
import com.melnenix.analytics.common.valueobjects.AnalyticsRequest;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.ReportViewType;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.dashboards.common.exceptions.DashboardBusinessException;
import com.melnenix.viewer.dashboards.model.helper.DashboardExportRequestHelper;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.ConditionType;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;
import com.dorsavik.expensemap.framework.exception.EmBusinessException;
import com.dorsavik.expensemap.framework.exception.ZPortConnectionException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.BookMarkUtil;
import com.dorsavik.expensemap.view.BreadCrumbUtil;
import com.dorsavik.expensemap.view.ChartCrossTabUtil;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.EncodeUtil;
import com.dorsavik.util.NestedRuntimeException;
import com.dorsavik.util.XMLTagWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mutable holder filled through setters and turned into XML by requestString; per-panel detail is
 * written by DashboardExportRequestHelper, which shares this instance's session.
 */
public class DashboardExportRequest {
    private static final ClassLogger LOGGER = ClassLogger.getInstance(DashboardExportRequest.class);
    /**
     * HTML-encoded into the name attribute of the Booklet element.
     */
    private String fileName;
    private String adminPassword;
    private String notes;
    private String userId;
    private String userName;
    private String userDisplayName;
    private String requestType;
    /**
     * Connection string written for panels whose type is neither Analytics nor CROSSTAB; those two
     * types take a JDBC URL from the session's data set instead.
     */
    private String connectionString;
    private String dateSubmitted;
    private String expirationDate;
    /**
     * Passed to the helper for bookmark panels and for filters of every panel.
     */
    private String exportType;
    private String pdfReportEngineUrl;
    /**
     * Written into the header as its decimal string.
     */
    private int priority;
    private ZSession zsession;
    /**
     * Walked in list order, so dashboards appear in the XML in this order.
     */
    private List<DashboardVO> dashboardList;
    /**
     * Built by setDashboardList and stays null until it runs.
     */
    private List<AsynchJob> asynchJobs;
    /**
     * Keyed by dimension id; graph bookmark panels look up their dimension meta id here and need
     * an entry.
     */
    private Map<String, EMDimensionPreferences> dimPrefs;
    private Map<String, String> collapseNodes;
    private Map<String, String> expandedNodes;
    private Map<String, String> nodeTrvInfo;
    private Map<String, String> filterMap;
    /**
     * Keyed by dashboard panel id, value is the page index for bookmark panels.
     */
    private Map<String, String> pagingMap;
    /**
     * Keyed by dashboard panel id; only consulted for analytics panels shown as a graph.
     */
    private Map<String, AnalyticChartState> analyticChartState;

    /**
     * The session is the single source of user, data set, cube meta and currency data for every
     * later step.
     */
    public DashboardExportRequest(ZSession zs) {
        this.zsession = zs;
    }

    /**
     * Assembles the declaration, the ExportPDFRequest root, the header and then the body in that
     * order, logs the full XML at debug and info level, and returns it.
     */
    public String requestString() throws DashboardBusinessException {
        StringBuilder sb = new StringBuilder();
        sb.append(XMLTagWriter.writeXMLTag());
        sb.append(XMLTagWriter.writeOpenTag("ExportPDFRequest"));
        this.writeHeader(sb);
        this.writeBody(sb);
        sb.append(XMLTagWriter.writeCloseTag("ExportPDFRequest"));
        LOGGER.debug("DBRequest.toString()", sb.toString());
        LOGGER.info("\n \n" + sb.toString() + "\n \n");
        return sb.toString();
    }

    /**
     * Reads identity, locale and formats from the session user, not from the userId or userName
     * fields. LinkedHashMap keeps the attributes in insertion order, so the header always lists
     * them as put here.
     */
    private void writeHeader(StringBuilder xml) {
        ACUser acuser = this.zsession.getUser();
        Map<String, String> attr = new LinkedHashMap<>();
        String pdfDir = ExpenseMapAppProperties.getDashboardPdfDirectory();
        attr.put("userId", acuser.getId());
        attr.put("userName", acuser.getName());
        attr.put("userDisplayName", acuser.getDisplayName());
        attr.put("priority", String.valueOf(this.priority));
        attr.put("submissionDate", this.dateSubmitted);
        attr.put("expirationDate", this.expirationDate);
        attr.put("Locale", acuser.getLocale().toString());
        attr.put("UserNumberFormat", acuser.getNumberFormat());
        attr.put("pdfRootFolder", pdfDir);
        attr.put("UserDateFormat", acuser.getDateFormat());
        xml.append(XMLTagWriter.writeSimpleTag("Header", attr));
        attr.clear();
    }

    /**
     * The Booklet element is opened and closed at once, so it only carries its name and notes
     * attributes; all dashboard content follows it as siblings inside Body.
     */
    private void writeBody(StringBuilder xml) throws DashboardBusinessException {
        xml.append(XMLTagWriter.writeOpenTag("Body"));
        Map<String, String> attr = new LinkedHashMap<>();
        attr.put("name", EncodeUtil.htmlEncode(this.fileName));
        attr.put("Notes", EncodeUtil.htmlEncode(this.notes));
        xml.append(XMLTagWriter.writeOpenTag("Booklet", attr));
        xml.append(XMLTagWriter.writeCloseTag("Booklet"));
        attr.clear();
        this.writeReportDefinition(xml);
        xml.append(XMLTagWriter.writeCloseTag("Body"));
    }

    /**
     * One attribute map is reused and cleared after every tag, so attributes of one element never
     * leak into the next; returns the same builder it was given.
     */
    protected StringBuilder writeReportDefinition(StringBuilder xml) throws DashboardBusinessException {

            Map<String, String> attr = new LinkedHashMap<>();
            Iterator<DashboardVO> dashboardIterator = this.dashboardList.iterator();

            while(dashboardIterator.hasNext()) {
                DashboardVO dashboard = dashboardIterator.next();
                attr.put("id", dashboard.getId());
                attr.put("name", EncodeUtil.htmlEncode(dashboard.getName()));
                xml.append(XMLTagWriter.writeOpenTag("DASHBOARD", attr));
                attr.clear();
                Iterator<DashboardPanel> panelIterator = dashboard.getDashboardPanels().iterator();

                while(panelIterator.hasNext()) {
                    DashboardPanel panel = panelIterator.next();
                    // Null entries in a dashboard's panel list are skipped without output.
                    if (panel != null) {
                        this.processPanel(xml, panel);
                    }
                }

                xml.append(XMLTagWriter.writeCloseTag("DASHBOARD"));
            }

            // Lists one childJob per entry built by setDashboardList, each carrying the engine
            // result id and the engine URL for its panel type.
            xml.append(XMLTagWriter.writeOpenTag("CHILD_JOSBS"));
            Iterator<AsynchJob> jobIterator = this.asynchJobs.iterator();

            while(jobIterator.hasNext()) {
                AsynchJob asynchJob = jobIterator.next();
                attr.put("eriId", asynchJob.getEriId());
                attr.put("eriUrl", asynchJob.getEriUrl());
                xml.append(XMLTagWriter.writeSimpleTag("childJob", attr));
                attr.clear();
            }

            xml.append(XMLTagWriter.writeCloseTag("CHILD_JOSBS"));
            // Emitted only when the session's conversion factor is non-zero. The factor is written
            // through string concatenation of the double, so 1.25 becomes "1.25".
            if (this.zsession.getVirtualCurrencyConversionFactor() != 0.0D) {
                attr.put("currencySymbol", this.zsession.getVirtualCurrencySymbol());
                attr.put("conversionFactor", this.zsession.getVirtualCurrencyConversionFactor() + "");
                xml.append(XMLTagWriter.writeSimpleTag("VirtualCurrency", attr));
                attr.clear();
            }

            return xml;

    }

    /**
     * Writes one Panel element: a Database connection, id, name and view type, then type-specific
     * content from the helper, and finally filters for every panel type.
     */
    private void processPanel(StringBuilder xml, DashboardPanel panel) throws DashboardBusinessException {
        DashboardPanelContent panelContent = panel.getPanelContent();
        ACUser acuser = this.zsession.getUser();
        Map<String, String> attr = new LinkedHashMap<>();
        DashboardPanelPreferences panelPrefs = panelContent.getPanelPreferencesByUser(acuser);
        // Falls back to the dashboard owner's preferences when the current user has none for this
        // panel.
        if (panelPrefs == null) {
            panelPrefs = panelContent.getPanelPreferencesByUser(panel.getDashboard().getAcUser());
        }

        DashboardExportRequestHelper requestHelper = new DashboardExportRequestHelper(this.zsession);
        // Concatenates the panel type with the preference view type and is written verbatim into
        // the Viewtype element.
        String viewType = panelContent.getPanelType() + panelPrefs.getViewType();
        xml.append(XMLTagWriter.writeOpenTag("Panel"));
        // This variable first holds the JDBC URL for the Database element and is later reused for
        // the bookmark page index.
        String pageIndex;
        // Panel type comparisons are case-insensitive, so "analytics" and "ANALYTICS" take the
        // same branch.
        if ("Analytics".equalsIgnoreCase(panelContent.getPanelType())) {
            pageIndex = this.zsession.getDataSet().getAnalyticsReportingEngineJDBCUrl();
            attr.put("ConnectionString", pageIndex);
            xml.append(XMLTagWriter.writeSimpleTag("Database", attr));
            attr.clear();
        } else if ("CROSSTAB".equalsIgnoreCase(panelContent.getPanelType())) {
            pageIndex = this.zsession.getDataSet().getTabulationReportingEngineJdbcUrl();
            attr.put("ConnectionString", pageIndex);
            xml.append(XMLTagWriter.writeSimpleTag("Database", attr));
            attr.clear();
        } else {
            attr.put("ConnectionString", this.connectionString);
            xml.append(XMLTagWriter.writeSimpleTag("Database", attr));
            attr.clear();
        }

        xml.append(XMLTagWriter.writeOpenTag("id"));
        // The panel id is wrapped in CDATA; the name is HTML-encoded first and then wrapped in
        // CDATA.
        xml.append("<![CDATA[").append(panel.getDashboardPanelId()).append("]]>");
        xml.append(XMLTagWriter.writeCloseTag("id"));
        xml.append(XMLTagWriter.writeOpenTag("name"));
        xml.append("<![CDATA[").append(EncodeUtil.htmlEncode(panel.getPanelName())).append("]]>");
        xml.append(XMLTagWriter.writeCloseTag("name"));
        xml.append(XMLTagWriter.writeOpenTag("Viewtype"));
        xml.append(viewType);
        xml.append(XMLTagWriter.writeCloseTag("Viewtype"));
        boolean isReqComplete;
        // For bookmark panels the page index defaults to the empty string when pagingMap has no
        // entry for the panel id.
        if ("Bookmark".equalsIgnoreCase(panelContent.getPanelType())) {
                    pageIndex = "";
                    if (this.pagingMap.containsKey(panel.getDashboardPanelId())) {
                        pageIndex = this.pagingMap.get(panel.getDashboardPanelId());
                    }

                    // Preferences are appended only when the helper reports the bookmark content
                    // as complete.
                    isReqComplete = requestHelper.processBookmarkPanel(this.exportType, pageIndex, panel, xml);
                    if (isReqComplete) {
                        if (ReportViewType.TABLE.equals(panelPrefs.getViewType())) {
                            requestHelper.createTablePreferences(xml, panel, this.dimPrefs, this.collapseNodes, this.expandedNodes, this.nodeTrvInfo);
                        } else if (ReportViewType.GRAPH.equals(panelPrefs.getViewType())) {
                            DimensionMeta dimMeta = panel.getPanelContent().getDimensionMeta();
                            EMDimensionPreferences emDimPreference = this.dimPrefs.get(dimMeta.getId());
                            List<ColumnMeta> listColumnMeta = emDimPreference.getViewableAttributes();
                            // Joins the viewable attribute names with a trailing comma after each
                            // one, so attributes Amount and Vendor give "Amount,Vendor,"; no
                            // attributes give an empty string.
                            StringBuffer sb = new StringBuffer();
                            xml.append(XMLTagWriter.writeOpenTag("TableViewPreferences"));
                            Iterator<ColumnMeta> columnIterator = listColumnMeta.iterator();

                            while(columnIterator.hasNext()) {
                                ColumnMeta columnMeta = columnIterator.next();
                                sb.append(columnMeta.getName()).append(",");
                            }

                            attr.put("attributes", sb.toString());
                            xml.append(XMLTagWriter.writeSimpleTag("DisplayAttributes", attr));
                            xml.append(XMLTagWriter.writeCloseTag("TableViewPreferences"));
                            requestHelper.createChartPreferences(xml, panelPrefs);
                        }
                    }
        } else if ("crosstab".equalsIgnoreCase(panelContent.getPanelType())) {
                    // Chart preferences follow only when the crosstab content was written
                    // completely and the panel is shown as a graph.
                    isReqComplete = requestHelper.processCrossTabPanel(panel, xml);
                    if (isReqComplete && ReportViewType.GRAPH.equals(panelPrefs.getViewType())) {
                        requestHelper.createChartPreferences(xml, panelPrefs);
                    }
        } else if ("Analytics".equalsIgnoreCase(panelContent.getPanelType())) {
                    // Analytics content is always written. Chart preferences, any saved chart
                    // state for this panel id, and the chart column follow only for the graph
                    // view.
                    requestHelper.processAnalyticsPanel(panelPrefs.getViewType(), panel, xml);
                    if (panelPrefs.getViewType() == ReportViewType.GRAPH) {
                        requestHelper.createChartPreferences(xml, panelPrefs);
                        if (this.analyticChartState.containsKey(panel.getDashboardPanelId())) {
                            requestHelper.createAnalyticsChartState(xml, this.analyticChartState.get(panel.getDashboardPanelId()));
                        }

                        requestHelper.createChartColumn(panel, xml);
                    }
        }

        // Filters are written for every panel, including types that match none of the branches
        // above.
        requestHelper.createFilters(this.filterMap, this.exportType, panel, xml);
        xml.append(XMLTagWriter.writeCloseTag("Panel"));
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAdminPassword() {
        return this.adminPassword;
    }

    public void setAdminPassword(String adminPassword) {
        this.adminPassword = adminPassword;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserDisplayName() {
        return this.userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public String getRequestType() {
        return this.requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getConnectionString() {
        return this.connectionString;
    }

    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    public String getDateSubmitted() {
        return this.dateSubmitted;
    }

    public void setDateSubmitted(String dateSubmitted) {
        this.dateSubmitted = dateSubmitted;
    }

    public String getExpirationDate() {
        return this.expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Map<String, EMDimensionPreferences> getDimPrefs() {
        return this.dimPrefs;
    }

    public void setDimPrefs(Map<String, EMDimensionPreferences> dimPrefs) {
        this.dimPrefs = dimPrefs;
    }

    public List<DashboardVO> getDashboardList() {
        return this.dashboardList;
    }

    /**
     * Assigns the list and then builds the child jobs from it immediately. Any failure is logged
     * and rethrown as NestedRuntimeException, and the list stays assigned even when the job build
     * fails.
     */
    public void setDashboardList(List<DashboardVO> dashboardList) {
        this.dashboardList = dashboardList;

        try {
            this.asynchJobs = this.createAsynchJobs(dashboardList);
        } catch (Exception e) {
            LOGGER.error("setDashboardList", "Error while creating asy jobs" + e.getMessage(), e);
            throw new NestedRuntimeException("Error while creating asy jobs", e);
        }
    }

    /**
     * Only CROSSTAB and ANALYTICS panels are considered. A panel whose id lookup returns null, for
     * example because the user lacks permission, adds no job. A dashboard with a bookmark panel, a
     * permitted crosstab and a denied analytics panel therefore yields one job.
     */
    private List<AsynchJob> createAsynchJobs(List<DashboardVO> dbList) throws Exception {
        List<AsynchJob> asyList = new ArrayList<>();
        Iterator<DashboardVO> dashboardIterator = dbList.iterator();

        while(dashboardIterator.hasNext()) {
            DashboardVO dashboardVO = dashboardIterator.next();
            Iterator<DashboardPanel> panelIterator = dashboardVO.getDashboardPanels().iterator();

            while(panelIterator.hasNext()) {
                DashboardPanel aPanel = panelIterator.next();
                String panelType = aPanel.getPanelContent().getPanelType();
                if (panelType.equalsIgnoreCase("CROSSTAB") || panelType.equalsIgnoreCase("ANALYTICS")) {
                    AsynchJob asynchJob = new AsynchJob();
                    String eriID = this.getriId(aPanel);
                    if (eriID != null) {
                        asynchJob.setEriId(eriID);
                        asynchJob.setEriUrl(this.getEriUrl(panelType));
                        asyList.add(asynchJob);
                    }
                }
            }
        }

        return asyList;
    }

    /**
     * Picks the tabulation engine URL for crosstabs and the analytics engine URL otherwise;
     * returns null for any other type, which createAsynchJobs never passes.
     */
    private String getEriUrl(String panelType) {
        String eriUrl = null;
        if (panelType.equalsIgnoreCase("CROSSTAB")) {
            eriUrl = this.zsession.getDataSet().getTabulationReportingEngineUrl();
        } else if (panelType.equalsIgnoreCase("ANALYTICS")) {
            eriUrl = this.zsession.getDataSet().getAnalyticsReportingEngineUrl();
        }

        return eriUrl;
    }

    /**
     * Returns the engine result id for a crosstab or analytics panel, or null when the user may
     * not view it. Getting the id may regenerate the crosstab or the analytics report first.
     */
    private String getriId(DashboardPanel panel) throws Exception {
        String eriId = null;
        String panelType = panel.getPanelContent().getPanelType();
        if (panelType.equalsIgnoreCase("CROSSTAB")) {
            DashboardPanelContent panelContent = panel.getPanelContent();
            EMBookmark bookmark = panelContent.getBookmark();
            // The crosstab is found before the permission checks, which read the bookmark's chart
            // state for dimension and measure access.
            CrossTab crosstab = this.findCrosstabFromBookmarkAndUser(bookmark.getId(), bookmark, this.zsession);
            if (!CrosstabService.checkDimensionPermissionForCrosstab(this.zsession, bookmark.getEmChartState(), null)) {
                return null;
            }

            if (!CrosstabService.availableMeasurePermission(bookmark.getEmChartState(), this.zsession.getUser())) {
                return null;
            }

            try {
                // A cancelled crosstab is kept as found; otherwise one that checkCrossTabIsValid
                // rejects is regenerated through the bookmark's own session.
                if (!CrosstabService.isCancelledCrosstab(this.zsession, crosstab) && !checkCrossTabIsValid(this.zsession, crosstab, bookmark)) {
                    crosstab = this.regenerateCrosstab(this.zsession, bookmark);
                }
            } catch (ZPortConnectionException z) {
                // Connection failures to the reporting engine surface as a
                // DashboardBusinessException with this message key; other exceptions propagate
                // unchanged.
                throw new DashboardBusinessException("error.connecting.reporting.engine", z);
            }

            eriId = crosstab.getCrossTabId();
        } else if (panelType.equalsIgnoreCase("ANALYTICS")) {
            String reportId = panel.getPanelContent().getAnalyticsReportId();
            AnalyticsFacade facade = getAnalyticsFacade();
            // Requires the ViewAnalytics permission on the data set's access-control object before
            // any conditions are fetched.
            if (!ACManager.getManager().hasPermission(this.zsession.getUser(), "ViewAnalytics", this.zsession.getDataSet().getACObject())) {
                return null;
            }

            List<AnalyticCondition> list = facade.getAnalyticsConditions(this.zsession.getDataSet().getName(), reportId);
            if (!AnalyticUtil.canViewAnalytics(this.zsession.getUser(), this.zsession.getCubeMeta(), list)) {
                return null;
            }

            AnalyticReportHeaderVO reportHeader = null;
            reportHeader = facade.getAnalyticReportHeaderVO(this.zsession.getCubeMeta().getId(), reportId, this.zsession.getUser());
            // Engine ids "-1" and "-2" mean the report has to be regenerated before export
            if (reportHeader.getEriId().equals("-1") || reportHeader.getEriId().equals("-2")) {
                this.regenerateAnalytics(reportId);
            }

            // The header is read again so that an id produced by regeneration is the one returned.
            reportHeader = facade.getAnalyticReportHeaderVO(this.zsession.getCubeMeta().getId(), reportId, this.zsession.getUser());
            eriId = reportHeader.getEriId();
        }

        return eriId;
    }

    /**
     * Returns false when the crosstab or its id is null, when its state is -1 or 0, or when no
     * data exists for it. The state checks run first, so the data query is only made for other
     * states.
     */
    private static boolean checkCrossTabIsValid(ZSession zs, CrossTab crosstab, EMBookmark bk) throws Exception {
        if (crosstab != null && crosstab.getCrossTabId() != null) {
            if (crosstab.getState() == -1) {
                LOGGER.info("Crosstab " + bk.getEmChartState().getChartName() + "is in invalid state.");
                return false;
            } else if (crosstab.getState() == 0) {
                LOGGER.info("Crosstab " + bk.getEmChartState().getChartName() + "is in invalid state.");
                return false;
            } else if (!ChartCrossTabUtil.checkCrossTabDataExists(zs, crosstab.getCrossTabId())) {
                LOGGER.info("Data does not exist for Crosstab " + bk.getEmChartState().getChartName());
                return false;
            } else {
                return true;
            }
        } else {
            LOGGER.info("Crosstab " + bk.getEmChartState().getChartName() + "is not yet created.");
            return false;
        }
    }

    /**
     * Regeneration runs in the session of a viewer cube rebuilt from the bookmark, not in the
     * caller's session.
     */
    private CrossTab regenerateCrosstab(ZSession zs, EMBookmark bookMark) throws EmBusinessException {
        ViewerCube bkCube = this.getViewerCubeForBookmark(zs, bookMark.getId());
        ZSession workingZS = bkCube.getZSession();
        CrossTab crosstab = CrosstabService.getInstance().regenerateCrosstab(bookMark, workingZS);
        return crosstab;
    }

    /**
     * Loads the bookmark by id, derives a session from it and the caller's session, and refreshes
     * its runtime state. Any exception is logged and rethrown as NestedRuntimeException.
     */
    private ViewerCube getViewerCubeForBookmark(ZSession zs, String bookMarkId) {
        ViewerCube bkCube = null;

        try {
            EMBookmark bk = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bookMarkId);
            ZSession bkZs = BookMarkUtil.genZSession(bk, zs);
            CubeUtil.updateRuntimeStuff(bkZs, false);
            // The cube uses the bookmark session itself unless dimension roots are set. In that
            // case a duplicate with all constraints removed is used, so the bookmark session keeps
            // its constraints.
            ZSession bkZsCopy = bkZs;
            boolean areDimRootsSet = BreadCrumbUtil.areDimRootsSet(bkZs);
            if (areDimRootsSet) {
                bkZsCopy = bkZs.duplicate();
                TableViewUtil.deleteAllConstraints(bkZsCopy);
            }

            bkCube = new ViewerCube(bkZsCopy);
            return bkCube;
        } catch (Exception e) {
            LOGGER.error("DasboardPanelRendererAction", "Error while rebuilding bookmark for table view: " + e.getMessage(), e);
            throw new NestedRuntimeException("Error while rebuilding bookmark for table view", e);
        }
    }

    /**
     * Rebuilds an analytics request from the stored report master and its conditions and submits
     * it for regeneration under the cube meta id.
     */
    private void regenerateAnalytics(String reportId) throws Exception {
        AnalyticsFacade facade = getAnalyticsFacade();
        String cubeName = this.zsession.getCubeMeta().getId();
        List<AnalyticCondition> analyticConditionList = facade.getAnalyticsConditions(cubeName, reportId);
        // reportId must parse as an integer to serve as the master's primary key; otherwise the
        // Integer constructor throws NumberFormatException.
        AnalyticMaster reportMaster = Model3Util.getAnalyticMasterHome().findByPrimaryKey(new Integer(reportId));
        AnalyticsRequest request = this.createAnalyticRequest(facade, reportMaster, analyticConditionList, this.zsession);
        facade.regenerateAnalyticReport(cubeName, request, this.zsession);
    }

    /**
     * Copies type, name, description and id from the master and user data from the session. It
     * uses a fixed priority of 300 and sets the submission date to the current epoch milliseconds
     * as a string.
     */
    private AnalyticsRequest createAnalyticRequest(AnalyticsFacade facade, AnalyticMaster reportMaster, List<AnalyticCondition> analyticConditionList, ZSession zs) throws AnalyticsBusinessException {
        AnalyticsRequest request = new AnalyticsRequest();
        Map<String, DimensionVO> dimList = AnalyticUtility.getDimensions(facade, zs.getCubeMeta(), zs.getUser());
        request.setReportType(reportMaster.getReportType());
        request.setReportName(reportMaster.getReportName());
        request.setDescription(reportMaster.getReportDescription());
        request.setUserId(zs.getUser().getId());
        request.setUserName(zs.getUser().getName());
        request.setPriority(300);
        request.setDateSubmitted(String.valueOf(System.currentTimeMillis()));
        request.setExpirationDate(AnalyticUtil.getExpirationDate());
        request.setAnalyticConditions(analyticConditionList);
        request.setId(reportMaster.getId());
        // Transaction reports take default dimensions from every dimension-attribute condition;
        // other report types take them only from the first condition.
        if (reportMaster.getReportType().equals(ReportType.TRANSACTION)) {
            this.setBaseDimensionForTrx(dimList, request);
        } else {
            this.setBaseDimensionForDim(dimList, request);
        }

        // Trend and top-N conditions are copied only when the master defines them.
        if (reportMaster.getTrendCondition() != null) {
            request.setTrendAnalyticCondition(reportMaster.getTrendCondition());
        }

        if (reportMaster.getTopnCondition() != null) {
            request.setTopnAnalyticCondition(reportMaster.getTopnCondition());
        }

        return request;
    }

    /**
     * Maps each DIMENSION_ATTRIBUTE condition's category to its dimension's level count. For
     * example, categories A with 3 levels and B with 2 give {A=3, B=2}. Repeated categories
     * overwrite with the same value, and each category must be a key of dimList.
     */
    private void setBaseDimensionForTrx(Map<String, DimensionVO> dimList, AnalyticsRequest request) {
        Map<String, Integer> dimensionList = new HashMap<>();
        Iterator<AnalyticCondition> conditionIterator = request.getAnalyticConditions().iterator();

        while(conditionIterator.hasNext()) {
            AnalyticCondition condition = conditionIterator.next();
            if (condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE)) {
                dimensionList.put(condition.getCategory(), new Integer(dimList.get(condition.getCategory()).getLevels()));
            }
        }

        request.setDefaultDimension(dimensionList);
    }

    /**
     * Uses only the first condition, whatever its type. The condition list must be non-empty,
     * because get(0) on an empty list throws IndexOutOfBoundsException, and the category must be a
     * key of dimList.
     */
    private void setBaseDimensionForDim(Map<String, DimensionVO> dimList, AnalyticsRequest request) {
        Map<String, Integer> dimensionList = new HashMap<>();
        AnalyticCondition condition = request.getAnalyticConditions().get(0);
        dimensionList.put(condition.getCategory(), new Integer(dimList.get(condition.getCategory()).getLevels()));
        request.setDefaultDimension(dimensionList);
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Map<String, String> getCollapseNodes() {
        return this.collapseNodes;
    }

    public void setCollapseNodes(Map<String, String> collapseNodes) {
        this.collapseNodes = collapseNodes;
    }

    public Map<String, String> getExpandedNodes() {
        return this.expandedNodes;
    }

    public void setExpandedNodes(Map<String, String> expandedNodes) {
        this.expandedNodes = expandedNodes;
    }

    public Map<String, String> getNodeTrvInfo() {
        return this.nodeTrvInfo;
    }

    public void setNodeTrvInfo(Map<String, String> nodeTrvInfo) {
        this.nodeTrvInfo = nodeTrvInfo;
    }

    private CrossTab findCrosstabFromBookmarkAndUser(String bookMarkId, EMBookmark bookMark, ZSession zsToUse) {
        CrossTab crsstab;
        // The root user works on the crosstab of the bookmark's owner
        if (zsToUse.getUser().isRootUser()) {
            crsstab = CrosstabService.getInstance().findByBookmarkandUser(bookMarkId, bookMark.getAcUser().getId());
        } else {
            crsstab = CrosstabService.getInstance().findByBookmarkandUser(bookMarkId, zsToUse.getUser().getId());
        }

        return crsstab;
    }

    /**
     * Looks up the facade by bean name from the application context on every call; the result is
     * not cached here.
     */
    private final AnalyticsFacade getAnalyticsFacade() {
        return ApplicationContextLocator.getBean("AnalyticsService", AnalyticsFacade.class);
    }

    /**
     * Null until setDashboardList has run.
     */
    public List<AsynchJob> getAsynchJobs() {
        return this.asynchJobs;
    }

    public Map<String, String> getFilterMap() {
        return this.filterMap;
    }

    public void setFilterMap(Map<String, String> filterMap) {
        this.filterMap = filterMap;
    }

    public Map<String, String> getPagingMap() {
        return this.pagingMap;
    }

    /**
     * Keys are dashboard panel ids; only bookmark panels read this map.
     */
    public void setPagingMap(Map<String, String> pagingMap) {
        this.pagingMap = pagingMap;
    }

    public String getExportType() {
        return this.exportType;
    }

    public void setExportType(String exportType) {
        this.exportType = exportType;
    }

    public String getPdfReportEngineUrl() {
        return this.pdfReportEngineUrl;
    }

    public void setPdfReportEngineUrl(String pdfReportEngineUrl) {
        this.pdfReportEngineUrl = pdfReportEngineUrl;
    }

    public Map<String, AnalyticChartState> getAnalyticChartState() {
        return this.analyticChartState;
    }

    /**
     * Keys are dashboard panel ids; only graph-view analytics panels read their entry.
     */
    public void setAnalyticChartState(Map<String, AnalyticChartState> analyticChartState) {
        this.analyticChartState = analyticChartState;
    }
}
