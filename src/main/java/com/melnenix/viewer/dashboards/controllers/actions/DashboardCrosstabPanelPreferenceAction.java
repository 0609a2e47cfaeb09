/*
 * Fills the crosstab chart preference form with the current user's saved preferences for one
 * dashboard panel. It reads the dashboard and panel ids from the dbId and dbPanelId parameters. It
 * checks view permission on the session's data set before reading the panel. It finds the panel
 * with a linear search and copies that user's preferences into the form under the crosstab form's
 * own field names. Unlike the analytics variant, it does not put the ids back into request
 * attributes.
 */
package com.melnenix.viewer.dashboards.controllers.actions;

import com.melnenix.viewer.dashboards.common.exceptions.DashboardBusinessException;
import com.melnenix.viewer.dashboards.forms.DashboardCrosstabPanelPreferenceForm;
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
 * The Class DashboardCrosstabPanelPreferenceAction extends DashboardAction. This class
 * fills the crosstab chart preference form from the user's panel preferences.
 */
public class DashboardCrosstabPanelPreferenceAction extends DashboardAction {

    @Override
    protected String executeDashboardLogic(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws DashboardBusinessException {
        DashboardService dashboardService = DashboardServiceImpl.getInstance();
        // The dashboard is looked up through the "dbId" parameter, not "dashboardId".
        Dashboard dashboard = dashboardService.getDashboard(request.getParameter("dbId"));
        ZSession zs = getZSession(request);
        // check for view/viewdata permission on dashboard data set for the given user
        if (!dashboardService.canViewTheDashboards(zs.getUser(), zs.getDataSet(), dashboard)) {
            // On denied permission, an error message is saved and "success" is still returned, so
            // the form is left unfilled.
            ActionMessages errors = getMessageCollection(request);
            errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.usability.no.view.permission"));            
            saveMessages(request, errors);
            return "success";
        }
        List<DashboardPanel> dashBoardPanels = dashboard.getPanels();
        DashboardPanel currPanel = getCurrentPanel(request, dashBoardPanels);
        DashboardPanelContent dashboardPanelContent = currPanel.getPanelContent();
        // The preferences belong to the session user, so two users of the same panel can get
        // different values.
        DashboardPanelPreferences currPrefs = dashboardPanelContent.getPanelPreferencesByUser(getZSession(request).getUser());
        DashboardCrosstabPanelPreferenceForm dbCrosstabPanelPrefForm = (DashboardCrosstabPanelPreferenceForm)form;
        
        // The chart type is stored as the enum ordinal, matching how the analytics preference form
        // receives it.
        dbCrosstabPanelPrefForm.setChartType(currPrefs.getChartType().ordinal());
        // Several names differ from the preference object: numOfChars becomes maxNoOfChars,
        // showDataPoints becomes showMeasureValues, and header and footer become chartTitle and
        // chartFooter.
        dbCrosstabPanelPrefForm.setMaxNoOfChars(currPrefs.getNumOfChars());
        dbCrosstabPanelPrefForm.setShowMeasureValues(currPrefs.isShowDataPoints());
        dbCrosstabPanelPrefForm.setShowXGrid(currPrefs.isXgrid());
        dbCrosstabPanelPrefForm.setShowYGrid(currPrefs.isYgrid());
        dbCrosstabPanelPrefForm.setShowLegend(currPrefs.isLegendVisible());
        // The legend position is passed to the form as its enum constant name.
        dbCrosstabPanelPrefForm.setLegendPosition(currPrefs.getLegendPosition().name());
        dbCrosstabPanelPrefForm.setProjection(currPrefs.getProjection());
        dbCrosstabPanelPrefForm.setRotation(currPrefs.getRotation());
        dbCrosstabPanelPrefForm.setElevation(currPrefs.getElevation());
        dbCrosstabPanelPrefForm.setDepth(currPrefs.getDepth());
        dbCrosstabPanelPrefForm.setDepthGap(currPrefs.getDepthGap());
        dbCrosstabPanelPrefForm.setChartTitle(currPrefs.getHeader());
        dbCrosstabPanelPrefForm.setChartFooter(currPrefs.getFooter());
        dbCrosstabPanelPrefForm.setXaxisTitle(currPrefs.getXtitle());
        dbCrosstabPanelPrefForm.setYaxisTitle(currPrefs.getYtitle());
        dbCrosstabPanelPrefForm.setFontName(currPrefs.getFontName());
        dbCrosstabPanelPrefForm.setFontSize(currPrefs.getFontSize());
        dbCrosstabPanelPrefForm.setFontStyle(currPrefs.getFontStyle());
        dbCrosstabPanelPrefForm.setyScaleMaxValue(currPrefs.getyScaleMaxValue());
        dbCrosstabPanelPrefForm.setyScaleMinValue(currPrefs.getyScaleMinValue());
        return "success";
    }
    
    /**
     * Returns the first panel, in list order, whose id equals the "dbPanelId" parameter, or null
     * if none matches. The parameter is read again on each pass through the loop.
     */
    private DashboardPanel getCurrentPanel(HttpServletRequest request, List<DashboardPanel> dashBoardPanels) {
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

}
