/*
 * Rebuilds a previously exported dashboard PDF, identified by the "fileId" request parameter. It
 * loads the stored PDF master record and continues only when the record's user id equals the
 * session user's id. It then collects the dashboards and panels named in the record's content
 * entries and builds an export request. That request carries the session's connection settings
 * plus the per-panel display state saved with the record, held in maps keyed by panel id. The
 * request is serialized and dispatched, and the returned report id is stored against the file id;
 * "success" is returned whether or not the ids matched.
 */
package com.melnenix.viewer.dashboards.controllers.actions;

import com.melnenix.viewer.dashboards.common.exceptions.DashboardBusinessException;
import com.melnenix.viewer.dashboards.common.valueobjects.AnalyticChartState;
import com.melnenix.viewer.dashboards.common.valueobjects.DashboardExportRequest;
import com.melnenix.viewer.dashboards.common.valueobjects.DashboardVO;
import com.melnenix.viewer.dashboards.model.helper.DashboardExportRequestHelper;
import com.melnenix.viewer.dashboards.model.helper.DashboardRequestDispatcher;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfFilters;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfMaster;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfState;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Typically used to regenerate user specific dashboards pdf.
 *
 */
public class RegenerateDashboardPdfAction extends DashboardAction {
    /**
     * Forward name returned on every path of executeDashboardLogic, including when the ownership
     * comparison fails.
     */
    private static final String SUCCESS = "success";

    /**
     * Runs the regeneration steps in a fixed order: the dashboard list must exist before
     * getRequest embeds it, and the request must be complete before it is serialized and
     * submitted.
     */
    @Override
    protected String executeDashboardLogic(ActionMapping mapping,
            ActionForm form , HttpServletRequest request ,
            HttpServletResponse response)
            throws DashboardBusinessException {

        String fileId = request.getParameter("fileId");
        ZSession zs = getZSession(request);
        DashboardService dashboardService = DashboardServiceImpl.getInstance();
        // The master record is loaded before the user check because the owner id being compared
        // comes from it.
        DashboardPdfMaster pdfMaster = getPDFMasterByFileId(fileId);
        //for security check
        if (pdfMaster.getUserId().equals(zs.getUser().getId())) {
            List<DashboardVO> dashboardList = getDashboards(pdfMaster , dashboardService);
            DashboardExportRequest dashboardExportRequest = getRequest(zs , pdfMaster , dashboardList);
            submitDashboardExportRegenerationRequest(fileId , dashboardExportRequest);
        }
        return SUCCESS;
    }

    /**
     * Builds one DashboardVO per distinct dashboard id that has at least one content entry whose
     * panel still exists on it. For example, entries for dashboard A panels p1 and p2 plus
     * dashboard B panel p3 give two VOs. Because ids pass through a HashSet, the list order is not
     * tied to the content order.
     */
    protected List<DashboardVO> getDashboards(DashboardPdfMaster pdfMaster ,
            DashboardService dashboardService) {
        List<DashboardPdfContent> contentList = pdfMaster.getDashboardPdfContent();
        List<DashboardVO> dashboarVodList = new ArrayList<DashboardVO>();
        Set<String> dashSet = new HashSet<String>();
        for (DashboardPdfContent dashboardPdfContent : contentList) {
            if (isValidContent(dashboardPdfContent , dashboardService)) {
                dashSet.add(dashboardPdfContent.getDashboardId());
            }
        }
        for (String dbId : dashSet) {
            Dashboard db = dashboardService.getDashboard(dbId);
            DashboardVO dashboardVO = new DashboardVO();
            dashboardVO.setId(dbId);
            dashboardVO.setName(db.getName());
            // The whole content list is passed, not only this dashboard's entries, so panels are
            // picked purely by panel id match.
            dashboardVO.setDashboardPanels(getPanelsForDashboard(contentList , db));
            dashboarVodList.add(dashboardVO);
        }
        return dashboarVodList;
    }

    /**
     * Looks up the stored master record for the file id through the service singleton.
     */
    public DashboardPdfMaster getPDFMasterByFileId(String fileId) {
        DashboardService dashboardService = DashboardServiceImpl.getInstance();
        DashboardPdfMaster pdfMaster = dashboardService.getPDFMasterByFileId(fileId);
        return pdfMaster;
    }

    /**
     * Returns false when the entry has no dashboard id or the service returns no dashboard.
     * Otherwise it returns true only if some panel on that dashboard has an id exactly equal to
     * the entry's panel id; this comparison is case-sensitive.
     */
    private boolean isValidContent(DashboardPdfContent dashboardPdfContent ,
            DashboardService dashboardService) {
        Dashboard db = null;
        if (dashboardPdfContent.getDashboardId() != null) {
            db = dashboardService.getDashboard(dashboardPdfContent.getDashboardId());
        }
        if (db == null) {
            return false;
        }
        boolean panelfound = false;
        List<DashboardPanel> panels = db.getPanels();
        for (DashboardPanel panel : panels) {
            if (dashboardPdfContent.getPanelId().equals(panel.getDashboardPanelId())) {
                panelfound = true;
                break;
            }
        }
        return panelfound;
    }

    /**
     * Walks the dashboard's panels in their own order and adds a panel once for every content
     * entry whose panel id matches it, ignoring case. Two entries with the same panel id therefore
     * add that panel twice.
     */
    private List<DashboardPanel> getPanelsForDashboard(List<DashboardPdfContent> contentList ,
            Dashboard db) {
        List<DashboardPanel> panelList = new ArrayList<DashboardPanel>();
        for (DashboardPanel panel : db.getPanels()) {
            for (DashboardPdfContent dbcontent : contentList) {
                if (panel.getDashboardPanelId()
                        .equalsIgnoreCase(dbcontent.getPanelId())) {
                    panelList.add(panel);
                }
            }
        }
        return panelList;
    }

    /**
     * Fills a new export request from three sources: connection URLs and user identity come from
     * the session, while type, file name and notes come from the master record. Per-panel view
     * state is rebuilt from the record's content entries.
     */
    protected DashboardExportRequest getRequest(ZSession zs ,
            DashboardPdfMaster pdfMaster ,
            List<DashboardVO> dashboardList)
            throws DashboardBusinessException {
        DashboardExportRequest dashboardExportRequest = new DashboardExportRequest(zs);
        DashboardExportRequestHelper dashboardExportRequestHelper = new DashboardExportRequestHelper(zs);
        dashboardExportRequest.setConnectionString(zs.getDataSet().getPdfReportingEngineJDBCUrl());
        dashboardExportRequest.setPdfReportEngineUrl(zs.getDataSet().getDashboardPdfReportingEngineUrl());
        dashboardExportRequest.setUserId(zs.getUser().getId());
        dashboardExportRequest.setUserName(zs.getUser().getName());
        dashboardExportRequest.setUserDisplayName(zs.getUser().getDisplayName());
        // The record's single type value is used both as the request type and as the export type.
        dashboardExportRequest.setRequestType(pdfMaster.getType());
        dashboardExportRequest.setExportType(pdfMaster.getType());
        dashboardExportRequest.setDimPrefs(dashboardExportRequestHelper.preparePrefList());
        dashboardExportRequest.setFileName(pdfMaster.getFileName());
        dashboardExportRequest.setNotes(pdfMaster.getNotes());
        dashboardExportRequest.setDashboardList(dashboardList);
        dashboardExportRequest.setPriority(300);
        // The submission time is recorded as epoch milliseconds in string form.
        dashboardExportRequest.setDateSubmitted(String.valueOf(System.currentTimeMillis()));
        dashboardExportRequest.setExpirationDate(DashboardExportRequestHelper.getExpirationDate());
        //populate the panel state again from the values saved in the pdf master.
        dashboardExportRequest.setCollapseNodes(getCollapsedNodeInfo(pdfMaster));
        // Each of these maps is keyed by panel id, so if two content entries share a panel id the
        // later entry's state overwrites the earlier one.
        dashboardExportRequest.setExpandedNodes(getExpandedNodeInfo(pdfMaster));
        dashboardExportRequest.setNodeTrvInfo(getNodeTraversalInfo(pdfMaster));
        dashboardExportRequest.setFilterMap(getFilterInfo(pdfMaster));
        dashboardExportRequest.setPagingMap(getPagingInfo(pdfMaster));
        dashboardExportRequest.setAnalyticChartState(getAnalyticChartStateInfo(pdfMaster));
        return dashboardExportRequest;
    }

    /**
     * Serializes the request first; any exception during serialization is wrapped in a
     * DashboardBusinessException with the unknown-error key, so nothing is dispatched. The
     * dispatcher returns a report id, which the service records against the original file id.
     */
    public void submitDashboardExportRegenerationRequest(String fileId ,
            DashboardExportRequest dashboardExportRequest)
            throws DashboardBusinessException {
        DashboardService dashboardService = DashboardServiceImpl.getInstance();
        String requestString = null;
        try {
            requestString = dashboardExportRequest.requestString();
        } catch (Exception e) {
            throw new DashboardBusinessException("error.com.melnenix.analytics.unknownError" , e);
        }
        String eriReportId = new DashboardRequestDispatcher().submitReportRequest(dashboardExportRequest , requestString);
        dashboardService.updatePDFReport(fileId ,
                eriReportId);
    }

    /**
     * Maps each content entry's panel id to the collapsed-node list string saved in its PDF state,
     * unchanged.
     */
    private Map<String, String> getCollapsedNodeInfo(DashboardPdfMaster pdfMaster) {
        Map<String, String> collapsedNodeMap = new HashMap<String, String>();
        for (DashboardPdfContent content : pdfMaster.getDashboardPdfContent()) {
            DashboardPdfState state = content.getDashboardPdfState();
            collapsedNodeMap.put(content.getPanelId() , state.getCollapsedList());
        }
        return collapsedNodeMap;
    }

    /**
     * Maps each content entry's panel id to the expanded-node list string saved in its PDF state,
     * unchanged.
     */
    private Map<String, String> getExpandedNodeInfo(DashboardPdfMaster pdfMaster) {
        Map<String, String> expandedNodeMap = new HashMap<String, String>();
        for (DashboardPdfContent content : pdfMaster.getDashboardPdfContent()) {
            DashboardPdfState state = content.getDashboardPdfState();
            expandedNodeMap.put(content.getPanelId() , state.getExpandedList());
        }
        return expandedNodeMap;
    }

    /**
     * Maps each content entry's panel id to the saved node traversal string, unchanged.
     */
    private Map<String, String> getNodeTraversalInfo(DashboardPdfMaster pdfMaster) {
        Map<String, String> nodeTraversalMap = new HashMap<String, String>();
        for (DashboardPdfContent content : pdfMaster.getDashboardPdfContent()) {
            DashboardPdfState state = content.getDashboardPdfState();
            nodeTraversalMap.put(content.getPanelId() , state.getNodeTraversalInfo());
        }
        return nodeTraversalMap;
    }

    /**
     * Joins each panel's saved filters as "dimensionName:filterNodeId," entries, keeping a
     * trailing comma. For example, filters Region/N1 and Year/N2 give "Region:N1,Year:N2,", and a
     * panel with no filters maps to an empty string.
     */
    private Map<String, String> getFilterInfo(DashboardPdfMaster pdfMaster) {
        Map<String, String> filterMap = new HashMap<String, String>();
        for (DashboardPdfContent content : pdfMaster.getDashboardPdfContent()) {
            DashboardPdfState state = content.getDashboardPdfState();
            StringBuilder filterText = new StringBuilder();
            for (DashboardPdfFilters filter : state.getDashboardPdfFilters()) {
                DimensionMeta dimMeta = filter.getDimensionMeta();
                filterText.append(dimMeta.getName()).append(":").append(filter.getFilterNodeId());
                filterText.append(",");
            }
            filterMap.put(content.getPanelId() , filterText.toString());
        }
        return filterMap;
    }

    private Map<String, String> getPagingInfo(DashboardPdfMaster pdfMaster) {
        Map<String, String> pagingMap = new HashMap<String, String>();
        for (DashboardPdfContent content : pdfMaster.getDashboardPdfContent()) {
            DashboardPdfState state = content.getDashboardPdfState();
            // The saved page index is stored as its decimal string, so index 2 becomes "2".
            pagingMap.put(content.getPanelId() ,
                    String.valueOf(state.getPanelPageIndex()));
        }
        return pagingMap;
    }

    /**
     * Creates a fresh AnalyticChartState per content entry, copying the saved level, limit, sort
     * field and sort order, keyed by panel id.
     */
    private Map<String, AnalyticChartState> getAnalyticChartStateInfo(DashboardPdfMaster pdfMaster) {
        Map<String, AnalyticChartState> mapAnalyticChartState = new HashMap<String, AnalyticChartState>();
        for (DashboardPdfContent content : pdfMaster.getDashboardPdfContent()) {
            DashboardPdfState pdfState = content.getDashboardPdfState();
            AnalyticChartState chartState = new AnalyticChartState();
            chartState.setLevel(pdfState.getAnalyticsLevel());
            chartState.setLimitBy(pdfState.getAnalyticsLimitBy());
            chartState.setSortBy(pdfState.getAnalyticsSortby());
            chartState.setSortOrder(pdfState.getAnalyticsSortOrder());
            mapAnalyticChartState.put(content.getPanelId() , chartState);
        }
        return mapAnalyticChartState;
    }
}
