/*
 * Serves a report's saved chart settings. It looks up the report named by the reportId request
 * parameter and checks that the session user holds ViewData on it. It then fetches that user's
 * trend preferences for the selected cube and copies them into the chart preferences form.
 * Failures reach the caller as AnalyticsBusinessException.
 */
package com.melnenix.analytics.controllers.actions;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.controllers.actionforms.ChartPreferencesForm;
import com.melnenix.analytics.service.AnalyticsFacade;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.AnalyticsTrendPreferences;
import com.dorsavik.expensemap.model3.Model3Util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class GetChartPreferencesAction extends AnalyticAction{

	protected String executeAnalyticLogic(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws AnalyticsBusinessException{
		AnalyticsFacade facade = this.getFacade();	
		String cubeId = this.getSelectedCube(request);
		ACUser sessionUser = getSessionUser(request);
		String reportId = request.getParameter("reportId");
		try {
			// A missing or non-numeric reportId makes Integer.valueOf throw NumberFormatException,
			// which the generic catch below wraps as the unknown-error exception.
			AnalyticMaster analyticMaster =
				Model3Util.getAnalyticMasterHome().findByPrimaryKey(Integer.valueOf(reportId));
			
			String[] permissions = { "ViewData" };
			boolean hasPermission = ACManager.getManager().hasPermission(sessionUser,
												permissions, analyticMaster.getACObject(), false);
			// Without permission the form is left as it came in, and the method still returns
			// "success".
			if(hasPermission)
			{
				AnalyticsTrendPreferences pref = facade.getTrendPreferences(cubeId, reportId, sessionUser);
				ChartPreferencesForm chartPreferencesForm = (ChartPreferencesForm)form;
				populateChartPreferenceForm(pref,chartPreferencesForm);
				chartPreferencesForm.setReportId(reportId);
			}
			
		}catch (AnalyticsBusinessException abe) {
			// Rethrown unchanged so its own message key is kept rather than replaced by the
			// generic one below.
			throw abe;			
		}
		catch (Exception e) {
			throw new AnalyticsBusinessException("error.com.melnenix.analytics.unknownError", e);
		}
		return "success";
	}
	
	private void populateChartPreferenceForm(AnalyticsTrendPreferences pref,ChartPreferencesForm chartPreferencesForm){
		// The chart type is passed as its enum ordinal, so reordering the enum constants changes
		// the number the form receives.
		chartPreferencesForm.setChartType(pref.getChartType().ordinal());
		chartPreferencesForm.setDepth(pref.getDepth());
		chartPreferencesForm.setDepthGap(pref.getDepthGap());
		chartPreferencesForm.setElevation(pref.getElevation());
		chartPreferencesForm.setFontName(pref.getFontName());
		chartPreferencesForm.setFontSize(pref.getFontSize());
		chartPreferencesForm.setFontStyle(pref.getFontStyle());
		chartPreferencesForm.setFooter(pref.getFooter());
		chartPreferencesForm.setHeader(pref.getHeader());
		chartPreferencesForm.setHeight(pref.getHeight());
		// Legend position, by contrast, is passed as the enum constant's name, so it survives
		// reordering but not renaming.
		chartPreferencesForm.setLegendPosition(pref.getLegendPosition().name());
		chartPreferencesForm.setLegendVisible(pref.isLegendVisible());
		chartPreferencesForm.setNumOfChars(pref.getNumOfChars());
		chartPreferencesForm.setProjection(pref.getProjection());
		chartPreferencesForm.setRotation(pref.getRotation());
		chartPreferencesForm.setShowDataPoints(pref.isShowDataPoints());
		chartPreferencesForm.setWidth(pref.getWidth());
		chartPreferencesForm.setXgrid(pref.isXgrid());
		chartPreferencesForm.setXtitle(pref.getXtitle());
		chartPreferencesForm.setYgrid(pref.isYgrid());
		chartPreferencesForm.setYtitle(pref.getYtitle());
		chartPreferencesForm.setyScaleMinValue(pref.getyScaleMinValue());
		chartPreferencesForm.setyScaleMaxValue(pref.getyScaleMaxValue());
	}
}
