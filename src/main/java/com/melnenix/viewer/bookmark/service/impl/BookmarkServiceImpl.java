/*
 * Manages bookmark storage, searching, sharing and deletion for cubes, working through the JPA
 * EntityManager, the access-control session and the dashboard, crosstab and user-preference
 * services. Searches build a BookmarkObjectSelectionCriteria that always limits results to
 * visible, user-defined bookmarks and adds a ViewData permission check for non-root users.
 * Deletion, sharing and revoking all go through the same per-role cleanup helpers, which clear
 * session filters, initial pages, dashboard panels and crosstab references for each user of a
 * role. Filters point at a bookmark by carrying the bookmark id as their name, which is how the
 * session-filter checks find references. Methods without their own transaction annotation join a
 * caller's transaction if one exists and otherwise run without one.
 */
package com.melnenix.viewer.bookmark.service.impl;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.jdbc.support.LikeParameterHelper;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.bookmark.service.BookmarkSearchCriteria;
import com.melnenix.viewer.bookmark.service.BookmarkService;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACPermission;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.cubem.dao.BookmarkDao;
import com.dorsavik.cubem.dao.BookmarkObjectSelectionCriteria;
import com.dorsavik.cubem.dao.impl.BookmarkDaoImpl;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMBookmarkStatus;
import com.dorsavik.cubem.model.EMBookmarkType;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterHome;
import com.dorsavik.cubem.model.impl.EMBookmarkImpl;
import com.dorsavik.dao.impl.GenericEntityManagerDao;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;
import com.dorsavik.expensemap.framework.listener.ListenerRegistry;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.CrossTabHome;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.DataSetHome;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Facade that handle's the functionality of the bookmark related operations
 *
 */

@Repository("BookmarkService")
@Transactional(propagation=Propagation.SUPPORTS)

public class BookmarkServiceImpl implements BookmarkService {
	
	private static final ClassLogger LOGGER = ClassLogger.getInstance(BookmarkServiceImpl.class);
	
	@SuppressWarnings("unused")
	@PersistenceContext(unitName="SAV")
	private EntityManager em;
	
	@Autowired
	private DashboardService dashboardService;
	
	@Autowired
	private FilterHome filterHome;
	
	@Autowired
	private CrossTabHome crossTabHome;
	
	@Autowired
	private ACManagerSession acManagerSession;
	
	@Autowired
	private DataSetHome dataSetHome;
		
	/**
	 * Looks the bookmark up by primary key in the persistence context.
	 */
	public EMBookmark getBookmarkById(String id){
		return em.find(EMBookmarkImpl.class, id);
	}
	
	/**
	 * This method check whether a bookmark with that name exists for that cube meta for that user.
	 * @param cubeMeta
	 * @param user
	 * @param name
	 * @return
	 */
	public boolean bookmarkExistsWithName(CubeMeta cubeMeta, ACUser user, String name){	
		// Only bookmarks in visible status count, so a hidden bookmark with the same name does not
		// block reuse of that name.
		BookmarkDao dao = new BookmarkDaoImpl(em);
		List<EMBookmark> list = dao.executeQuery("EMBookmark.byCubeMetaIDAndStatusAndACUserIDAndName", cubeMeta.getId(), EMBookmarkStatus.STATUS_VISIBLE, user.getId(),name);
		return (list.size() > 0);
	}
	
	/**
	 * Returns an empty search criteria object for callers to fill in and pass to the
	 * three-argument getAllVisibleBookmarksForUser.
	 */
	public BookmarkSearchCriteria createCriteria() {
		return new BookmarkSearchCriteriaImpl();
}
	
	/**
	 * Returns the visible user-defined bookmarks of the cube that the
	 * given user may view.
	 */
	public List<EMBookmark> getAllVisibleBookmarksForUser(ACUser visibleTo, CubeMeta cubeMeta){
	
		BookmarkDao dao = new BookmarkDaoImpl(em);
		
		// The criteria fixes the status, type and permission filters; the DAO then applies them
		// together with the cube and user.
		BookmarkObjectSelectionCriteria criteria = createCriteria(visibleTo, dao);
		
		List<EMBookmark>bookmarks = dao.getBookmarks(cubeMeta, visibleTo, criteria);
		return bookmarks;
	}

	/**
	 * Root users get no permission filter and so see every visible user-defined bookmark of the
	 * cube; every other user is limited to bookmarks on which they hold the ViewData permission.
	 */
	private BookmarkObjectSelectionCriteria createCriteria(ACUser visibleTo,
			BookmarkDao dao) {
		BookmarkObjectSelectionCriteria criteria = dao.createCriteria();
		criteria.setBookmarkStatusIn(EMBookmarkStatus.STATUS_VISIBLE);
		criteria.setBookmarkTypeIn(EMBookmarkType.USER_DEFINED);
		
		if(!visibleTo.isRootUser()){
			criteria.setBookmarkViewPermission( acManagerSession.getACPermissionByName("ViewData"));
		}
		return criteria;
	}

	
	/**
	 * Same base filters as the two-argument overload, narrowed further by the caller's dates and
	 * name or owner patterns.
	 */
	public List<EMBookmark> getAllVisibleBookmarksForUser(ACUser visibleTo, CubeMeta cubeMeta, BookmarkSearchCriteria searchCriteria){
		
		BookmarkDao dao = new BookmarkDaoImpl(em);
		
		BookmarkObjectSelectionCriteria criteria = createCriteria(visibleTo, dao);
		
		populateBookmarkObjectSelectionCriteria(searchCriteria, criteria);
		
		return dao.getBookmarks(cubeMeta, visibleTo, criteria);
		
	}

	/**
	 * Turns user-facing search fields into LIKE patterns: backslashes are doubled,
	 * escapeSpecialChars is applied, and wildcards are added, so a begins-with of "Q1" becomes
	 * "Q1%" and a contains of "Q1" becomes "%Q1%".
	 */
	private void populateBookmarkObjectSelectionCriteria(
			BookmarkSearchCriteria searchCriteria,
			BookmarkObjectSelectionCriteria criteria) {
		criteria.setFromDate(searchCriteria.getFromDate());
		criteria.setToDate(searchCriteria.getToDate());
		if(searchCriteria.getNameBeginsWith() != null){
			criteria.setNamePattern(LikeParameterHelper.escapeSpecialChars(searchCriteria.getNameBeginsWith().replace("\\", "\\\\")) + "%");
		}
		// Both name fields write the same pattern, and this block runs second, so when both are
		// set the contains pattern replaces the begins-with one.
		if(searchCriteria.getNameContains() != null){
			criteria.setNamePattern("%" + LikeParameterHelper.escapeSpecialChars(searchCriteria.getNameContains().replace("\\", "\\\\")) + "%" );
		}
		// The owner name is wrapped in wildcards as given, matching any creator display name that
		// contains it.
		if(searchCriteria.getOwnerDisplayName() != null){
			criteria.setCreatorDisplayName("%" + searchCriteria.getOwnerDisplayName() + "%");
		}
	}
	
	/**
	 * Processes each id on its own and returns only how many were acted on; ids with no bookmark,
	 * bookmarks used as a session or saved filter, and bookmarks still referenced by dashboards
	 * are skipped and not counted.
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	public int deleteBookmarks(List<String> bookmarkIds, CubeMeta cubeMeta, ACUser user) throws Exception{
		
		int count =0;
		boolean isRootUser = user.isRootUser();
		for(String bkId : bookmarkIds){
			EMBookmark bk = em.find(EMBookmarkImpl.class, bkId);
			if(bk ==null)
				continue;
			if(isBookmarkUsedAsSessionFilter(cubeMeta, bk, user)){
				LOGGER.info("Unable to delete bookmark " + bk.getName() + " ID (" + bk.getId() + ") as it is being used as a session filter");
				continue;
			}

			// Owners and root users check references across all dashboards; anyone else only
			// checks their own, because they only remove the bookmark from their own view.
			boolean searchRestrictedToSpecificUser = true;
			if(isRootUser || bk.getAcUser().equals(user)){
				searchRestrictedToSpecificUser = false;
			}	
			if(isBookmarkUsedInNewDashboards(user, bk, searchRestrictedToSpecificUser)){
				LOGGER.info("Unable to delete bookmark " + bk.getName() + " ID (" + bk.getId() + ") as it is being used in new dashboards");
				continue;
			}
			
			// Owners and root users delete the bookmark outright unless a crosstab references it,
			// in which case it is hidden and renamed after its chart so the crosstab keeps a
			// target.
			if(isRootUser || bk.getAcUser().equals(user)){
				// Check whether this Bookmark is a crosstab-defined bookmark
				if(crossTabHome.findByBookmark(bk.getId()).isEmpty()){						
					//Delete the topn report meta attached to this bookmark
					TopnReportsLogic.getInstance().deleteTopnReportMeta(bk.getId());
					em.remove(bk);
				} else {
					// A hidden crosstab-defined bookmark no longer matches the visible
					// user-defined search criteria, so it drops out of bookmark lists.
					bk.setStatus(EMBookmarkStatus.STATUS_HIDDEN);
					bk.setType(EMBookmarkType.CROSSTAB_DEFINED);
					bk.setName(bk.getEmChartState().getChartName());
					bk.setDescription(bk.getEmChartState().getChartName());
				}
				// Every role that holds any permission on the bookmark has its users' session
				// filters and initial pages cleared of it.
				for(ACRole role: ACUtil.getRolesWithPermissions(bk.getACObject())){
					revokeCubePreferences(bk, role.getId());
				}
			}else{
				// A non-owner only loses their own ViewData grant, via their self role; the
				// bookmark itself stays for its owner and other sharers.
				ACPermission acPerm = acManagerSession.getACPermissionByName("ViewData");
				String permId = acPerm.getId();	
				//Only revoke the permission
				revokeSharingOnDelete(bk, user.getSelfRole().getId(), permId);	
				revokeCubePreferences(bk, user.getSelfRole().getId());
				//person deleteing from his personal space 		
			}
			count++;
			// Flushing per bookmark sends each deletion or update to the database before the next
			// id is handled.
			em.flush();
		}
		return count;
	}
	
	/**
	 * Returns true when any saved filter is named after the bookmark id, or when the user's
	 * current or saved session filter for this cube is.
	 */
	private boolean isBookmarkUsedAsSessionFilter(CubeMeta cubeObj, EMBookmark objBookmark, ACUser userObj) throws Exception{
		
		//First see if the bookmark is used as a saved filter
		int filterCount = findSavedFiltersForBookmark(objBookmark.getId());
		
		if(filterCount >0)
			return true;
		
		EMCubePreferences cubePrefs = null;
		// The preferences are per user and cube, so only this user's session filters are checked
		// here.
		cubePrefs = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class).getCubePreferences(userObj,
				cubeObj);		
		Filter sessionFilterf = cubePrefs.getSessionFilter();
		Filter savedSessionFilterf = null;
		if(cubePrefs.getSavedSessionFilterID() != null)
			savedSessionFilterf = filterHome.findByPrimaryKey(cubePrefs.getSavedSessionFilterID());
		
		if((sessionFilterf != null && sessionFilterf.getName().equals(objBookmark.getId())) || (savedSessionFilterf != null && savedSessionFilterf.getName().equals(objBookmark.getId())))
			return true;
		
		return false;
	}

	/**
	 * Picks the dashboard check scope chosen by deleteBookmarks: one user's dashboards when
	 * restricted, otherwise all dashboards.
	 */
	private boolean isBookmarkUsedInNewDashboards(ACUser user,
			EMBookmark bookmark, boolean searchRestrictedToSpecificUser) {
		if(searchRestrictedToSpecificUser){
			return dashboardService.checkBookmarkReference(bookmark, user);
		}
		return dashboardService.checkBookmarkReference(bookmark);
	}

	/**
	 * Grants the permission on the bookmark's access-control object, then, for chart bookmarks,
	 * creates crosstab references for each user of the role.
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	public void allowSharing(EMBookmark bk, String roleId, String permId){
		
		ACUtil.addPermission(bk.getACObject(), roleId, permId);
		
		//Allow the sharing of Crosstabs for this Chart bookmark
		shareBookmarkCrosstabs(bk, roleId);
	}
	
	/**
	 * Undoes sharing in full for the role: removes the permission, clears the bookmark from its
	 * users' preferences, strips it from their dashboards in the given dataset and drops their
	 * crosstab copies.
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	public void revokeSharing(EMBookmark bk, String roleId, String permId, String datasetId){
	
		ACUtil.removePermission(bk.getACObject(), roleId, permId);
		revokeCubePreferences(bk,roleId);
		deleteDashBoard(bk,roleId,datasetId);
		
		//Remove the relationship between the crosstab and the bookmark
		revokeCrosstabSharing(bk, roleId);
	}

	/**
	 * Lighter variant used when a non-owner deletes: it leaves preferences and dashboards to the
	 * caller and only removes the permission and crosstab references.
	 */
	public void revokeSharingOnDelete(EMBookmark bk, String roleId, String permId){
		
		ACUtil.removePermission(bk.getACObject(), roleId, permId);
		// remove the crosstab references of the role's users
		revokeCrosstabSharing(bk, roleId);
	}
	
	
	/**
	 * For each user of the role, a session filter named after this bookmark is cleared and a
	 * delete.view notification carrying the user and cube ids goes to the dimensionView observer.
	 */
	private void revokeCubePreferences(EMBookmark bk, String roleId){
		ACRole role=acManagerSession.getRoleById(roleId);
		for (ACUser user : role.getUsers()){
			EMCubePreferences  cubePref = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class).getCubePreferences(user,
					bk.getCubeMeta());
			if(cubePref.getSessionFilter()!=null){
				if(bk.getId().equals(cubePref.getSessionFilter().getName())){
					cubePref.setSessionFilter(null);
					EmObservable obsrvb = ListenerRegistry.getInstance().getObservable("delete.view",true);
					EmObserver dimensionViewObserver = ListenerRegistry.getInstance().getObserver("dimensionView");
					HashMap<String, String> hm = new HashMap<String,String>();
					hm.put("userID", user.getId());
					hm.put("cubeMetaID", bk.getCubeMeta().getId());
					obsrvb.addObserver(dimensionViewObserver);
					obsrvb.notify(hm);
				}		
			}
			// If the bookmark was the user's initial page, the initial page falls back to the
			// Dimensions view.
			if(bk.getId().equals(cubePref.getIntialPageObjectID())){
				cubePref.setIntialPageObjectID(null);
				cubePref.setViewInitialPage("Dimensions");
			}
			
		}
	}
	
	/**
	 * Walks every dashboard each role user has for the dataset, removing panels that show this
	 * bookmark.
	 */
	private void deleteDashBoard(EMBookmark bk, String roleId, String datasetId){
	
		ACRole role=acManagerSession.getRoleById(roleId);
		for (ACUser user : role.getUsers()){
			List<Dashboard> dashboards = DashboardServiceImpl.getInstance().getAllDashboards(datasetId, user,null);
			Iterator<Dashboard> dashBoarditr = dashboards.iterator();
			while (dashBoarditr.hasNext()) {
				Dashboard dashboard = dashBoarditr.next();
				List <DashboardPanel> dashBoardPanels = dashboard.getPanels();
				Iterator<DashboardPanel> panel= dashBoardPanels.iterator();
				// Removing through the iterator keeps the panel list valid while it is being
				// walked.
				while (panel.hasNext()){
					if (bk.equals(panel.next().getPanelContent().getBookmark()))
					panel.remove();
				}
				// Any dashboard whose panel list is empty after this pass is deleted, including
				// one that had no panels to begin with.
				if (dashBoardPanels.isEmpty()){
					dashboardService.deleteDashboard(bk.getCubeMeta(),dashboard);
				}
			}
			
			
		}
	}
	
	/**
	 * Applies only to bookmarks whose main view mode is Chart, compared without regard to case.
	 */
	private void revokeCrosstabSharing(EMBookmark bk, String roleId) {
		if (!"Chart".equalsIgnoreCase(bk.getMainViewMode()))
			return;
		ACRole role = acManagerSession.getRoleById(roleId);
		for (ACUser user:role.getUsers()) {
			String userId = user.getId();
			CrossTab ct = CrosstabService.getInstance().findByBookmarkandUser(bk.getId(), userId);
			// The crosstab belonging to the bookmark's owner is kept; only copies held by other
			// users of the role are removed.
			if(ct!=null && !ct.getAcUser().equals(bk.getAcUser())){
			    crossTabHome.remove(ct);
			}
		}
		return;
	}
	
	/**
	 * Shares nothing unless the bookmark's creator has a crosstab for it; each role user then gets
	 * a reference tied to the cube's dataset.
	 */
	private void shareBookmarkCrosstabs(EMBookmark bk, String roleId) {
		String bookmarkName = null;
		try {
			if (!"Chart".equalsIgnoreCase(bk.getMainViewMode()))
				return;
			bookmarkName = bk.getName();
			String bookmarkCreator = bk.getAcUser().getId();
			LOGGER.debug("shareBookmarkCrosstabs", bookmarkName + " bookmark to be shared was created by - " + bookmarkCreator);
			
			// In bookmark sharing context it would always be a single crosstab  or none at all for the bookmark
			// search the crosstab by bookmark and userid
			CrossTab crosstab = CrosstabService.getInstance().findByBookmarkandUser(bk.getId(), bookmarkCreator);
			if (crosstab!=null) {
				//Datset is obtained only to know about the data set related to this crosstab
				CubeMeta cm = bk.getCubeMeta();
				DataSet dataset =  dataSetHome.findByCubeMetaID(cm.getId());
				ACRole role = acManagerSession.getRoleById(roleId);
				for(ACUser user:role.getUsers()) {
					CrosstabService.getInstance().createCrosstabRefForSharedUser(bk, dataset.getId(), null, -1, user);
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing dataset or role, is logged and rethrown as an
			// EmSystemException with the unknown-error key.
			LOGGER.error("shareBookmarkCrosstabs", "system error when sharing crosstab bookmark  "+bookmarkName +" for role Id "+roleId, e);
			EmSystemException err = new EmSystemException("errkey.unknown.10001", "system error when sharing crosstab.", e);
			throw err;
		}
	}
	
	/**
	 * A null id marks a new bookmark, which is persisted and returned as is; otherwise merge
	 * returns the managed instance, which callers should use in place of the one they passed.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public EMBookmark saveBookmark(EMBookmark bk) {
		EMBookmark result = bk;
		if (bk.getId()==null) {
			em.persist(bk);
		} else {
			result = em.merge(bk);
		}
		// Flushing here makes constraint or persistence errors surface inside this call rather
		// than at commit.
		em.flush();
		return result;
	}	
	
	/**
	 * Passes the four values in the order the named query's parameters expect.
	 */
	public List<EMBookmark> getBookmarksByCubeAndStatusAndACUserAndName(String cubeMetaId, EMBookmarkStatus status, String userId, String name) {
		return new GenericEntityManagerDao<EMBookmark>(EMBookmarkImpl.class, em)
			.executeQuery("EMBookmark.byCubeMetaIDAndStatusAndACUserIDAndName", cubeMetaId, status, userId, name);
	}
	
	public List <EMBookmark> findByACUserID(String userId) {
		return new GenericEntityManagerDao<EMBookmark>(EMBookmarkImpl.class, em)
			.executeQuery("EMBookmark.byACUserID", userId);
	}
	
	public List<EMBookmark> findByCubeAndStatus(String cubeMetaID, EMBookmarkStatus status) {
		return new GenericEntityManagerDao<EMBookmark>(EMBookmarkImpl.class, em)
			.executeQuery("EMBookmark.byCubeMetaIDAndBookmarkStatus", cubeMetaID, status);
	}
	
	public List<EMBookmark> findByCubeAndTypeAndStatus(String cubeMetaId, EMBookmarkType type, EMBookmarkStatus status) {
		return new GenericEntityManagerDao<EMBookmark>(EMBookmarkImpl.class, em)
			.executeQuery("EMBookmark.byCubeAndTypeAndStatus", cubeMetaId, type, status);		
	}

	public List<EMBookmark> findByCubeMetaID(String cubeMetaId) {
		return new GenericEntityManagerDao<EMBookmark>(EMBookmarkImpl.class, em)
			.executeQuery("EMBookmark.byCubeMetaID", cubeMetaId);		
	}
	
	/**
	 * Returns the first match only; an empty result makes get(0) throw, so callers must expect a
	 * bookmark to exist for the chart state.
	 */
	public EMBookmark findByEMChartStateID(String chartStateId){
		return new GenericEntityManagerDao<EMBookmark>(EMBookmarkImpl.class, em)
			.executeQuery("EMBookmark.byEMChartStateID", chartStateId).get(0);		
	}
	
	public List<EMBookmark> findByStatus(EMBookmarkStatus status) {
		return new GenericEntityManagerDao<EMBookmark>(EMBookmarkImpl.class, em)
			.executeQuery("EMBookmark.byBookmarkStatus", status);		
	}
	
	public List<EMBookmark> findByCubeAndOfCrossTabTypeAndChartNameBeginsWith(String cubeMetaId, String crosstabNameBeginsWith) {
		return new GenericEntityManagerDao<EMBookmark>(EMBookmarkImpl.class, em)
			.executeQuery("EMBookmark.byCubeMetaIDAndOfCrossTabTypeAndChartNameBeginsWith", cubeMetaId, crosstabNameBeginsWith);		
	}

	/**
	 * Takes only the first row of the result, and an empty result makes get(0) throw.
	 */
	public EMBookmark findByCubeandUserandName(String cubeMetaId, String name, String userId) {
		return new GenericEntityManagerDao<EMBookmark>(EMBookmarkImpl.class, em)
			.executeQuery("EMBookmark.byCubeMetaIDAndNameanduserandType", cubeMetaId, name, userId).get(0);		
	}
	
	/**
	 * Takes only the first row of the result, and an empty result makes get(0) throw.
	 */
	public EMBookmark findByCubeAndName(String cubeMetaId, String name) {
		return new GenericEntityManagerDao<EMBookmark>(EMBookmarkImpl.class, em)
			.executeQuery("EMBookmark.byCubeMetaIDAndName", cubeMetaId, name).get(0);		
	}
	
	/**
	 * Removes the given bookmark directly, without the session-filter, dashboard or crosstab
	 * checks done by deleteBookmarks.
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	public void deleteBookmark(EMBookmark bk){
		em.remove(bk);
		em.flush();
	}
	
	/**
	 * Counts filters whose name equals the bookmark id by loading the full result list and taking
	 * its size; zero means no saved filter refers to the bookmark.
	 */
	@SuppressWarnings({ "deprecation"})
	@Transactional(propagation=Propagation.REQUIRED)
	public int findSavedFiltersForBookmark(String bookmarkId){

		return em.createNamedQuery("Filter.findByName").setParameter(1, bookmarkId).getResultList().size();
	}

}
