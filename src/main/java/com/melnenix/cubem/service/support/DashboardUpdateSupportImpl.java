/*
 * Cleans up dashboard, panel, PDF and filter rows in JPA after a cube refresh, a crosstab bookmark
 * deletion or an analytic deletion. Each public entry point first queries the dashboards whose
 * panels refer to the changed item. It then removes the matching panels through the collection
 * iterator, together with their PDF content, and hands any dashboard left empty to
 * removeDashboard. The refresh path also bulk-deletes panel filters and PDF filters for dropped
 * dimensions, or for nodes reported by the OLAP service, and finally marks every PDF report of the
 * cube STALE. Most messages are written both to the class logger and to the shared
 * "DataRefreshLogger".
 */
package com.melnenix.cubem.service.support;

import com.melnenix.cubem.service.DatasetSaveException;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.viewer.dashboards.common.valueobjects.ReportStatus;
import com.melnenix.viewer.reports.dao.TopReportsDao;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfContent;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * At class level, SUPPORTS means methods join a caller's transaction if one exists and otherwise
 * run without one. The crosstab and analytic paths therefore depend on the caller for the
 * transaction that their removals need.
 */
@Repository("dashboardUpdateSupport")
@Transactional(propagation = Propagation.SUPPORTS)
public class DashboardUpdateSupportImpl implements DashboardUpdateSupport {
	private static final ClassLogger LOGGER = ClassLogger.getInstance(DashboardUpdateSupportImpl.class);
	/**
	 * This is a named log4j logger shared across the refresh process, so its output can be
	 * gathered apart from this class's own log.
	 */
	private static final Logger dataRefreshLogger = Logger
			.getLogger("DataRefreshLogger");
	@PersistenceContext
	private EntityManager em;
	@Autowired
	private TopReportsDao topReportsDao;
	
	/**
	 * REQUIRED starts a transaction when none is active, because the JPA bulk updates and deletes
	 * below throw without one.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public void updateOnCubeRefresh(DataSet ds, DatasetChangeInfo datasetChangeInfo) throws DatasetSaveException {

		// With no dropped dimensions, the panel pass is skipped. The filter processing and the
		// STALE marking still run, since nodes of surviving dimensions may still need their
		// filters deleted.
		if (datasetChangeInfo.getDimensionsDropped().size() > 0) {
			// update dashboards
			String query = "select distinct d from DashboardImpl d join d.panels dp join dp.panelContent pc "
					+ "where pc.dimensionMeta in (:droppedDims)";
			List<Dashboard> dashboards = em.createQuery(query).setParameter("droppedDims",
					datasetChangeInfo.getDimensionsDropped()).getResultList();
			for (Dashboard dashboard : dashboards) {
				int numPanels = dashboard.getPanels().size();
				int curNumPanels = numPanels;
				// check if there are dashboard panels having dimensions that are now dropped
				Iterator<DashboardPanel> dashboardPanelsIter = dashboard.getPanels().iterator();
				while (dashboardPanelsIter.hasNext()) {
					DashboardPanel dashboardPanel = dashboardPanelsIter.next();
					// Panels with no dimension meta are skipped. The contains check relies on
					// DimensionMeta equality matching the entities in the dropped list.
					if (dashboardPanel.getPanelContent().getDimensionMeta() != null
							&& datasetChangeInfo.getDimensionsDropped().contains(
									dashboardPanel.getPanelContent().getDimensionMeta())) {
						LOGGER.info("Removing dashboard panel : dashboard id " + dashboard.getId() + ", panel id "
								+ dashboardPanel.getDashboardPanelId());
						dataRefreshLogger.info("Removing dashboard panel : dashboard id " + dashboard.getId()
								+ ", panel id " + dashboardPanel.getDashboardPanelId());
						// Removing through the iterator avoids a ConcurrentModificationException
						// while walking the dashboard's panel collection. The panel id is still
						// read afterwards from the local reference.
						dashboardPanelsIter.remove();
						removePdfContent(dashboardPanel.getDashboardPanelId());
						curNumPanels--;
					}
				}
				// A dashboard is deleted only if it lost panels here and now has none. The first
				// condition keeps a dashboard that had no panels to begin with from being deleted.
				if (curNumPanels < numPanels && curNumPanels == 0) {
					// the dashboard has no other panels, hence, delete the dashboard
					removeDashboard(dashboard);
				}
			}
		}
		// Both helpers get the full dropped list. Each one walks every dimension of the cube and
		// decides for itself between a whole-dimension delete and a node-level delete.
		try {
			// delete all panel filters that are referring to the dropped dimensions or dropped dimension nodes.
			processPanelFilterMembersForCubeRefresh(ds.getCubeMeta(), datasetChangeInfo.getDimensionsDropped());
			// delete all pdf panel filters that are referring to the dropped dimensions or dropped dimension nodes.
			processPDFPanelFilterMembersForCubeRefresh(ds.getCubeMeta(), datasetChangeInfo.getDimensionsDropped());
		} catch (CubeException e) {
			// The CubeException's i18n key and message are carried into the DatasetSaveException,
			// so callers see the same localisable error.
			throw new DatasetSaveException(e.getIl8nKey(), e.getMessage(), e);
		}
		// update all pdf reports to be stale.
		Query query = em
				.createQuery("update DashboardPdfMasterImpl d set d.status=:status where d.cubeId = :cubeId");
		// The status column is compared and stored as the enum's name string, not its ordinal.
		query.setParameter("status", ReportStatus.STALE.name());
		query.setParameter("cubeId", ds.getCubeMeta().getId());
		LOGGER.info("Marking all PDF reports as STALE for the dataset");
		dataRefreshLogger.info("Marking all PDF reports as STALE for the dataset");
		// This runs for every refresh, whether or not anything was dropped, so every PDF report of
		// the cube is flagged STALE after each refresh.
		query.executeUpdate();
	}

	/**
	 * This handles panel filters, and the method below repeats the same steps for PDF filters.
	 * Filters on a dropped dimension are deleted outright. For any other dimension, the OLAP
	 * service is given the node ids used by the filters, and the ids it returns have their filters
	 * deleted.
	 */
	private void processPanelFilterMembersForCubeRefresh(CubeMeta cubeMeta, List<DimensionMeta> droppedDimensionMetas)
			throws CubeException {
		for (DimensionMeta dim : cubeMeta.getDimensionMetas()) {
			// If a dimension has been dropped, one bulk delete removes all of its filters, and no
			// OLAP call is made.
			if (droppedDimensionMetas.contains(dim)) {
				String delete = "delete from DashboardPanelFiltersImpl dpf where dpf.dimensionMeta = ?1";
				int updCnt = em.createQuery(delete).setParameter(1, dim).executeUpdate();
				LOGGER.info("Processed panel filters for dropped dimension " + dim.getName()
						+ ". No of rows deleted : " + updCnt);
				dataRefreshLogger.info("Processed panel filters for dropped dimension " + dim.getName()
						+ ". No of rows deleted : " + updCnt);
			} else {
				String select = "select distinct dpf.filterNodeId from DashboardPanelFiltersImpl dpf where " +
				"dpf.dimensionMeta = ?";
				// The distinct filter node ids for this dimension are loaded. If there are none,
				// the OLAP service is not queried at all.
				List<Integer> filteredNodes = em.createQuery(select).setParameter(1, dim).getResultList();
				if (filteredNodes.isEmpty())
					continue; // no filters for this dimension.

				// This call can throw CubeException, which propagates to updateOnCubeRefresh and
				// is wrapped there. Only the ids it returns go on to be deleted.
				Collection<Integer> noSpendNodeIds = CubeServiceProvider.getOlapService().getNoSpendNodes(cubeMeta.getId(),
						dim.getName(), filteredNodes);
				if (noSpendNodeIds.isEmpty()) {
					LOGGER.info(
							"There are no panel filters referring to dropped nodes of dimension " + dim.getName());
					dataRefreshLogger.info(
							"There are no panel filters referring to dropped nodes of dimension " + dim.getName());
					continue;
				}
				int count = 0;
				// The ids are deleted in IN-lists of at most 1000, so that a single query does not
				// carry an unbounded parameter list.
				int batchSize = 1000;
				String delete = "delete from DashboardPanelFiltersImpl dpf where dpf.dimensionMeta = ?1 and dpf" +
				".filterNodeId in (?2)";
				Collection<Integer> noSpendIds = new HashSet<Integer>(1000);
				for (Integer noSpendNodeId : noSpendNodeIds) {
					noSpendIds.add(noSpendNodeId);
					count++;
					if (count % batchSize == 0) {
						int updCnt = em.createQuery(delete).setParameter(1, dim).setParameter(2, noSpendIds)
								.executeUpdate();
						noSpendIds.clear();
						LOGGER.info("Processed panel filters for dropped dimension nodes. No of rows deleted : "
								+ updCnt + " for dim " + dim.getName());
						dataRefreshLogger
								.info("Processed panel filters for dropped dimension nodes. No of rows deleted : "
								+ updCnt + " for dim " + dim.getName());
					}
				}
				// This deletes the leftover ids that did not fill a whole batch, and it is skipped
				// when the total was an exact multiple of 1000.
				if (noSpendIds.size() > 0) {
					int updCnt = em.createQuery(delete).setParameter(1, dim).setParameter(2, noSpendIds)
							.executeUpdate();
					LOGGER.info("Processed panel filters for dropped dimension nodes. No of rows deleted : "
							+ updCnt + " for dim " + dim.getName());
					dataRefreshLogger
							.info("Processed panel filters for dropped dimension nodes. No of rows deleted : "
							+ updCnt + " for dim " + dim.getName());
				}
			}
		}
	}

	/**
	 * This mirrors processPanelFilterMembersForCubeRefresh against the PDF filter entity, with the
	 * same batching of 1000 and the same handling of dropped dimensions and returned nodes.
	 */
	private void processPDFPanelFilterMembersForCubeRefresh(CubeMeta cubeMeta,
			List<DimensionMeta> droppedDimensionMetas) throws CubeException {
		for (DimensionMeta dim : cubeMeta.getDimensionMetas()) {
			if (droppedDimensionMetas.contains(dim)) {
				String delete = "delete from DashboardPdfFiltersImpl dpf where dpf.dimensionMeta = ?1";
				int updCnt = em.createQuery(delete).setParameter(1, dim).executeUpdate();
				LOGGER.info("Processed PDF panel filters for dropped dimension " + dim.getName()
						+ ". No of rows deleted : " + updCnt);
				dataRefreshLogger.info("Processed PDF panel filters for dropped dimension " + dim.getName()
						+ ". No of rows deleted : " + updCnt);
			} else {
				String select = "select distinct dpf.filterNodeId from DashboardPdfFiltersImpl dpf where " +
				"dpf.dimensionMeta = ?";
				List<Integer> filteredNodes = em.createQuery(select).setParameter(1, dim).getResultList();
				if (filteredNodes.isEmpty())
					continue; // no filters for this dimension.

				Collection<Integer> noSpendNodeIds = CubeServiceProvider.getOlapService().getNoSpendNodes(cubeMeta.getId(),
						dim.getName(), filteredNodes);
				if (noSpendNodeIds.isEmpty()) {
					LOGGER.info("There are no PDF panel filters referring to dropped nodes of dimension "
							+ dim.getName());
					dataRefreshLogger.info("There are no PDF panel filters referring to dropped nodes of dimension "
							+ dim.getName());
					continue;
				}
				int count = 0;
				int batchSize = 1000;
				String delete = "delete from DashboardPdfFiltersImpl dpf where dpf.dimensionMeta = ?1 and dpf" +
				".filterNodeId in (?2)";
				Collection<Integer> noSpendIds = new HashSet<Integer>(1000);
				for (Integer noSpendNodeId : noSpendNodeIds) {
					noSpendIds.add(noSpendNodeId);
					count++;
					if (count % batchSize == 0) {
						int updCnt = em.createQuery(delete).setParameter(1, dim).setParameter(2, noSpendIds)
								.executeUpdate();
						noSpendIds.clear();
						LOGGER
								.info("Processed PDF panel filters for dropped dimension nodes. No of rows deleted : "
										+ updCnt + " for dim " + dim.getName());
						dataRefreshLogger
								.info("Processed PDF panel filters for dropped dimension nodes. No of rows deleted : "
										+ updCnt + " for dim " + dim.getName());
					}
				}
				// This deletes the final partial batch of PDF filter node ids left over from the
				// loop.
				if (noSpendIds.size() > 0) {
					int updCnt = em.createQuery(delete).setParameter(1, dim).setParameter(2, noSpendIds)
							.executeUpdate();
					LOGGER.info("Processed PDF panel filters for dropped dimension nodes. No of rows deleted : "
							+ updCnt + " for dim " + dim.getName());
					dataRefreshLogger
							.info("Processed PDF panel filters for dropped dimension nodes. No of rows deleted : "
									+ updCnt + " for dim " + dim.getName());
				}
			}
		}
	}

	/**
	 * This runs in the caller's transaction, if any, under the class-level SUPPORTS setting. The
	 * query selects only dashboards that have at least one panel on this bookmark.
	 */
	@Override
	public void updateOnCrosstabDeletion(final EMBookmark crosstabBk, boolean bookmarkRemoved) {
		dataRefreshLogger.info("Updating dashboard on deletion of crosstab '" + crosstabBk.getName()
				+ "' having crosstab bookmark id : " + crosstabBk.getId());
		// update dashboards
		String query = "select distinct d from DashboardImpl d join d.panels dp join dp.panelContent pc"
				+ " where pc.bookmark = ?1";
		List<Dashboard> dashboards = em.createQuery(query).setParameter(1, crosstabBk).getResultList();
		for (Dashboard dashboard : dashboards) {
			int numPanels = dashboard.getPanels().size();
			int curNumPanels = numPanels;
			// check if there are dashboard panels referring to the deleted crosstab
			Iterator<DashboardPanel> dashboardPanelsIter = dashboard.getPanels().iterator();
			while (dashboardPanelsIter.hasNext()) {
				// A panel is removed only when it uses this bookmark and is either a chart
				// crosstab or bookmarkRemoved is true. So when bookmarkRemoved is false, only the
				// chart panels on the bookmark are removed.
				DashboardPanel dashboardPanel = dashboardPanelsIter.next();
				// remove panels only if its chart view or removing the same bookmark.
				if (crosstabBk.equals(dashboardPanel.getPanelContent().getBookmark())
						&& (dashboardPanel.getPanelContent().isChartCrosstab() || bookmarkRemoved)) {
					dashboardPanelsIter.remove();
					removePdfContent(dashboardPanel.getDashboardPanelId());
					curNumPanels--;
				}
			}
			if (curNumPanels < numPanels && curNumPanels == 0) {
				// the dashboard has no other panels, hence, delete the dashboard
				removeDashboard(dashboard);
			}
		}
	}

	@Override
	public void updateOnAnalyticDeletion(final AnalyticMaster analyticMaster) {
		dataRefreshLogger.info("Updating dashboard on deletion of analytic '" + analyticMaster.getReportName()
				+ "' having analytic id : " + analyticMaster.getId());
		// update dashboards
		String query = "select distinct d from DashboardImpl d join d.panels dp join dp.panelContent pc"
				+ " where pc.analyticsReportId = ?1";
		List<Dashboard> dashboards = em.createQuery(query).setParameter(1, String.valueOf(analyticMaster.getId()))
				.getResultList();
		for (Dashboard dashboard : dashboards) {
			int numPanels = dashboard.getPanels().size();
			int curNumPanels = numPanels;
			// check if there are dashboard panels having the deleted analytic
			Iterator<DashboardPanel> dashboardPanelsIter = dashboard.getPanels().iterator();
			while (dashboardPanelsIter.hasNext()) {
				DashboardPanel dashboardPanel = dashboardPanelsIter.next();
				if (String.valueOf(analyticMaster.getId()).equals(
						dashboardPanel.getPanelContent().getAnalyticsReportId())) {
					dashboardPanelsIter.remove();
					removePdfContent(dashboardPanel.getDashboardPanelId());
					curNumPanels--;
				}
			}
			if (curNumPanels < numPanels && curNumPanels == 0) {
				// the dashboard has no other panels, hence, delete the dashboard
				removeDashboard(dashboard);
			}
		}
	}

	/**
	 * Any cube preference whose initial page points at this dashboard is reset to "Dimensions"
	 * before the dashboard is removed, so that no preference is left holding its id. The top-N
	 * report for the dashboard is then deleted, and the entity is removed.
	 */
	private void removeDashboard(Dashboard dashboard) {
		int updCount = em
				.createQuery(
						"update EMCubePreferencesImpl cp set cp.viewInitialPage = ?1, intialPageObjectID = null where intialPageObjectID = ?2")
				.setParameter(1, "Dimensions").setParameter(2, dashboard.getId()).executeUpdate();
		if (updCount > 0) {
			LOGGER.info("Reset Initial View in the cube preferences to default dimension view as"
					+ " the original dashboard view is no longer available. id [" + dashboard.getId() + "], name ["
					+ dashboard.getName() + "]");
			dataRefreshLogger.info("Reset Initial View in the cube preferences to default dimension view as"
					+ " the original dashboard view is no longer available. id [" + dashboard.getId() + "], name ["
					+ dashboard.getName() + "]");
		}
		LOGGER.info("Removing complete dashboard id [" + dashboard.getId() + "], name [" + dashboard.getName() + "].");
		dataRefreshLogger.info("Removing complete dashboard id [" + dashboard.getId() + "], name ["
				+ dashboard.getName() + "].");
		topReportsDao.deleteTopnDashboardReport(dashboard.getId());
		em.remove(dashboard);
	}

	/**
	 * All PDF content rows that the named query finds for the panel id are removed one by one
	 * through the EntityManager. An empty result removes nothing.
	 */
	private void removePdfContent(final String panelId) {
		List<DashboardPdfContent> pdfContent = em.createNamedQuery("DashboardPdfContent.findPdfByPanelId")
				.setParameter(1, panelId).getResultList();
		Iterator<DashboardPdfContent> iter = pdfContent.iterator();
		while (iter.hasNext()) {
			DashboardPdfContent next = iter.next();
			LOGGER.info("Removing dashboard PDF panel : Dashboard id [" + next.getDashboardId() + "], PDF panel id ["
					+ next.getDashboardPdfContentId() + "]");
			dataRefreshLogger.info("Removing dashboard PDF panel : Dashboard id [" + next.getDashboardId()
					+ "], PDF panel id [" + next.getDashboardPdfContentId() + "]");
			em.remove(next);
		}
	}
}
