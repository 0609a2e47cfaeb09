/*
 * Handles the PDF export request for one dashboard, with three outcomes. With no fileName
 * parameter it only loads the dashboard and shows the form. A blank or already used name sends the
 * form back with a message. Otherwise it builds a PDF master with one content and state entry per
 * panel, saves it, and submits the export through the request building inherited from
 * RegenerateDashboardPdfAction. The dashboard is put on the request in every outcome, and the
 * saved master too when the export is submitted.
 */
package com.melnenix.viewer.dashboards.controllers.actions;

import com.melnenix.viewer.dashboards.common.exceptions.DashboardBusinessException;
import com.melnenix.viewer.dashboards.common.util.DashboardConstants;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfFilters;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfMaster;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfState;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPdfContentImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPdfMasterImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPdfStateImpl;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Makes the first PDF of the shown dashboard (dashBoardId): without a file name it shows the form (file name, notes);
 * an empty or taken file name is refused; else the PDF's master record with a content and state row for each panel is
 * saved and the export is sent to the dataset's dashboard PDF engine as RegenerateDashboardPdfAction sends it again.
 */
public class ExportDashboardPdfAction extends RegenerateDashboardPdfAction {

    @Override
    protected String executeDashboardLogic(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws DashboardBusinessException {
        ZSession zs = getZSession(request);
        DashboardService dashboardService = DashboardServiceImpl.getInstance();
        // Set as an attribute before any branch, so both the form page and the submitted page can
        // show it.
        Dashboard dashboard = dashboardService.getDashboard(request.getParameter("dashBoardId"));
        request.setAttribute("dashboard", dashboard);
        String fileName = request.getParameter("fileName");
        // A missing parameter marks the first visit; an empty submitted name still goes on to the
        // blank check below.
        if (fileName == null) {
            return "success";
        }
        // Blank is tested first, so the lookup never runs on an empty name. The lookup uses the
        // trimmed name within the current data set, so "  Q3 " is checked as "Q3".
        String refused = StringUtils.isBlank(fileName) ? "ui.message.Name.cannot.be.empty"
                : dashboardService.isPdfNameExists(fileName.trim(), zs.getDataSet().getId()) ? DashboardConstants.DUPLICATE_NAME_MSG
                : null;
        if (refused != null) {
            ActionMessages errors = getMessageCollection(request);
            errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(refused));
            saveMessages(request, errors);
            // Refusals return to the form with nothing saved.
            return "success";
        }
        DashboardPdfMaster pdfMaster = new DashboardPdfMasterImpl();
        pdfMaster.setFileName(fileName.trim());
        pdfMaster.setNotes(request.getParameter("notes"));
        pdfMaster.setType("PDF");
        pdfMaster.setDateCreated(new Date());
        pdfMaster.setUserId(zs.getUser().getId());
        pdfMaster.setUserName(zs.getUser().getName());
        pdfMaster.setCubeId(zs.getDataSet().getId());
        // Adds one content row per panel, in the dashboard's panel order. Content and state point
        // at each other and at the master, and each state starts on page 1 with no filters.
        for (DashboardPanel panel : dashboard.getPanels()) {
            DashboardPdfContent content = new DashboardPdfContentImpl();
            content.setDashboardId(dashboard.getId());
            content.setDashboardName(dashboard.getName());
            content.setPanelId(panel.getDashboardPanelId());
            content.setPanelName(panel.getPanelName());
            content.setDashboardPdfMaster(pdfMaster);
            DashboardPdfState state = new DashboardPdfStateImpl();
            state.setPanelPageIndex(1);
            state.setDashboardPdfFilters(new ArrayList<DashboardPdfFilters>());
            state.setDashboardPdfContent(content);
            content.setDashboardPdfState(state);
            pdfMaster.getDashboardPdfContent().add(content);
        }
        // Saved before submitting, because the submission reads the master's file id only after
        // this call.
        dashboardService.createPDFReport(pdfMaster);
        submitDashboardExportRegenerationRequest(pdfMaster.getFileId(),
                getRequest(zs, pdfMaster, getDashboards(pdfMaster, dashboardService)));
        // Kept for the page behind the submitted forward.
        request.setAttribute("pdfMaster", pdfMaster);
        return "submitted";
    }
}
