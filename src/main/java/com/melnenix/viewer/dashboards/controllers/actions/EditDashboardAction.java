/*
 * Prepares the edit screen for an existing dashboard. After recording an edit event, it loads the
 * dashboard named by the dashboardId parameter. It then checks that the dashboard exists, that the
 * user may create dashboards in the current data set and that the user holds Edit on the dashboard
 * itself. On success it puts the panel limit, add-panel flags and a list of PanelInfo summaries on
 * the request, and fills the form's name and description. When access fails it saves a message and
 * sets every add-panel flag to false, yet it still returns the success forward so the page
 * renders.
 */
package com.melnenix.viewer.dashboards.controllers.actions;

import com.melnenix.viewer.dashboards.common.exceptions.DashboardBusinessException;
import com.melnenix.viewer.dashboards.forms.CreateDashBoardForm;
import com.melnenix.viewer.dashboards.forms.PanelInfo;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelContent;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.util.EncodeUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * This action is used to open a dashboard (fetch dashboard content) and pass it on to Edit dashboard component
 */
public class EditDashboardAction extends DashboardAction {
    private static final ClassLogger LOGGER = ClassLogger.getInstance(EditDashboardAction.class);
    private static final String SUCCESS = "success";

    @Override
    protected String executeDashboardLogic(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws DashboardBusinessException {
        try {
        	//capture all actions performed by user
            captureEvent(request,"DASHBOARD_EDIT_EVENT");
            CreateDashBoardForm dbForm = (CreateDashBoardForm) form;
            // Get edit DashBoard id from request
            String editDbId = request.getParameter("dashboardId");
            // Without a dashboardId no dashboard data is loaded, and only the result limit further
            // down is added to the request.
            if (editDbId != null) {
                ACUser acUser = getSessionUser(request);
                DataSet ds = getZSession(request).getDataSet();
                Dashboard dashboard = DashboardServiceImpl.getInstance().getDashboard(editDbId);
                // The checks short-circuit, so a missing dashboard is caught before getACObject is
                // called on it.
                if (dashboard == null || //check for non existing dashboard
                		!ExpensemapACLUtil.hasCreateNewDashboardPermission(acUser, ds) ||  //check for create permission
                		!(ACManager.getManager().hasPermission(acUser, new String[]{"Edit"}, dashboard.getACObject(), false))){ //check for edit permission on object
                	ActionMessages errors = getMessageCollection(request);
       		     	errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.usability.no.view.permission"));
       		     	saveMessages(request, errors);
                     
       		     	//no create/edit permission then dont show panel add icons
       		     	request.setAttribute("viewAnalytics", Boolean.FALSE);
                    request.setAttribute("viewTabulation", Boolean.FALSE);
                    request.setAttribute("viewBookmarks", Boolean.FALSE);
                    request.setAttribute("viewAttachments", Boolean.FALSE);
                    request.setAttribute("enableExternalUrl", Boolean.FALSE);
                    // This denied path returns before maxResultsDisplayed is set, unlike the other
                    // two paths.
                    return SUCCESS;
                }
                request.setAttribute("dashboardId", dashboard.getId());
                request.setAttribute("maxPanel", ExpenseMapAppProperties.getMaxDashboardPanelsLimit());
                
                //put the permissions to identify which add panel type icons to be shown
                request.setAttribute("viewAnalytics", ACManager.getManager().hasPermission(acUser, new String[]{"ViewAnalytics", "CreateAnalytic"}, ds.getACObject(), false));
                request.setAttribute("viewTabulation", ACManager.getManager().hasPermission(acUser, new String[]{ExpensemapACLUtil.CreateTabulation, ExpensemapACLUtil.ViewTabulations}, ds.getACObject(), false));
                request.setAttribute("viewBookmarks", ACManager.getManager().hasPermission(acUser, new String[]{"ViewBookmarks", "CreateBookmark"}, ds.getACObject(), false));
                request.setAttribute("viewAttachments", ACManager.getManager().hasPermission(acUser, new String[]{"CreateAttachment", "ViewAttachments"}, ds.getACObject(), false));
                request.setAttribute("enableExternalUrl", ExpenseMapAppProperties.isEnableExternalUrlInDashboard());
                
                //get dashboard panels list
                List<PanelInfo> panelInfoList = new ArrayList<PanelInfo>(dashboard.getPanels().size());
                for (DashboardPanel dashboardPanel : dashboard.getPanels()) {
                    DashboardPanelContent panelContent = dashboardPanel.getPanelContent();
                    PanelInfo pInfo = new PanelInfo();
                    pInfo.setPanelId(dashboardPanel.getDashboardPanelId());
                    //Encode Panel name to display in popup
                    pInfo.setPanelName(EncodeUtil.encodeInput(dashboardPanel.getPanelName()));
                    pInfo.setPanelType(panelContent.getPanelType());

                    //Prepare Panel map from bean object
                    String panelType = panelContent.getPanelType();
                    // Panel types are matched ignoring case, and each branch takes the source id,
                    // content id and display name from a different content object; for Bookmark
                    // the content id and name come from the dimension meta rather than the
                    // bookmark.
                    if (panelType.equalsIgnoreCase("Bookmark")) {
                        pInfo.setPanelSourceId(panelContent.getBookmark().getId());
                        pInfo.setPanelContentId(panelContent.getDimensionMeta().getId());
                        pInfo.setPanelContentName(panelContent.getDimensionMeta().getDisplayName());
                    } else if (panelType.equalsIgnoreCase("CrossTab")) {
                        // CrossTab panels use the bookmark id as both source and content id, and
                        // the chart name from the bookmark's chart state.
                        pInfo.setPanelSourceId(panelContent.getBookmark().getId());
                        pInfo.setPanelContentId(panelContent.getBookmark().getId());
                        pInfo.setPanelContentName(panelContent.getBookmark().getEmChartState().getChartName());
                    } else if (panelType.equalsIgnoreCase("Report")) {
                        pInfo.setPanelSourceId(panelContent.getReport().getId());
                        pInfo.setPanelContentId(panelContent.getReport().getId());
                        pInfo.setPanelContentName(panelContent.getReport().getDisplayName());
                    } else if (panelType.equalsIgnoreCase("Analytics")) {
                        pInfo.setPanelSourceId(panelContent.getAnalyticsReportId());
                        pInfo.setPanelContentId(panelContent.getAnalyticsReportId());
                        // The panel does not store the analytic's name, so it is loaded from the
                        // analytic home by the report id.
                        AnalyticMaster master = Model3Util.getAnalyticMasterHome().findByPrimaryKey(new Integer(panelContent.getAnalyticsReportId()));
                        pInfo.setPanelContentName(master.getReportName());
                    } else if (panelType.equalsIgnoreCase("External")) {
                    	// External panels carry only a URL, shown as the content name with no ids;
                    	// an unmatched type leaves all three fields unset.
                    	pInfo.setPanelContentName(panelContent.getContentUrl());
                	}
                    panelInfoList.add(pInfo);
                }
                //Set form properties
                dbForm.setDashBoardName(dashboard.getName());
                dbForm.setDashBoardDescription(dashboard.getDescription());

                request.setAttribute("panelInfoList", panelInfoList);
                // The page receives an encoded copy of the name, while the form gets the raw name.
                request.setAttribute("originalDashBoardName", EncodeUtil.encodeInput(dashboard.getName()));
            }
            request.setAttribute("maxResultsDisplayed", ExpenseMapAppProperties.getMaxResultsDisplayedInDashboard());
            return SUCCESS;
        } catch (Exception ex) {
            LOGGER.error("executeDashboardLogic", "Error while editing dashboard: " + ex.getMessage(), ex);
            // Every exception, including those from the permission checks and the lookups, is
            // logged and rethrown wrapped in DashboardBusinessException.
            throw new DashboardBusinessException("Error in EditDashboardAction.executeDashboardLogic()", ex);
        }
    }
}
