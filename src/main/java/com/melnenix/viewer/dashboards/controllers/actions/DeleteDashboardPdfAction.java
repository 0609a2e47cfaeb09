package com.melnenix.viewer.dashboards.controllers.actions;

import com.melnenix.viewer.dashboards.common.exceptions.DashboardBusinessException;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Deletes the records of the user's dashboard PDFs named by "fileId" (their files stay on the report host) and shows
 * the PDF links page again.
 */
public class DeleteDashboardPdfAction extends DashboardAction {

    @Override
    protected String executeDashboardLogic(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws DashboardBusinessException {
        // The service receives every fileId value as one array. The array is null when the request
        // has no fileId. Either way the action returns success.
        DashboardServiceImpl.getInstance().deletPDFReport(getZSession(request).getUser(), request.getParameterValues("fileId"));
        return "success";
    }
}
