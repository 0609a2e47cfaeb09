/*
 * Fills the analytics chart preference form with the current user's saved preferences for one
 * panel of a dashboard. The dashboard and panel come from the dashboardId and dashboardPanelId
 * request parameters. The dashboard service checks view permission for the session user and data
 * set before the panel is read. After a linear search for the panel, its content supplies that
 * user's preferences. These are copied field by field into the form. Every path ends with the
 * "success" forward.
 */
package com.melnenix.viewer.dashboards.controllers.actions;

import com.melnenix.viewer.dashboards.common.exceptions.DashboardBusinessException;
import com.melnenix.viewer.dashboards.forms.DashboardAnalyticsPanelPreferenceForm;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * The Class DashboardAnalyticsPanelPreferenceAction extends DashboardAction. This class
 * fills the chart preference form from the user's panel preferences.
 */
public class DashboardAnalyticsPanelPreferenceAction extends DashboardAction {

    @Override
    protected String executeDashboardLogic(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws DashboardBusinessException {
        DashboardService dashboardService = DashboardServiceImpl.getInstance();
        
        // Both ids stay as raw strings. The panel id is matched against each panel's id further
        // down.
        String dashboardId = request.getParameter("dashboardId");
        String  dashboardPanelId = request.getParameter("dashboardPanelId");
        Dashboard dashboard = dashboardService.getDashboard(dashboardId);
        ZSession zs = getZSession(request);
        
        // check for view/viewdata permission on dashboard data set for the given user
	    if (!dashboardService.canViewTheDashboards(zs.getUser(), zs.getDataSet(), dashboard)) {
	    	// A denied permission is reported as a global message, yet the method still returns
	    	// "success". The same page then shows the message with the form left empty.
	    	ActionMessages errors = getMessageCollection(request);
	    	errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.usability.no.view.permission"));	        
	        saveMessages(request, errors);
	    	return "success";
	    }
        
        List<DashboardPanel> dashBoardPanels = dashboard.getPanels();
        DashboardPanel currPanel = getCurrentPanel(dashboardPanelId, dashBoardPanels);
        DashboardPanelContent dashboardPanelContent = currPanel.getPanelContent();
        // Preferences are looked up per user, so each viewer of a shared panel sees their own
        // chart settings.
        DashboardPanelPreferences currPrefs = dashboardPanelContent.getPanelPreferencesByUser(getZSession(request).getUser());
        DashboardAnalyticsPanelPreferenceForm prefForm = (DashboardAnalyticsPanelPreferenceForm) form;
        populateChartPreferenceForm(currPrefs, prefForm);
        // The ids are echoed back as request attributes so that the page can name the dashboard
        // and panel when the form is posted.
        request.setAttribute("dashboardId",dashboardId);
        request.setAttribute("dashboardPanelId",dashboardPanelId);
        return "success";
    }

    /**
     * Scans the panels in list order and returns the first whose id equals dbPanelId. It returns
     * null when no panel matches.
     */
    private DashboardPanel getCurrentPanel(String dbPanelId, List<DashboardPanel> dashBoardPanels) {
        DashboardPanel currPanel = null;
        for (int panelCount = 0; panelCount < dashBoardPanels.size(); panelCount++) {
            DashboardPanel dbPanel = dashBoardPanels.get(panelCount);
            if (dbPanel.getDashboardPanelId().equals(dbPanelId)) {
                currPanel = dbPanel;
                break;
            }
        }
        return currPanel;
    }

    /**
     * Sets all the chart preferences from the Dashboard Pref to the Dashboard Pref Form.
     *
     * @param pref the dash pref
     * @param chartPreferencesForm the chart pref form
     */
    private void populateChartPreferenceForm(DashboardPanelPreferences pref, DashboardAnalyticsPanelPreferenceForm chartPreferencesForm) {
        // The chart type is passed to the form as its enum ordinal, so the form's values follow
        // the enum's declaration order.
        chartPreferencesForm.setChartType(pref.getChartType().ordinal());
        chartPreferencesForm.setDepth(pref.getDepth());
        chartPreferencesForm.setDepthGap(pref.getDepthGap());
        chartPreferencesForm.setElevation(pref.getElevation());
        chartPreferencesForm.setFontName(pref.getFontName());
        chartPreferencesForm.setFontSize(pref.getFontSize());
        chartPreferencesForm.setFontStyle(pref.getFontStyle());
        chartPreferencesForm.setFooter(pref.getFooter());
        chartPreferencesForm.setHeader(pref.getHeader());
        // The legend position goes to the form as its enum constant name, not its ordinal.
        chartPreferencesForm.setLegendPosition(pref.getLegendPosition().name());
        chartPreferencesForm.setLegendVisible(pref.isLegendVisible());
        chartPreferencesForm.setNumOfChars(pref.getNumOfChars());
        chartPreferencesForm.setProjection(pref.getProjection());
        chartPreferencesForm.setRotation(pref.getRotation());
        chartPreferencesForm.setShowDataPoints(pref.isShowDataPoints());
        chartPreferencesForm.setXgrid(pref.isXgrid());
        chartPreferencesForm.setXtitle(pref.getXtitle());
        chartPreferencesForm.setYgrid(pref.isYgrid());
        chartPreferencesForm.setYtitle(pref.getYtitle());
        chartPreferencesForm.setyScaleMaxValue(pref.getyScaleMaxValue());
        chartPreferencesForm.setyScaleMinValue(pref.getyScaleMinValue());
        
    }


}
