/*
 * Serves the tabulation list screen's web requests. Two size checks write a one-element array of
 * TRUE, FALSE or a permission marker straight to the response. The other handlers show the entry
 * page and return the list, cancel, delete and save-as-top-report results as JSON. The cancel,
 * delete and save handlers each end by calling fetchTabulationList, so each of them returns the
 * refreshed list built by populateCrosstabs. populateCrosstabs gets crosstabs from the injected
 * TabulationService and filters them by the search context kept in the HTTP session under
 * CROSSTAB_SEARCH_CRITERIA. It then builds, sorts and pages view beans, and decorates only the
 * rows of the chosen page. Permission decisions compare the crosstab's user, its bookmark's user,
 * and the session user's root and tabulation-admin flags.
 */
package com.melnenix.viewer.crosstab.controllers;

import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.arf.support.intf.ResourceBundleManager;
import com.melnenix.mvc.controllers.AbstractController;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.util.DateUtil;
import com.melnenix.util.Pagination;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.crosstab.data.CrosstabData;
import com.melnenix.viewer.crosstab.data.RowByRowCrosstabData;
import com.melnenix.viewer.crosstab.forms.CrosstabListForm;
import com.melnenix.viewer.crosstab.valueobjects.CrosstabListSearchContext;
import com.melnenix.viewer.crosstab.valueobjects.CrosstabViewBean;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.ibm.icu.text.DecimalFormat;
import com.dorsavik.acl.model.ACPermission;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMBookmarkStatus;
import com.dorsavik.cubem.model.EMBookmarkType;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.crosstab.util.TabulationService;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.exception.EmBusinessException;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.exception.ZPortConnectionException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.BookMarkUtil;
import com.dorsavik.expensemap.view.ChartCrossTabUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.expensemap.web.ClickTrace;
import com.dorsavik.util.EncodeUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.util.LabelValueBean;
import org.owasp.esapi.ESAPI;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

/**
 * Controller to list, search, cancel and delete tabulations
 */

@Controller
public class CrosstabListAction extends AbstractController
{
    /**
     * Model attribute name under which the form is bound. Every handler that takes the form binds
     * it under this name, and showForm also republishes it to the model.
     */
    public final static String   COMMAND_NAME        = "crosstabListForm";
    private final static ClassLogger LOGGER = ClassLogger.getInstance(CrosstabListAction.class);
    /**
     * Resolves message keys into the text put on the model as errorMsg_search and errorMsg_grid.
     */
    @Autowired    
    private ResourceBundleManager     resourceBundleManager;
    
    /**
     * Supplies the raw crosstab list to populateCrosstabs. It also fills the map passed to it,
     * which populateCrosstabs later queries both by bookmark id and by crosstab id.
     */
    @Autowired
    private TabulationService tabulationService;

    /**
     * Tells the viewer whether a bookmark's tabulation is too large to display. It writes TRUE
     * when the estimated cell count exceeds the display limit, FALSE otherwise, and
     * MEASURE_PERMISSION_ISSUE when the measure permission check fails. A ZSession must already be
     * stored in the HTTP session under ZSession.
     */
    @RequestMapping("/checkLargeCrosstabAction.xhtm")
    public String CheckLargeCrosstab(ModelMap model,@RequestParam(value="bkid", required = true)String bkid, HttpServletRequest request,HttpServletResponse response) throws IOException, ObjectNotFoundException, SQLException 
    {
    	StringBuilder responseBuilder=null;
        ZSession zs = (ZSession) request.getSession().getAttribute("ZSession");
        CrossTab crsstab = CrosstabService.getInstance().findCrosstabFromBookmarkAndUser(bkid,zs.getUser());
		// The crosstab id is held as a string; Integer.valueOf throws NumberFormatException if it
		// is not numeric.
		int ctId = Integer.valueOf(crsstab.getCrossTabId());
        EMBookmark bk = 
			     BookmarkServiceFactory.getBookmarkService().getBookmarkById(bkid);
		EMChartState cs = bk.getEmChartState();
		// Size estimation runs only when the measure permission check passes for the session user;
		// otherwise the only output is the permission marker.
		if(CrosstabService.checkMeasurePermission(cs,zs.getUser())){
			    List<String> columnDimList = CrosstabService.getColumnDimensionList(cs,null,false);
				List<String> rowDimList = CrosstabService.getRowDimensionList(cs,null,false);
				Set<MeasureMeta> measureSet=cs.getMeasures();	        
				MeasureMeta[] crosstabMeasures=measureSet.toArray(new MeasureMeta[measureSet.size()]);
	    	// No column dimensions means a row-by-row layout, estimated as (row count + 1) times
	    	// the measure count. For example, 999 rows and 3 measures give 3000 cells.
	    	if(columnDimList==null || columnDimList.size()==0) {
				RowByRowCrosstabData crosstabData = new RowByRowCrosstabData(ctId, zs);
				// TRUE needs both existing tabulation data and an estimate above the limit, so
				// missing data yields FALSE in this branch.
				if (ChartCrossTabUtil.checkCrossTabDataExists(zs, crsstab.getCrossTabId())
						&& ((crosstabData.getRowCount() + 1)
								* measureSet.size()) > ExpenseMapAppProperties.getMaxCellLimitToDisplayTabulationInViewer()) {
					responseBuilder = new StringBuilder("[\"TRUE\"]");
				} else {
					responseBuilder = new StringBuilder("[\"FALSE\"]");
				}
	    	}else {
				// With column dimensions, missing data gives FALSE before the CrosstabData object
				// is built.
				if (!ChartCrossTabUtil.checkCrossTabDataExists(zs, crsstab.getCrossTabId())) {
					responseBuilder = new StringBuilder("[\"FALSE\"]");
				} else {
					CrosstabData crosstabData=new CrosstabData(ctId, rowDimList, columnDimList,crosstabMeasures, zs,
	        		zs.getUser().getExportNumberFormat());
	        		// Cells are (row leaves + 1) times measures times (column leaves + 1): 9 row
	        		// leaves, 2 measures and 4 column leaves give 10 × 2 × 5 = 100. Hitting the
	        		// limit exactly still gives FALSE; only exceeding it gives TRUE.
	        		if((crosstabData.getRowLeafNodes().size()+1)*(measureSet.size()*(crosstabData.getColumnLeafNodes().size()+1))<=ExpenseMapAppProperties.getMaxCellLimitToDisplayTabulationInViewer()){
						responseBuilder = new StringBuilder("[\"FALSE\"]");
					}else{
						responseBuilder = new StringBuilder("[\"TRUE\"]");
					}
				}
			}
		}else{
			responseBuilder= new StringBuilder("[\"MEASURE_PERMISSION_ISSUE\"]");
		}
		// The array text is written with a text/html content type and flushed. Returning null
		// means Spring resolves no view for this request.
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println(responseBuilder.toString());
		out.flush();       
        return null;
    }
    
	/**
	 * Reports whether a tabulation is small enough to export as XLSX. TRUE here means within the
	 * export limit, the opposite sense of CheckLargeCrosstab. The crosstab is looked up by ctid
	 * when present, otherwise by bkid, and the bookmark is then reloaded by the crosstab's own
	 * bookmark id.
	 */
	@RequestMapping("/checkExportXlsxCrosstabAction.xhtm")
    public String CheckExportXlsxCrosstab(ModelMap model,@RequestParam(value="ctid", required = false)String ctid,@RequestParam(value="bkid", required = false)String bkid, HttpServletRequest request,HttpServletResponse response) throws IOException, ObjectNotFoundException, SQLException 
    {
		StringBuilder responseBuilder=null;
        CrossTab crsstab=null;
        ZSession zs = (ZSession) request.getSession().getAttribute("ZSession");
        // The literal value undefined, in any letter case, is treated like an absent parameter.
        if(StringUtils.isNotBlank(ctid)  && !ctid.equalsIgnoreCase("undefined")) {
        	crsstab =  Model3Util.getCrossTabHome().findByCrossTabID(ctid,zs.getDataSet().getId());
        }else if(StringUtils .isNotBlank(bkid)  && !bkid.equalsIgnoreCase("undefined")) {
        	crsstab =  CrosstabService.getInstance().findCrosstabFromBookmarkAndUser(bkid,zs.getUser());
        }
        EMBookmark bk = 
     		     BookmarkServiceFactory.getBookmarkService().getBookmarkById(crsstab.getBookmark().getId());
		EMChartState cs = bk.getEmChartState();
        List<String> columnDimList = CrosstabService.getColumnDimensionList(cs,null,false);
		List<String> rowDimList = CrosstabService.getRowDimensionList(cs,null,false);
		Set<MeasureMeta> measureSet=cs.getMeasures();	        
		MeasureMeta[] crosstabMeasures=measureSet.toArray(new MeasureMeta[measureSet.size()]);
    	// Same cell formulas as the display check, compared against the XLSX export limit and
    	// without the data-existence test.
    	if(columnDimList==null || columnDimList.size()==0) {
    		RowByRowCrosstabData crosstabData = new RowByRowCrosstabData(Integer.valueOf(crsstab.getCrossTabId()), zs);
    		if((crosstabData.getRowCount()+1)*(measureSet.size())<=ExpenseMapAppProperties.getMaxCellLimitToExportTabulationInXlsx()){
				responseBuilder = new StringBuilder("[\"TRUE\"]");
			}else{
				responseBuilder = new StringBuilder("[\"FALSE\"]");
			}
    	}else {
    		// This CrosstabData constructor is called without the user's export number format
    		// argument that the display check passes.
    		CrosstabData crosstabData=new CrosstabData(Integer.valueOf(crsstab.getCrossTabId()), rowDimList, columnDimList,crosstabMeasures, zs);
    		if((crosstabData.getRowLeafNodes().size()+1)*(measureSet.size()*(crosstabData.getColumnLeafNodes().size()+1))<=ExpenseMapAppProperties.getMaxCellLimitToExportTabulationInXlsx()){
				responseBuilder = new StringBuilder("[\"TRUE\"]");
			}else{
				responseBuilder = new StringBuilder("[\"FALSE\"]");
			}
    	}				
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println(responseBuilder.toString());
		out.flush();  
         return null;
    }

	/**
	 * Entry page. It checks the current user against the data set's ACL object for the
	 * CreateTabulation and ViewTabulations permission names. It returns noPerm when the check
	 * fails and the list view otherwise.
	 */
	@RequestMapping("/showTabulationPage.xhtm")
    public String showForm(@ModelAttribute(COMMAND_NAME) CrosstabListForm crosstabListForm,ModelMap model)
    {
		model.addAttribute(COMMAND_NAME,crosstabListForm);		
		
		if(!PermissionCacheImpl.getInstance().hasPermission(UserUtils.getCurrentZSession().getUser(), UserUtils.getCurrentZSession().getDataSet().getACObject(),
        		false, new String []{"CreateTabulation","ViewTabulations"})){
        	return "noPerm";
        }else{
        	return "/tabulatoin/tabulationList";
        }
    }   

    /**
     * Builds the JSON model for the list grid. It picks the search context, builds the page of
     * rows through populateCrosstabs, and adds the export permission flag and, when allowed, the
     * top-report categories. It then records a click trace and renders the model. Failures while
     * building the list are caught and turned into messages, so a response is still produced.
     */
    @RequestMapping("/fetchTabulationList.jxhtm")
    public ModelAndView fetchTabulationList(@ModelAttribute(COMMAND_NAME) CrosstabListForm crosstabListForm, BindingResult bindingResult, HttpServletRequest request,ModelMap model) 
            throws Exception
    {
        ZSession zs = UserUtils.getCurrentZSession();
        // An existing HTTP session is required: the search context is read from and written to it
        // below with no null check.
        HttpSession session = request.getSession(false);
        
        String theAction=request.getParameter("theAction");
        
		//If the request come from Show All link
		if(StringUtils.isNotEmpty(theAction) && "showAll".equalsIgnoreCase(theAction))
		{
			session.removeAttribute("CROSSTAB_SEARCH_CRITERIA");		    
		}
        
        //get current cross tab search context
        CrosstabListSearchContext currentCrossTabSearchCtx = crosstabListForm.getSearch();
        //get last cross tab search context
        CrosstabListSearchContext lastCrossTabSearchCtx = (CrosstabListSearchContext) session.getAttribute("CROSSTAB_SEARCH_CRITERIA");
        
        CrosstabListSearchContext crossTabSearchCtx = null;
        
        // Valid new criteria replace the stored ones. Criteria that fail date validation fall back
        // to the stored ones and report the message. A request with no criteria reuses the stored
        // ones, so filters persist across paging and sorting requests.
        if (isSearchConditionNotNull(currentCrossTabSearchCtx)) {
        	// validateDate takes the to date first and the from date second; a non-empty return is
        	// used as a message key below.
        	String searchDateValidationMessage = DateUtil.validateDate(currentCrossTabSearchCtx.getToDate(), currentCrossTabSearchCtx.getFromDate());
            if (StringUtils.isNotEmpty(searchDateValidationMessage)) {
                //invalid date
                //set last search context back to session
            	session.setAttribute("CROSSTAB_SEARCH_CRITERIA", lastCrossTabSearchCtx);
                
                //use last search context for search
                crossTabSearchCtx = lastCrossTabSearchCtx;
                
                model.addAttribute("errorMsg_search", resourceBundleManager.getString(searchDateValidationMessage));
            } else {
                //save current search context to session
            	session.setAttribute("CROSSTAB_SEARCH_CRITERIA", currentCrossTabSearchCtx);
                
                //use current search context for search
                crossTabSearchCtx = currentCrossTabSearchCtx;
            }
        } else {
            //use last search context for search
            crossTabSearchCtx = lastCrossTabSearchCtx;
        }
        
       	try
		  {
		            // Besides returning the rows, populateCrosstabs writes the total count and
		            // page bounds into the form's pagination, which reaches the page with the
		            // form.
		            List<CrosstabViewBean> crossTablist = populateCrosstabs(request, zs,crossTabSearchCtx, crosstabListForm);
		            model.addAttribute("crosstabList",crossTablist);
		            model.addAttribute("ExportPermission",ExpensemapACLUtil.hasExportTo_CSV_OR_ExcelPermission(zs.getUser()));
		            
		            // The not-found message appears only when a filter is active; an empty
		            // unfiltered list gets no message.
		            if (isSearchConditionNotNull(crossTabSearchCtx)) {
		                //we need to check whether the specific search criteria matches crosstab in the list
						if (crossTablist.size() == 0) {
							model.addAttribute("errorMsg_grid",resourceBundleManager.getString("ui.label.search.CrossTab.NotFound"));
						}
		            }
		  }
		 catch (ZPortConnectionException ex)
		 {
		           // Connection failures are reported in the search message area, other failures
		           // in the grid area. In both cases crosstabList is absent from the model.
		           LOGGER.error("fetchTabulationList", "ZportConnectionException while retrieving tabulations list. ", ex);
		           model.addAttribute("errorMsg_search",resourceBundleManager.getString("ui.error.Zport.unavailable"));
		 }
		 catch(Exception e)
		  {
		           LOGGER.error("fetchTabulationList", "Exception while retrieving tabulations list. ", e);
		           model.addAttribute("errorMsg_grid",resourceBundleManager.getString("ui.tabulation.grid.error.msg"));
		  }

		//Only users who can create top reports get the report categories
		if(TopnReportsLogic.getInstance().canCreateTopReports(zs))
		{
			// The flag on the form tells the page whether the category data below was added.
			crosstabListForm.setCanCreateTopReports(true);
			model.addAttribute("categorylabelvalue",getCategoryBean(TopnReportsLogic.getInstance().getReportCategories(zs.getUser().getLocale())));
		}else{
			crosstabListForm.setCanCreateTopReports(false);
		}
        
        
        model.addAttribute("crosstabListForm",crosstabListForm);

		ClickTrace.doTrace("CROSSTAB_LIST_EVENT", request, zs);

		//encode the search values echoed back to the page
		crosstabListForm.getSearch().setCrosstabName(ESAPI.encoder().encodeForJavaScript(crosstabListForm.getSearch().getCrosstabName()));
		// Encoding runs after the search has been performed, so the query above used the unencoded
		// name and creator.
		crosstabListForm.getSearch().setCreatedBy(ESAPI.encoder().encodeForJavaScript(crosstabListForm.getSearch().getCreatedBy()));

		// The whole model map, including the form with its pagination, goes to the view named
		// jacksonJsonViewResolver.
		return new ModelAndView("jacksonJsonViewResolver",model); 
    }
    
    /**
     * Sends cancel requests for the selected tabulations that are still cancelable and that the
     * user may cancel, then returns the refreshed list. If nothing qualifies, no request is sent.
     */
    @RequestMapping("/cancelTabulationJob.jxhtm")
    public ModelAndView cancelTabulationJob(@ModelAttribute(COMMAND_NAME) CrosstabListForm crosstabListForm, BindingResult bindingResult, HttpServletRequest request,ModelMap model) throws Exception
    {
         String[] crIds = crosstabListForm.getCrossTabIds(); 

         List<String> crossTabList = new ArrayList<String>();
         
         ZSession zs = UserUtils.getCurrentZSession();
         
         
         //Remove temp bookmark Id which is appended to crosstabId
         for (int i = 0; i < crIds.length; i++) {
        	 // Any id containing null is skipped. For the others only the text before the first
        	 // underscore is kept, so 42_7 becomes 42.
        	 if (crIds[i].indexOf("null") == -1) {
        		 crossTabList.add(crIds[i].split("_")[0]);
        	 }
         }
         
         // Current states are fetched for the collected ids so that the cancelable test below uses
         // fresh states.
         List<CrossTab> crossTabs = CrosstabService.getInstance().getCrosstabIdStatus(zs.getDataSet(), crossTabList, true);
         
         //we need to pick the crosstab IDs whose current status is cancelable
         Map<String, CrossTab> cancelableCrossTabMap = new HashMap<String, CrossTab>();
         for (CrossTab crossTab : crossTabs) {
        	 if (CrosstabService.isCancelable(crossTab.getState())) {
        		 cancelableCrossTabMap.put(crossTab.getCrossTabId(), crossTab);
        	 } else {
        		 // Ids whose state is not cancelable are taken out of the list that is sent to the
        		 // engine.
        		 crossTabList.remove(crossTab.getCrossTabId());
        	 }
         }

         if (crossTabList.size() > 0) {
        	 boolean isAdminUser = ExpensemapACLUtil.hasTabulationAdminPermission(zs.getUser(), zs.getDataSet());
        	 boolean isRootUser = zs.getUser().isRootUser();
        	 
        	 CrossTab ct = null;
        	 EMBookmark bk = null;
        	 // Removal by index inside the loop needs the i-- so that the element shifted into
        	 // position i is examined next.
        	 for (int i=0; i<crossTabList.size();i++) {
        		 ct = cancelableCrossTabMap.get(crossTabList.get(i));
        		 
        		 if (ct != null) {
        			 bk = ct.getBookmark();
        			 
        			 // Only root users, tabulation admins or the owner of the crosstab's bookmark
        			 // may cancel; other ids are dropped.
        			 if (!(isRootUser || isAdminUser || zs.getUser().equals(bk.getAcUser()))){
        				 crossTabList.remove(i);
        				 i--;
        			 }
        		 }
        	 }
        	 
        	 //we need to send cancel request for crosstab IDs whose current status is cancelable
        	 CrosstabService.getInstance().cancelCrosstabRequests(zs.getDataSet().getTabulationReportingEngineUrl(), crossTabList);
         }

        // The same form, still carrying its pagination state, drives the refreshed list.
        return fetchTabulationList(crosstabListForm, bindingResult, request, model);
    }
    
    /**
	 * Deletes the tabulations selected on the list; for the bookmark owner
	 * also the bookmark together with all its crosstabs
	 */
    @RequestMapping("/deleteTabulation.jxhtm")
	public ModelAndView deleteTabulation(@ModelAttribute(COMMAND_NAME) CrosstabListForm crosstabListForm, BindingResult bindingResult, HttpServletRequest request,ModelMap model) throws Exception {
        String[] crIds = crosstabListForm.getCrossTabIds();
        boolean referenceFound = false;
       
        ZSession zs = UserUtils.getCurrentZSession();
        List<String> crosstabsToCancel = new ArrayList<String>();
        // Keyed by bookmark id. True marks a crosstab that was kept because its bookmark is shared
        // to one of its user's roles. An owner delete of that bookmark later in the same request
        // flips the entry to false. Any true value left at the end produces the shared-to-role
        // message.
        Map<String, Boolean> crosstabMapSharedToRole = new HashMap<String, Boolean>();
        boolean isAdminUser = ExpensemapACLUtil.hasTabulationAdminPermission(zs.getUser(), zs.getDataSet());
 	    boolean isRootUser = zs.getUser().isRootUser();
 	   
       //Remove temp bookmark Id which is appended to crosstabId
         
	  for(int i = 0; i < crIds.length; i++) { 	
		  // The id is rewritten in place to the text before the first underscore. An id such as
		  // null.77_3 becomes null.77 and is then looked up by bookmark 77 for the current user,
		  // not by crosstab id.
		  crIds[i] = crIds[i].split("_")[0];    	 
             CrossTab ct = null;
				
             try { 
				if (crIds[i].indexOf("null.") > -1) {
					ct = Model3Util.getCrossTabHome()
							.findByBookmarkandUser(crIds[i].substring("null.".length()), zs.getUser().getId());
				} else {
					ct = Model3Util.getCrossTabHome().findByCrossTabID(crIds[i], zs.getDataSet().getId());
				}
			} catch (ObjectNotFoundException finderException) {
				// A crosstab that cannot be found is skipped without any message.
				continue;
			}
			
			EMBookmark bk = ct.getBookmark();

			// Deletion goes ahead only for a bookmark that exists, is not in visible status and
			// has the crosstab-defined type. Any other case, including a missing bookmark, counts
			// as a reference and later shows the visible-bookmark message.
			if (bk != null && !EMBookmarkStatus.STATUS_VISIBLE.equals(bk.getStatus())
					&& EMBookmarkType.CROSSTAB_DEFINED.equals(bk.getType())) {

				// A crosstab that checkReference finds referenced from a dashboard is left
				// untouched.
				if (checkReference(ct)) {
					referenceFound = true;
				} else {
					
					// Crosstabs with an id get a fresh status, and cancelable ones are queued. The
					// queued cancel requests are sent after the loop, once the records are
					// handled.
					if (ct.getCrossTabId() != null) {
						ct = CrosstabService.getInstance().getCrosstabStatus(zs.getDataSet(), ct);

						if (CrosstabService.isCancelable(ct.getState())) {
							crosstabsToCancel.add(crIds[i]);
						}
					}
					
					// The ViewData permission id is used for every share check and revoke below.
					ACPermission acPerm =ModelUtil.getACManagerSession().getACPermissionByName("ViewData");					
					// The same user on the crosstab and its bookmark marks the bookmark owner's
					// crosstab. The whole bookmark is removed together with its role shares, its
					// top report entry and all its crosstabs.
					if (ct.getAcUser().equals(ct.getBookmark().getAcUser())) {
						 						 
						// Without rights the queued cancel is withdrawn and the loop moves on. The
						// no-permission message overwrites any earlier errorMsg_grid value.
						if (!(isRootUser || isAdminUser || ct.getAcUser().equals(zs.getUser()))) {
							crosstabsToCancel.remove(crIds[i]);
							model.addAttribute("errorMsg_grid", resourceBundleManager.getString("ui.usability.no.delete.permission"));
							continue;
						}
						
						// An owner delete supersedes a kept-for-role flag set earlier in this
						// request for the same bookmark.
						if(crosstabMapSharedToRole.containsKey(bk.getId())){
							crosstabMapSharedToRole.put(bk.getId(), false);
						}
						
						//revoke permissions of all roles on the bookmark
				        Set<ACRole> roles = ACUtil.getRolesWithPermissions(bk.getACObject(), new String[]{acPerm.getId()});
				        
				        // Every role that holds ViewData on the bookmark loses that share before
				        // the bookmark is deleted.
				        for (ACRole role : roles) {
							BookmarkServiceFactory.getBookmarkService().revokeSharingOnDelete(bk, role.getId(), acPerm.getId());
					    }
				        
				        //Delete bookmark from top reports
						TopnReportsLogic.getInstance().deleteTopnReportMeta(ct.getBookmark().getId());
						
						//delete the children crosstabs
						List<CrossTab> crosstabs = Model3Util.getCrossTabHome().findByBookmark(ct.getBookmark().getId());
						// All crosstabs of the bookmark, ct itself included, are removed before
						// the bookmark is deleted.
						Iterator<CrossTab> it =crosstabs.iterator();
						

						while (it.hasNext()) {
							CrossTab currentCt = it.next();
							Model3Util.getCrossTabHome().remove(currentCt);
						}
						
						//delete the bookmark
						BookmarkServiceFactory.getBookmarkService().deleteBookmark(bk);
					} else {
						
						// This crosstab belongs to someone other than the bookmark owner, so only
						// root users, admins or that user may delete it.
						if (!(isRootUser || isAdminUser || ct.getAcUser().equals(zs.getUser()))) {
							crosstabsToCancel.remove(crIds[i]);
							model.addAttribute("errorMsg_grid", resourceBundleManager.getString("ui.usability.no.delete.permission"));
							continue;
						}
						
						//bookmark is not shared with the user individually
						if (!ACUtil.hasPermission(ct.getBookmark().getACObject(), ct.getAcUser().getSelfRole().getId(), acPerm.getId())) {
							
							boolean isDeleteCrosstab = true;
							//delete the crosstab only if none of the user's roles has the bookmark shared
							Set<ACRole> userRoles = ct.getAcUser().getRoles();
							
							for (ACRole role : userRoles) {
						        if (ACUtil.hasPermission(ct.getBookmark().getACObject(), role.getId(), acPerm.getId())) {
						        	
						        	// The first crosstab kept for a bookmark marks the bookmark
						        	// true; an entry already present, true or false, is left
						        	// unchanged.
						        	if (!crosstabMapSharedToRole.containsKey(bk.getId())) {
						        		//bookmark is shared to one of the user's roles, so the crosstab record stays
						        		crosstabMapSharedToRole.put(bk.getId(), true);
						        	} 
							        
									isDeleteCrosstab = false;
									break;
								}
							}
							
							if (isDeleteCrosstab) {
								//delete only this crosstab, not others
								Model3Util.getCrossTabHome().remove(ct);
							}
							
							// This path ends here without revoking any share.
							continue;
							
						} else { //shared with the user individually
							// For an individual share, only the self-role ViewData grant is
							// revoked; the crosstab record is not removed in this branch.
							BookmarkServiceFactory.getBookmarkService().revokeSharingOnDelete(bk,ct.getAcUser().getSelfRole().getId(), acPerm.getId());
						}
					}
				}
			} else {
				referenceFound = true;
			}	
        }
         
	  // Cancel requests are sent once, after the loop, for every queued id that was not withdrawn.
	  if (crosstabsToCancel.size() > 0) {
		//we have to cancel crosstabs which are still cancelable
		 CrosstabService.getInstance().cancelCrosstabRequests(zs.getDataSet().getTabulationReportingEngineUrl(), crosstabsToCancel);
	  }
         
        if (referenceFound) {
            model.addAttribute("errorMsg_grid",resourceBundleManager.getString("errors.crosstab.visible.bookmark.exists"));
        }
        
        // All these messages share the errorMsg_grid key. When several apply, the shared-to-role
        // message replaces the reference message, which replaces any no-permission message.
        if(crosstabMapSharedToRole.containsValue(true)){
        	model.addAttribute("errorMsg_grid",resourceBundleManager.getString("errors.crosstab.shared.to.role"));
        }
        return fetchTabulationList(crosstabListForm, bindingResult, request, model);
	}
	
    /**
     * Accepts POST only. category must parse as an int or a NumberFormatException escapes, while a
     * missing privateReport parses as false. A business failure becomes a grid message, and the
     * refreshed list is returned either way.
     */
    @RequestMapping(value="/saveCrossTabAsTopReport.jxhtm", method=RequestMethod.POST)
    public ModelAndView saveTabulationAsTopReport(@ModelAttribute(COMMAND_NAME) CrosstabListForm crosstabListForm, BindingResult bindingResult, HttpServletRequest request,ModelMap model) throws Exception
    {
		int reportCategory = Integer.parseInt(request.getParameter("category"));
		boolean isPrivate = Boolean.parseBoolean(request.getParameter("privateReport"));
		String[] crIds = request.getParameterValues("crossTabIds");		
		
		try{
			BookMarkUtil.saveCrosstabAsTopReport(crIds, reportCategory, UserUtils.getCurrentZSession(), isPrivate);
		}catch(EmBusinessException ebe){
			model.addAttribute("errorMsg_grid",resourceBundleManager.getString(ebe.getIl8nKey()));
		}
		
		return fetchTabulationList(crosstabListForm, bindingResult, request, model);
    }    
	
    
	/**
	 * Returns whether a dashboard references the crosstab's bookmark, and gives false for a
	 * crosstab with no id. The owner's crosstab is checked against the bookmark as a whole,
	 * another user's crosstab against the bookmark for that user. Any failure is rethrown as
	 * EmSystemException, which ends the calling delete request, although deletions already done
	 * earlier in its loop are not undone.
	 */
	private boolean checkReference(CrossTab ct) {
        if (ct.getCrossTabId() == null) {
            return false;
        }
        
        try {
            DashboardService dashboardService = DashboardServiceImpl.getInstance();
            
            if (ct.getAcUser().equals(ct.getBookmark().getAcUser())) {
                return dashboardService.checkBookmarkReference(ct.getBookmark());
            } else {
                return dashboardService.checkBookmarkReference(ct.getBookmark(), ct.getAcUser());
            }
            
        } catch (Exception e) {
            throw new EmSystemException("errkey.unknown.10001", "error in finding references of crosstab", e);
        }
    }
       
	/**
	 * Builds the grid rows for one page. Service results are filtered by status, submitted date
	 * and creator, then turned into view beans with sharing, top-report and option flags. The
	 * beans are sorted and cut to one page by trimList, and only then decorated, so decoration
	 * runs only for the rows returned.
	 */
	private List<CrosstabViewBean> populateCrosstabs(HttpServletRequest request, ZSession zs, CrosstabListSearchContext context, CrosstabListForm crosstabListForm) throws Exception {

		ACUser loggedInUser = zs.getUser();
		EmResourceBundle resourceBundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", loggedInUser.getLocale());
		boolean isAdminUser = ExpensemapACLUtil.hasTabulationAdminPermission(loggedInUser, zs.getDataSet());
		boolean isRootUser = loggedInUser.isRootUser();
		Map<String, CrossTab> crosstabMap = new HashMap<String, CrossTab>();
		// Dates are shown in the user's date format followed by the application's time format, in
		// the user's time zone.
		String userDateTimeFormat = loggedInUser.getDateFormat() + " " + ExpenseMapAppProperties.getTimeFormat();        
        DateFormat formatter = new SimpleDateFormat(userDateTimeFormat);
        formatter.setTimeZone(loggedInUser.getTimeZone());
        List<String> topReportBookmarkIds = TopnReportsLogic.getInstance().getTopReportBookMarkIds(zs.getDataSet().getId(), 1);
        
        List<String> privateTopReports = TopnReportsLogic.getInstance().getPrivateTopReportBookMarkIds(zs.getDataSet().getId(), 1);
        // Private ids are taken out of the general list, so no bookmark is flagged as both a top
        // report and a private top report.
        topReportBookmarkIds.removeAll(privateTopReports);
		
		// Only the name goes into the service query; status, dates and creator are filtered in the
		// loop below.
		String searchString = null;
		if (context != null) {
			searchString = context.getCrosstabName();
			
		}
		
		List<CrossTab> ivCrossTabsList = tabulationService.getCrosstabList(zs, searchString, crosstabMap);

		List<CrosstabViewBean> listCrosstabs = new ArrayList<CrosstabViewBean>();
		List<CrosstabViewBean> itemsToRemove = new ArrayList<CrosstabViewBean>();
		
		DecimalFormat formatTwoDecimal=new DecimalFormat();
		formatTwoDecimal.setMaximumFractionDigits(2);

        Iterator<CrossTab> it = ivCrossTabsList.iterator();
		
		while(it.hasNext()){
			CrossTab ct = it.next();
			
			//Check for criteria against status, date etc
			if ((context != null && context.getSelectedStatuses() != null)  && !isMatchingStatus(ct.getState(), context)) {
			   continue;
			}
			
			// With a context, the date test always runs; isMatchingCrosstab accepts everything
			// when both dates are null.
			if ((context != null && !isMatchingCrosstab(ct.getSubmittedDate(), context.getFromDate(), context.getToDate()))) {
			   continue;
			}
			
			// Creator matching is a case-insensitive substring test on the display name, so adm
			// matches Admin User.
			if( (context != null && StringUtils.isNotBlank(context.getCreatedBy())) && (ct.getAcUser().getDisplayName().toLowerCase().indexOf(context.getCreatedBy().toLowerCase()) < 0) )
			{
			   continue;
			}

			CrosstabViewBean view = new CrosstabViewBean();
			view.setId(ct.getCrossTabId());
			view.setName(EncodeUtil.encodeInput(ct.getBookmark().getEmChartState().getChartName()));
			view.setSubmittedBy(ct.getAcUser().getDisplayName());
			view.setOwnerUserId(ct.getAcUser().getId());
			view.setDateCompleted(ct.getCompletedDate());
			view.setDateSubmitted(ct.getSubmittedDate());
			if(ct.getSubmittedDate() != null){
				view.setDateSubmittedStr(formatter.format(ct.getSubmittedDate()));
			}
			if(ct.getCompletedDate() != null){
				view.setDateCompletedStr(formatter.format(ct.getCompletedDate()));
			}
			view.setTopReport(topReportBookmarkIds.contains(ct.getBookmark().getId()));
			view.setPrivateTopReport(privateTopReports.contains(ct.getBookmark().getId()));
			int numStatus = ct.getState();
			
			
			// Sharing is enabled only for the user's own crosstab on a bookmark they also own,
			// outside states 6 and 10 (shown as failed and canceled). A public top report cannot
			// be shared, while a private top report can.
			if (loggedInUser.equals(ct.getAcUser())) {
					if ((numStatus != 6) && (numStatus != 10)
						&& ct.getAcUser().equals(ct.getBookmark().getAcUser())) {
						
						if(view.isTopReport()){
							view.setShareEnabled(false);	
						}else if(view.isPrivateTopReport()){
							view.setShareEnabled(true);
						}else{
						view.setShareEnabled(true);	
						}
					} else {
						view.setShareEnabled(false);
				}
				
				// SharedBy is empty for the user's own bookmark and otherwise holds the bookmark
				// owner's display name.
				if (loggedInUser.equals(ct.getBookmark().getAcUser())) {
					// user's own created data
					view.setSharedBy("");
					
				} else {
					view.setSharedBy(ct.getBookmark().getAcUser().getDisplayName());
				}
			} else {
				view.setShareEnabled(false);
				view.setSharedBy(ct.getBookmark().getAcUser().getDisplayName());
			}

			
			view.setNumStatus(String.valueOf(numStatus));
			setDisplayStatusForViewBean(resourceBundle, view, numStatus);

			/**
			 * 5, 0, -1 - completed
			 * 7 - expired
			 * 6 - failed
			 * 10 - cancelled
			 * 8 - missing
			 */
			
			if ((numStatus == 5) || (numStatus == 0) || (numStatus == -1)
					|| ((numStatus == 6) || (numStatus == 10))) {
				
				// For finished, failed or canceled states, an admin's row can be opened when the
				// admin may view the bookmark and is either root or the crosstab's own user.
				if (isAdminUser) {
					if (ExpensemapACLUtil.hasViewBookmarkPermission(loggedInUser, ct.getBookmark())
							&& (isRootUser || (loggedInUser.equals(ct.getAcUser())))) {
						   view.setDisplayOption(true);
					} else {
					   // Otherwise an admin with view rights gets an extra row when the map's
					   // crosstab for this bookmark has the same user. The extra row offers
					   // regenerate and display, has sharing off, and takes the owner id of the
					   // admin's own crosstab on the bookmark when one exists. The original row
					   // keeps both options off.
					   if (ExpensemapACLUtil.hasViewBookmarkPermission(loggedInUser,ct.getBookmark()) && crosstabMap.containsKey(ct.getBookmark().getId())){
						CrossTab ctt = crosstabMap.get(ct.getBookmark().getId());
						if(ctt.getAcUser().equals(ct.getAcUser())){
						CrosstabViewBean viewNew = new CrosstabViewBean();
						viewNew.setId(view.getId());
						viewNew.setName(EncodeUtil.encodeInput(view.getName()));
						viewNew.setSubmittedBy(view.getSubmittedBy());
						CrossTab sharedCrossTab=CrosstabService.getInstance().findByBookmarkandUser(ctt.getBookmark().getId(), loggedInUser.getId());
						if(sharedCrossTab!=null){
						   String ownerUserId=sharedCrossTab.getAcUser().getId();
						   if(!StringUtils.isEmpty(ownerUserId))viewNew.setOwnerUserId(ownerUserId);
						}
						viewNew.setDateCompleted(view.getDateCompleted());
						viewNew.setDateSubmitted(view.getDateSubmitted());
						view.setDateSubmittedStr(formatter.format(view.getDateSubmitted()));
						if(view.getDateCompleted() != null){
							view.setDateCompletedStr(formatter.format(view.getDateCompleted()));
						}
						viewNew.setShowRegenerateOption(true);
						viewNew.setDisplayOption(true);
						viewNew.setNumStatus(view.getNumStatus());
						viewNew.setStatus(view.getStatus());
						viewNew.setShareEnabled(false);
						viewNew.setSharedBy(view.getSharedBy());
						listCrosstabs.add(viewNew);
						}
					   }

						view.setShowRegenerateOption(false);
						view.setDisplayOption(false);
					}
				} else {
					// For a non-admin, view rights on the bookmark make the row openable, and
					// regenerate is offered only on someone else's crosstab. Without view rights,
					// a top-report row is queued for removal.
					if (ExpensemapACLUtil.hasViewBookmarkPermission(loggedInUser, ct.getBookmark())) {
						if (!loggedInUser.equals(ct.getAcUser())) {
							view.setShowRegenerateOption(true);
						}
						view.setDisplayOption(true);
					} else {
						view.setDisplayOption(false);
						//remove the top report not permited by the users
						if(view.isTopReport()){
						itemsToRemove.add(view);	
						} 						
					}
				}
			} else {
				// Other states, such as submitted or running, never get the display option.
				view.setDisplayOption(false);
			}
			
			listCrosstabs.add(view);
		}

		
		//removing the top reports from the list
		listCrosstabs.removeAll(itemsToRemove);
		
		// A blank sort column and order default to dateSubmitted, descending.
		String sortBy = crosstabListForm.getPaginatoin().getListSortColumnName();
		String sortOrder = crosstabListForm.getPaginatoin().getListSortOrder();

        
		if (StringUtils.isBlank(sortBy)) {
			sortBy = "dateSubmitted";
		}
		if (StringUtils.isBlank(sortOrder)) {
			sortOrder = "desc";
		}
				
		if (listCrosstabs != null && listCrosstabs.size() > 0) {
			if (sortBy != null && !"".equals(sortBy)) {
				if (sortOrder == null) {
					sortOrder = "asc";
				}
				// Any order other than desc sorts ascending, and an unrecognised column name
				// leaves the list in the order built above.
				boolean sortDesc = sortOrder.equalsIgnoreCase("desc") ? true : false;
				if (sortBy.equalsIgnoreCase("name")) {
					Collections.sort(listCrosstabs,new CrosstabListComparator.CrosstabNameComparator(loggedInUser.getLocale(), sortDesc));
				} else if (sortBy.equalsIgnoreCase("dateSubmitted")) {
					Collections.sort(listCrosstabs,	new CrosstabListComparator.CrosstabSubmittedDateComparator(sortDesc));
				} else if (sortBy.equalsIgnoreCase("submittedBy")) {
					Collections.sort(listCrosstabs,	new CrosstabListComparator.CrosstabSubmittedByComparator(loggedInUser.getLocale(), sortDesc));
				} else if (sortBy.equalsIgnoreCase("status")) {
					Collections.sort(listCrosstabs,	new CrosstabListComparator.CrosstabStatusComparator(loggedInUser.getLocale(), sortDesc));
				} else if (sortBy.equalsIgnoreCase("dateCompleted")) {
					Collections.sort(listCrosstabs, new CrosstabListComparator.CrosstabCompletedDateComparator(sortDesc));
				}
			} else {
				// default sorting
				Collections.sort(listCrosstabs,new CrosstabListComparator.CrosstabNameComparator(loggedInUser.getLocale(), false));
			}
		}

		// The total is recorded before trimming, so the paging controls see the full filtered
		// count.
		crosstabListForm.getPaginatoin().setTotalRec(listCrosstabs.size());
        if(listCrosstabs.size() > 0){
			trimList(listCrosstabs, crosstabListForm);
			for (CrosstabViewBean view : listCrosstabs) {
	            // Each row's crosstab is looked up by its id in the map filled by the service.
	            CrossTab ct = crosstabMap.get(view.getId());
	            decorateViewBean(zs, resourceBundle, ct, view);			
			}
        }
		
		return listCrosstabs;
	}
	
	/**
	 * Maps numeric states to localized labels: 0, 5 and -1 all show completed, and any unlisted
	 * state shows unknown.
	 */
	private void setDisplayStatusForViewBean(EmResourceBundle resourceBundle, CrosstabViewBean view, int numStatus) {
		switch (numStatus) {
	        case 0:
	            view.setStatus(resourceBundle.getValue("ui.label.status.COMPLETED"));
	            break;
	        case 5:
	            view.setStatus(resourceBundle.getValue("ui.label.status.COMPLETED"));
	            break;
	        case 3:
	            view.setStatus(resourceBundle.getValue("ui.label.status.SUBMITTED"));
	            break;
	        case 4:
	            view.setStatus(resourceBundle.getValue("ui.label.status.RUNNING"));
	            break;
	        case 7:
	            view.setStatus(resourceBundle.getValue("ui.label.status.EXPIRED"));
	            break;
	        case 8:
	            view.setStatus(resourceBundle.getValue("ui.label.status.MISSING"));
	            break;
	        case 6:
	            view.setStatus(resourceBundle.getValue("ui.label.status.FAILED"));
	            break;
	        case -1:
	            view.setStatus(resourceBundle.getValue("ui.label.status.COMPLETED"));
	            break;
	        case 10:
	            view.setStatus(resourceBundle.getValue("ui.label.status.CANCELED"));
	            break;
	        default:
	            view.setStatus(resourceBundle.getValue("ui.label.status.UNKNOWN"));
	            
	    }
	}
	
	/**
	 * Adds the bookmark id, dimension text and filter HTML to a row. Filters are first measured
	 * using HTML-encoded members. If that text fits within 100 characters they are listed one
	 * dimension per line; otherwise a link calling showFilters with the bookmark id is shown. A
	 * refreshed-data icon is put in front when the bookmark reports dropped data.
	 */
	private void decorateViewBean(ZSession zs, EmResourceBundle resourceBundle, CrossTab ct, CrosstabViewBean view) throws Exception  {
		int filterCharMaxLength=100;  // maximum charactar limit to display the filters in tabulatoin grid
		view.setBookMarkId(ct.getBookmark().getId());
		view.setDimensions(populateDimensionString(zs, ct.getBookmark().getEmChartState(), resourceBundle));
		String droppedData=null;
		if(ct.getBookmark().isHasDropped()){
			droppedData=resourceBundle.getValue("crosstab.refreshed.filters");
		}
		Map<String,List <String>> filterMap=CrosstabService.getInstance().getFilters(ct,zs.getUser().getLocale());
	    StringBuilder filterList=new StringBuilder();
	    StringBuilder filterImg=new StringBuilder();
	    StringBuilder filterLength = new StringBuilder();
	    filterImg.append("<img src=/expensemap/jsp/images/report/reports_icon_data_refreshed.gif border=0 ");
		for(String filterDimension : filterMap.keySet() ){
			List <String> filters=filterMap.get(filterDimension);
			for(String filterMember:filters){
			   filterLength.append(filterDimension+" : ").append(EncodeUtil.htmlEncode(filterMember)+", ");
			}
			// The trailing comma and space of each dimension are cut. The measure counts names and
			// separators: dimension Region with members A and B measures Region : A, Region : B,
			// which is 22 characters.
			filterLength.setLength(filterLength.length()-2);
		}
		if(filterLength.length() <= filterCharMaxLength) {
			for(String filterDimension : filterMap.keySet() ){
		    	    List <String> filters=filterMap.get(filterDimension);
		    	    for(String filterMember:filters){
		    	    	// Unlike the measuring pass, the listing decodes each member with
		    	    	// TableViewUtil.decode before HTML-encoding it.
		    	    	filterList.append(filterDimension+" : ").append(EncodeUtil.htmlEncode(TableViewUtil.decode(filterMember))+", ");
		    	    }
		    	    filterList.setLength(filterList.length()-2);
		    	    filterList.append("<br>");
			     }
		}
		else {
			filterList.append("<a style='color:#330099' href='#' title='"+resourceBundle.getValue("ui.filter.information.tooltip")+"' onClick=\"showFilters('"+ct.getBookmark().getId()+"');\">"+resourceBundle.getValue("ui.label.filter.information")+"</a>");
		}
		
	     // With no filters at all, the cell still gets a line break.
	     if(filterMap.isEmpty()){
	    	 filterList.append("<br>");
	     }
	     if(droppedData!=null){
	    	// The img tag opened above is completed only here, with the alt text, so it is used
	    	// only when dropped data is flagged.
	    	filterImg.append(" alt='"+droppedData+"' > ");
		view.setFilter(filterImg.toString()+filterList.toString());
		}
	     else{
			view.setFilter(filterList.toString());	    	 
	     }
		
	}
	
	
	/**
	 * Works out the page window from the form action and the stored 1-based start record. It
	 * writes the start and limit back to the pagination and trims the list in place. A page size
	 * of 0 becomes 15, and a blank action counts as getFirst. showAll starts at record 1 with the
	 * application's maximum records per page.
	 */
	private void trimList(List<CrosstabViewBean> listCrosstabs,CrosstabListForm crosstabListForm) {
		Pagination pagination = crosstabListForm.getPaginatoin();
		int startRec = pagination.getStartRec();

		String theAction = "";
		if (StringUtils.isNotEmpty(crosstabListForm.getTheAction())) {
			theAction = crosstabListForm.getTheAction();
		} else {
			theAction = "getFirst";
		}

		int totalRec = listCrosstabs.size();
		int pageSize = pagination.getPageSize();
		pageSize = pageSize == 0 ? 15 : pageSize;
		crosstabListForm.getPaginatoin().setPageSize(pageSize);

		int start = 0;

		if (StringUtils.isNotEmpty(theAction)) {
			if (theAction.equals("showAll")) {
				crosstabListForm.getPaginatoin().setPageSize(ExpenseMapAppProperties.getMaxRecordsPerListPage());
				pageSize = ExpenseMapAppProperties.getMaxRecordsPerListPage();
			} else if (theAction.equals("getFirst")) {
				start = 0;
			} else if (theAction.equals("getPrev")) {
				// startRec is 1-based. With startRec 31 and page size 15, start becomes 31 - 15 -
				// 1 = 15, which shows records 16 to 30, and the result is clamped at 0.
				start = startRec - pageSize;
				start = --start < 0 ? 0 : start;
			} else if (theAction.equals("getNext")) {
				// Next page: startRec 16 with page size 15 gives a 0-based start of 30, which is
				// record 31.
				start = startRec + pageSize;
				start--;
			} else if (theAction.equals("getLast")) {
				int totalRecs = totalRec;
				int numPages = (totalRecs % pageSize == 0) ? totalRecs / pageSize : totalRecs / pageSize + 1;
				// The last page starts after the last full page: 47 records at size 15 give 4
				// pages and a start of 45.
				start = (numPages - 1) * pageSize;
			} else if (theAction.equals("getCurrent")) {
				start = startRec;
				start--;
			} else if (theAction.equals("deleteCrossTab")) {
				if (startRec >= totalRec) {
					// After a delete, a start past the end moves to the last page. 30 records at
					// size 15 give 15, and 32 records give 30.
					start = (totalRec % pageSize == 0) ? totalRec - pageSize : totalRec / pageSize * pageSize;
				} else {
					start = startRec - 1;
				}
			}

			if (start < 0) {
				// Any negative start from the cases above becomes 0.
				start = 0; // reset
			}

			crosstabListForm.getPaginatoin().setStartRec(start + 1);
			// limitRec is both the exclusive 0-based end and the 1-based number of the last shown
			// record, capped at the list size. A start of 15 with size 15 shows records 16 to 30.
			int limitRec = start + pageSize;

			if (limitRec > totalRec) {
				crosstabListForm.getPaginatoin().setLimitRec(totalRec);
				limitRec = totalRec;
			} else {
				crosstabListForm.getPaginatoin().setLimitRec(limitRec);
			}

			trim(listCrosstabs, start, limitRec);

		} else if (pageSize > 0) {
			crosstabListForm.getPaginatoin().setStartRec(start + 1);
			crosstabListForm.getPaginatoin().setLimitRec(start + pageSize);
			trim(listCrosstabs, start, pageSize);
		}
	}

	/**
	 * Keeps the elements from start up to, but not including, the third argument, which trimList
	 * passes as an exclusive end index. The list is cleared and refilled rather than replaced, so
	 * the caller's reference holds the page.
	 */
	private void trim(List<CrosstabViewBean> listCrosstabs, int start, int pageSize) {
		List<CrosstabViewBean> list = new ArrayList<CrosstabViewBean>();
		for (int i = start; i < pageSize; i++) {
			list.add(listCrosstabs.get(i));
		}

		listCrosstabs.clear();
		listCrosstabs.addAll(list);
	}
	
	/**
	 * Converts the numeric state with CrosstabService.convertStatus and returns true on the first
	 * case-insensitive match. The selected statuses must be non-null, which the caller checks
	 * first, and an empty array matches nothing.
	 */
	private boolean isMatchingStatus(int currentCrosstabsStatus, CrosstabListSearchContext context) {
		String[] selectedStatus = context.getSelectedStatuses();
		String status = CrosstabService.convertStatus(currentCrosstabsStatus);

		for (int i = 0; i < selectedStatus.length; i++) {
			if (status.equalsIgnoreCase(selectedStatus[i])) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Both bounds are exclusive, so a crosstab submitted exactly at fromDate or toDate is not
	 * matched. When any bound is set, a missing submitted date or one at epoch zero never matches.
	 */
	private boolean isMatchingCrosstab(Date dateSubmitted,Date fromDate, Date toDate) {

		if (fromDate == null && toDate == null) {
			return true;
		}

		if (dateSubmitted == null || (dateSubmitted.getTime() == 0) ) {
			return false;
		}

		if (fromDate != null && toDate != null) {
			return dateSubmitted.after(fromDate) && dateSubmitted.before(toDate);
		} else if (fromDate != null) {
			return dateSubmitted.after(fromDate);
		} else {
			return dateSubmitted.before(toDate);
		}

	}
	
	/**
	 * Builds the row and column dimension description of a chart state,
	 * one dimension per line.
	 */
	private String populateDimensionString(ZSession zs, EMChartState chartState, EmResourceBundle resourceBundle) 
            throws Exception
	{		
		// Every dimension line ends in <BR>, and the final four characters are removed afterwards,
		// so the text has no trailing break. Row and column numbering each start at 1.
		StringBuffer buf = new StringBuffer("");
		int count = 1;
        for (String yDimDisplayName : CrosstabService.getRowDimensionList(chartState, zs.getUser().getLocale(), true)) {
				buf.append(resourceBundle.getValue("ui.label.rows") + " " + count++ 
				               + " : " + TableViewUtil.decode(yDimDisplayName) + "<BR>");
		}
        
        count = 1;
        for (String xDimDisplayName : CrosstabService.getColumnDimensionList(chartState, zs.getUser().getLocale(), true)) {
				buf.append(resourceBundle.getValue("ui.label.columns") + " " + count++ 
				               + " : " + TableViewUtil.decode(xDimDisplayName) + "<BR>");
		}
        
		// The length check leaves an empty buffer alone, so a chart state with no dimensions
		// yields an empty string.
		if (buf.length() > 4) {
			buf.replace(buf.length() - 4, buf.length(), "");
		}

		return buf.toString();

	}
	
	/**
	 * A context counts as a search when the name, either date, the creator or the first selected
	 * status is non-blank. Only the first status entry is inspected.
	 */
	private static boolean isSearchConditionNotNull(CrosstabListSearchContext context) {
        if (context != null && (
                (context.getCrosstabName() != null && context.getCrosstabName().trim().length() > 0)
                || context.getToDate() != null
                || context.getFromDate() != null
                || StringUtils.isNotBlank(context.getCreatedBy())
                || (context.getSelectedStatuses() != null && context.getSelectedStatuses().length > 0 && context.getSelectedStatuses()[0].trim().length() > 0)
        )) {
            return true;
        } else {
            return false;
        }
    }
	
	/**
	 * Wraps the categories in an identifier, label and items map. identifier and label name the
	 * LabelValueBean properties value and label, and items holds the list.
	 */
	private Map<String, Object> getCategoryBean(List<LabelValueBean> categoryLabelValueBean)
	{
		Map<String,Object> categoryMap= new HashMap<String, Object>();
		
		categoryMap.put("identifier", "value");
		categoryMap.put("label", "label");
		categoryMap.put("items", categoryLabelValueBean);
		
		return categoryMap;
	}
    
}
