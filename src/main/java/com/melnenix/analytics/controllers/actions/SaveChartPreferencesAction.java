/*
 * Checks that the session user holds the "ViewData" permission on the report named by the form. If
 * so, it loads that user's trend preferences for the selected cube and report through the facade
 * and copies each chart setting from the submitted form onto them. It answers "success" unless an
 * exception escapes: business exceptions pass through unchanged, and any other exception is
 * wrapped in a generic unknown-error business exception.
 */
package com.melnenix.analytics.controllers.actions;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.controllers.actionforms.ChartPreferencesForm;
import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.charts.ChartType;
import com.melnenix.charts.LegendPosition;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.AnalyticsTrendPreferences;
import com.dorsavik.expensemap.model3.Model3Util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * action class is to save chart properties
 *
 */
public class SaveChartPreferencesAction extends AnalyticAction {
    protected String executeAnalyticLogic(final ActionMapping mapping,
            final ActionForm form, final HttpServletRequest request,
            final HttpServletResponse response)
            throws AnalyticsBusinessException {
        /* Get handle to facade */
        AnalyticsFacade facade = getFacade();
        /* Get context cube from session */
        String cubeId = getSelectedCube(request);
        // The cube id and the user are read before the try block, so anything thrown while reading
        // them is not wrapped by the catches below.
        ACUser sessionUser = getSessionUser(request);
        ChartPreferencesForm chartPreferencesForm = (ChartPreferencesForm) form;
        try {
            // Check if the user has permission to view the data before
            // performing a sensitive operation
            AnalyticMaster master = Model3Util
                    .getAnalyticMasterHome().findByPrimaryKey(
                            new Integer(chartPreferencesForm.getReportId()));
            // Without the permission nothing is changed, yet the method still returns "success",
            // so the return value does not tell a denied request apart from an applied one.
            if (ACManager.getManager().hasPermission(sessionUser,
                    new String[] { "ViewData" }, master.getACObject(), false)) {
                AnalyticsTrendPreferences pref = facade
                        .getTrendPreferences(cubeId, chartPreferencesForm
                                .getReportId(), sessionUser);
                setChartPreferenceFromForm(pref, chartPreferencesForm);
            }
            return "success";
        } catch (AnalyticsBusinessException abe) {
            // Rethrown as is so its own message key survives; otherwise the next catch would
            // replace it with the generic unknown-error key.
            throw abe;
        } catch (Exception e) {
            throw new AnalyticsBusinessException(
                    "error.com.melnenix.analytics.unknownError", e);
        }
    }

    /**
     * Maps form fields onto the preference object one to one. It runs inside the caller's try, so
     * any runtime exception thrown here reaches the user as the generic business exception.
     */
    private void setChartPreferenceFromForm(AnalyticsTrendPreferences pref,
            ChartPreferencesForm chartPreferencesForm) {
        // The form holds the chart type as a position in ChartType's declaration order; an index
        // below 0 or at least values().length throws ArrayIndexOutOfBoundsException.
        pref.setChartType(ChartType.values()[chartPreferencesForm
                .getChartType()]);
        pref.setDepth(chartPreferencesForm.getDepth());
        pref.setDepthGap(chartPreferencesForm.getDepthGap());
        pref.setElevation(chartPreferencesForm.getElevation());
        pref.setFontName(chartPreferencesForm.getFontName());
        pref.setFontSize(chartPreferencesForm.getFontSize());
        pref.setFontStyle(chartPreferencesForm.getFontStyle());
        pref.setFooter(chartPreferencesForm.getFooter());
        pref.setHeader(chartPreferencesForm.getHeader());
        pref.setHeight(chartPreferencesForm.getHeight());
        // A blank legend position keeps the position the preferences already had. A non-blank
        // value must match a LegendPosition constant name exactly, or valueOf throws
        // IllegalArgumentException.
        if (StringUtils.isNotBlank(chartPreferencesForm.getLegendPosition())) {
            pref.setLegendPosition(LegendPosition.valueOf(chartPreferencesForm
                    .getLegendPosition()));
        }
        pref.setLegendVisible(chartPreferencesForm.isLegendVisible());
        pref.setNumOfChars(chartPreferencesForm.getNumOfChars());
        pref.setProjection(chartPreferencesForm.getProjection());
        pref.setRotation(chartPreferencesForm.getRotation());
        pref.setShowDataPoints(chartPreferencesForm.isShowDataPoints());
        pref.setWidth(chartPreferencesForm.getWidth());
        pref.setXgrid(chartPreferencesForm.isXgrid());
        pref.setXtitle(chartPreferencesForm.getXtitle());
        pref.setYgrid(chartPreferencesForm.isYgrid());
        pref.setYtitle(chartPreferencesForm.getYtitle());
        pref.setyScaleMinValue(chartPreferencesForm.getyScaleMinValue());
        pref.setyScaleMaxValue(chartPreferencesForm.getyScaleMaxValue());
    }
}
