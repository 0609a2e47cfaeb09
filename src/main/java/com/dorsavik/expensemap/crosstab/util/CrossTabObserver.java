/*
 * Reacts to observable events that affect saved crosstabs, choosing an action from the
 * observable's ID and reading parameters from a HashMap argument. Five of the six handled IDs only
 * mark matching CrossTab records invalid or, for preference changes, stale. The data refresh
 * cleanup event can also delete crosstabs, their dashboard panels and top-N metadata, and either
 * the bookmark or its chart state, once the chart's measures or dimensions are gone. Every branch
 * logs a failure and rethrows it as EmSystemException.
 */
package com.dorsavik.expensemap.crosstab.util;

import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMBookmarkStatus;
import com.dorsavik.cubem.model.EMBookmarkType;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.Model3Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

public class CrossTabObserver implements EmObserver
{
	private final static ClassLogger logger = ClassLogger
			.getInstance(CrossTabObserver.class);

	private String _id = null;

	public CrossTabObserver(String id)
	{
		_id = id;
	}

	public String getId()
	{
		return _id;
	}

	/**
	 * Returns true as soon as any row or column dimension name that CrosstabService lists for the
	 * chart state appears in the given list; when there are no such names it returns false without
	 * reading the list.
	 */
	private boolean hasDimensions(EMChartState cs, List<String> dimensions){
		for (String dimName : CrosstabService.getRowColumnDimensionList(cs, null, false)) {
			if (dimensions.contains(dimName)) {
				return true;
			}
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	public void update(Observable o, Object arg)
	{
		// Each branch reads its own keys from this map, and key spelling differs between events,
		// such as UserID for preferences but userID for role changes.
		HashMap map = (HashMap) arg;

		EMBookmark bk;
		// ID comparisons ignore case, and an ID that matches none of the branches does nothing.
		if ("data.refresh.crosstab.cleanup".equalsIgnoreCase(((EmObservable) o).getId()))
		{
			String bkId = (String) map.get("BookmarkId");
			String dsId = (String) map.get("DataSetId");

			List<String> droppedDims = (List<String>) map.get("DroppedDimensions");
			List<MeasureMeta> droppedMeasures = (List<MeasureMeta>) map.get("DroppedMeasures");
			try
			{
				boolean deleteCrosstab = false;
				boolean deleteBookmark = false;
				bk = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bkId);
				if (bk != null)
				{
					EMChartState cs = bk.getEmChartState();
					// Dropped measures are unlinked on both sides of the chart state to measure
					// relation; a chart with measures A and B that loses A keeps its crosstab,
					// while losing both deletes it.
					if ((droppedMeasures != null) && (droppedMeasures.size() > 0)) {
						for (MeasureMeta droppedMeasure : droppedMeasures)
						{
							cs.getMeasures().remove(droppedMeasure);
							droppedMeasure.getEmChartStates().remove(cs);
						}
						if(cs.getMeasures().isEmpty()) {
							deleteCrosstab = true;
							logger.info("CrossTabObserver: Deleting crosstab as all the measures for crosstab '"+bk.getName()+"' have been deleted!");
						}
					}

					// Any dropped dimension used on a row or column also forces deletion, whatever
					// happened to the measures.
					if(hasDimensions(cs, droppedDims)) {
						logger.info("CrossTabObserver: Deleting crosstab as one or more dimensions used in the crosstab '" +bk.getName()+"' have been deleted!");
						deleteCrosstab = true;
					}

					if(deleteCrosstab) {
						// Only bookmarks not in STATUS_VISIBLE are deleted outright; a visible one
						// survives and is turned into a plain table bookmark further down.
						if(bk.getStatus().equals(EMBookmarkStatus.STATUS_VISIBLE)){
							// visible bookmarks are kept
						} else {
							deleteBookmark = true;
						}
						logger.info("CrossTabObserver: Deleting crosstab "+bk.getName());
						TopnReportsLogic.getInstance().deleteTopnReportMeta(bk.getId());
						// Dashboard cleanup runs before the bookmark is deleted, since it matches
						// panels against bk and reads its cube meta.
						rearrangeDashboardChartPanels(dsId,bk,deleteBookmark);
					}

					// When deleting, every CrossTab saved for the bookmark is removed; otherwise
					// each is marked invalid.
					for (CrossTab ct : Model3Util.getCrossTabHome().findByBookmark(bkId)) {
						if(deleteCrosstab) {
							logger.info("CrossTabObserver: Deleting crosstab "+bk.getName());
							Model3Util.getCrossTabHome().remove(ct);
						} else {
							ct.setState( CrossTab.STATUS_INVALID);
						}
					}
					if(deleteCrosstab) {
						if(deleteBookmark) {
							logger.info("CrossTabObserver: Deleting bookmark "+bk.getId());
							BookmarkServiceFactory.getBookmarkService().deleteBookmark(bk);
						} else {
							// A kept bookmark loses its chart: it switches to Table view, its
							// chart state is detached and removed, and its type becomes
							// USER_DEFINED.
							bk.setMainViewMode("Table");
							bk.setEmChartState(null);
							ModelUtil.getEMChartStateHome().remove(cs);
							bk.setType(EMBookmarkType.USER_DEFINED);
						}
					}
				}
			} catch (Exception re) {
				logger.error("update", "error on update/delete crosstab as a result of bookmark update on for removed dimension " + bkId, re);
				throw new EmSystemException("errkey.unknown.10001", "unexpected error trying to update crosstab for bookmark " + bkId, re);
			}
		}
		else if ("bookmark.update".equalsIgnoreCase(((EmObservable) o).getId()))
		{
			// Any bookmark update invalidates all of its crosstabs without checking what changed.
			String bkId = (String) map.get("BookmarkId");
			try
			{
				for (CrossTab ct : Model3Util.getCrossTabHome().findByBookmark(bkId)) {
					ct.setState( CrossTab.STATUS_INVALID);
					logger.debug("process bookmark ", bkId + " : " + ct.getId() +" crosstab invalidated as a result of bookmark update. ");
				}
			}
			catch (Exception re)
			{
				logger.error("update", "error on update crosstab as a result of bookmark updation " + bkId, re);
				throw new EmSystemException("errkey.unknown.10001", "unexpected error trying to update crosstab for bookmark " + bkId, re);
			}
		}
		else if ("crosstab.preferences".equalsIgnoreCase(((EmObservable) o).getId()))
		{
			String userId = (String) map.get("UserID");
			List<String> dimensions = (List<String>) map.get("Dimensions");
			String datasetId = (String) map.get("DatasetId");
			try
			{
				for (CrossTab ct : Model3Util.getCrossTabHome().findByDatasetandUser(datasetId, userId))
				{
					EMChartState chartState = ct.getBookmark().getEmChartState();
					// Chart states with a category ID above zero, or with override set, are left
					// untouched by preference changes.
					if(chartState.getCategoryId() > 0 || chartState.isOverride()) continue;
					if(hasDimensions(chartState, dimensions)) {
						// Preference changes mark crosstabs STALE rather than INVALID.
						ct.setState( CrossTab.STATUS_STALE);
					}
				}
			}
			catch (Exception re)
			{
				logger.error("update", "error on update crosstab as a result of preferences change.", re);
				throw new EmSystemException("errkey.unknown.10001", "Error while updating crosstab for pref changes.", re);
			}
		}
		else if("crosstab.securityfilter".equalsIgnoreCase(((EmObservable) o).getId()))
		{
			String roleId = (String) map.get("roleId");
			String dsId = (String)map.get("datasetId");
			try{
				// Invalidates each user's crosstabs on the dataset, for every user in the role.
				ACRole role = com.dorsavik.acl.model.ModelUtil.getACManagerSession().getRoleById(roleId);
				for(ACUser user : role.getUsers()){
					for (CrossTab ct : Model3Util.getCrossTabHome().findByDatasetandUser(dsId, user.getId())){
						ct.setState( CrossTab.STATUS_INVALID);
					}
				}
			}catch (Exception e){
				logger.error("update", "error on update crosstab as a result of security filter change.", e);
				throw new EmSystemException("errkey.unknown.10001", "unexpected error trying to get role/group.", e);
			}
		}
		else if("crosstab.rolechange".equalsIgnoreCase(((EmObservable) o).getId()))
		{
			String userId = (String) map.get("userID");
			try{
				ACUser user = com.dorsavik.acl.model.ModelUtil.getACManagerSession().getUserById(userId);
				// The lookup is by user ID only, so the user's crosstabs on all datasets are
				// invalidated.
				for (CrossTab ct : Model3Util.getCrossTabHome().findByACUserID(user.getId())){
						ct.setState( CrossTab.STATUS_INVALID);
				}
			}catch (Exception e){
				logger.error("update", "error on update crosstab as a result of user role change.", e);
				throw new EmSystemException("errkey.unknown.10001", "unexpected error trying to get user.", e);
			}
		}
		else if("crosstab.hybridmeasure.changed".equalsIgnoreCase(((EmObservable) o).getId()))
		{
			String datasetId = (String) map.get("datasetId");
			try{
				// A hybrid measure change invalidates every crosstab on the dataset, for all
				// users.
				for (CrossTab ct : Model3Util.getCrossTabHome().findByDatasetID(datasetId)){
					ct.setState( CrossTab.STATUS_INVALID);
				}
			}catch (Exception e){
				logger.error("update", "error on update crosstab as a result of user role change.", e);
				throw new EmSystemException("errkey.unknown.10001", "unexpected error trying to get user.", e);
			}
		}
	}

	/**
	 * For each dashboard of the dataset, removes panels showing bk when the panel is a chart
	 * crosstab or the bookmark itself is being deleted, and drops each removed panel's PDF content
	 * too. A dashboard is deleted only if this pass emptied it: two panels both showing bk leave
	 * curNumPanels at 0 and delete it, while a dashboard that started with no panels fails 0 < 0
	 * and stays.
	 */
	private void rearrangeDashboardChartPanels(String datasetId, EMBookmark bk,
											   boolean deleteBookmark) {
		try {
			DashboardService dashboardService = DashboardServiceImpl.getInstance();

			List<Dashboard> dashboards = dashboardService.getAllDashboards(datasetId);
			for (Dashboard dashboard : dashboards) {
				int numPanels = dashboard.getPanels().size();
				int curNumPanels = numPanels;

				// Removal goes through the iterator so the panel list can shrink while it is
				// walked.
				for (Iterator<DashboardPanel> dashboardPanelsIter = dashboard.getPanels().iterator(); dashboardPanelsIter.hasNext();){
					DashboardPanel dashboardPanel = dashboardPanelsIter.next();

					if ((dashboardPanel.getPanelContent().getBookmark() != null) && (dashboardPanel.getPanelContent().getBookmark().equals(bk)) &&
							(dashboardPanel.getPanelContent().isChartCrosstab() || deleteBookmark)) {
						dashboardPanelsIter.remove();

						removePdfContent(dashboardPanel.getDashboardPanelId());

						curNumPanels--;
					}

				}

				if ((curNumPanels < numPanels) && (curNumPanels == 0)) {
					dashboardService.deleteDashboard(bk.getCubeMeta(), dashboard);
				}
			}
		} catch (Exception e) {
			logger.error("refreshDashboardChartPanels", "error refreshDashboardChartPanels ", e);
			throw new EmSystemException("errkey.unknown.10001", "error refreshDashboardChartPanels", e);
		}
	}


	/**
	 * Deletes the stored PDF content for one panel, by ID, through the dashboard service.
	 */
	private static void removePdfContent(String panelId) {
		DashboardService dashboardService = DashboardServiceImpl.getInstance();
		dashboardService.deletPdfContent(panelId);
	}

}
