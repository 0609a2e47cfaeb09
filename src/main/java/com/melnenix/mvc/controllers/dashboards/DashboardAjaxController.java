/*
 * Answers the dashboard's AJAX calls at one URL, with the "action" request parameter choosing the
 * handler. The four search actions each return a list of rows with ID and TITLE columns, plus
 * SHARE for bookmarks, crosstabs and analytics, through the "jsonView" view under the "ResultSet"
 * key. The two dimension actions build a JSON array by hand and write it straight to the response.
 * Every handler reads the user and data context from the current ZSession via UserUtils, and
 * handlers that return stored items filter them by ownership or permission first. Crosstab search
 * runs through getAllCrosstabs, which pairs each visible crosstab bookmark with its crosstab,
 * refreshes the crosstabs' states and drops any crosstab whose state is not accepted.
 */
package com.melnenix.mvc.controllers.dashboards;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.valueobjects.AnalyticReportHeaderVO;
import com.melnenix.analytics.common.valueobjects.AnalyticSearchContext;
import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.viewer.bookmark.service.BookmarkSearchCriteria;
import com.melnenix.viewer.bookmark.service.BookmarkService;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMWindowState;
import com.dorsavik.expensemap.analytic.ReportStatus;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.framework.exception.ZPortConnectionException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.report.model.ModelUtil;
import com.dorsavik.report.model.StaticReport;
import com.dorsavik.util.EncodeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class DashboardAjaxController {
	private static final ClassLogger logger = ClassLogger
			.getInstance(DashboardAjaxController.class);

	/**
	 * Used by getBookmarks and both dimension handlers; getBookmarkListOfCrossTabType gets its
	 * service from BookmarkServiceFactory instead.
	 */
	@Autowired
	private BookmarkService bookmarkService;

	@Autowired
	private ACManagerSession acManagerSession;
	
	/**
	 * Used only by getAnalytics to list the cube's analytic reports.
	 */
	@Autowired
	AnalyticsFacade facade;

	@RequestMapping(value = "/dashboards/dashboardAjax.shtm", params = "action=searchBookmark")
	public ModelAndView getBookmarks(@RequestParam("searchString") String searchFor) {

		// The criteria keep only bookmarks whose name contains the search text; the service also
		// limits the result to bookmarks the user can see in the session's current cube.
		BookmarkSearchCriteria criteria = bookmarkService.createCriteria();
		criteria.nameContains(searchFor);
		ACUser loggedinUser = UserUtils.getLoggedinUser();
		List<EMBookmark> bookmarks = bookmarkService
				.getAllVisibleBookmarksForUser(loggedinUser, UserUtils.getCurrentZSession().getCubeMeta(), criteria);
		List<Map<String, Object>> bookmarkInfo = new ArrayList<Map<String, Object>>();
		for (EMBookmark bk : bookmarks) {
			// SHARE is true when the bookmark belongs to someone else, for example a bookmark
			// owned by another user and visible through permissions.
			boolean shared = !loggedinUser.equals(bk.getAcUser());
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("ID",     bk.getId());
			row.put("TITLE",  bk.getName());
			row.put("SHARE",  shared);
			bookmarkInfo.add(row);
		}

		return new ModelAndView("jsonView", "ResultSet", bookmarkInfo);
	}

	@RequestMapping(value = "/dashboards/dashboardAjax.shtm", params = "action=populateBookMarkDimensionNames")
	public void getBookmarkDimensions(@RequestParam("bkId") String bkId,
			HttpServletResponse response) throws IOException {
		
		ZSession zs = UserUtils.getCurrentZSession();
		ACUser user = zs.getUser();
		EMBookmark bookMark =bookmarkService.getBookmarkById(bkId);
		if (!bookMark.getAcUser().equals(user)
				&& !ACManager.getManager().hasPermission(user,
						new String[] { "ViewData" }, bookMark.getACObject())) {
			// The handler returns right after sendError so that no JSON body is written after the
			// error status.
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		List<DimensionMeta> dimensionList = 
			new ArrayList<DimensionMeta>(0);
		// A window state's dimension is listed only if the user has ViewData on that dimension, so
		// the client never receives names of dimensions it cannot view.
		for (EMWindowState ws : bookMark.getWindowStates()) {
			DimensionMeta dimension = ws.getDimensionMeta();
			if (PermissionCacheImpl.getInstance().hasPermission(user,
					dimension.getACObject(), false, 
					new String[]{ "ViewData" })) {
				dimensionList.add(dimension);
			}
		}
		MetadataNameResolver nameResolver=CustomLocalizationFactory.getInstance(user.getLocale());
		// The result is a four-element array whose last element is a string holding a
		// single-quoted map, for example ["BOOKMARK","Sales","b7","{'d1':'Region','d2':'Year'}"];
		// the client has to parse that map separately. The name is HTML-encoded, but the id is
		// inserted unchanged.
		StringBuilder result = new StringBuilder("[\"BOOKMARK\",\"" + EncodeUtil.htmlEncode(bookMark.getName())+"\",\""+bookMark.getId()+"\",\"{");
		Iterator<DimensionMeta> iter = dimensionList.iterator();
		while (iter.hasNext()) {
			DimensionMeta dimension = iter.next();
			result.append("'" + dimension.getId() + "':'"
					+ EncodeUtil.htmlEncode(nameResolver.getDimensionDisplayName(dimension))
					+ "'");
			// A comma goes only between entries, so an empty dimension list produces "{}".
			if (iter.hasNext()) {
				result.append(",");
			}
		}
		result.append("}\"]");
		// The charset comes from the application's configured encoding, so the bytes written match
		// what the header declares.
		response.setContentType("application/json;charset="
				+ ExpenseMapAppProperties.getEmAppEncoding());
		response.getWriter().print(result.toString());

	}
	
	@RequestMapping(value = "/dashboards/dashboardAjax.shtm", params = "action=populateCrossTabDimensionNames")
	public void getTabulationimensions(@RequestParam("bkId") String bkId,
			HttpServletResponse response) throws IOException {
		ZSession zs = UserUtils.getCurrentZSession();
		ACUser user = zs.getUser();
		EMBookmark bookMark =bookmarkService.getBookmarkById(bkId);
		// This is the same owner-or-ViewData check that the bookmark dimension handler uses.
		if (!bookMark.getAcUser().equals(user)
				&& !ACManager.getManager().hasPermission(user,
						new String[] { "ViewData" }, bookMark.getACObject())) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		String crossTabChartName = bookMark.getEmChartState().getChartName();
		StringBuilder result = new StringBuilder("[\"CROSSTAB\",\"" + EncodeUtil.htmlEncode(crossTabChartName)+"\",\""+bookMark.getId()+"\",\"{");
		// The map always starts with an entry that maps the bookmark id to the chart name. Each
		// permitted dimension is then appended with a leading comma, for example
		// {'b7':'Costs','d1':'Region'}.
		result.append("'"+bookMark.getId()+"':'"+EncodeUtil.htmlEncode(crossTabChartName)+"'");
		MetadataNameResolver nameResolver=CustomLocalizationFactory.getInstance(user.getLocale());
		for(DimensionMeta dim:bookMark.getEmChartState().getDimensionMetas()){
			if (PermissionCacheImpl.getInstance().hasPermission(user,
					dim.getACObject(), false, new String[]{ "ViewData" })) {
				result.append(",'"+dim.getId()+"':'"+EncodeUtil.htmlEncode(nameResolver.getDimensionDisplayName(dim))+"'");
			}
		}
		result.append("}\"]");
		response.setContentType("application/json;charset="
				+ ExpenseMapAppProperties.getEmAppEncoding());
		response.getWriter().print(result.toString());
	}


	@RequestMapping(value = "/dashboards/dashboardAjax.shtm", params = "action=searchCrossTab")
	public ModelAndView getTabulations(@RequestParam("searchString") String searchFor) 
	{
		try {
			ZSession zs = UserUtils.getCurrentZSession();
			ACUser loggedinUser = zs.getUser();
			Collection<EMBookmark> bookmarks = getAllCrosstabs(searchFor,
					zs, loggedinUser);
			// The row count is checked only after a row is added, so a configured value of 0 or
			// less never matches and every crosstab is returned.
			int maxResultsToDisplay = ExpenseMapAppProperties.getMaxResultsDisplayedInDashboard(); 
			List<Map<String, Object>> bookmarkInfo = new ArrayList<Map<String, Object>>();
			for (EMBookmark bk : bookmarks) {
				boolean shared = !loggedinUser.equals(bk.getAcUser());
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("ID",     bk.getId());
				row.put("TITLE",  bk.getEmChartState().getChartName());
				row.put("SHARE",  shared);
				bookmarkInfo.add(row);
				if (bookmarkInfo.size() == maxResultsToDisplay)
					break;
			}
			return new ModelAndView("jsonView", "ResultSet", bookmarkInfo);
		} catch (ZPortConnectionException e) {
			return new ModelAndView("jsonView", "ResultSet",
					Collections.EMPTY_LIST);
		}

	}

	@RequestMapping(value = "/dashboards/dashboardAjax.shtm", params = "action=searchReport")
	public ModelAndView getAttachments(@RequestParam("searchString") String searchFor) {

		// Matching is case-insensitive and by substring; an empty search string matches every
		// attachment, because indexOf("") is 0.
		String searchStr = searchFor.toLowerCase();
		List<Map<String, Object>> attachmentInfo = 
			new ArrayList<Map<String, Object>>();
		ZSession zs = UserUtils.getCurrentZSession();
		ACUser user = UserUtils.getLoggedinUser();
		// AdminAttachments on the session's data set grants sight of every attachment in it;
		// without that permission, each attachment needs its own View permission.
		boolean canSeeAllAttchements = 
			PermissionCacheImpl.getInstance().hasPermission(user,
				zs.getDataSet().getACObject(), false, new String[]{ 
				"AdminAttachments" });
		for (StaticReport attachment : ModelUtil.getStaticReportHome()
				.findByDataSetId(zs.getDataSet().getId())) {
			if (attachment.getDisplayName().toLowerCase().indexOf(searchStr) >= 0 &&
					(canSeeAllAttchements || PermissionCacheImpl.getInstance().
							hasPermission(user, attachment.getACObject(), false,
									new String[] { "View" }))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("ID",     attachment.getId());
				row.put("TITLE",  attachment.getDisplayName());
				attachmentInfo.add(row);
			}
	    }

		return new ModelAndView("jsonView", "ResultSet", attachmentInfo);
	}

	@RequestMapping(value = "/dashboards/dashboardAjax.shtm", params = "action=searchAnalytics")
	public ModelAndView getAnalytics(@RequestParam("searchString") String searchFor) {
		try{
			String searchKey = searchFor.toLowerCase();
			// The search context is left empty, so every report of the cube is fetched and the
			// name filter below runs in memory.
			AnalyticSearchContext analyticSearchContext = new AnalyticSearchContext();
			ZSession zsession = UserUtils.getCurrentZSession();
			ACUser user = zsession.getUser();
			AnalyticReportHeaderVO [] analyticReportHeaderVO = facade.getAnalyticReportList(zsession.getCubeMeta().getId(),analyticSearchContext,user);
		
			List<Map<String, Object>> analyticsInfo = new ArrayList<Map<String, Object>>();
			for (AnalyticReportHeaderVO analyticReportHeaderVO1 : analyticReportHeaderVO) {
				// A report is listed only if its name contains the search text, it is not a
				// template, and its status is SUBMITTED, RUNNING or COMPLETED.
				if (analyticReportHeaderVO1.getName().toLowerCase().indexOf(searchKey) >= 0 && 
						!analyticReportHeaderVO1.isTemplate() &&
							(ReportStatus.SUBMITTED.equals(analyticReportHeaderVO1.getStatus())
							|| ReportStatus.RUNNING.equals(analyticReportHeaderVO1.getStatus())
							|| ReportStatus.COMPLETED.equals(analyticReportHeaderVO1.getStatus()))) {
					Map<String, Object> row = new LinkedHashMap<String, Object>(3);
					row.put("ID",     analyticReportHeaderVO1.getId());
					row.put("TITLE",  analyticReportHeaderVO1.getName());
					// The report's owner is kept as a name string, so SHARE compares it with the
					// user's name rather than with the user object.
					row.put("SHARE",  !analyticReportHeaderVO1.getUser().equals(user.getName()));
					analyticsInfo.add(row);
				}
			}
			return new ModelAndView("jsonView", "ResultSet", analyticsInfo);
		}catch(AnalyticsBusinessException e){
			return new ModelAndView("jsonView", "ResultSet",
					Collections.EMPTY_LIST);
		}
	}

	private Collection<EMBookmark> getAllCrosstabs(String suggestParam,
			ZSession zs, ACUser loggedInUser) throws ZPortConnectionException {
		boolean isRootUser = loggedInUser.isRootUser();
		try {
			List<EMBookmark> bookmarks = getBookmarkListOfCrossTabType(zs
					.getCubeMeta(), loggedInUser, suggestParam);
			List<CrossTab> crosstabs = new ArrayList<CrossTab>();
			// Each entry is keyed by crosstab id when a crosstab exists and by bookmark id
			// otherwise. The insertion order keeps the bookmarks in the order the service returned
			// them.
			Map<String, EMBookmark> pendingBookmarks = new LinkedHashMap<String, EMBookmark>(
					bookmarks.size());
			CrossTab ct = null;
			for (EMBookmark bk : bookmarks) {
				if (isRootUser) {
					// Root users see the crosstab generated by the bookmark owner.
					ct = CrosstabService.getInstance().findByBookmarkandUser(
							bk.getId(), bk.getAcUser().getId());
				} else {
					// Other users see the crosstab generated under their own id for that bookmark.
					ct = CrosstabService.getInstance().findByBookmarkandUser(
							bk.getId(), loggedInUser.getId());
				}
				// A bookmark without a generated crosstab stays in the result, because the status
				// filter below removes only entries keyed by a crosstab id.
				if (ct == null || ct.getCrossTabId() == null) {
					pendingBookmarks.put(bk.getId(), bk);
				} else {
					pendingBookmarks.put(ct.getCrossTabId(), bk);
					crosstabs.add(ct);
				}
			}
			// The service returns crosstabs with refreshed states; only this returned list decides
			// which entries are removed.
			crosstabs = CrosstabService.getInstance().getCrosstabStatus(
					zs.getDataSet(), crosstabs);
			// Remove from pendingBookmarks every crosstab whose refreshed
			// state is not 3, 4 or 5.
			for (CrossTab ctTemp : crosstabs) {
				if (!(3 == ctTemp.getState()
						|| 4 == ctTemp.getState()
						|| 5 == ctTemp
								.getState())) {
					pendingBookmarks.remove(ctTemp.getCrossTabId());
				}
			}
			return pendingBookmarks.values();
		} catch (ZPortConnectionException e) {
			// The failure is logged and then rethrown wrapped, so getTabulations can answer with
			// an empty list.
			logger
					.error(
							"getAllCrosstabs",
							"Error while retriving cross tab status from zport the  ZportConnection fail: "
									+ e.getMessage(), e);
			throw new ZPortConnectionException(
					"Error in getAllCrosstabs()", e);
		}
	
	}

	/**
	 * Returns the crosstab type bookmarks of the given cube whose chart name
	 * matches the search text and which the user owns or may view.
	 * 
	 * @param cubeMetaObj
	 *            The cube to search in.
	 * @param userObj
	 *            The Logged in User.
	 * @param nameStartsWith
	 *            The text to search for in the chart name.
	 * @return All visible List of Bookmarks of Crosstab Type.
	 */
	private List<EMBookmark> getBookmarkListOfCrossTabType(CubeMeta cubeMetaObj,
			ACUser userObj, String nameStartsWith) {
	  // Escape LIKE wildcards in the search text.
	  StringBuilder sb = new StringBuilder();
	  // A backslash is placed before each % or _, so for example "50%_a" becomes "50\%\_a" and
	  // those characters match literally.
	  for(int i=0;i<nameStartsWith.length();i++) {
	    if(nameStartsWith.substring(i,i+1).equals("%") || nameStartsWith.substring(i,i+1).equals("_"))
	      sb.append("\\");
	    sb.append(nameStartsWith.substring(i,i+1));
	  }
	  // Wrapping the text in % on both sides makes the lookup match the text anywhere in the chart
	  // name, for example "%cost%".
	  String searchKey = "%".concat(sb.append("%").toString());
		List<EMBookmark> bookmarks = BookmarkServiceFactory
				.getBookmarkService()
				.findByCubeAndOfCrossTabTypeAndChartNameBeginsWith(
						cubeMetaObj.getId(), searchKey);
		// Removal goes through the iterator, so bookmarks can be dropped while the list is being
		// walked. A bookmark is kept if the user owns it or has ViewData on it.
		for (Iterator<EMBookmark> iter = bookmarks.iterator(); iter.hasNext();) {
			EMBookmark bk = iter.next();
			if (!bk.getAcUser().equals(userObj)
					&& !ACManager.getManager().hasPermission(userObj,
							new String[] { "ViewData" },
							bk.getACObject())) {
				iter.remove();
			}
		}
		return bookmarks;
	}

}
