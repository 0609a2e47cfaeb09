/*
 * Saves one user's chart display preferences for a single dashboard panel from a Struts form.
 * executeDashboardLogic loads the dashboard named by the dashboardId request parameter and checks
 * that the session user may view it. It then locates the panel named by dashboardPanelId through
 * getCurrentPanel and fetches that user's preferences from the panel content.
 * setChartPreferenceFromForm then copies the form values onto those preferences. The method
 * returns "success", or null after queuing a permission message.
 */
package com.melnenix.viewer.dashboards.controllers.actions;

import com.melnenix.charts.ChartType;
import com.melnenix.charts.LegendPosition;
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

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class SaveDashboardAnalyticsPanelPreferenceAction extends DashboardAction {

	@Override
	protected String executeDashboardLogic(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws DashboardBusinessException {
		DashboardAnalyticsPanelPreferenceForm prefForm = (DashboardAnalyticsPanelPreferenceForm) form;
		DashboardService dashboardService = DashboardServiceImpl.getInstance();
		String dashboardId = request.getParameter("dashboardId");
		String dashboardPanelId = request.getParameter("dashboardPanelId");
		Dashboard dashboard = dashboardService.getDashboard(dashboardId);
		ZSession zs = getZSession(request);
		// canViewTheDashboards takes an array, so the single dashboard is wrapped in one. When
		// viewing is denied, the message is saved to the request and null is returned in place of
		// a forward name, so no preferences are touched.
		if (!dashboardService.canViewTheDashboards(zs.getUser(), zs.getDataSet(), new Dashboard[] { dashboard })) {
			ActionMessages errors = getMessageCollection(request);
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.usability.no.view.permission"));
			saveMessages(request, errors);
			return null;
		}
		List<DashboardPanel> dashBoardPanels = dashboard.getPanels();
		// dashboardPanelId must name a panel of this dashboard, because getCurrentPanel returns
		// null when nothing matches.
		DashboardPanel currPanel = getCurrentPanel(dashboardPanelId, dashBoardPanels);
		DashboardPanelContent dashboardPanelContent = currPanel.getPanelContent();
		// Preferences are held per user inside the panel content, so each viewer edits only their
		// own copy.
		DashboardPanelPreferences prefs = dashboardPanelContent
				.getPanelPreferencesByUser(getZSession(request).getUser());
		setChartPreferenceFromForm(prefs, prefForm);
		return "success";
	}

	/**
	 * Scans the panels in list order and returns the first whose id equals dbPanelId, or null.
	 * equals is called on each panel's id, so a null dbPanelId matches nothing.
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
	 * Overwrites the preferences object field by field. The one exception is legend position,
	 * which is replaced only when the form supplies a value.
	 */
	private void setChartPreferenceFromForm(DashboardPanelPreferences pref,
			DashboardAnalyticsPanelPreferenceForm chartPreferencesForm) {
		// The form holds the chart type as an int, which ChartType.valueOf turns into the chart
		// type object.
		pref.setChartType(ChartType.valueOf(chartPreferencesForm.getChartType()));
		pref.setDepth(chartPreferencesForm.getDepth());
		pref.setDepthGap(chartPreferencesForm.getDepthGap());
		pref.setElevation(chartPreferencesForm.getElevation());
		pref.setFontName(chartPreferencesForm.getFontName());
		pref.setFontSize(chartPreferencesForm.getFontSize());
		pref.setFontStyle(chartPreferencesForm.getFontStyle());
		pref.setHeader(chartPreferencesForm.getHeader());
		pref.setFooter(chartPreferencesForm.getFooter());
		// reset sets legendPosition to "", so a request without that parameter is blank here and
		// keeps the stored position instead of clearing it.
		if (StringUtils.isNotBlank(chartPreferencesForm.getLegendPosition()))
			pref.setLegendPosition(LegendPosition.valueOf(chartPreferencesForm.getLegendPosition()));
		// reset sets the boolean flags to false, so an absent flag parameter (for example an
		// unchecked box) saves false.
		pref.setLegendVisible(chartPreferencesForm.isLegendVisible());
		pref.setNumOfChars(chartPreferencesForm.getNumOfChars());
		pref.setProjection(chartPreferencesForm.getProjection());
		pref.setRotation(chartPreferencesForm.getRotation());
		pref.setShowDataPoints(chartPreferencesForm.isShowDataPoints());
		pref.setXgrid(chartPreferencesForm.isXgrid());
		pref.setXtitle(chartPreferencesForm.getXtitle());
		pref.setYgrid(chartPreferencesForm.isYgrid());
		pref.setYtitle(chartPreferencesForm.getYtitle());
		pref.setyScaleMaxValue(chartPreferencesForm.getyScaleMaxValue());
		pref.setyScaleMinValue(chartPreferencesForm.getyScaleMinValue());
	}
}
