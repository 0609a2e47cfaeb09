/*
 * Turns bookmarks into viewer sessions and sessions back into bookmarks, and files bookmarks,
 * dashboards and crosstabs as top reports. Restoring goes from genZSession through
 * contextStateFromFilter and contextViewFromFilter, which read the bookmark's Filter members and
 * window states into a fresh ZSession. Saving goes from genEMBookMark through updateEMBookMark,
 * which rebuilds the window states from convertToWindowState and the Filter from
 * filterFromZSession. Filter member type 2 carries a table view's single dimension state, type 1
 * carries context constraints, and type 3 carries a table view's multiple keeps. Both directions
 * rely on this mapping. All members are static, and the class shares only its logger and a static
 * EntityManager.
 */
package com.dorsavik.expensemap.view;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.reports.TopnReportMeta;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMBookmarkStatus;
import com.dorsavik.cubem.model.EMBookmarkType;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMWindowState;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.FilterMemberHome;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.cubem.model.impl.EMBookmarkImpl;
import com.dorsavik.cubem.model.impl.EMWindowStateImpl;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.crosstab.util.CrosstabServiceIntf;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.exception.EmBusinessException;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.model3.SecurityFilter;
import com.dorsavik.expensemap.view2.ContextState;
import com.dorsavik.expensemap.view2.ContextView;
import com.dorsavik.expensemap.view2.DimensionState;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.View2Util;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.Util;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

public class BookMarkUtil
{
	/**
	 * Shared logger for every static method; the error paths log the wrapped exception before
	 * rethrowing it.
	 */
	private static ClassLogger LOGGER = ClassLogger.getInstance(BookMarkUtil.class);

	/**
	 * Session attribute name, also exposed through getLastBookmarkIdSessionKey.
	 */
	public static final String LAST_BOOKMARK_ID_SESSION_KEY = "LastBkId";
	/**
	 * Same text as the "LEGACY_ID" literal used in filterFromZSession and createFilterMember for
	 * the column name and node attribute.
	 */
	public static final String ATR_LEGACY_ID = "LEGACY_ID";
	/**
	 * Static EntityManager used only by filterFromZSession to flush created filter members.
	 */
	@PersistenceContext
	private static EntityManager em;

	/**
	 * Private constructor; the class is used only through its static methods.
	 */
	private BookMarkUtil()
	{

	}


	/**
	 * Asks the access-control manager whether the user holds the single "Edit" permission on the
	 * given object.
	 */
	public static boolean hasEditPermission(ACUser user, ACObject bkmrk) 
	{
		return ACManager.getManager().hasPermission(user, new String[] {"Edit"}, bkmrk);
	
	}

	/**
	 * Rebuilds a session from the bookmark while keeping the caller's row counts, totals, virtual
	 * currency settings and web-service flag. Row counts are matched by dimension name. For
	 * example, if the old session showed 50 rows for dimension "Region", the new "Region" table
	 * view is set to 50, and dimensions the old session lacked keep the default from
	 * contextViewFromFilter.
	 */
	public static ZSession genZSession(EMBookmark bk, ZSession OriginalZS)
	  throws ObjectNotFoundException
	{
	    // Row counts are captured before the new session is built, because the bookmark's window
	    // states do not record them.
	    Map rowCountMap = new HashMap();
	    if (OriginalZS.getContextView() != null) {
	      for (TableView tv : OriginalZS.getContextView().getTableViews()) {
	        rowCountMap.put(tv.getDimension().getName(), Integer.valueOf(tv.getRowCount()));
	      }
	    }

	    // Frame, locale, user, cube id, security overrides and chart state all come from the
	    // original session, so the rebuilt session runs under the same user and security context.
	    ZSession zsIn = genZSession(bk, OriginalZS.getExpensemapFrame(), OriginalZS.getUser().getLocale(), OriginalZS.getUser(), OriginalZS.getCubeMeta().getId(), OriginalZS.getOverrideSecurityFilters(), OriginalZS.getOverrideSecurityFilterMap(), OriginalZS.getChartState());

	    // zsIn always has a context view here because the long genZSession overload always sets
	    // one.
	    for (TableView tv : zsIn.getContextView().getTableViews()) {
	      if (rowCountMap.get(tv.getDimension().getName()) != null) {
	        tv.setRowCount(((Integer)rowCountMap.get(tv.getDimension().getName())).intValue());
	      }
	    }

	    zsIn.setTopOfCubeTotals(OriginalZS.getTopOfCubeTotals());

	    zsIn.setVirtualCurrencyConversionFactor(OriginalZS.getVirtualCurrencyConversionFactor());
	    zsIn.setVirtualCurrencySymbol(OriginalZS.getVirtualCurrencySymbol());

	    zsIn.setWebserviceLogin(OriginalZS.isWebserviceLogin());

	    return zsIn;
	}

	/**
	 * Builds a session for the bookmark and then links it to the current session's state.
	 * checkDMBookMark runs before createUserState, so the new session's context view back-links,
	 * dataset and user are in place when user state is created.
	 */
	public static ZSession resetZSessionForBookmark(EMBookmark bk, ZSession zsorg)
		      throws ObjectNotFoundException
		   {
		     ZSession zsIn = genZSession(bk, zsorg);
		    zsIn.setExpensemapFrame(zsorg.getExpensemapFrame());

		     checkDMBookMark(zsorg, zsIn);

		     ZSessionUtil.createUserState(zsIn);

		     // The breadcrumb flag and top-of-cube totals come from the original session after
		     // user state is created, so they are the last values set.
		     zsIn.setIsBreadCrumbHidden(zsorg.getIsBreadCrumbHidden());
		     zsIn.setTopOfCubeTotals(zsorg.getTopOfCubeTotals());
		     return zsIn;
		   }

	/**
	 * Returns true only when a crosstab exists for this bookmark and user, has a crosstab id, and
	 * the status service reports it canceled. A missing crosstab or a missing id gives false
	 * without calling the service. Any failure while fetching the status is wrapped in an
	 * EmSystemException, logged and rethrown.
	 */
	public static boolean checkCrossTabIsCancelled(String bookmarkID, String userId, String tabulationEngineUrl)
	  {
	    CrossTab crosstab = null;
	    crosstab = CrosstabService.getInstance().findByBookmarkandUser(bookmarkID, userId);
	    if (crosstab != null) {
	      if (crosstab.getCrossTabId() == null) {
	        return false;
	      }
	    }
	    else {
	      return false;
	    }

	    try
	    {
	      // The status is re-fetched through the crosstab's dataset, so the check reflects the
	      // current state rather than the stored record.
	      crosstab = CrosstabService.getInstance().getCrosstabStatus(crosstab.getDataset(), crosstab);
	      if (crosstab.getState() != CrosstabServiceIntf.STATUS_CANCELED) {
	        return false;
	      }
	      return true;
	    } catch (Exception e) {
	      EmSystemException err = new EmSystemException("errkey.unknown.10001", "Error while checking  crosstab status for Bookmark Id : " + bookmarkID, e);

	      LOGGER.error("checkStatusOfCrossTab", "Error while checking  crosstab status for Bookmark Id : " + bookmarkID, err);
	      throw err;
	    }
	  }

	/**
	 * Creates a new ZSession whose context state and context view are rebuilt from the bookmark's
	 * Filter and window states. It has a side effect on the user's cube preferences. Any active
	 * session filter is moved aside: its id is stored as both the session's last session filter id
	 * and the preference's saved id, and then the active session filter is cleared. A bookmark
	 * opened this way is therefore not narrowed by the user's ad hoc session filter.
	 */
	public static ZSession genZSession(EMBookmark bk, String emFrame, Locale locale, ACUser user, String CubeMetaID, boolean hasSecurityFilters, Map<String, List<DimensionNode>> securityMap, EMChartState chartState)	throws ObjectNotFoundException
	{
	    ZSession zs = View2Util.getZSessionHome().create();
	    zs.setUser(user);
	    zs.setContextState(contextStateFromFilter(bk));
	    zs.setContextView(contextViewFromFilter(bk));

	    // The dataset is looked up by the bookmark's cube meta id, not taken from any existing
	    // session.
	    zs.setDataSetRetainState(Model3Util.getDataSetHome().findByCubeMetaID(bk.getCubeMeta().getId()));

	    zs.setExpensemapFrame(emFrame);
	    zs.setMainViewMode(bk.getMainViewMode());

	    EMCubePreferences cubePref = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class).getCubePreferences(user, bk.getCubeMeta());
	    Filter sessionFilter = cubePref.getSessionFilter();
	    String savedFilterID = sessionFilter == null ? null : sessionFilter.getId();
	    zs.setLastSessionFilterID(savedFilterID);
	    cubePref.setSavedSessionFilterID(savedFilterID);
	    cubePref.setSessionFilter(null);

	    // The bookmark id is recorded as both the last and the last selected bookmark.
	    zs.setLastBookmarkID(bk.getId());
	    zs.setLastSelectedBookmarkID(bk.getId());

	    // With a null chart state the session keeps whatever chart state the new ZSession was
	    // created with.
	    if (chartState != null)
	    {
	      zs.setChartState(chartState);
	    }

	    zs.setOverrideSecurityFilters(hasSecurityFilters);
	    zs.setOverrideSecurityFilterMap(securityMap);

	    return zs;
	  }

	public static String getLastBookmarkIdSessionKey() {
		return LAST_BOOKMARK_ID_SESSION_KEY;
	}

	/**
	 * Short form for a generated bookmark: it has no name or description, so updateEMBookMark
	 * falls back to the bookmark id and the localized "generated" label, and it is not an internal
	 * crosstab.
	 */
	public static EMBookmark genEMBookMark(ZSession zs, EMBookmarkType type, EMBookmarkStatus status)
	 {
		  return genEMBookMark(zs, null, null, type, status,false, null);
	 }

	/**
	 * Creates and saves a hidden CROSSTAB_DEFINED bookmark for a crosstab. isInternalCrosstab is
	 * passed as true so updateEMBookMark does not make it visible. If the chart state has a
	 * positive category id, a top report with type id 1 is created for the bookmark. The user's
	 * current session filter members are then copied into the bookmark's filter.
	 * userOverrideValuesMap is not read.
	 */
	public static EMBookmark createBookmarkForCrosstab(ZSession zsession, String bkmarkName , Map<String, Integer> userOverrideValuesMap,boolean overrideLevel,  EMChartState chartState )
	  {
	    // The name is decoded once here, and genEMBookMark decodes it again through
	    // updateEMBookMark.
	    bkmarkName = TableViewUtil.decode(bkmarkName);
	    String METHOD_NAME = "genEMBookMarkAndCrosstabRef";
	    EMBookmark bookmark = null;
	    String userId = zsession.getUser().getId();
	    if (LOGGER.isDebugEnabled()) {
	      LOGGER.debug("genEMBookMarkAndCrosstabRef", "generating hidden crosstab bookmark for user - " + zsession.getUser().getName() + " crosstab name " + bkmarkName);
	    }
	    bookmark = genEMBookMark(zsession, bkmarkName, bkmarkName, EMBookmarkType.CROSSTAB_DEFINED, EMBookmarkStatus.STATUS_HIDDEN, true, chartState);

	    // Reads the chart state attached by updateEMBookMark. When the caller passes null, this is
	    // the state the bookmark already had.
	    EMChartState emcs = bookmark.getEmChartState();
	    int catId = emcs.getCategoryId();
	    emcs.setOverride(overrideLevel);
	    // A category id of 0 or below means no top report is created; the description then stays
	    // as set in updateEMBookMark.
	    if (catId > 0) {
	      EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", zsession.getUser().getLocale());
	      bookmark.setDescription(bundle.getValue("ui.label.Top.NReport.Bookmark"));
	      TopnReportMeta reportMeta = new TopnReportMeta();
	      reportMeta.setReportTypeId(1);
	      reportMeta.setName(bookmark.getName());
	      reportMeta.setCategoryId(catId);
	      reportMeta.setCreatorId(userId);
	      reportMeta.setBookmarkId(bookmark.getId());
	      reportMeta.setDatasetId(zsession.getDataSet().getId());
	      TopnReportsLogic.getInstance().createTopnReport(reportMeta);
	    }

	    EMCubePreferences cubePrefs = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class).getCubePreferences(zsession.getUser(), zsession.getCubeMeta());
	    Filter currentSessionFilter = cubePrefs.getSessionFilter();
	    if (currentSessionFilter != null) {
	      if (LOGGER.isDebugEnabled()) {
	        LOGGER.debug("genEMBookMarkAndCrosstabRef", "Adding session filters to crosstab hidden bookmark - " + bkmarkName);
	      }
	      // Filter members are appended after the bookmark is saved in genEMBookMark, on top of
	      // the members filterFromZSession built from the table views.
	      copySessionFilter(currentSessionFilter, bookmark.getFilter());
	    }

	    return bookmark;
	  }

	/**
	 * Files each bookmark as a top report with type id 3, or updates the report that already
	 * exists. Bookmarks whose main view mode is "Chart", and bookmarks the current user does not
	 * own, are skipped and only flagged. Valid ids in the same call are still processed, and an
	 * error is raised after the loop. The "Chart" error is checked first, so it wins when both
	 * kinds of id appear. EmBusinessException passes through unchanged, and any other exception
	 * becomes a logged EmSystemException.
	 */
	public static void saveBookmarkAsTopReport(String[] reportIds, int catId, ZSession zsession, boolean privateReport)
	throws EmBusinessException
	{
	try
	{
	boolean bookmarkWithTabulationSelected = false;
	boolean isOwner = true;
	for(String reportId : reportIds)
	{
	EMBookmark bookmark  = BookmarkServiceFactory.getBookmarkService().getBookmarkById(reportId);
	if(isBookmarkWithTabulationSelected(bookmark))
	{
	bookmarkWithTabulationSelected = true;
	}
	else if(!isOwnerOfBookmark(bookmark.getAcUser().getId(), zsession.getUser().getId()))
	{
	isOwner = false;
	}
	else
	{
	// A bookmark has at most one top report here: null means create one, otherwise the existing
	// report is moved or re-flagged.
	TopnReportMeta reportMeta =  TopnReportsLogic.getInstance().getTopReports(bookmark.getId());
	if(reportMeta == null)
	{
	reportMeta = new TopnReportMeta();
	reportMeta.setReportTypeId(3);
	reportMeta.setName(bookmark.getName());
	reportMeta.setCategoryId(catId);
	reportMeta.setCreatorId(zsession.getUser().getId());
	reportMeta.setBookmarkId(bookmark.getId());
	reportMeta.setDatasetId(zsession.getDataSet().getId());
	reportMeta.setPrivateReport(privateReport);
	TopnReportsLogic.getInstance().createTopnReport(reportMeta);
	}
	else
	{
	int tempReportId = reportMeta.getReportId();
	int categoryId = reportMeta.getCategoryId();
	// The category move and the private flag are written only when they differ, so resubmitting
	// the same settings makes no calls.
	if(categoryId != catId)
	TopnReportsLogic.getInstance().moveReportToNewCategory(tempReportId,catId );
	if(reportMeta.isPrivateReport() != privateReport)
	TopnReportsLogic.getInstance().setPrivateField(tempReportId, privateReport);
	}
	}
	}
	if(bookmarkWithTabulationSelected)
	throw new EmBusinessException("ui.message."+"bookmark"+"."+"with"+"."+"tabulation"+"."+"cannot"+"."+"be"+"."+"saved"+"."+"as"+"."+"topreport",
	new Exception ("One or more bookmark with tabulation cannot be saved as Top Report !"));
	if(!isOwner)
	throw new EmBusinessException("ui.message."+"shared"+"."+"bookmark"+"."+"topreport",
	new Exception ("Shared top report can not be chenged by only owner."));
	}
	catch(EmBusinessException e)
	{
	throw e;
	}
	catch(Exception e)
	{
	EmSystemException err = new EmSystemException("errkey.unknown.10001", "system error while saving top report", e);
	LOGGER.error(" saveAsTopReport", "Error while  saving Top Report. Txn Rollback initiated. ", err);
	throw err;
	}
	}

	/**
	 * Same create-or-update flow for dashboards, using report type id 4 and the dashboard id. The
	 * ownership check comes first, so a dashboard owned by someone else is never looked at for
	 * reports. All ids are processed before the single ownership error is thrown.
	 */
	public static void saveDashboardAsTopReport(String[] reportIds, int catId, ZSession zs, boolean privateReport)throws EmBusinessException
	{
		boolean isOwner = true;
		try
		{
			for(String reportId : reportIds)
			{
				Dashboard dashboard  = DashboardServiceImpl.getInstance().getDashboard(reportId);
				// Reports are fetched before the ownership check, so even skipped dashboards cost
				// a lookup.
				List<TopnReportMeta> reportList = TopnReportsLogic.getInstance().getDashbaordTopReports(dashboard.getId());
				if(!isOwnerOfBookmark(dashboard.getAcUser().getId(), zs.getUser().getId()))
				{
					isOwner = false;
				}
				else if(reportList.isEmpty())
				{
					TopnReportMeta reportMeta = new TopnReportMeta();
					reportMeta.setReportTypeId(4);
					reportMeta.setName(dashboard.getName());
					reportMeta.setCategoryId(catId);
					reportMeta.setCreatorId(zs.getUser().getId());
					reportMeta.setDashboardId(dashboard.getId());
					reportMeta.setDatasetId(zs.getDataSet().getId());
					reportMeta.setPrivateReport(privateReport);
					TopnReportsLogic.getInstance().createTopnReport(reportMeta);
				}
				else
				{
					// When a dashboard already has several top reports, only the first one in the
					// list is moved or re-flagged.
					TopnReportMeta meta = reportList.get(0);
					int tempReportId = meta.getReportId();
					int categoryId = meta.getCategoryId();
					if(categoryId != catId)
					TopnReportsLogic.getInstance().moveReportToNewCategory(tempReportId,catId );
					if(meta.isPrivateReport() != privateReport)
					TopnReportsLogic.getInstance().setPrivateField(tempReportId, privateReport);
				}




			}
	if(!isOwner)
		throw new EmBusinessException("ui.message."+"shared"+"."+"dashboard"+"."+"topreport",
			new Exception ("Shared top report can not be chenged by only owner."));


		}
		catch(EmBusinessException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			EmSystemException err = new EmSystemException("errkey.unknown.10001", "system error while saving top report", e);
			LOGGER.error(" saveAsTopReport", "Error while  saving Top Report. Txn Rollback initiated. ", err);
			throw err;
		}
	}

	/**
	 * Files crosstabs as top reports with type id 1, on the bookmark behind each crosstab. Ids
	 * that resolve to no crosstab are skipped silently. Crosstabs that are not completed, and
	 * crosstabs whose bookmark belongs to another user, are flagged and reported after the loop.
	 * The ownership error is checked first. A successful entry also stamps the category id into
	 * the bookmark's chart state.
	 */
	public static void saveCrosstabAsTopReport(String[] ctIds, int catId, ZSession zsession, boolean privateReport)
			throws EmBusinessException {
				try
				{
				boolean isOwner = true;
				boolean isCompleted = true;
				for(String ctId : ctIds)
				{
				// Only the text before the first underscore is used; for example "null.B42_3"
				// becomes "null.B42".
				ctId = ctId.split("_")[0];
				CrossTab ct = null;

				try
				{
				// ids carrying the "null." prefix are looked up by bookmark id instead of crosstab id
				if(ctId.indexOf("null.")>-1){
				// The check finds "null." anywhere in the id, while the substring drops exactly
				// its length from the front, so "null.B42" is looked up as bookmark id "B42" for
				// the current user.
				ct = Model3Util.getCrossTabHome().findByBookmarkandUser(ctId.substring(("null.").length()), zsession.getUser().getId());
				}
				else
				{
				// Plain ids are looked up as crosstab ids within the current session's dataset.
				ct = Model3Util.getCrossTabHome().findByCrossTabID(ctId, zsession.getDataSet().getId());
				}
				}
				catch(ObjectNotFoundException e)
				{
				// ObjectNotFoundException counts as "nothing to do" for this id and raises no
				// error.
				continue;
				}

				// Only crosstabs in the completed state go on to the ownership and report steps.
				if(ct.getState() != CrosstabServiceIntf.STATUS_COMPLETED)
				isCompleted = false;
				else
				{
				EMBookmark bookmark = ct.getBookmark();
				if(!isOwnerOfBookmark(bookmark.getAcUser().getId(), zsession.getUser().getId()))
				{
				isOwner = false;
				}
				else
				{

				TopnReportMeta reportMeta =  TopnReportsLogic.getInstance().getTopReports(bookmark.getId());
				if(reportMeta == null)
				{
				reportMeta = new TopnReportMeta();
				reportMeta.setReportTypeId(1);
				reportMeta.setName(bookmark.getName());
				reportMeta.setCategoryId(catId);
				reportMeta.setCreatorId(zsession.getUser().getId());
				reportMeta.setBookmarkId(bookmark.getId());
				reportMeta.setDatasetId(zsession.getDataSet().getId());
				reportMeta.setPrivateReport(privateReport);
				TopnReportsLogic.getInstance().createTopnReport(reportMeta);
				}
				else
				{
				int tempReportId = reportMeta.getReportId();
				int categoryId = reportMeta.getCategoryId();
				if(categoryId != catId)
				TopnReportsLogic.getInstance().moveReportToNewCategory(tempReportId,catId );
				if(reportMeta.isPrivateReport() != privateReport)
				TopnReportsLogic.getInstance().setPrivateField(tempReportId, privateReport);
				}
				// The category is recorded on the chart state for both newly created and updated
				// reports.
				bookmark.getEmChartState().setCategoryId(catId);
				}
				}
				}
				if(!isOwner)
				throw new EmBusinessException("ui.warning.message."+"tabulation"+"."+"reports"+"."+"created"+"."+"by"+"."+"others",
				new Exception ("The Tabulation Reports created by others cannot be marked as Top Report."));
				if(!isCompleted)
				throw new EmBusinessException("ui.message."+"tabulation"+"."+"cannot"+"."+"be"+"."+"saved"+"."+"as"+"."+"topreport",
				new Exception ("One or more tabulations cannot be saved as Top Report."));
				}
				catch(EmBusinessException e)
				{
				throw e;
				}
				catch(Exception e)
				{
				EmSystemException err = new EmSystemException("errkey.unknown.10001", "system error while saving top report", e);
				LOGGER.error(" saveAsTopReport", "Error while  saving Top Report. Txn Rollback initiated. ", err);
				throw err;
			}
	}

	/**
	 * Creates a bookmark in two saves. The first save of the bare bookmark gives it an id and
	 * persistent identity. updateEMBookMark then fills in the name, which defaults to that id,
	 * along with window states, chart state and filter, and the result is saved again. Finally the
	 * creating user's self role is granted all permissions on the bookmark's access object. The
	 * object returned by updateEMBookMark is the same bookmark, so the permission call and the
	 * return refer to one entity.
	 */
	public static EMBookmark genEMBookMark(ZSession zs, String name, String description, EMBookmarkType type, EMBookmarkStatus status, boolean isInternalCrosstab, EMChartState chartState)
  {
		EMBookmark ebm = new EMBookmarkImpl();
    ebm.setType(type);
    ebm.setStatus(status);
    ebm.setCubeMeta(zs.getCubeMeta());
    ebm.setAcUser(zs.getUser());
    // One timestamp is used for both the created date and the last-accessed date.
    Date today = new Date();
    Timestamp ts = new Timestamp(today.getTime());
    ebm.setDateCreated(ts);
    ebm.setLastAccessedBy(zs.getUser());
    ebm.setLastAccessedDate(today);
    LOGGER.info("Bookmark created. Name - " + name + " is hidden? " + status.equals(EMBookmarkStatus.STATUS_HIDDEN));

    ebm = BookmarkServiceFactory.getBookmarkService().saveBookmark(ebm);

    EMBookmark bk = updateEMBookMark(zs, ebm, name, description, isInternalCrosstab, chartState);
    BookmarkServiceFactory.getBookmarkService().saveBookmark(bk);

    ACUtil.setHasAllPermissions(zs.getUser().getSelfRole(), ebm.getACObject(), true);
    return bk;
  }

	/**
	 * Appends a new member to the target for each member of the source, carrying dimension, type,
	 * node, name, level and legacy id, and bound to the target filter. Existing target members are
	 * kept, and the source filter is not changed.
	 */
	public static Filter copySessionFilter(Filter from, Filter to)
	  {
	    for (FilterMember fromMember : from.getFilterMembers()) {
	      FilterMember member = ModelUtil.getFilterMemberHome().create(fromMember.getDimensionMeta(), to, fromMember.getFilterType(), fromMember.getNode(), fromMember.getMemberName(), fromMember.getNodeLevel(), fromMember.getLegacyID());

	      to.getFilterMembers().add(member);
	    }
	    return to;
	  }

	/**
	 * Rewrites an existing bookmark from the session's current view. A null name becomes the
	 * bookmark id, and a null description becomes the localized "generated" label. Non-null values
	 * are decoded. Dropped-member bookkeeping is reset, and window states and the filter are
	 * replaced wholesale rather than merged. The old filter is removed from the store before the
	 * new one is built. The caller saves the result.
	 */
	public static EMBookmark updateEMBookMark(ZSession zs, EMBookmark ebm, String name, String description, boolean isInternalCrosstab, EMChartState chartState)
	  {
	    String METHOD_NAME = "updateEMBookMark";
	    LOGGER.debug("updateEMBookMark", "Updating bookmark - new " + name + " old name " + ebm.getName());
	    if (name == null) {
	      ebm.setName(ebm.getId());
	    }
	    else {
	      ebm.setName(TableViewUtil.decode(name));
	    }
	    if (description == null) {
	      EmResourceBundle bundleAnalytics = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", zs.getUser().getLocale());
	      ebm.setDescription(bundleAnalytics.getValue("ui.admin.label.generated"));
	    }
	    else {
	      ebm.setDescription(TableViewUtil.decode(description));
	    }

	    ebm.setDateLastUpdated(new Timestamp(System.currentTimeMillis()));

	    if (ebm.isHasDropped()) {
	      ebm.setDroppedMembers("");
	      ebm.setHasDropped(false);
	    }
	    // Clearing before convertToWindowState matters: that method only appends, so skipping this
	    // would duplicate window states on each update.
	    ebm.getWindowStates().clear();

	    convertToWindowState(ebm, zs.getContextView().getTableViews());

	    // state holds the chart state from before this update, and the checks below compare it
	    // with what is attached afterwards.
	    EMChartState state = ebm.getEmChartState() != null ? ebm.getEmChartState() : null;

	    if (chartState != null)
	    {
	      // A replaced chart state is removed from the store, not just detached.
	      if (state != null) {
	        ModelUtil.getEMChartStateHome().remove(state);
	        ebm.setEmChartState(null);
	      }
	      ebm.setEmChartState(chartState);
	    }

	    // The chart name is set only when a chart state appears on a bookmark that had none; an
	    // existing chart state keeps its name.
	    if ((state == null) && (ebm.getEmChartState() != null))
	    {
	      ebm.getEmChartState().setChartName(name);
	    }

	    Filter oldFilter = ebm.getFilter();
	    if (oldFilter != null) {
	      ebm.setFilter(null);
	      ModelUtil.getFilterHome().remove(oldFilter);
	    }

	    filterFromZSession(zs, ebm);

	    ebm.setMainViewMode(zs.getMainViewMode());

	    // A "Chart" view with no chart state to draw falls back to "Table".
	    if ((zs.getMainViewMode().equalsIgnoreCase("Chart")) && (ebm.getEmChartState() == null))
	    {
	      ebm.setMainViewMode("Table");
	    }
	    // A hidden bookmark becomes visible and USER_DEFINED on update unless it is AUTO_DEFINED
	    // or an internal crosstab. This is why createBookmarkForCrosstab passes isInternalCrosstab
	    // as true to stay hidden.
	    if ((!EMBookmarkType.AUTO_DEFINED.equals(ebm.getType())) && (!isInternalCrosstab) && (EMBookmarkStatus.STATUS_HIDDEN.equals(ebm.getStatus())))
	    {
	      ebm.setStatus(EMBookmarkStatus.STATUS_VISIBLE);
	      ebm.setType(EMBookmarkType.USER_DEFINED);
	      LOGGER.debug("updateEMBookMark", "Updated bookmark to be visible - " + name);
	    }
	    return ebm;
	}

	/**
	 * Appends one window state per table view, in table view order, copying collapsed and expanded
	 * node lists, expansion level, row offset, visibility and visible row count. Node traversal
	 * info is written as comma-separated "key:count" pairs. Only counts above 1 are written. For
	 * example, {5=3, 9=2} is stored as "5:3,9:2", in map iteration order. An empty map leaves the
	 * field unset.
	 */
	private static void convertToWindowState(EMBookmark bk, List<TableView> csTV)
	 {


	    for (TableView tv : csTV) {
	      EMWindowState ws = new EMWindowStateImpl();
	      String cList = Util.toString(tv.getCollapsedList());

	      ws.setCollapsedList(cList);
	      ws.setDimensionMeta(tv.getDimension());
	      ws.setExpanded(tv.isExpanded());

	      ws.setExpandedList(tv.getExpandedNodesAsString());

	      ws.setExpandToLevel(tv.getExpandToLevel());
	      ws.setNumRowsVisible(tv.getNumRowsVisible());
	      ws.setEmBookmark(bk);
	      ws.setRowOffset(tv.getRowOffset());
	      ws.setRowOffsetType(tv.getRowOffsetType());

	      ws.setVisible(tv.isVisible());

	      Map<Integer, Integer> nodeTravelsalInfo = tv.getNodeTraversalInfo();

	      if (!nodeTravelsalInfo.isEmpty())
	      {
	        StringBuilder sb = new StringBuilder();

	        Iterator iter = nodeTravelsalInfo.entrySet().iterator();
	        while (iter.hasNext()) {
	          Map.Entry entry = (Map.Entry)iter.next();
	          if (((Integer)entry.getValue()).intValue() > 1) {
	            sb.append(entry.getKey()).append(":").append(entry.getValue());

	            if (iter.hasNext())
	            {
	              sb.append(",");
	            }
	          }
	        }
	        String nodeTravelsalInfoStr = sb.toString();
	        LOGGER.info("Node Travelsal Info for dimension " + tv.getDimension().getName() + "-> '" + nodeTravelsalInfoStr + "'");

	        ws.setNodeTravelsalInfo(nodeTravelsalInfoStr);
	      }
	      bk.getWindowStates().add(ws);
	    }
	  }

	/**
	 * Reads the bookmark's own filter; contextViewFromFilter reads the same filter for the
	 * per-table parts.
	 */
	private static ContextState contextStateFromFilter(EMBookmark bk)
	  {
	    return contextStateFromFilter(bk.getFilter());
	  }

	public static ContextState contextStateFromFilter(SecurityFilter securityFilter)
	  {
	    return contextStateFromFilter(securityFilter.getFilter());
	  }

	/**
	 * Builds a new context state from one filter. Type 2 members become its dimension states and
	 * type 1 members become its constraints. The empty dimension id makes getFilterMembers search
	 * the whole filter, not one dimension.
	 */
	private static ContextState contextStateFromFilter(Filter filter)
	  {
	    ContextState cs = View2Util.getContextStateHome().create();
	    FilterMemberHome filterMemberHome = ModelUtil.getFilterMemberHome();

	    getFilterMembers(cs.getDimensionStates(), filterMemberHome, filter, "", 2);

	    getFilterMembers(cs.getConstraints(), filterMemberHome, filter, "", 1);

	    return cs;
	  }

	/**
	 * Rebuilds one table view per window state, in stored order. Each view gets its single
	 * selection from getFilterForDimensionState and its multiple keeps from the type 3 members of
	 * that dimension. Row counts are not stored in window states, which is why the two-argument
	 * genZSession carries them over from the old session.
	 */
	private static ContextView contextViewFromFilter(EMBookmark bk)
	  {
	    ContextView cv = View2Util.getContextViewHome().create();
	    Filter filter = bk.getFilter();
	    FilterMemberHome filterMemberHome = ModelUtil.getFilterMemberHome();
	    List emWS = bk.getWindowStates();

	    for (int index = 0; index < emWS.size(); index++) {
	      EMWindowState ws = (EMWindowState)emWS.get(index);
	      TableView tv = View2Util.getTableViewHome().create();
	      // A null collapsed list is read as an empty string, so the table view gets an empty set
	      // rather than failing.
	      String cl = ws.getCollapsedList() == null ? "" : ws.getCollapsedList();

	      tv.setCollapsedList(Util.toIntSet(cl));
	      tv.setContextView(cv);
	      tv.setDimension(ws.getDimensionMeta());

	      DimensionState ds = View2Util.getDimensionStateHome().create();
	      ds.setMember(getFilterForDimensionState(filterMemberHome, filter, ws.getDimensionMeta().getId()));

	      ds.setName(ws.getDimensionMeta().getName());
	      tv.setDimensionState(ds);

	      String dimID = ws.getDimensionMeta().getId();
	      getFilterMembers(tv.getMultipleKeeps(), filterMemberHome, filter, dimID, 3);

	      tv.setExpanded(ws.isExpanded());
	      tv.setExpandToLevel(ws.getExpandToLevel());
	      tv.setVisible(ws.isVisible());

	      String nodeTravelsalInfoStr = ws.getNodeTravelsalInfo();

	      if ((nodeTravelsalInfoStr != null) && (nodeTravelsalInfoStr.trim().length() > 0)) {
	        Map nodeTravelsalInfo = new HashMap();
	        // The reverse of the "key:count" format from convertToWindowState. StringTokenizer
	        // skips empty tokens, so stray commas yield no entries. A token without a colon, or
	        // with non-numeric parts, throws.
	        StringTokenizer token = new StringTokenizer(nodeTravelsalInfoStr, ",");
	        while (token.hasMoreTokens()) {
	          String[] nodeInfo = token.nextToken().split(":");
	          nodeTravelsalInfo.put(new Integer(nodeInfo[0]), new Integer(nodeInfo[1]));
	        }
	        tv.setNodeTraversalInfo(nodeTravelsalInfo);
	      }

	      buildExpandState(ws.getExpandedList(), tv.getExpandedList());

	      tv.setNumRowsVisible(ws.getNumRowsVisible());
	      tv.setRowOffset(ws.getRowOffset());
	      tv.setRowOffsetType(ws.getRowOffsetType());
	      cv.getTableViews().add(tv);
	    }
	    return cv;
	  }

	/**
	 * Parses a comma-separated list of node ids into the given set. For example, "3,8,12" adds 3,
	 * 8 and 12. A null or blank list leaves the set unchanged. Entries are not trimmed, so "3, 8"
	 * throws NumberFormatException on " 8".
	 */
	private static void buildExpandState(String expandList, Set<Integer> expanded)
	  {
	    if ((expandList == null) || (expandList.trim().length() == 0)) {
	      return;
	    }

	    String[] expandedAR = expandList.split(",");
	    for (int ix = 0; ix < expandedAR.length; ix++)
	      expanded.add(Integer.valueOf(Integer.parseInt(expandedAR[ix])));
	  }

	/**
	 * Appends one dimension state per matching filter member, with the member's node and dimension
	 * name. A null or blank dimension id searches the whole filter by type; otherwise the search
	 * is limited to that dimension. The target list is never cleared, and no match leaves it
	 * untouched.
	 */
	public static void getFilterMembers(List<DimensionState> target, FilterMemberHome filterMemberHome, Filter parentFilter, String targetDimId, int filterType)
	  {
	    Collection<FilterMember> members = null;
	    if ((null == targetDimId) || (targetDimId.trim().equalsIgnoreCase("")))
	    {
	      members = filterMemberHome.findByParentFilterAndType(parentFilter.getId(), filterType);
	    } else {
	      members = filterMemberHome.findByParentFilterDimensionAndType(parentFilter.getId(), targetDimId, filterType);
	    }

	    if ((members == null) || (members.isEmpty())) {
	      return;
	    }

	    for (FilterMember fm : members) {
	      int node = fm.getNode();
	      DimensionState ds = View2Util.getDimensionStateHome().create();
	      ds.setMember(node);
	      ds.setName(fm.getDimensionMeta().getName());
	      target.add(ds);
	    }
	  }

	/**
	 * Returns the node of the last member in the filter for this dimension, or 0 when there is
	 * none. 0 is the same value filterFromZSession treats as "no selection", so an unset dimension
	 * round-trips as unset.
	 */
	public static int getFilterForDimensionState(FilterMemberHome filterMemberHome, Filter parentFilter, String dimensionMetaId)
	  {
	    int node = 0;
	    Collection<FilterMember> members = filterMemberHome.findByParentFilterAndDimension(parentFilter.getId(), dimensionMetaId);

	    for (FilterMember fmb : members) {
	      if (fmb.getDimensionMeta().getId().equals(dimensionMetaId)) {
	        node = fmb.getNode();
	      }
	    }

	    return node;
	  }

	/**
	 * Creates a new filter, attaches it to the bookmark and names it "generated:" plus its id. For
	 * each table view, multiple keeps take precedence: each keep becomes a type 3 member. Only
	 * when there are no keeps does a non-zero single selection become one type 2 member. A view
	 * with neither contributes nothing.
	 */
	private static Filter filterFromZSession(ZSession zs, EMBookmark ebm)
	  {
	    Filter filter = ModelUtil.getFilterHome().create(null);
	    ebm.setFilter(filter);
	    filter.setName("generated:" + filter.getId());

	    Cube cube = CubeServiceProvider.getCubeService().getCube(zs.getCubeMeta().getId());

	    for (TableView tv : zs.getContextView().getTableViews()) {
	      if (tv.getMultipleKeeps().size() != 0)
	      {
	        Dimension dim = cube.getDimension(tv.getDimension().getName());

	        // The LEGACY_ID column lookup only decides whether createFilterMember reads the node's
	        // legacy attribute; it stays null for dimensions without that column.
	        ColumnMeta legacyColMeta = tv.getDimension().getColumnByName("LEGACY_ID");

	        int count = 0;
	        int batchSize = 1000;
	        for (DimensionState ds : tv.getMultipleKeeps()) {
	          createFilterMember(cube, ds, tv.getDimension(), dim, legacyColMeta, filter, 3);

	          if (count == batchSize) {
	            em.flush();
	            count = 0;
	          }
	        }if (count > 0)
	          em.flush();
	      }
	      else if (tv.getDimensionState().getMember() != 0)
	      {
	        Dimension dim = cube.getDimension(tv.getDimension().getName());

	        ColumnMeta legacyColMeta = tv.getDimension().getColumnByName("LEGACY_ID");

	        createFilterMember(cube, tv.getDimensionState(), tv.getDimension(), dim, legacyColMeta, filter, 2);
	      }

	    }

	    return filter;
	  }

	/**
	 * Resolves the selected node in the cube so the member stores the node's name and level, plus
	 * its LEGACY_ID attribute when the dimension has that column. The new member is created
	 * through the filter-member home and bound to the given filter.
	 */
	private static FilterMember createFilterMember(Cube cube, DimensionState ds, DimensionMeta dimMeta, Dimension dim, ColumnMeta legacyColMeta, Filter filter, int filterType)
	  {
	    DimensionNode node = CubeServiceProvider.getCubeService().getNode(cube, dim, ds.getMember());
	    String legacyId = null;
	    if (legacyColMeta != null) {
	      legacyId = node.getAtributeValue("LEGACY_ID");
	    }
	    return ModelUtil.getFilterMemberHome().create(dimMeta, filter, filterType, ds.getMember(), node.getName(), node.getLevel(), legacyId);
	  }

	/**
	 * Fills gaps in a session rebuilt from a bookmark, using the session it replaces. When the new
	 * session has no cube meta it takes the original's dataset. Its context view and table views
	 * are pointed back at it, filling only missing links. The original user is copied only when
	 * the new session has none and a context view exists.
	 */
	public static void checkDMBookMark(ZSession zsorg, ZSession zsbookmark) {
	    if (zsbookmark.getCubeMeta() == null) {
	      zsbookmark.setDataSetRetainState(zsorg.getDataSet());
	    }

	    ContextView conviewIn = zsbookmark.getContextView();
	    if (conviewIn != null) {
	      conviewIn.setZSession(zsbookmark);
	      if (conviewIn.getTableViews() != null) {
	        for (TableView tvIn : conviewIn.getTableViews())
	        {
	          if (tvIn.getContextView() == null) {
	            tvIn.setContextView(conviewIn);
	          }
	        }
	      }
	      ACUser user = zsorg.getUser();
	      if ((user != null) && (zsbookmark.getUser() == null))
	        zsbookmark.setUser(user);
	    }
	  }

	/**
	 * Public entry point to the private context view rebuild, for callers that need the table
	 * views without a full session.
	 */
	public static ContextView getContextViewFromFilter(EMBookmark bk)
	  {
	    return contextViewFromFilter(bk);
	  }

	/**
	 * Changes only the name, description and update time, with the same null fallbacks as
	 * updateEMBookMark but no decoding. Window states, filter and chart state are left alone, and
	 * nothing is saved here.
	 */
	public static EMBookmark renameBookMark(ZSession zs, EMBookmark ebm, String name, String description)
	  {
	    if (name == null) {
	      ebm.setName(ebm.getId());
	    }
	    else {
	      ebm.setName(name);
	    }
	    if (description == null) {
	      EmResourceBundle bundleAnalytics = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", zs.getUser().getLocale());
	      ebm.setDescription(bundleAnalytics.getValue("ui.admin.label.generated"));
	    }
	    else {
	      ebm.setDescription(description);
	    }

	    ebm.setDateLastUpdated(new Timestamp(System.currentTimeMillis()));

	    return ebm;
	  }

	/**
	 * True only for main view mode "Chart", in any letter case; a null mode gives false.
	 */
	private static boolean isBookmarkWithTabulationSelected(EMBookmark bookmark)
	{
	return "Chart".equalsIgnoreCase(bookmark.getMainViewMode());
	}


	/**
	 * Case-insensitive comparison of user ids; a null bookmark user id throws.
	 */
	private static boolean isOwnerOfBookmark(String bookmarkUserId, String currentUserId)
	{
	return bookmarkUserId.equalsIgnoreCase(currentUserId);
	}

	}
