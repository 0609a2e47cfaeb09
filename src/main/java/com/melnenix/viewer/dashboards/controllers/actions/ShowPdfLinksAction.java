/*
 * Builds the PDF links page: it fetches the session user's dashboard PDFs for the session dataset,
 * asks the dataset's PDF reporting engine for their states, stores those states, and hands the
 * list to the view as "pdfList".
 */
package com.melnenix.viewer.dashboards.controllers.actions;

import com.melnenix.viewer.dashboards.common.exceptions.DashboardBusinessException;
import com.melnenix.viewer.dashboards.model.helper.DashboardRequestDispatcher;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfMaster;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The PDF links page: the user's dashboard PDFs of the open dataset ("pdfList"), their states asked from the dataset's
 * dashboard PDF engine and stored through updateReportStatus.
 */
public class ShowPdfLinksAction extends DashboardAction {

    @Override
    protected String executeDashboardLogic(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws DashboardBusinessException {
        ZSession zs = getZSession(request);
        DashboardService dashboardService = DashboardServiceImpl.getInstance();
        List<DashboardPdfMaster> pdfList = dashboardService.getPDFList(zs.getDataSet().getId(), zs.getUser());
        // An empty list skips both the engine call and the save, but the page still gets the empty
        // list because the attribute is set after the if.
        if (!pdfList.isEmpty()) {
            new DashboardRequestDispatcher().queryStatus(pdfList, zs.getDataSet().getDashboardPdfReportingEngineUrl());
            // Runs after queryStatus, so the states are asked first and then saved.
            dashboardService.updateReportStatus(pdfList);
        }
        request.setAttribute("pdfList", pdfList);
        // Forward name resolved through the Struts mapping.
        return "success";
    }
}
