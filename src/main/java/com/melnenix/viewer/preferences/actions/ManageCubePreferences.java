/*
 * Serves Struts request methods that show, save and reset one user's preferences for the cube in
 * the current ZSession, plus two handlers that write JSON arrays for dependent dropdowns. list,
 * save and restoreDefaults each call executeCommonTaskForAction first, then end in
 * populateFormAndRequestAttributes, which copies the stored preferences into the form and puts the
 * option lists on the request. The session filter is stored as a copy of a bookmark's filter whose
 * name is the bookmark id, and that name is how the chosen bookmark is recognised later. A change
 * to it notifies the registered observers and clears the default dimension view cache.
 */
package com.melnenix.viewer.preferences.actions;

import com.melnenix.cubem.service.CubeMetaService;
import com.melnenix.cubem.service.DimensionMetaService;
import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.melnenix.viewer.preferences.actionforms.CubePreferencesForm;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.exception.BaseEmException;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;
import com.dorsavik.expensemap.framework.listener.ListenerRegistry;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.il8n.Il8nErrorUtil;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.report.model.StaticReport;
import com.dorsavik.util.EncodeUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

public class ManageCubePreferences extends PreferencesAction {

	/**
	 * Written to only by the catch blocks of the two JSON handlers.
	 */
	private static final ClassLogger logger = ClassLogger.getInstance(ManageCubePreferences.class);

	/**
	 * Reads the preferences for the logged-in user and the session's cube, then fills the form and
	 * request lists for the preferences page.
	 */
	public ActionForward list(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		this.executeCommonTaskForAction(mapping, request, response, "PREF_GENERAL_LIST_EVENT");

		hasViewPreferencesPermission(request);

		// Each service is fetched by bean name through ApplicationContextLocator on every call; no
		// service is held in a field.
		EMCubePreferences cubePrefs = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class).getCubePreferences(this.getUser(request), getZSession(request).getCubeMeta());

		populateFormAndRequestAttributes((CubePreferencesForm) form, request, cubePrefs);

		return mapping.findForward("success");
	}

	/**
	 * Rebuilds the session filter only when isSessionFilterModified reports a different bookmark.
	 * In that case the old filter copy is removed, a new copy may be set, observers are told and
	 * the cache is cleared. Search and initial page settings and the default dataset flag are then
	 * copied from the form on every save.
	 */
	public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		executeCommonTaskForAction(mapping, request, response, "PREF_GENERAL_SAVE_EVENT");

		hasViewPreferencesPermission(request);

		CubePreferencesForm cubePreferencesForm = (CubePreferencesForm) form;
		EMCubePreferences cubePrefs = ApplicationContextLocator.getBean(
				"userPreferencesManager", UserPreferencesService.class).getCubePreferences(this.getUser(request),getZSession(request).getCubeMeta());
		// Either a bookmark id or the literal "None", which populateFormAndRequestAttributes
		// offers as a choice in sessionFilterList.
		String bkID = cubePreferencesForm.getSessionFilter();

		if (this.isSessionFilterModified(cubePreferencesForm, cubePrefs)) {

			// The stored copy is removed through the filter home before the reference is dropped,
			// so switching bookmarks or choosing None does not keep the previous copy.
			if (cubePrefs.getSessionFilter() != null) {
				ModelUtil.getFilterHome().remove(cubePrefs.getSessionFilter());
				cubePrefs.setSessionFilter(null);
			}

			// Matched case-insensitively, so "none" also means no filter. An id that is not among
			// the user's visible bookmarks for this cube leaves the filter null, the same result
			// as None.
			if (!bkID.equalsIgnoreCase("None") && isBookmarkVisible(request, bkID)) {
				EMBookmark bk = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bkID);
				Filter filter = bk.getFilter();
				// A bookmark without a filter also leaves the session filter null, so the next
				// page load shows "None".
				if (filter != null) {
					// The filter is duplicated, not shared, and the copy takes the bookmark id as
					// its name. For example, choosing bookmark "B7" stores a copy named "B7", and
					// saving "B7" again finds no change.
					Filter newFilter = CubemUtil.duplicateFilter(filter);
					newFilter.setName(bk.getId());
					cubePrefs.setSessionFilter(newFilter);
				}
			}

			// Runs even when the new filter is null, so clearing the filter is reported just like
			// setting one.
			this.callSessionFilterObservers(cubePrefs, request);

			this.deleteDefaultDimesnionViewCache(request);

		}

		// Both search settings are resolved from the ids posted in the form and replace the stored
		// values on every save, whether or not they changed.
		cubePrefs.setSearchDimension(ApplicationContextLocator.getBean(
				"dimensionMetaService", DimensionMetaService.class).getDimensionMetaById(cubePreferencesForm.getSearchDimension()));

		cubePrefs.setSearchAttribute(ApplicationContextLocator.getBean("cubeMetaService", CubeMetaService.class).getColumnMetaById(cubePreferencesForm.getSearchAttribute()));

		cubePrefs.setViewInitialPage(cubePreferencesForm.getInitialPageType());

		cubePrefs.setIntialPageObjectID(cubePreferencesForm.getInitialPageView());

		// When checked, the flag is set on these preferences and resetDefaultDataset is then
		// called for the user and this cube. When unchecked, only this flag is cleared.
		if (cubePreferencesForm.getDefaultDataset() == true) {
			cubePrefs.setDefaultDataset(true);
			ApplicationContextLocator.getBean("userPreferencesManager",
			UserPreferencesService.class).resetDefaultDataset(this.getUser(request), getZSession(request).getCubeMeta());
		}
		else
			cubePrefs.setDefaultDataset(false);

		// The page is rebuilt from the updated preferences, so it shows the stored values,
		// including any fallback of the initial page type to "Dimensions".
		populateFormAndRequestAttributes((CubePreferencesForm) form, request, cubePrefs);

		return mapping.findForward("success");
	}


	/**
	 * Does a linear scan of the user's visible bookmarks for this cube with an exact,
	 * case-sensitive id match. It returns false when the user has no visible bookmarks.
	 */
	private boolean isBookmarkVisible(HttpServletRequest request, String bkID) throws Exception {
		ZSession zs = getZSession(request);
		for (EMBookmark visible : BookmarkServiceFactory.getBookmarkService().getAllVisibleBookmarksForUser(zs.getUser(), zs.getCubeMeta())) {
			if (bkID.equals(visible.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A missing filter counts as "None", so the form value "None" with no stored filter is no
	 * change. The comparison is case-sensitive. For example, with stored name "B7", form value
	 * "B7" gives false and "None" gives true.
	 */
	private boolean isSessionFilterModified(CubePreferencesForm form, EMCubePreferences cp) {
		String oldSessionFilterBkId = "None";
		if (cp.getSessionFilter() != null) {
			oldSessionFilterBkId = cp.getSessionFilter().getName();
		}
		String newSessionFilterBkId = form.getSessionFilter();

		if (!oldSessionFilterBkId.equals(newSessionFilterBkId)) {
			return true;
		}
		else
			return false;
	}




	/**
	 * Observers are notified before resetCubePreferences runs, and only if a session filter is set
	 * at that moment. The same cubePrefs object is then used to clear the cache and rebuild the
	 * page.
	 */
	public ActionForward restoreDefaults(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		executeCommonTaskForAction(mapping, request, response, "PREF_GENERAL_RESTORE_EVENT");

		UserPreferencesService prefMgr = ApplicationContextLocator.getBean(
				"userPreferencesManager", UserPreferencesService.class);
		EMCubePreferences cubePrefs = prefMgr.getCubePreferences(this.getUser(request), getZSession(request).getCubeMeta());

		if(cubePrefs.getSessionFilter() != null) {
			this.callSessionFilterObservers(cubePrefs, request);
		}

		prefMgr.resetCubePreferences(cubePrefs);

		this.deleteDefaultDimesnionViewCache(request);

		populateFormAndRequestAttributes((CubePreferencesForm) form, request, cubePrefs);

		return mapping.findForward("success");
	}

	/**
	 * Writes a flat JSON array: the tag "getSearchAttributeList", then alternating display name
	 * and column id for each viewable attribute of the posted dimension. For example:
	 * ["getSearchAttributeList","Name","c1","City","c2"]. When no dimension is posted, only the
	 * tag is written. Returning null tells Struts that the response is already complete.
	 */
	public ActionForward getSearchAttributeList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		this.executeCommonTaskForAction(mapping, request, response,"PREF_GENERAL_GET_SEARCHATTRIBUTES_EVENT"); 

		StringBuilder responseBuffer = new StringBuilder();
		// Created before the try block, so a failure here is not turned into the error array.
		MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(getZSession(request).getUser().getLocale());
		try {

			CubePreferencesForm cubePreferencesForm = (CubePreferencesForm) form;
			responseBuffer.append("[\"getSearchAttributeList\"");

			if (cubePreferencesForm.getSearchDimension() != null ) {
				DimensionMeta dimensionMeta = ApplicationContextLocator.getBean("dimensionMetaService", DimensionMetaService.class).getDimensionMetaById(cubePreferencesForm.getSearchDimension());

				// The attributes come from this user's own dimension preferences, so the list can
				// differ between users for the same dimension.
				EMDimensionPreferences dimPref = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class).getDimensionPreferences(this.getUser(request), dimensionMeta);

				// Entries follow the order of getViewableAttributes. They are not sorted, unlike
				// searchAttributeList in populateFormAndRequestAttributes.
				for (ColumnMeta columnMeta : dimPref.getViewableAttributes()) {
					responseBuffer.append(",");
					responseBuffer.append("\"" + TableViewUtil.decode(nameResolver.getAttributeDisplayName(columnMeta)) + "\"");
					responseBuffer.append(",");
					responseBuffer.append("\"" + columnMeta.getId() + "\"");
				}
			}
			responseBuffer.append("]");
		} catch (Exception ex) {
			logger.error("request", "AJAX request failed for query: getSearchAttributeList", ex);
			String message = ex.getMessage();
			String logId = "none";
			if (ex instanceof BaseEmException) {
				BaseEmException ce = (BaseEmException)ex;
				message = Il8nErrorUtil.getLocalizedMessage(ce.getIl8nKey(),
						getLocale(request));
				logId = ce.getId();
			}
			responseBuffer = null;
			responseBuffer = new StringBuilder();
			responseBuffer.append("[\"Error\",");
			responseBuffer.append("\"Error Reference Id: " + logId + "\",");
			responseBuffer.append("\"" + message + "\"");
			responseBuffer.append("]");
		}

		// Success and error output are written the same way with the same content type; only the
		// first array element tells them apart.
		response.setContentType("application/json");
		PrintWriter out = response.getWriter();
		out.println(responseBuffer.toString());
		out.flush();
		return null;
	}

	/**
	 * Returns the choices for the second initial page dropdown, in the same flat tag-label-value
	 * format as getSearchAttributeList. Types that need no particular object get one
	 * "NotApplicable" entry. Bookmark, Report and New Dashboard list the objects the user may
	 * open, and any other type returns only the tag.
	 */
	public ActionForward getInitialPageViewList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		executeCommonTaskForAction(mapping, request, response,"PREF_GENERAL_GET_PAGEVIEWS_EVENT"); 

		StringBuilder responseBuffer = new StringBuilder();
		try {
			responseBuffer.append("[\"getInitialPageViewList\"");
			String initialPageType = ((CubePreferencesForm) form).getInitialPageType();

			List<LabelValueBean> initialPageViewList = new ArrayList<LabelValueBean>();

			// These are the same nine types that populateFormAndRequestAttributes treats as
			// needing no object. The two lists must be kept the same, or the server-rendered and
			// AJAX view lists will disagree.
			if ("Dimensions".equals(initialPageType) || "Search".equals(initialPageType)
					|| "Chart-XTab".equals(initialPageType)|| "Analytic".equals(initialPageType) 
					||"All New Dashboards".equals(initialPageType) || "All Bookmarks".equals(initialPageType) 
					||"All Reports".equals(initialPageType) || "Top Reports".equals(initialPageType) 
					||"alertPage".equals(initialPageType) ) 
			{
				EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",getLocale(request));
				initialPageViewList.add(new LabelValueBean(bundle
						.getValue("ui.label.Not.Applicable"), "NotApplicable"));
			}

			else if ("Bookmark".equals(initialPageType)) {
				ZSession zs = getZSession(request);

				List<EMBookmark> bookmarkCol = BookmarkServiceFactory.getBookmarkService().getAllVisibleBookmarksForUser(zs.getUser(), zs.getCubeMeta());
				for (EMBookmark bk : bookmarkCol) {
					// Bookmark names are decoded and then passed through EncodeUtil.encodeInput.
					// The form-side list at 526 only decodes them.
					CollectionOperations.addInSortedOrder(initialPageViewList,
							new LabelValueBean(EncodeUtil.encodeInput(TableViewUtil.decode(bk.getName())), bk.getId()),
							LabelValueBean.CASE_INSENSITIVE_ORDER);
				}
			}

			else if ("Report".equals(initialPageType)) {

				// Only reports the user may "View" are listed; getReports does the filtering.
				for (StaticReport report : getReports(getZSession(request).getDataSet(), getUser(request))) {
					CollectionOperations.addInSortedOrder(initialPageViewList,
							new LabelValueBean(report.getDisplayName(), report.getId()),
							LabelValueBean.CASE_INSENSITIVE_ORDER);
				}
			}

			else if (("New Dashboard".equals(initialPageType))) {
				List<Dashboard> dbList = DashboardServiceImpl.getInstance().getAllDashboards(getZSession(request).getDataSet().getId(),getUser(request),null);
				for (Dashboard db : dbList) {
					// Dashboard names are passed through encodeInput here, while the form-side
					// list at 513 uses the raw name.
					CollectionOperations.addInSortedOrder(initialPageViewList,new LabelValueBean(EncodeUtil.encodeInput(db.getName()), db.getId()),
							LabelValueBean.CASE_INSENSITIVE_ORDER);
				}
			}			

			for (LabelValueBean valueBean : initialPageViewList) {
				responseBuffer.append(",");
				responseBuffer
				.append("\"" + valueBean.getLabel() + "\"");
				responseBuffer.append(",");
				responseBuffer
				.append("\"" + valueBean.getValue() + "\"");
			}
			responseBuffer.append("]");
		} catch (Exception ex) {
			logger.error("request", "AJAX request failed for query: getInitialPageViewList", ex);
			String message = ex.getMessage();
			String logId = "none";
			if (ex instanceof BaseEmException) {
				BaseEmException ce = (BaseEmException)ex;
				message = Il8nErrorUtil.getLocalizedMessage(ce.getIl8nKey(),
						getLocale(request));
				logId = ce.getId();
			}
			responseBuffer = null;
			responseBuffer = new StringBuilder();
			responseBuffer.append("[\"Error\",");
			responseBuffer.append("\"Error Reference Id: " + logId + "\",");
			responseBuffer.append("\"" + message + "\"");
			responseBuffer.append("]");
		}

		response.setContentType("application/json");
		PrintWriter out = response.getWriter();
		out.println(responseBuffer.toString());
		out.flush();
		return null;
	}

	/**
	 * Loads all static reports of the dataset and removes, through the iterator, each one without
	 * "View" permission for the user. Removing through the iterator avoids a
	 * ConcurrentModificationException while looping. The list returned is the same one that
	 * findByDataSetId produced.
	 */
	private List<StaticReport> getReports(DataSet ds, ACUser user) {
		List<StaticReport> reportList = com.dorsavik.report.model.ModelUtil.getStaticReportHome().findByDataSetId(ds.getId());

		Iterator<StaticReport> reportsIter = reportList.iterator();
		while (reportsIter.hasNext()) {
			StaticReport staticreport = reportsIter.next();
			if (!ACManager.getManager().hasPermission(user, "View",staticreport.getACObject())) {
				reportsIter.remove();

			}
		}
		return reportList;
	}


	/**
	 * Builds everything the preferences page needs: form fields plus the request attributes
	 * sessionFilterList, searchDimensionList, searchAttributeList, initialPageTypeList and
	 * initialPageViewList. It also rewrites the passed preferences' initial page type to
	 * "Dimensions" when the user may no longer open the stored type.
	 */
	private void populateFormAndRequestAttributes
	(CubePreferencesForm cubePreferencesForm, 
			HttpServletRequest request, EMCubePreferences cubePrefs) throws Exception {

		boolean viewNewDashboard = false;
		boolean viewAlert=false;
		ZSession zs = this.getZSession(request);
		ACUser user =zs.getUser();
		EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", getLocale(request));

		boolean createTabulation = ExpensemapACLUtil.hasCreateTabulationPermission(user,zs.getDataSet());
		boolean viewAttachments = ExpensemapACLUtil.hasViewAttachmentsPermission(user, zs.getDataSet());
		boolean viewBookmarks = false;
		boolean viewAnalytics = false;
		boolean viewSearch = ExpensemapACLUtil.hasViewSearchPermission(user, zs.getDataSet());

		// Stored objects are reduced to ids for the form; each is null when nothing is stored.
		String sessionFilter;
		if (cubePrefs.getSessionFilter() == null) {
			sessionFilter = null;
		} else {
			sessionFilter = cubePrefs.getSessionFilter().getName();
		}

		String searchDimension;
		if (cubePrefs.getSearchDimension() == null) {
			searchDimension = null;
		} else {
			searchDimension = cubePrefs.getSearchDimension().getId();
		}

		String searchAttribute;
		if (cubePrefs.getSearchAttribute() == null) {
			searchAttribute = null;
		} else {
			searchAttribute = cubePrefs.getSearchAttribute().getId();
		}

		String initialPageType = cubePrefs.getViewInitialPage();

		String initialPageView = cubePrefs.getIntialPageObjectID();

		// Filters
		List<LabelValueBean> sessionFilterList = new ArrayList<LabelValueBean>();
		// "None" is also inserted in sorted order, so where it appears depends on its localized
		// label.
		CollectionOperations.addInSortedOrder(sessionFilterList,new LabelValueBean(bundle.getValue("ui.label.None"), "None"),
				LabelValueBean.CASE_INSENSITIVE_ORDER);
		List<EMBookmark> bookmarkCol = BookmarkServiceFactory.getBookmarkService().getAllVisibleBookmarksForUser(user, zs.getCubeMeta());
		for (EMBookmark bookmark : bookmarkCol) {
			CollectionOperations.addInSortedOrder(sessionFilterList,new LabelValueBean(TableViewUtil.decode(bookmark.getName()), bookmark.getId()),
					LabelValueBean.CASE_INSENSITIVE_ORDER);
		}

		request.setAttribute("sessionFilterList", sessionFilterList);//Set the session filter list

		// The filter copy's name is used as a bookmark id to show the name and description of the
		// bookmark it came from.
		if (sessionFilter == null) {
			cubePreferencesForm.setSessionFilter("None");
			cubePreferencesForm.setCurrentSessionFilterName(null);
			cubePreferencesForm.setCurrentSessionFilterDesc(null);
		} else {
			cubePreferencesForm.setSessionFilter(sessionFilter);
			EMBookmark bk = BookmarkServiceFactory.getBookmarkService().getBookmarkById(sessionFilter);
			cubePreferencesForm.setCurrentSessionFilterName(bk.getName());
			cubePreferencesForm.setCurrentSessionFilterDesc(bk.getDescription());
		}
		cubePreferencesForm.setSearchDimension(searchDimension);

		cubePreferencesForm.setSearchAttribute(searchAttribute);




		// View or create permission is enough to count as seeing bookmarks, and the same rule
		// applies to analytics at 398.
		if (ExpensemapACLUtil.hasViewBookmarksPermission(user, zs.getDataSet()) || ExpensemapACLUtil.hasCreateBookmarkPermission(user, zs.getDataSet()))
			viewBookmarks = true;
		if (ExpensemapACLUtil.hasViewAnalyticsPermission(user,zs.getDataSet())|| ExpensemapACLUtil.hasCreateAnalyticPermission(user, zs.getDataSet()))
			viewAnalytics = true;

		// Making sure that in case a View type is not listed in the ViewList, then we set the default one "Dimensions"

		if ( "Analytic".equalsIgnoreCase(initialPageType) && !viewAnalytics) {
			cubePrefs.setViewInitialPage("Dimensions");
			initialPageType = "Dimensions";
		}
		// Each check sees the type left by the checks before it. The fallback "Dimensions" matches
		// none of them, so the order of these checks does not change the result. For example, a
		// stored "Report" without attachment permission ends as "Dimensions".
		if( "Chart-XTab".equalsIgnoreCase(initialPageType) && !createTabulation) {
			cubePrefs.setViewInitialPage("Dimensions");
			initialPageType = "Dimensions";
		}
		if( ( "All Bookmarks".equalsIgnoreCase(initialPageType) || "Bookmark".equalsIgnoreCase(initialPageType) ) && !viewBookmarks) {
			cubePrefs.setViewInitialPage("Dimensions");
			initialPageType = "Dimensions";
		}
		if( "Search".equalsIgnoreCase(initialPageType) && !viewSearch) {
			cubePrefs.setViewInitialPage("Dimensions");
			initialPageType = "Dimensions";
		}
		if( ( "All Reports".equalsIgnoreCase(initialPageType) || "Report".equalsIgnoreCase(initialPageType) ) && !viewAttachments) {
			cubePrefs.setViewInitialPage("Dimensions");
			initialPageType = "Dimensions";
		}

		// Top reports access is decided by TopnReportsLogic for the current session, not by an ACL
		// check here.
		if("Top Reports".equalsIgnoreCase(initialPageType) && !TopnReportsLogic.getInstance().canViewTopReports(getZSession(request))) {
			cubePrefs.setViewInitialPage("Dimensions");
			initialPageType = "Dimensions";
		}

		/* New dashboard listing */
		if(ExpenseMapAppProperties.isEnableNewDashboards()) 
		{
			// New dashboards count only when the application property enables them and the user
			// may create or view them. Otherwise both dashboard page types fall back at 436.
			if(ExpensemapACLUtil.hasCreateNewDashboardPermission(this.getUser(request), getZSession(request).getDataSet()) ||
					ExpensemapACLUtil.hasViewNewDashboardPermission(this.getUser(request), getZSession(request).getDataSet()))
				viewNewDashboard = true;
		}
		if( ("New Dashboard".equalsIgnoreCase(initialPageType)  || "All New Dashboards".equalsIgnoreCase(initialPageType)) && !viewNewDashboard) {
			cubePrefs.setViewInitialPage("Dimensions");
			initialPageType = "Dimensions";
		}
		/*END OF new dashboard listing */

		/* Alert link */
		if(ExpenseMapAppProperties.isEnableAlertsLink())
		{if(ExpensemapACLUtil.hasViewAlertsPermission(user, zs.getDataSet()))
			viewAlert=true;
		}
		// The alert page follows the same pattern: enabled by property and allowed by permission,
		// else "Dimensions".
		if( "alertPage".equalsIgnoreCase(initialPageType) && !viewAlert) {
			cubePrefs.setViewInitialPage("Dimensions");
			initialPageType = "Dimensions";
		}
		/*END OF Alert Link Showing*/

		cubePreferencesForm.setInitialPageType(initialPageType);


		// Search dimensions and attributes
		List<LabelValueBean> searchDimensionList = new ArrayList<LabelValueBean>();

		// Offers only the dimensions on which the user holds "ViewData", sorted by localized,
		// decoded name.
		List<DimensionMeta> viewableDimensions = CubemUtil.getDimensionMetas(getZSession(request).getCubeMeta(), getUser(request), new String[] {"ViewData"});

		for (DimensionMeta dimensionMeta : viewableDimensions) {
			CollectionOperations.addInSortedOrder(searchDimensionList,new LabelValueBean(TableViewUtil.decode(CustomLocalizationFactory.getInstance(user.getLocale()).getDimensionDisplayName(dimensionMeta)), dimensionMeta.getId()),
					LabelValueBean.CASE_INSENSITIVE_ORDER);
		}
		request.setAttribute("searchDimensionList", searchDimensionList);

		List<LabelValueBean> searchAttributeList = new ArrayList<LabelValueBean>();

		// The attributes shown are for the stored search dimension, not any newly chosen one;
		// getSearchAttributeList serves other dimensions.
		if (searchDimension != null) {
			DimensionMeta dimensionMeta = ApplicationContextLocator.getBean("dimensionMetaService", DimensionMetaService.class).getDimensionMetaById(searchDimension);

			EMDimensionPreferences dimPref = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class).getDimensionPreferences(this.getUser(request), dimensionMeta);

			for (ColumnMeta columnMeta : dimPref.getViewableAttributes()) {
				CollectionOperations.addInSortedOrder(searchAttributeList,new LabelValueBean(TableViewUtil.decode(CustomLocalizationFactory.getInstance(user.getLocale()).getAttributeDisplayName(columnMeta)), columnMeta.getId()),
						LabelValueBean.CASE_INSENSITIVE_ORDER);
			}
		}
		request.setAttribute("searchAttributeList", searchAttributeList);

		List<LabelValueBean> initialPageTypeList = new ArrayList<LabelValueBean>();
		List<LabelValueBean> initialPageViewList = new ArrayList<LabelValueBean>();

		// "Dimensions" is always offered, which keeps it a valid fallback for every rewrite above.
		CollectionOperations.addInSortedOrder(initialPageTypeList,new LabelValueBean(bundle.getValue("ui.defaultInitialPageType.display.PAGE_DIMENSION"), "Dimensions"),
				LabelValueBean.CASE_INSENSITIVE_ORDER);
		if (createTabulation)
			CollectionOperations.addInSortedOrder(initialPageTypeList,new LabelValueBean(bundle.getValue("ui.defaultInitialPageType.display.PAGE_CHART_CROSSTAB"),"Chart-XTab"),
					LabelValueBean.CASE_INSENSITIVE_ORDER);
		if (viewSearch)
			CollectionOperations.addInSortedOrder(initialPageTypeList,new LabelValueBean(bundle.getValue("ui.defaultInitialPageType.display.PAGE_SEARCH"),"Search"),
					LabelValueBean.CASE_INSENSITIVE_ORDER);
		if(viewAnalytics)
			CollectionOperations.addInSortedOrder(initialPageTypeList,new LabelValueBean(bundle.getValue("ui.defaultInitialPageType.display.PAGE_ANALYTICS"),"Analytic"),
					LabelValueBean.CASE_INSENSITIVE_ORDER);
		
		if(TopnReportsLogic.getInstance().canViewTopReports(getZSession(request))) {
			CollectionOperations.addInSortedOrder(initialPageTypeList,new LabelValueBean(bundle.getValue("ui.defaultInitialPageType.display.PAGE_TOP_REPORTS"),"Top Reports"),
					LabelValueBean.CASE_INSENSITIVE_ORDER);
		}

		 // Dashboard page types are offered only when at least one dashboard exists, and dashboard
		 // objects are listed only when the type is exactly "New Dashboard".
		 if(viewNewDashboard)
		 {
			 List<Dashboard> newDashboards = DashboardServiceImpl.getInstance().getAllDashboards(zs.getDataSet().getId(),user,null);
			 if(newDashboards.size() > 0)
			 {
				 CollectionOperations.addInSortedOrder(initialPageTypeList,new LabelValueBean(bundle.getValue("ui.defaultInitialPageType.display.PAGE_NEW_DASHBOARD"),"New Dashboard"),
						 LabelValueBean.CASE_INSENSITIVE_ORDER);
				 CollectionOperations.addInSortedOrder(initialPageTypeList,new LabelValueBean(bundle.getValue("ui.defaultInitialPageType.display.PAGE_ALL_NEW_DASHBOARDS"),"All New Dashboards"),
						 LabelValueBean.CASE_INSENSITIVE_ORDER);

				 if ("New Dashboard".equals(initialPageType)) { 
					 for (Dashboard dashboard : newDashboards) {
						 CollectionOperations.addInSortedOrder(initialPageViewList,new LabelValueBean(dashboard.getName(), dashboard.getId()),
								 LabelValueBean.CASE_INSENSITIVE_ORDER);
					 }
				 }
			 }
		 }
		// Uses the same bookmark list as sessionFilterList, so the bookmark types are offered only
		// when at least one bookmark is visible.
		if (viewBookmarks && bookmarkCol.size() > 0) {
			CollectionOperations.addInSortedOrder(initialPageTypeList,new LabelValueBean(bundle.getValue("ui.defaultInitialPageType.display.PAGE_BOOKMARK"),"Bookmark"),
					LabelValueBean.CASE_INSENSITIVE_ORDER);
			CollectionOperations.addInSortedOrder(initialPageTypeList,new LabelValueBean(bundle.getValue("ui.defaultInitialPageType.display.PAGE_ALL_BOOKMARKS"),"All Bookmarks"),
					LabelValueBean.CASE_INSENSITIVE_ORDER);
			if ("Bookmark".equals(initialPageType)) {
				for (EMBookmark bk : bookmarkCol) {
					CollectionOperations.addInSortedOrder(initialPageViewList,new LabelValueBean(TableViewUtil.decode(bk.getName()), bk.getId()),
							LabelValueBean.CASE_INSENSITIVE_ORDER);
				}
			}
		}

		// Reports are fetched whether or not attachments may be viewed; the permission only
		// decides whether they are offered.
		List<StaticReport> staticReports = getReports(zs.getDataSet(), user);
		if (viewAttachments && staticReports.size() > 0) {
			CollectionOperations.addInSortedOrder(initialPageTypeList,new LabelValueBean(bundle.getValue("ui.defaultInitialPageType.display.PAGE_REPORT"),"Report"),
					LabelValueBean.CASE_INSENSITIVE_ORDER);
			CollectionOperations.addInSortedOrder(initialPageTypeList,new LabelValueBean(bundle.getValue("ui.defaultInitialPageType.display.PAGE_ALL_REPORTS"),"All Reports"),
					LabelValueBean.CASE_INSENSITIVE_ORDER);
			if ("Report".equals(initialPageType)) {
				for (StaticReport report : staticReports) {
					CollectionOperations.addInSortedOrder(initialPageViewList,new LabelValueBean(report.getDisplayName(), report.getId()),
							LabelValueBean.CASE_INSENSITIVE_ORDER);
				}
			}
		}
		// With alerts enabled and allowed, this adds the alert page entry with the alerts label.
		if(viewAlert ){
			CollectionOperations.addInSortedOrder(initialPageTypeList,new LabelValueBean(bundle.getValue("ui.label.Alerts"),"alertPage"),
					LabelValueBean.CASE_INSENSITIVE_ORDER);
			}

		// Case-sensitive checks, unlike the case-insensitive fallback checks above. They add the
		// single "NotApplicable" choice for types that need no object.
		if ("Dimensions".equals(initialPageType) || "Search".equals(initialPageType)
				|| "Chart-XTab".equals(initialPageType)  || "Analytic".equals(initialPageType)
				|| "All New Dashboards".equals(initialPageType) ||
				"All Bookmarks".equals(initialPageType) || "All Reports".equals(initialPageType)
				|| "Top Reports".equals(initialPageType) || "alertPage".equals(initialPageType)) {
			CollectionOperations.addInSortedOrder(initialPageViewList,new LabelValueBean(bundle.getValue("ui.label.Not.Applicable"), "NotApplicable"),
					LabelValueBean.CASE_INSENSITIVE_ORDER);
		}

		// Without a stored object id, the first entry of the view list is used. For example, type
		// "Bookmark" with bookmarks "Alpha" and "beta" picks the id of "Alpha". get(0) needs a
		// non-empty list. It would be empty for a type such as "Report" when no report is
		// viewable, and get(0) then throws IndexOutOfBoundsException.
		if (initialPageView == null) {
			initialPageView = initialPageViewList.get(0).getValue();
		}
		// A stored id is passed through as-is, without checking that it is still in
		// initialPageViewList.
		cubePreferencesForm.setInitialPageView(initialPageView);
		cubePreferencesForm.setDefaultDataset(cubePrefs.isDefaultDataset());
		cubePreferencesForm.setDatasetDisplayName(zs.getDataSet().getDisplayName());

		request.setAttribute("initialPageTypeList", initialPageTypeList);
		request.setAttribute("initialPageViewList", initialPageViewList);
	}

	/**
	 * Fetches two observables by name, attaches the "summary" observer to each just before
	 * notifying, and notifies them in this order. The first payload carries the user id and cube
	 * meta id, and the second carries the whole ZSession.
	 */
	private void callSessionFilterObservers(EMCubePreferences cubePrefs, HttpServletRequest request){
		// notify the summary observer of the session filter change
		EmObservable obsrvb =ListenerRegistry.getInstance().getObservable("prefs.changed.session.filter", true);
		EmObserver observer = ListenerRegistry.getInstance().getObserver("summary");
		obsrvb.addObserver(observer);
		HashMap hm = new HashMap();
		hm.put("loggedUser", this.getUser(request).getId());
		hm.put("cubeMetaID", cubePrefs.getCubeMeta().getId());
		obsrvb.notify(hm);


		obsrvb =ListenerRegistry.getInstance().getObservable("prefs.changed.session.filter.update.totals", true);
		observer = ListenerRegistry.getInstance().getObserver("summary");
		obsrvb.addObserver(observer);
		hm = new HashMap();
		hm.put("zsession", this.getZSession(request));
		obsrvb.notify(hm);
	}

}
