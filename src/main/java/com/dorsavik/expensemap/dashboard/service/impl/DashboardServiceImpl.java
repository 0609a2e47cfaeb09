/*
 * Spring-managed service for dashboards, their PDF exports and per-user default dashboard
 * preferences. Most methods wrap the injected EntityManager in a new DAO for the call and delegate
 * to it, adding permission checks and cleanup around the DAO calls. Visibility is checked through
 * PermissionCacheImpl for listing, ACManagerSession for role grants and ACManager for per-user
 * checks. Revoking a role's view also removes each of the role's users' panel preferences and
 * crosstabs once that user can no longer see them. The cube-refresh methods collect stale filter
 * members per dimension, delete them in one batch, and then clear whole dimensions that were
 * dropped.
 */
package com.dorsavik.expensemap.dashboard.service.impl;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.dashboards.common.valueobjects.DashboardSearchContext;
import com.melnenix.viewer.dashboards.common.valueobjects.PDFListSearchContext;
import com.melnenix.viewer.dashboards.common.valueobjects.ReportStatus;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.expensemap.dashboard.dao.DashboardDao;
import com.dorsavik.expensemap.dashboard.dao.DashboardPanelFilterDao;
import com.dorsavik.expensemap.dashboard.dao.DashboardPdfMasterDao;
import com.dorsavik.expensemap.dashboard.dao.DashboardPdfPanelFilterDao;
import com.dorsavik.expensemap.dashboard.dao.DefaultPreferenceDao;
import com.dorsavik.expensemap.dashboard.dao.impl.DashboardDaoImpl;
import com.dorsavik.expensemap.dashboard.dao.impl.DashboardPanelFilterDaoImpl;
import com.dorsavik.expensemap.dashboard.dao.impl.DashboardPdfMasterDaoImpl;
import com.dorsavik.expensemap.dashboard.dao.impl.DashboardPdfPanelFilterDaoImpl;
import com.dorsavik.expensemap.dashboard.dao.impl.DefaultPreferenceDaoImpl;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfMaster;
import com.dorsavik.expensemap.dashboard.model.DefaultMeasurePreferences;
import com.dorsavik.expensemap.dashboard.model.DefaultPreferences;
import com.dorsavik.expensemap.dashboard.model.impl.DefaultMeasurePreferencesImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DefaultPreferencesImpl;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.report.model.StaticReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The bean name here is the one getInstance looks up. SUPPORTS propagation joins a caller's
 * transaction when there is one and otherwise runs without one, so changes made only through
 * entity setters, as in updatePDFReport and deleteDashboard, depend on the caller's transaction to
 * be written.
 */
@Repository("dashboardService")
@Transactional(propagation = Propagation.SUPPORTS)
public class DashboardServiceImpl implements DashboardService
{
	private static ClassLogger LOGGER = ClassLogger.getInstance(DashboardServiceImpl.class);
	/**
	 * Container-managed entity manager passed to each DAO built in the methods below, so they all
	 * share the same persistence context.
	 */
	@PersistenceContext(unitName = "SAV")
	private EntityManager em;

	/**
	 * Used for role-level checks and grants; per-user checks in the private helpers go through
	 * ACManager.getManager() instead.
	 */
	@Autowired
	private ACManagerSession acManagerSession;

	/**
	 * Static access for callers outside Spring wiring; it returns the container's bean rather than
	 * a new instance, so the transactional settings apply.
	 */
	public static DashboardService getInstance()
    {
        return ApplicationContextLocator.getBean("dashboardService", DashboardService.class);
    }

	/**
	 * Keeps only the dashboards on which the user has "View" in the permission cache, in the order
	 * the DAO returns them.
	 */
	@Override
	public List<Dashboard> getAllDashboards(String datasetId, ACUser user, DashboardSearchContext context)
	{
		DashboardDao dao = new DashboardDaoImpl(em);
		List<Dashboard> results = new ArrayList<Dashboard>();
	    for(Dashboard dashboard : dao.getDashboards(datasetId, context))
	    {
	    	if (PermissionCacheImpl.getInstance().hasPermission(user, dashboard.getACObject(),false, "View"))
	    	{
	    		 results.add(dashboard);
	    	}
	    }
	    return results;
	}

	/**
	 * Returns early when the role already has View, so calling this twice never adds a duplicate
	 * permission.
	 */
	@Override
	public void grantViewOnDashboard(Dashboard dashboard, ACRole role)
	{
		if (acManagerSession.hasPermission(role,"View", dashboard.getACObject()))
			return;
		acManagerSession.addPermission(dashboard.getACObject(), role.getId(),
                acManagerSession.getACPermissionByName("View").getId());
	}

	/**
	 * The permission is removed before the per-user cleanup so that each user's check sees the
	 * revoked state; a user who can still see the dashboard through another role keeps their
	 * preferences and crosstabs.
	 */
	@Override
	public void revokeViewOnDashboard(Dashboard dashboard, ACRole role)
	{
		if (!acManagerSession.hasPermission(role,"View", dashboard.getACObject()))
			return;
		acManagerSession.removePermission(dashboard.getACObject(), role.getId(),
                acManagerSession.getACPermissionByName("View").getId());
		for(ACUser u : role.getUsers())
		{
			deleteDashboardPreferencesIfNoLongerVisible(dashboard,u);
			for(DashboardPanel panel : dashboard.getPanels())
			{
				DashboardPanelContent content = panel.getPanelContent();
				// Only chart-crosstab panels that carry a bookmark can have a per-user crosstab to
				// clean up.
				if (content.isChartCrosstab() && content.getBookmark() != null)
				{
					deleteCrosstabIfNoLongerVisible(content.getBookmark(),u);
				}
			}
		}
	}

	/**
	 * Deletes the user's crosstab for this bookmark only when the user lacks "ViewData" on it; a
	 * user with no such crosstab is skipped through the ignored ObjectNotFoundException.
	 */
	private void deleteCrosstabIfNoLongerVisible(EMBookmark bk, ACUser user)
	{
		if (!ACManager.getManager().hasPermission(user, "ViewData", bk.getACObject()))
		{
			try
			{
				CrossTab ct = Model3Util.getCrossTabHome().findByBookmarkandUser(bk.getId(), user.getId());
				Model3Util.getCrossTabHome().remove(ct);
			}
			catch(ObjectNotFoundException ignore){}
		}
	}

	/**
	 * Once the user has no View on the dashboard, the user's own preference entry is removed from
	 * each panel's preference collection; panels without one are left untouched.
	 */
	private void deleteDashboardPreferencesIfNoLongerVisible(Dashboard dashboard, ACUser user)
	{
		if (ACManager.getManager().hasPermission(user, "View", dashboard.getACObject()))
			return;
		for(DashboardPanel panel : dashboard.getPanels())
		{
			DashboardPanelContent content = panel.getPanelContent();
			DashboardPanelPreferences userPref = content.getPanelPreferencesByUser(user); // for individual user
			if (userPref != null)
				 content.getDashboardPanelPreferences().remove(userPref);
		}
	}
	/**
	 * Unfiltered listing with no search context and no permission check.
	 */
	@Override
	public List<Dashboard> getAllDashboards(String datasetId)
	{
		DashboardDao dao = new DashboardDaoImpl(em);
	    return dao.getDashboards(datasetId,null);
	}

	/**
	 * Returns false when any dashboard in the list was skipped as an initial view, but the
	 * remaining ids are still processed; for ["a","b"] with "a" set as an initial view, "b" is
	 * still deleted and the result is false. Owners and root users delete the dashboard, while
	 * other users only lose their own access.
	 */
	@Override
	public boolean deleteDashboards(CubeMeta cubeMeta,List<String> dashboardIds, ACUser user)
	{
		boolean success = true;
		DashboardDao dao = new DashboardDaoImpl(em);
		UserPreferencesService prefMgr = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class);
		for(String dashboardId : dashboardIds)
	    {
	    	Dashboard db = dao.findByPrimaryKey(dashboardId);
	    	LOGGER.debug("deleteDashboards", "deleting dashboard " + db.getName());
			// Ownership is decided by comparing the dashboard's user with the caller; root users
			// take the owner path.
			if (!db.getAcUser().equals(user) && !user.isRootUser())
			{
				if(prefMgr.isObjectUsedAsInitialView(user,cubeMeta,db.getId(),false))
				{
					LOGGER.info("Unable to delete dashboard with id "+ dashboardId + " as it has been set as Initial View");
					success = false;
				}
				else
					revokeViewOnDashboard(db,user.getSelfRole() ); // non-owners only lose their own view permission
			}
			else
			{
				if(prefMgr.isObjectUsedAsInitialView(user,cubeMeta,db.getId(),true))
				{
					LOGGER.info("Unable to delete dashboard with id "+ dashboardId + " as it has been set as Initial View");
					success = false;
				}
				else
				{
					// The dashboard's top-N report is removed before the dashboard itself is
					// deleted.
					TopnReportsLogic.getInstance().deleteTopnDashboardReport(dashboardId);
					dao.delete(db);
				}
			}
	    }
		return success;
	}

	/**
	 * Every cube preference that opens this dashboard as its initial page is switched back to
	 * "Dimensions" with no object id before the delete, so no preference keeps pointing at the
	 * removed dashboard.
	 */
	@Override
	public void deleteDashboard(CubeMeta cubeMeta,Dashboard db)
	{
		DashboardDao dao = new DashboardDaoImpl(em);
		List<EMCubePreferences> cpList = ModelUtil.getEMCubePreferencesHome().findByCubeMetaIdAndInitialPageViewId(cubeMeta.getId(), db.getId());
		for(EMCubePreferences cp:cpList)
		{
			cp.setViewInitialPage("Dimensions");
			cp.setIntialPageObjectID(null);
		}
    	dao.delete(db);
	}
	/**
	 * Deletes every listed dashboard with no ownership, permission or initial-view check, unlike
	 * the three-argument overload.
	 */
	@Override
	public void deleteDashboards(List<String> dashboardIds)
	{
		DashboardDao dao = new DashboardDaoImpl(em);

		for(String dashboardId : dashboardIds)
	    {
	    	Dashboard db = dao.findByPrimaryKey(dashboardId);
	    	LOGGER.debug("deleteDashboards", "deleting dashboard " + db.getName());
	    	dao.delete(db);
	    }

	}
	@Override
	public Dashboard getDashboard(String dashboardId)
	{
		DashboardDao dao = new DashboardDaoImpl(em);

	    Dashboard dashboard =  dao.findByPrimaryKey(dashboardId);
	    // A missing dashboard is passed back as null; touching the panels inside the service lets
	    // callers read them after the call returns.
	    if (dashboard != null)
	    {
	    	dashboard.getPanels();  //eagerly load here
	    }
	    return dashboard;
	}

	@Override
	public void saveDashboard(Dashboard dashboard)
	{
		DashboardDao dao = new DashboardDaoImpl(em);
		// Captured before saving, because the new-or-existing decision must reflect the state
		// before the DAO call.
		boolean isNew = (dashboard.getId() == null);
		dao.saveDashboard(dashboard);
		// Only the first save grants the owner all permissions; later saves leave permissions
		// unchanged.
		if (isNew)
		{
			ACUtil.setHasAllPermissions(dashboard.getAcUser(),dashboard.getACObject());
		}
	}

	/**
	 * Get-or-create: when no preferences are stored for this user and cube, a new record is built
	 * with one default measure and saved before it is returned.
	 */
	@Override
	public DefaultPreferences getDefaultPreferencesByUserId(ACUser acUser, CubeMeta cube)
	{
		DefaultPreferenceDao dao = new DefaultPreferenceDaoImpl(em);
		DefaultPreferences currPrefs = dao.getDefaultPreferencesByUserId(acUser.getId(), cube.getId());
		 if (currPrefs == null)
       	{
			currPrefs = new DefaultPreferencesImpl();
			currPrefs.setAcUser(acUser);
			currPrefs.setCubeMeta(cube);
			List <MeasureMeta> col = cube.getMeasureMetas();
			MeasureMeta fMeasure=null;

			// Takes the first measure in cube order that is neither hybrid nor cal-in-cal; for
			// measures [hybrid H, plain A, plain B] the default is A, and when none qualifies the
			// default measure entry is added with a null measure.
			for(MeasureMeta currentMeasure: col){
					if(!currentMeasure.isHybridMeasure()  && !currentMeasure.isCalInCalMeasure())
						{
						fMeasure=currentMeasure;
							break;
					}
			}
			//Adding default measure
			DefaultMeasurePreferences defaultMeasurePreferences = new DefaultMeasurePreferencesImpl();
			defaultMeasurePreferences.setDefaultPreferences(currPrefs);
        	defaultMeasurePreferences.setMeasureMeta(fMeasure);
            currPrefs.getDefaultPanelMeasures().add(defaultMeasurePreferences);
            dao.saveDefaultPreferences(currPrefs);
       	}
		return currPrefs;
	}

	@Override
	public void saveDefaultPreferences(DefaultPreferences defaultPreferences)
	{
		DefaultPreferenceDao dao = new DefaultPreferenceDaoImpl(em);
		dao.saveDefaultPreferences(defaultPreferences);

	}

	@Override
	public Dashboard getDashboardsByDataSetAndUser(DataSet ds, ACUser acUser,String name)
	{
		DashboardDao dao = new DashboardDaoImpl(em);
		return dao.getDashboardsByDataSetAndUser(ds.getId(), acUser.getId(),name);
	}

	/**
	 * True when at least one panel references the analytic; the overload below counts only panels
	 * tied to the given user.
	 */
	@Override
	public boolean checkAnalyticReferences(String analyticId)
	{
		DashboardDao dao = new DashboardDaoImpl(em);
		return dao.getCountOfPanelsByAnalyticId(analyticId) > 0;
	}

	@Override
	public boolean checkAnalyticReferences(String analyticId, ACUser user)
	{
		DashboardDao dao = new DashboardDaoImpl(em);
		return dao.getCountOfPanelsByAnalyticIdAndUser(analyticId, user) > 0;
	}
	
		
	public List<DashboardPdfMaster> getPDFList(String datasetId, ACUser user)
	{
		DashboardPdfMasterDao dao = new DashboardPdfMasterDaoImpl(em);
	    return dao.getPDFList(datasetId,user);
	}
	
	/**
	 * Calling size() loads the content collection before the entity leaves the service.
	 */
	@Override
	public DashboardPdfMaster getPDFMasterByFileId(String fileId)
	{
		DashboardPdfMasterDao dao = new DashboardPdfMasterDaoImpl(em);
	    DashboardPdfMaster pdfMaster = dao.getPDFMasterByFileId(fileId);
	    pdfMaster.getDashboardPdfContent().size();
	    return pdfMaster;
	}
	@Override
	public List<DashboardPdfMaster> searchPdfs(String datasetId, ACUser user,
			PDFListSearchContext context) {
		DashboardPdfMasterDao dao = new DashboardPdfMasterDaoImpl(em);
		return dao.searchPdfs(datasetId,user,context);
	}
	
	/**
	 * Files not owned by the user are skipped without error unless the user is root. Owned ids go
	 * through the DAO's bulk delete first and their master entities are then deleted one by one;
	 * when nothing is owned, an empty array is still passed.
	 */
	@Override
	public void deletPDFReport(ACUser user, String[] fileIds)
	{
		DashboardPdfMasterDao dao = new DashboardPdfMasterDaoImpl(em);
		List<String> ownedFileIds = new ArrayList<String>();
		List<DashboardPdfMaster> ownedPdfs = new ArrayList<DashboardPdfMaster>();
		for(String fileId : fileIds)
	    {
			DashboardPdfMaster dbPdf = dao.findByPrimaryKey(fileId);
			if (dbPdf.getUserId().equals(user.getId())|| user.isRootUser())
			{
				ownedFileIds.add(fileId);
				ownedPdfs.add(dbPdf);
	    	}
	    }
		dao.deletPDFReport(ownedFileIds.toArray(new String[ownedFileIds.size()]));
		for(DashboardPdfMaster dbPdf : ownedPdfs)
	    {
			LOGGER.debug("deletePDFs", "deleting Pdfs " + dbPdf.getFileName());
			dao.delete(dbPdf);
	    }
		
	}
	
	@Override
	public void createPDFReport(DashboardPdfMaster dashboardPdfMaster)
	{
		DashboardPdfMasterDao dao = new DashboardPdfMasterDaoImpl(em);
		dao.createPDFReport(dashboardPdfMaster);
		LOGGER.info("successfully inserted record in DASHBOARD_PDF_MASTER");
	}

	/**
	 * The record is changed through setters only, with no explicit save, and its status goes back
	 * to UNKNOWN once a new ERI id is attached.
	 */
	@Override
	public void updatePDFReport(String reportId, String eriReportId) {

		DashboardPdfMasterDao dao = new DashboardPdfMasterDaoImpl(em);
		DashboardPdfMaster dashboardPdfMaster = dao.findByPrimaryKey(reportId);
		dashboardPdfMaster.setEriId(eriReportId);
		dashboardPdfMaster.setStatus(ReportStatus.UNKNOWN.name());
		
	}
	
	@Override
	public void updateReportStatus(List<DashboardPdfMaster> reports) {
		DashboardPdfMasterDao dao = new DashboardPdfMasterDaoImpl(em);
		dao.updateReportStatus(reports);
	}

	/**
	 * Linear scan over every PDF of the dataset with an exact, case-sensitive name comparison.
	 */
	@Override
	public boolean isPdfNameExists(String fileName, String dataSetID) {
		for (DashboardPdfMaster pdf : getPdfsForDataset(dataSetID)) {
			if (fileName.equals(pdf.getFileName())) {
				return true;
			}
		}
		return false;
	}



	/**
	 * True when at least one panel uses the bookmark; this overload counts only panels tied to the
	 * given user.
	 */
	@Override
	public boolean checkBookmarkReference(EMBookmark bk, ACUser user)
	{
		DashboardDao dao = new DashboardDaoImpl(em);
		return dao.getCountOfPanelsByBookmarkAndUser(bk, user) > 0;
	}
	@Override
	public boolean checkBookmarkReference(EMBookmark bk)
	{
		DashboardDao dao = new DashboardDaoImpl(em);
		return dao.getCountOfPanelsByBookmark(bk) > 0;
	}
	@Override
	public boolean checkStaticReportReference(StaticReport report)
	{
		DashboardDao dao = new DashboardDaoImpl(em);
		return dao.getCountOfPanelsByStaticReport(report) > 0;
	}

	/**
	 * Repoints PDF masters and default preferences from the old cube id to the new one.
	 */
	@Override
	public void processChangeInCubeMetaId(CubeMeta oldCubeMeta,CubeMeta newCubeMeta)
	{
		DashboardPdfMasterDao pdfMasterDao = new DashboardPdfMasterDaoImpl(em);
		pdfMasterDao.updateCubeMetaForPDFMasters(oldCubeMeta.getId(), newCubeMeta.getId());
		DefaultPreferenceDao dao = new DefaultPreferenceDaoImpl(em);
		dao.updateCubeMetaForDefaultPrefs(oldCubeMeta,newCubeMeta);
		
	}

	@Override
	public List<DashboardPdfMaster> getPdfsForDataset(String datasetId) {
		DashboardPdfMasterDao dao = new DashboardPdfMasterDaoImpl(em);
		return dao.getPdfsForDataset(datasetId);
	}
	@Override
	public void deletPdfContent(String panelId)
	{
		DashboardDao dao = new DashboardDaoImpl(em);
		dao.deletePdfContents(panelId);
	}

	/**
	 * Works in two phases: for each dimension that survived the refresh, matched by name against
	 * droppedDimensions, the members the DAO reports as dropped are gathered by dimension meta id
	 * and deleted in one batch; then every filter member of each fully dropped dimension meta id
	 * is removed.
	 */
	@Override
	public void processPanelFilterMembersForCubeRefresh(DataSet ds,CubeMeta cubeMeta,List<String> droppedDimensions, List<String> droppedDimMetaIds)
	{
		Map<String,List<String>> filterMembersToBeDeleted = new HashMap<String,List<String>>();
		// This DAO is built without the entity manager, unlike the others in this class.
		DashboardPanelFilterDao dao = new DashboardPanelFilterDaoImpl();
		// process if dimension still exists
		for(DimensionMeta dim: cubeMeta.getDimensionMetas())
		{
			String dimName = dim.getName();
			if (droppedDimensions.contains(dimName))
				continue;
			List<String> members = dao.getDroppedPanelFilterMembers(cubeMeta.getId(), dimName);
			if (!members.isEmpty())
				filtersMembersToBeDeleted(filterMembersToBeDeleted,members,dim.getId());
		}
		
		if (!filterMembersToBeDeleted.isEmpty())
		{
			dao.deleteFilterMembers(filterMembersToBeDeleted);			
		}
		
		 Iterator<String> droppedDimMetaIdsIter = droppedDimMetaIds.iterator();
		 String dimId = null;
			while (droppedDimMetaIdsIter.hasNext()) {
			    dimId = droppedDimMetaIdsIter.next();
				dao.deleteFilterMembersForDroppedDimension(dimId);
			}
		
	}
	
	/**
	 * Same two-phase cleanup as the dashboard panel version, applied to the filters stored with
	 * PDF panels.
	 */
	@Override
	public void processPDFPanelFilterMembersForCubeRefresh(DataSet ds,CubeMeta cubeMeta,List<String> droppedDimensions, List<String> droppedDimMetaIds)
	{
		Map<String,List<String>> filterMembersToBeDeleted = new HashMap<String,List<String>>();
		DashboardPdfPanelFilterDao dao = new DashboardPdfPanelFilterDaoImpl();
		// process if dimension still exists
		for(DimensionMeta dim: cubeMeta.getDimensionMetas())
		{
			String dimName = dim.getName();
			if (droppedDimensions.contains(dimName))
				continue;
			List<String> members = dao.getDroppedPdfPanelFilterMembers(cubeMeta.getId(), dimName);
			if (!members.isEmpty())
				filtersMembersToBeDeleted(filterMembersToBeDeleted,members,dim.getId());
		}
		
		if (!filterMembersToBeDeleted.isEmpty())
		{
			dao.deletePdfFilterMembers(filterMembersToBeDeleted);			
		}
		
		 Iterator<String> droppedDimMetaIdsIter = droppedDimMetaIds.iterator();
		 String dimId = null;
			while (droppedDimMetaIdsIter.hasNext()) {
			    dimId = droppedDimMetaIdsIter.next();
				dao.deletePdfFilterMembersForDroppedDimension(dimId);
			}
		
	}
	
	/**
	 * Removes duplicate member ids, keeping the order in which they first appear, and stores the
	 * list under dimMetaId, replacing any earlier entry for that dimension.
	 */
	private void filtersMembersToBeDeleted(Map<String,List<String>> filterMembersToBeDeleted, List<String> membersToDelete, String dimMetaId)
	{
		int logCount = 0, runningCount = 0;
		int total = membersToDelete.size();
		List<String> lst = new ArrayList<String>();
		for(String filterMemberId : membersToDelete)
		{
			if (!lst.contains(filterMemberId))
				lst.add(filterMemberId);
			runningCount++;
			// Pre-increment makes the first log fire on the 501st member ("501 members updated.
			// Remaining... total-501"); logCount then resets to 0, so the next log comes at 1002.
			if (++logCount > 500)
			{
				logCount = 0;
				 LOGGER.info(runningCount + " members updated. Remaining... " + (total - runningCount));
			}
		}
		filterMembersToBeDeleted.put(dimMetaId, lst);
	}

	@Override
	public List<DefaultPreferences> getDefaultPrefs(CubeMeta cubeMeta)
	{
		DefaultPreferenceDao dao = new DefaultPreferenceDaoImpl(em);
		return dao.getDefaultPrefs(cubeMeta);
	}
	
	/**
	 * A dataset-level check on "ViewNewDashboard"/"CreateNewDashboard" comes first; each dashboard
	 * then has to pass on its own, and the first one that fails returns false. With no dashboards
	 * passed, the result is true once the dataset check passes.
	 */
	@Override
	public boolean canViewTheDashboards(ACUser user, DataSet ds, Dashboard... dashboards)
	{
		if(!PermissionCacheImpl.getInstance().hasPermission(user, ds.getACObject(),false, "ViewNewDashboard","CreateNewDashboard"))
		{
			return false;
		}
		else
		{
			List<String> topReportDashboardIds = TopnReportsLogic.getInstance().getPublicTopReportDashboardIds(ds.getId());
			for (Dashboard dashboard : dashboards)
			{
				boolean topReport =  topReportDashboardIds.contains(dashboard.getId());
				// A dashboard passes either as a public top-N report when the user has
				// "ViewTopReports" on the dataset, or through "View" on the dashboard itself.
				if( (!topReport || !PermissionCacheImpl.getInstance().hasPermission(user, ds.getACObject(),false, "ViewTopReports"))
						&& !PermissionCacheImpl.getInstance().hasPermission(user, dashboard.getACObject(),false, "View"))
				{
					return false;
				}
			}
			return true;
		}
	}

}
