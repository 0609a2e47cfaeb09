/*
 * Applies a user's chart display preferences, submitted through a form, to one panel of a
 * dashboard. The dashboard comes from the "dbid" parameter and the panel from "dbpanelid". When
 * the service denies view permission, a global message is queued and the method returns without
 * touching any preferences. Otherwise the session user's preference object for that panel's
 * content is fetched and the form's chart fields are copied onto it. "success" is returned on both
 * paths.
 */
package com.melnenix.viewer.dashboards.controllers.actions;

import com.melnenix.charts.ChartType;
import com.melnenix.charts.LegendPosition;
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

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Action class for updating user specific preferences for a selected view.
 *
 */
public class SaveCrosstabPanelPreferenceAction extends DashboardAction {
    /**
     * The permission check must come before the panel lookup so that a refused user never reaches
     * the preference object.
     */
    @Override
    protected String executeDashboardLogic(ActionMapping mapping ,
            ActionForm form ,
            HttpServletRequest request ,
            HttpServletResponse response)
            throws DashboardBusinessException {
        // get view form bean
        DashboardCrosstabPanelPreferenceForm dbCrosstabPanelPrefForm = (DashboardCrosstabPanelPreferenceForm) form;
        //get dashboard
        DashboardService dashboardService = DashboardServiceImpl.getInstance();
        Dashboard dashboard = dashboardService.getDashboard(request.getParameter("dbid"));
        //check user permission
        ZSession zs = getZSession(request);
        // The single dashboard is wrapped in a one-element array because the service check takes
        // an array of dashboards.
        if (!dashboardService.canViewTheDashboards(zs.getUser() , zs.getDataSet() , new Dashboard[] { dashboard })) {
            ActionMessages errors = getMessageCollection(request);
            errors.add(ActionMessages.GLOBAL_MESSAGE , new ActionMessage("ui.usability.no.view.permission"));
            saveMessages(request , errors);
            return "success";
        }
        List<DashboardPanel> dashBoardPanels = dashboard.getPanels();
        //get selected panel
        DashboardPanel currPanel = null;
        // Linear search where the first panel whose id exactly equals the "dbpanelid" parameter
        // wins.
        for (int panelCount = 0; panelCount < dashBoardPanels.size(); panelCount++) {
            DashboardPanel dbPanel = dashBoardPanels.get(panelCount);
            if ((dbPanel.getDashboardPanelId()).equals(request.getParameter("dbpanelid"))) {
                currPanel = dbPanel;
                break;
            }
        }
        //get user preferences
        DashboardPanelContent dashboardPanelContent = currPanel.getPanelContent();
        // Preferences are fetched per user, so the changes below affect only the session user's
        // settings for this panel.
        DashboardPanelPreferences prefs = dashboardPanelContent.getPanelPreferencesByUser(getZSession(request).getUser());
        //populate preferences
        setPreferences(dbCrosstabPanelPrefForm ,
                prefs);
        return "success";
    }

    /**
     * Copies form values onto the preference object. Every field is overwritten unconditionally
     * except the legend position.
     */
    private void setPreferences(DashboardCrosstabPanelPreferenceForm dbCrosstabPanelPrefForm ,
            DashboardPanelPreferences prefs) {
        // Enum.valueOf needs the exact constant name; any other string throws
        // IllegalArgumentException, and null throws NullPointerException.
        prefs.setChartType(ChartType.valueOf(dbCrosstabPanelPrefForm.getChartType()));
        prefs.setRotation(dbCrosstabPanelPrefForm.getRotation());
        prefs.setElevation(dbCrosstabPanelPrefForm.getElevation());
        prefs.setDepthGap(dbCrosstabPanelPrefForm.getDepthGap());
        prefs.setDepth(dbCrosstabPanelPrefForm.getDepth());
        prefs.setProjection(dbCrosstabPanelPrefForm.getProjection());
        prefs.setXgrid(dbCrosstabPanelPrefForm.isShowXGrid());
        prefs.setYgrid(dbCrosstabPanelPrefForm.isShowYGrid());
        prefs.setLegendVisible(dbCrosstabPanelPrefForm.isShowLegend());
        prefs.setShowDataPoints(dbCrosstabPanelPrefForm.isShowMeasureValues());
        prefs.setHeader(dbCrosstabPanelPrefForm.getChartTitle());
        prefs.setFooter(dbCrosstabPanelPrefForm.getChartFooter());
        prefs.setXtitle(dbCrosstabPanelPrefForm.getXaxisTitle());
        prefs.setYtitle(dbCrosstabPanelPrefForm.getYaxisTitle());
        // A blank legend position leaves the existing value in place instead of being parsed,
        // which avoids a valueOf failure on empty input.
        if (StringUtils.isNotBlank(dbCrosstabPanelPrefForm.getLegendPosition()))
            prefs.setLegendPosition(LegendPosition.valueOf(dbCrosstabPanelPrefForm.getLegendPosition()));
        prefs.setFontSize(dbCrosstabPanelPrefForm.getFontSize());
        prefs.setFontStyle(dbCrosstabPanelPrefForm.getFontStyle());
        prefs.setFontName(dbCrosstabPanelPrefForm.getFontName());
        // The form's maximum character count is stored in the preference's numOfChars field.
        prefs.setNumOfChars(dbCrosstabPanelPrefForm.getMaxNoOfChars());
        prefs.setyScaleMaxValue(dbCrosstabPanelPrefForm.getyScaleMaxValue());
        prefs.setyScaleMinValue(dbCrosstabPanelPrefForm.getyScaleMinValue());
    }
}
