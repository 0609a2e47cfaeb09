/*
 * Handles a Struts request for the dimensional view. It checks view permissions and can first
 * rebuild the data set and cube from a security filter. It then fills the request attributes the
 * page uses for layout, progress bar, limits and permissions. When a bookmark id is given, it
 * loads that bookmark and resets the session state from it, and it makes sure the cube context,
 * list order, dimension sizes and expand levels are current. One optional action parameter then
 * changes the shared ZSession before breadcrumb filters are checked. It returns "success", or
 * "noPerm" when a permission check fails.
 */
package com.melnenix.viewer.controllers;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMGlobalPreferences;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.model3.SecurityFilter;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.BookMarkUtil;
import com.dorsavik.expensemap.view.BreadCrumbUtil;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view.ZSessionUtil;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.EncodeUtil;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class DimensionalViewControllerAction extends SABaseAction
{
	protected String executeAction(ActionMapping mapping,
								   ActionForm form,
							   	   HttpServletRequest request,
							   	   HttpServletResponse response
							   	   ) throws Exception{
							   	   	
		String forward = "success";
		
		// Passing false reuses the existing session and does not create a new one; later steps
		// store attributes in it.
		HttpSession session = request.getSession(false);
		ZSession zs = this.getZSession(request);
		this.captureEvent(request, "VIEW");		
		ACUser user = zs.getUser();
		
		// when a security filter id of the user's own filters is given, rebuild the data set and cube from it
		String sfId = request.getParameter("sfId");
		if(sfId != null){
			// The permission check runs before the data set is swapped, so returning "noPerm" here
			// leaves the ZSession as it was.
			SecurityFilter sf = Model3Util.getSecurityFilterHome().findByPrimaryKey(sfId);
			if(!PermissionCacheImpl.getInstance().hasPermission(user, sf.getACObject(), false, new String[]{"View"}))
				return "noPerm";
			zs.setDataSet(sf.getDataSet());
			CubeUtil.buildCubeStuff(zs, sf);
		}
		// This runs after any swap above, so when sfId is given it is the filter's data set that
		// is checked for explorer permission.
		boolean isDexPermitted = PermissionCacheImpl.getInstance().hasPermission(user, zs.getDataSet().getACObject(), false, new String[]{"ViewDimensionalExplorer"});	
		if(!isDexPermitted)
			return "noPerm"; 
		
		// put the current URL in the session so that we can return to it in certain error conditions
		String returnToURL = "/expensemap/getDimensionalView.do";
		String qryStr = request.getQueryString();
		// A query string that is the literal text "null" is treated like no query string, so no
		// "?null" is appended.
		if (qryStr != null && !qryStr.equals("null"))
			returnToURL += "?" + EncodeUtil.encodeInput(qryStr);		
		session.setAttribute("returnToURL", returnToURL);
		
		boolean isFeedbackMode = false;
		
		// get these not from the zsession, but instead from the current request!
		String theAction = request.getParameter("theAction");			// default is null
		String topReport = request.getParameter("topReport");			// default is null
		String bkid;
		// A request parameter wins over a request attribute of the same name, so an attribute set
		// by an earlier forward applies only when the URL carries no value.
		if ((request.getParameter("bkid") != null)) {
			bkid = request.getParameter("bkid");
		} else if (request.getAttribute("bkid") != null) {
			bkid = (String)request.getAttribute("bkid");
		} else {
			bkid = null;												// default is null
		}
		
		String viewSelected;
		if ((request.getParameter("viewSelected") != null)) {
			viewSelected = request.getParameter("viewSelected");
		} else if (request.getAttribute("viewSelected") != null) {
			viewSelected = (String)request.getAttribute("viewSelected");
		} else {
			viewSelected = null;
		}
		
		// A missing id becomes "", and the bookmark lookup below tests for "" rather than null.
		bkid = (bkid == null) ? "" : bkid.trim();
		request.setAttribute("viewSelected", viewSelected);
		request.setAttribute("theAction", theAction);
		request.setAttribute("bkid", bkid);
		
		UserPreferencesService dps = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class);
		EMGlobalPreferences globalPreference = dps.getGlobalPreferences(user);
		// The main view never drops below 30 percent, and the left view gets the rest; a portion
		// of 20 gives main "30" and left "70", and a portion of 60 gives "60" and "40".
		int mainView = globalPreference.getBigViewScreenPortion();
		
		request.setAttribute("mainViewRight", "right".equalsIgnoreCase(globalPreference.getBigViewLocation()));
		request.setAttribute("mainViewPercent", String.valueOf(mainView > 30 ? mainView : 30));		
		request.setAttribute("leftViewPercent", String.valueOf(100 - (mainView > 30 ? mainView : 30)));
		
		// The panel on the right is shifted by the width of the other panel; with main at 60 on
		// the right, mainViewLeftOffset is "40" and the left view starts at "0".
		if ("right".equalsIgnoreCase(globalPreference.getBigViewLocation())) {
			request.setAttribute("mainViewLeftOffset", request.getAttribute("leftViewPercent"));
			request.setAttribute("leftViewLeftOffset", "0");
		} else {			
			request.setAttribute("mainViewLeftOffset", "0");
			request.setAttribute("leftViewLeftOffset", request.getAttribute("mainViewPercent"));
		}
		
		// progress bar settings
		request.setAttribute("progressBarEnabled", ExpenseMapAppProperties.isEmAppShowProgressBar() || ExpenseMapAppProperties.isEmAppShowProgressBarWithPercentage());
		request.setAttribute("progressBarWithPercenatageEnabled", ExpenseMapAppProperties.isEmAppShowProgressBarWithPercentage());	
		request.setAttribute("warnLimit", ExpenseMapAppProperties.getEmMaxNodeApplyLimitWarning());
		request.setAttribute("maxLimit",ExpenseMapAppProperties.getEmMaxNodeApplyLimit());		
		request.setAttribute("minDelayInTwoSuccessiveAjaxRequests", ExpenseMapAppProperties.getEmAppMinDelayInSecondsBetweenConsecutiveAjaxCalls());  
		request.setAttribute("canCreateTabulation",PermissionCacheImpl.getInstance().hasPermission(user, zs.getDataSet().getACObject(), false, new String[]{"CreateTabulation"}));
		boolean hasExportPermission = PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.ExportTo_CSV_OR_Excel);
		request.setAttribute("hasExportPermission",hasExportPermission);	
 		request.setAttribute("cubeId", (zs.getCubeMeta().getId()));
		
		EMBookmark bk = null;
		// If the id names no bookmark, the session forgets it when it was the last bookmark, and
		// all constraints are dropped so no stale filters remain.
		if (!"".equals(bkid)) {
			bk = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bkid);
			if(bk != null){
				if (bk.getMainViewMode().equalsIgnoreCase("Feedback")) {
					isFeedbackMode = true;
				}
			}
			else{
				if(bkid.equalsIgnoreCase(zs.getLastBookmarkID()))
					zs.setLastBookmarkID(null);
				TableViewUtil.deleteAllConstraints(zs);
			}
		}
		
		if (bk != null) {
			// The reset session is stored under the ZSession key, while the steps below keep
			// working on zs.
			ZSession zsIn = BookMarkUtil.resetZSessionForBookmark(bk, zs);
			
			// this tells us if we want to show edit crossTab table on top ..even when the bookmark is already set up
			if (request.getParameter("editCrossTab") != null) {
				zsIn.setMainViewMode("EditListChart");
			}
			
			// The false argument is passed through to the runtime update for the reset session.
			CubeUtil.updateRuntimeStuff(zsIn, false);
			
			// save in session
			session.setAttribute(ZSessionUtil.getKey(), zsIn);
			
			// set last accessed by as currentUser
			(bk).setLastAccessedBy(zs.getUser());
			bk.setLastAccessedDate((new Date()));
			
		}
		
		// build up context structure and views 
		if (zs.getContextState() == null || zs.getContextView() == null) {
			CubeUtil.buildCubeStuff(user, zs.getDataSet(), zs); 
		}
		
		// sort and update lists, if applicable
		if (CubeUtil.isListOrderModified(zs)) {
			CubeUtil.sortTableViews(zs);
			CubeUtil.resetListOrder(zs);		
		}
		
		// update dimension mins, heights and expand levels
		CubeUtil.checkAndUpdateDimMins(zs);
		CubeUtil.checkAndUpdateDimHeights(zs);
		CubeUtil.checkAndUpdateExpandLevels(zs);

		// set isTop
		if (topReport == null) {
			if (!zs.getIsTop()) zs.setIsTop(false);
		} else {
			zs.setIsTop(true);
		}	
		
		// A feedback-mode bookmark opened with no explicit action is handled as swapFeedbackView,
		// which switches the main view from Feedback to Table.
		if(theAction == null && isFeedbackMode){
			theAction = "swapFeedbackView";
		}
		
		if (theAction != null) {		
			// Clears checked nodes, the feedback message and the selected bookmark before the
			// constraints themselves, and leaves Feedback mode for Table.
			if (theAction.equalsIgnoreCase("deleteAllConstraints")) {
				session.removeAttribute("chkNodeInfo");   
				zs.setFeedbackMessage(null);
				zs.setLastSelectedBookmarkID(null);
				zs.setCheckedNodeMap(null);
				TableViewUtil.deleteAllConstraints(zs);
				if("Feedback".equals(zs.getMainViewMode())){
					zs.setMainViewMode("Table");
				}		
				// The view cache is switched back on for the session and every table view only
				// when security filters are not overridden and the virtual currency factor is
				// zero.
				if(!zs.getOverrideSecurityFilters() && zs.getVirtualCurrencyConversionFactor()==0){
					zs.setUseViewCache(true);
					for(TableView tv: zs.getContextView().getTableViews()){
						tv.setUseViewCache(true);
					}				
				}
				// Stores the modified zs under the ZSession key in the session.
				session.setAttribute(ZSessionUtil.getKey(), zs);				
			} else if (theAction.equalsIgnoreCase("chartCrossTabOn")) {
				// Entering chart mode clears the last bookmark id, so the view is no longer tied
				// to it.
				zs.setLastBookmarkID(null);
				zs.setMainViewMode("Chart");
			} else if (theAction.equalsIgnoreCase("chartCrossTabOff")) {	
				zs.setIsTop(false);
				TableViewUtil.chartCrossTabOff(zs);
			}else if (theAction.equalsIgnoreCase("swapFeedbackView")) {
				if("Feedback".equals(zs.getMainViewMode())){
					zs.setMainViewMode("Table");
				}
				// Sets the newAction attribute to "ys" only on this branch.
				request.setAttribute("newAction", "ys");
			}else {
				// Any other action value only writes a debug log line and changes no state.
				LOGGER.debug("", "Unrecognized action in viewframe: " + theAction);
			}
		}
		// The result is stored as the string "true" or "false" for the page, after the measure
		// preferences are loaded for the cube.
		boolean showError = BreadCrumbUtil.doCurrFilterRemove(zs, session);  
		PreferenceUtil.getMeasurePreferences(zs.getDataSet().getCubeMeta(), user);
		
		request.setAttribute("showError", Boolean.toString(showError)); 
		
		return forward;
	}
}
