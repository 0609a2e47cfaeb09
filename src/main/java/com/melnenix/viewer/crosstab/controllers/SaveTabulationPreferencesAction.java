/*
 * Applies chart and table display settings from the preferences form to the crosstab tied to the
 * bookmark named by the bkid parameter. The user's CreateTabulation and ViewTabulations rights on
 * the session dataset are checked first; without them it returns "success" and changes nothing.
 * Otherwise each form field is copied into the crosstab's tabulation preferences, which are then
 * set back on the crosstab.
 */
package com.melnenix.viewer.crosstab.controllers;

import com.melnenix.charts.ChartType;
import com.melnenix.charts.LegendPosition;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.viewer.ReportViewType;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.crosstab.common.exceptions.CrosstabBusinessException;
import com.melnenix.viewer.crosstab.forms.TabulationPreferencesForm;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.TabulationPreferences;
import com.dorsavik.expensemap.view2.ZSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class SaveTabulationPreferencesAction extends CrosstabAction {

	protected String executeCrosstabLogic(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws CrosstabBusinessException, Exception {
		
		TabulationPreferencesForm preferencesForm = (TabulationPreferencesForm) form;
		ZSession zs = UserSessionUtil.getZSession(request);
		String bookMarkId = request.getParameter("bkid");
		// The bookmark is loaded before the permission check, so the lookup runs even for users
		// who are then turned away.
		EMBookmark bookMark = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bookMarkId);
		
		//Check Permissions for CreateTabulation and ViewTabulations on Cube 		
		DataSet ds = zs.getDataSet();		
		boolean xChk = PermissionCacheImpl.getInstance()
		                              	.hasPermission(zs.getUser(), ds.getACObject(), false,
		                              			new String[] { "CreateTabulation",
		                                                         "ViewTabulations" });
        // Returns the same forward as a successful save, so the view cannot tell that nothing was
        // stored.
        if (!xChk) {
			return "success";	    	
	    }
        
		CrossTab crosstab = findCrosstabFromBookmarkAndUser(bookMark, zs);
		TabulationPreferences preferences = crosstab.getTabulationPreference();
		
		// When the crosstab has no preferences object, none of the form values are applied.
		if(preferences != null) {
			// ChartType.valueOf and ReportViewType.valueOf throw IllegalArgumentException for
			// names that are not enum constants.
			preferences.setChartType(ChartType.valueOf(preferencesForm.getChartType()));
			// A blank legend position leaves the stored position as it was; every other field is
			// overwritten with the form's value.
			if(StringUtils.isNotBlank(preferencesForm.getLegendPosition())) {
				preferences.setLegendPosition(LegendPosition.valueOf(preferencesForm.getLegendPosition()));
			}			
			preferences.setLegendVisible(preferencesForm.isLegendVisible());
			preferences.setNumOfChars(preferencesForm.getNumberOfCharacters());
			preferences.setShowDataPoints(preferencesForm.isShowDataPoints());
			preferences.setViewType(ReportViewType.valueOf(preferencesForm.getViewType()));
			preferences.setYScaleMaxValue(preferencesForm.getyScaleMaxValue());
			preferences.setYScaleMinValue(preferencesForm.getyScaleMinValue());
			preferences.setHeader(preferencesForm.getHeader());
			preferences.setFooter(preferencesForm.getFooter());
			preferences.setXtitle(preferencesForm.getXtitle());
			preferences.setYtitle(preferencesForm.getYtitle());
			preferences.setXgrid(preferencesForm.isXgrid());
			preferences.setYgrid(preferencesForm.isYgrid());
			preferences.setRotation(preferencesForm.getRotation());
			preferences.setElevation(preferencesForm.getElevation());
			preferences.setDepth(preferencesForm.getDepth());
			preferences.setDepthGap(preferencesForm.getDepthGap());
			preferences.setProjection(preferencesForm.getProjection());
			preferences.setFontName(preferencesForm.getFontName());
			preferences.setFontSize(preferencesForm.getFontSize());
			preferences.setFontStyle(preferencesForm.getFontStyle());
			// The edited preferences object is set back on the crosstab.
			crosstab.setTabulationPreference(preferences);
		}
		
		return "success";
	}

}
