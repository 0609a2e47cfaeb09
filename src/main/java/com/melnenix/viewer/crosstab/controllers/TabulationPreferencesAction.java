/*
 * Builds the Tabulation Preferences screen for the crosstab bound to a bookmark. The action reads
 * the bookmark id from the request, gets the user's session and checks tabulation permissions on
 * the session's data set. When that check passes, it loads the crosstab's stored preferences and
 * copies them into the Struts form, along with a freshly built list of graph types. Both branches
 * return "success", so the same view is shown whether or not the form was filled.
 */
package com.melnenix.viewer.crosstab.controllers;

import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.crosstab.common.exceptions.CrosstabBusinessException;
import com.melnenix.viewer.crosstab.forms.TabulationPreferencesForm;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.TabulationPreferences;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

/**
 * Show the Tabulation Preferences screen which includes
 * besides others, properties for the Chart appearance.
 * 
 */
public class TabulationPreferencesAction extends CrosstabAction 
{
    
    /**
     * Only fills the form when the user passes the permission check on the session data set. If
     * the check fails, the form keeps whatever values it already held.
     */
    protected String executeCrosstabLogic(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) 
          throws CrosstabBusinessException, Exception 
    {
    	// The bookmark is fetched before the permission check, so this lookup runs even for users
    	// who are later turned away.
    	String bookMarkId = request.getParameter("bkid");
    	EMBookmark bookMark = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bookMarkId);   
       	ZSession zs = getZSession(request);
    	
		DataSet ds = zs.getDataSet();
		// The permission call is given two permission names and false. Its return value alone
		// decides whether the rest of the method runs.
		if(!PermissionCacheImpl.getInstance().hasPermission(
				zs.getUser(), ds.getACObject(), false, new String[]{ "CreateTabulation", "ViewTabulations" }))
			return "success";
    	
    	
        EmResourceBundle bundle = null;
        // The resource bundle is chosen by the session user's locale. It is passed on so the graph
        // type list can use that bundle.
        bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", zs.getUser().getLocale());
        // The chart state id comes from the bookmark, not from the crosstab. It is written to the
        // form so the screen stays tied to this chart state.
        String csId = bookMark.getEmChartState().getId();
        CrossTab crosstab = findCrosstabFromBookmarkAndUser(bookMark, zs);
        TabulationPreferences prefs = crosstab.getTabulationPreference();
        TabulationPreferencesForm preferencesForm = (TabulationPreferencesForm) form;
        populatePreferencesForm(bundle, csId, prefs, preferencesForm);
        // This attribute is always "chart", separate from the form's viewType, which is copied
        // from the stored preferences.
        request.setAttribute("viewType", "chart");
        return "success";
        
    }   

    /**
     * Copies each stored preference into the matching form field, then replaces the graph type
     * list. Enum values are turned into plain types the form can hold.
     */
    private void populatePreferencesForm(EmResourceBundle bundle, String csId,
            TabulationPreferences prefs, 
            TabulationPreferencesForm preferencesForm) {
        preferencesForm.setChartStateId(csId);
        // chart properties
        preferencesForm.setChartType(prefs.getChartType().ordinal());
        // Legend position and view type are stored as enum constant names rather than ordinals.
        preferencesForm.setLegendPosition(prefs.getLegendPosition().name());
        // set whether the legend is displayed or not
        preferencesForm.setLegendVisible(prefs.isLegendVisible());
        // set number of characters to display before it is truncated.
        preferencesForm.setNumberOfCharacters(prefs.getNumOfChars());
        // set whether or not data points are displayed against the line in the
        // chart
        preferencesForm.setShowDataPoints(prefs.isShowDataPoints());
        preferencesForm.setViewType(prefs.getViewType().name());
        preferencesForm.setTabulationPreferencesId(prefs.getId());
        preferencesForm.setyScaleMaxValue(prefs.getYScaleMaxValue());
        preferencesForm.setyScaleMinValue(prefs.getYScaleMinValue());
        preferencesForm.setXgrid(prefs.isXgrid());
        preferencesForm.setYgrid(prefs.isYgrid());
        preferencesForm.setHeader(prefs.getHeader());
        preferencesForm.setFooter(prefs.getFooter());
        preferencesForm.setXtitle(prefs.getXtitle());
        preferencesForm.setYtitle(prefs.getYtitle());
        preferencesForm.setRotation(prefs.getRotation());
        preferencesForm.setElevation(prefs.getElevation());
        preferencesForm.setDepth(prefs.getDepth());
        preferencesForm.setDepthGap(prefs.getDepthGap());
        preferencesForm.setProjection(prefs.getProjection());
        preferencesForm.setFontSize(prefs.getFontSize());
        preferencesForm.setFontName(prefs.getFontName());
        preferencesForm.setFontStyle(prefs.getFontStyle());

        // A new list is built on every call, so graph types left over from an earlier request are
        // dropped.
        List<LabelValueBean> graphList = new ArrayList<LabelValueBean> ();
       

        populateGraphTypeList(graphList, bundle);
        
        preferencesForm.setGraphTypes(graphList);
    }   
        
}
