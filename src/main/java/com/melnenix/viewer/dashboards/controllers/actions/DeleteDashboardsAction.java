package com.melnenix.viewer.dashboards.controllers.actions;

import com.melnenix.viewer.dashboards.common.exceptions.DashboardBusinessException;
import com.melnenix.viewer.dashboards.common.util.DashboardConstants;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Deletes the dashboards named by dashboardIds (an owner's or the root user's are deleted, another user only loses
 * his view of them; one used as an initial page stays), then shows the dashboard list.
 */
public class DeleteDashboardsAction extends DashboardAction {

	@Override
	protected String executeDashboardLogic(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws DashboardBusinessException {
		String[] dashboardIds = request.getParameterValues("dashboardIds");
		ZSession zs = getZSession(request);
		// The null check short-circuits. With no dashboardIds the service is never called and no
		// message is added.
		if (dashboardIds != null && !DashboardServiceImpl.getInstance().deleteDashboards(zs.getCubeMeta(),
				Arrays.asList(dashboardIds), zs.getUser())) {
			// A false result adds the reference-check message but still returns success, so the
			// list page shows it.
			ActionMessages errors = getMessageCollection(request);
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(DashboardConstants.DELETE_DASHBOARDS_REF_CHECK_FAILED));
			saveMessages(request, errors);
		}
		return "success";
	}
}
