/*
 * Repairs bookmarks after a cube data refresh. updateOnCubeRefresh first removes crosstab chart
 * states that use dropped dimensions or measures. It then deletes filter members that point to
 * dropped dimensions, and also those whose nodes the OLAP service reports as no-spend, unless the
 * keep-nospend property is set. Each removed filter member is recorded in a map from bookmark id
 * to a comma-separated list of "dimension:member" entries, and that map is written to the bookmark
 * rows at the end. All of this runs in the single transaction that updateOnCubeRefresh requires,
 * and the ids of dropped bookmarks are appended to the dataset's serialized change log.
 */
package com.melnenix.cubem.service.support;

import com.melnenix.cubem.service.DatasetSaveException;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.viewer.reports.dao.TopReportsDao;
import com.thoughtworks.xstream.XStream;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMBookmarkStatus;
import com.dorsavik.cubem.model.EMBookmarkType;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.DatasetChangeLog;
import com.dorsavik.expensemap.model3.impl.DatasetChangeLogImpl;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("bookmarkUpdateSupport")
@Transactional(propagation = Propagation.SUPPORTS)
public class BookmarkUpdateSupportImpl implements DatasetUpdateSupport {
	
	private static final ClassLogger LOGGER = ClassLogger.getInstance(BookmarkUpdateSupportImpl.class);
	private static final org.apache.log4j.Logger dataRefreshLogger = Logger.getLogger("DataRefreshLogger");
	/**
	 * Finds the distinct node values used by filter members of this cube's bookmarks on one
	 * dimension; these are the candidates sent to the OLAP no-spend check.
	 */
	private static final String SELECT_FM_NODE_BY_DIM = "select distinct fm.node from EMBookmarkImpl bk " +
			"join bk.filter f join f.filterMembers fm where bk.cubeMeta.id = :cubeMeta and fm.dimensionMeta.id = :dim";
	/**
	 * Result columns are read by index: 0 is the bookmark id, 1 the filter member id and 3 the
	 * member name; index 2, the node, is selected but not read.
	 */
	private static final String SELECT_BK_FM_BY_DIM = "select bk.id, fm.id, fm.node, fm.memberName from EMBookmarkImpl bk " +
			"join bk.filter f join f.filterMembers fm where bk.cubeMeta.id = :cubeMeta and fm.dimensionMeta.id = :dim " +
			"and fm.node in (:nodeIds)";
	/**
	 * Bulk JPQL delete; it runs directly against the database and does not update filter member
	 * objects already loaded in the persistence context.
	 */
	private static final String DELETE_FM_BY_ID_JQL = "delete from FilterMemberImpl fm where fm.id in (:fmIds)";

	@PersistenceContext 
	private EntityManager em;
	/**
	 * Receives each bookmark whose crosstab is removed, together with whether that bookmark itself
	 * is being deleted.
	 */
	@Autowired
	private DashboardUpdateSupport dashboardUpdateSupport;
	@Autowired
	private TopReportsDao topReportsDao;
	

	/**
	 * At this stage, we need to look at the below issues, which arise due to what has been dropped the cube, if any:
	 * 
	 *  1. dropped dimension/measure
	 *  
	 *  2. bookmark has a nospend node
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public void updateOnCubeRefresh(DataSet ds, DatasetChangeInfo datasetChangeInfo) throws DatasetSaveException {
		LOGGER.info("BEGIN bookmark update on data refresh.");
		CubeMeta cubeMeta = ds.getCubeMeta();
		
		dataRefreshLogger.info("Updating crosstabs that refer to dropped dimensions/measures. ");
		// Any bookmark this cleanup deletes has its id added to
		// datasetChangeInfo.getBookmarksDropped().
		cleanupCrosstabs(ds, cubeMeta, datasetChangeInfo);
		
		/**
		 * For each bookmark that needs to be updated, build all the nodes that have been removed against that bookmark in a comma-separated string. Once all dimensions are through, just store this information as-is against the corresponding bookmark.
		 */
		Map<String, StringBuilder> changedBookmarkMap = new HashMap<String, StringBuilder>(500);
		
		// When the keep-nospend property is true, the loop below does no work, so no-spend nodes
		// stay in bookmark filters and only dropped dimensions are recorded.
		boolean keepNodes = ExpenseMapAppProperties.isDataRefreshKeepNospendNodes();
		for(DimensionMeta dim : datasetChangeInfo.getDimensionsDropped()) {
			processBookmarksAffectedByDroppedDimension(cubeMeta, dim, changedBookmarkMap);
		}

		for(DimensionMeta dim : cubeMeta.getDimensionMetas() ) {
			// check if any filter member has become nospendable
			if(!keepNodes) {
				try {
					updateDetailsOfFilterMember(cubeMeta, dim, changedBookmarkMap);
				} catch (CubeException e) {
					// Wraps the OLAP service failure, keeping its i18n key and message, so callers
					// see only DatasetSaveException.
					throw new DatasetSaveException(e.getIl8nKey(), e.getMessage(), e);
				}
			}
		}
		// save the changedBookmarkMap
		if(changedBookmarkMap.size() > 0) {
			// One update query is reused for every entry by rebinding both parameters; the stored
			// text replaces any earlier droppedMembers value rather than appending to it.
			Query updQuery = em.createQuery("update EMBookmarkImpl bk set hasDropped = 1, droppedMembers = :droppedNodeInfo where bk.id = :bkId");
			for(Map.Entry<String, StringBuilder> entry : changedBookmarkMap.entrySet()) {
				updQuery.setParameter("droppedNodeInfo", entry.getValue().toString())	
					.setParameter("bkId", entry.getKey())
					.executeUpdate();
			}
		}
		
		LOGGER.info("END bookmark update on data refresh.");
	}
	
	/**
	 * Handles dropped dimensions and dropped measures in two independent passes; each pass that
	 * has something to drop ends by writing the accumulated dropped-bookmark ids into the dataset
	 * change log.
	 */
	private void cleanupCrosstabs(DataSet ds, CubeMeta cubeMeta,
			DatasetChangeInfo changeInfo) {
		
		dataRefreshLogger.info("Start crosstab cleanup for dropped dimensions or dropped measures.");
		List<DimensionMeta> dimensionsDropped = changeInfo.getDimensionsDropped();
		
		// Named query taking the bookmark id as positional parameter 1; it is created once and
		// rebound for each bookmark in processCrosstabBookmark.
		Query selectCrosstabsByBkIdQuery = em.createNamedQuery("CrossTab.byBookmarkID");
		
		if(dimensionsDropped.size() > 0) {
			// Outer joins on row and column dimensions mean a chart with only row or only column
			// dimensions is still matched by this query.
			String query = "select distinct bk from EMBookmarkImpl bk join bk.emChartState cs left join cs.rowDimensions rd left join rd.dimensionMeta d1 "
					+ "left join cs.columnDimensions cd left join cd.dimensionMeta d2 where d1 in (:dims1) or d2 in (:dims2) ";
			// The same dropped list is bound twice because the query has two separate IN
			// parameters.
			List<EMBookmark> crosstabBookmarks = em.createQuery(query).setParameter("dims1", dimensionsDropped)
					.setParameter("dims2", dimensionsDropped).getResultList();
			for(EMBookmark bk : crosstabBookmarks) {
				if(processCrosstabBookmark(bk, selectCrosstabsByBkIdQuery)) {
					changeInfo.getBookmarksDropped().add(bk.getId());
				}
			}
			
			updateDatasetChangeMeta(changeInfo, ds.getId());
		}
		
		List<MeasureMeta> droppedMeasures = changeInfo.getMeasuresDropped();
		
		if(droppedMeasures.size() > 0) {
			String measureQuery = "select distinct bk from EMBookmarkImpl bk join bk.emChartState cs join cs.measures m " +
					"where m in (:measures) ";
			List<EMBookmark> crosstabBookmarks = em.createQuery(measureQuery).setParameter("measures", droppedMeasures).getResultList();
			for(EMBookmark bk : crosstabBookmarks) {
				EMChartState cs = bk.getEmChartState();
				for(MeasureMeta droppedMeasure : droppedMeasures) {
					// Removes the measure from both sides of the link so the in-memory relation
					// stays consistent; a chart state that keeps at least one measure survives
					// with the rest.
					cs.getMeasures().remove(droppedMeasure);
					droppedMeasure.getEmChartStates().remove(cs);
				}
				
				// remove the crosstab as all its measures have been dropped
				if(cs.getMeasures().isEmpty()) {
					// For example, a crosstab on measures A and B with only A dropped keeps B and
					// is left alone; if both are dropped, its measure list is empty and the whole
					// chart is removed.
					if(processCrosstabBookmark(bk, selectCrosstabsByBkIdQuery)) {
						changeInfo.getBookmarksDropped().add(bk.getId());
					}
					
					LOGGER.info("CrossTabObserver: Deleting crosstab as all the measures for crosstab '" + cs.getChartName() + "' have been deleted!");
					dataRefreshLogger.info("CrossTabObserver: Deleting crosstab as all the measures for crosstab '" + cs.getChartName() + "' have been deleted!");
				}
			}
			
			updateDatasetChangeMeta(changeInfo, ds.getId());
		}
		LOGGER.info("End crosstab cleanup for dropped dimensions or dropped measures.");
		dataRefreshLogger.info("End crosstab cleanup for dropped dimensions or dropped measures.");
	}

	/**
	 * Returns true if bookmark is deleted.
	 */
	private boolean processCrosstabBookmark(EMBookmark bk, Query selectCrosstabsByBkIdQuery) {
		// Only bookmarks with visible status survive losing their crosstab; any other status, null
		// included, causes the bookmark itself to be deleted.
		boolean deleteBookmark = !EMBookmarkStatus.STATUS_VISIBLE.equals(bk.getStatus());
		
		EMChartState cs = bk.getEmChartState();
		
		// Top-N report metadata for the bookmark is removed in both branches, before dashboards
		// are notified and the crosstabs are deleted.
		topReportsDao.deleteTopnReportMeta(bk.getId());
		dashboardUpdateSupport.updateOnCrosstabDeletion(bk, deleteBookmark);
		
		List<CrossTab> crosstabs = selectCrosstabsByBkIdQuery.setParameter(1, bk.getId()).getResultList();
		for(CrossTab ct : crosstabs) {
			LOGGER.info("Deleting crosstab " + bk.getName());
			dataRefreshLogger.info("Deleting crosstab '" + bk.getName() + "' having id : '" + ct.getId());
			em.remove(ct);
		}
		
		if(deleteBookmark) {
			LOGGER.info("CrossTabObserver: Deleting bookmark " + bk.getId());
			dataRefreshLogger.info("CrossTabObserver: Deleting bookmark '" + bk.getName() + "' having id : " + bk.getId());
			topReportsDao.deleteTopnReportMeta(bk.getId());
			em.remove(bk);
		} else {
			// A visible bookmark is kept but turned into a plain table view; its chart state
			// reference is cleared before the chart state is removed, so the bookmark no longer
			// points to a removed entity, and its type becomes user-defined.
			bk.setMainViewMode("Table");
			bk.setEmChartState(null);
			em.remove(cs);
			bk.setType(EMBookmarkType.USER_DEFINED);
		}
		
		// Callers add the bookmark id to the dropped list only when this is true.
		return deleteBookmark;
	}

	/**
	 * <p>Updates filter members only if 'nospendnode' has been dropped, so that the row can be deleted cleanly.</p>
	 * 
	 * <p>All filter members that become nospendable are deleted.</p>
	 * 
	 * <p>We assume here that 'isDataRefreshKeepNospendNodes' is false, as that would prevent any nospend node to be dropped from the bookmark.</p> 
	 * 
	 * @param cubeMeta
	 * @param dim
	 * @param changedBookmarkMap
	 * @throws CubeException
	 */
	private void updateDetailsOfFilterMember(CubeMeta cubeMeta, DimensionMeta dim, Map<String, StringBuilder> changedBookmarkMap) throws CubeException {
		// Collects the distinct nodes used in this dimension's filters and returns early when
		// there are none, which avoids an OLAP call.
		List filteredNodes = em.createQuery(SELECT_FM_NODE_BY_DIM)
			.setParameter("cubeMeta", cubeMeta.getId())
			.setParameter("dim", dim.getId())
			.getResultList();

		if(filteredNodes.isEmpty()) {
			return;
		}
		
		// The OLAP service decides which of these nodes are now no-spend, given the cube id and
		// the dimension name.
		Collection<Integer> noSpendNodeIds = CubeServiceProvider.getOlapService().getNoSpendNodes(
				cubeMeta.getId(), dim.getName(), filteredNodes);
		
		if(noSpendNodeIds.isEmpty()) {
			LOGGER.info("There are no dropped nodes for dimension " + dim.getName());
			dataRefreshLogger.info("There are no dropped nodes for dimension " + dim.getName());
			return;
		}
		
		List affectedBookmarkIds = em.createQuery(SELECT_BK_FM_BY_DIM)
				.setParameter("cubeMeta", cubeMeta.getId())
				.setParameter("dim", dim.getId())
				.setParameter("nodeIds", noSpendNodeIds)
				.getResultList();
		
		Collection<String> fmIds = new ArrayList<String>();
		int count = 0;
		int batchSize = 1000;
		
		for(Object o : affectedBookmarkIds) {
			Object[] res = (Object[])o;
			String bkId = (String) res[0];
			// Entries take the form dimension name, colon, member name, e.g. "Region:East";
			// processBookmarksAffectedByDroppedDimension writes "Region:ALL" instead.
			String droppedNode = dim.getName() + ":" + res[3];
			
			updateChangedBookmarkMap(changedBookmarkMap, bkId, droppedNode);
			
			fmIds.add((String)res[1]);
			count++;
			
			// Deletes in batches of 1000 ids to keep the IN list bounded; with 2500 rows the
			// deletes run at rows 1000 and 2000, and the last 500 go after the loop.
			if(count % batchSize == 0) {
				LOGGER.info("Deleting " + fmIds.size() + " filter members");
				em.createQuery(DELETE_FM_BY_ID_JQL).setParameter("fmIds", fmIds).executeUpdate();
				LOGGER.info("Deleted " + fmIds.size() + " filter members");
				fmIds.clear();
			}
		}
		
		// Deletes the final partial batch; this is skipped when the row count is an exact multiple
		// of 1000, since the list was just cleared.
		if(fmIds.size() > 0) {
			LOGGER.info("Deleting " + fmIds.size() + " filter members");
			em.createQuery(DELETE_FM_BY_ID_JQL).setParameter("fmIds", fmIds).executeUpdate();
			LOGGER.info("Deleted " + fmIds.size() + " filter members");
		}
		LOGGER.info("Check for dropped filter members of bookmarks completed for dimension " + dim.getName() + ".");
		dataRefreshLogger.info("Check for dropped filter members of bookmarks completed for dimension " + dim.getName() + ".");
	}

	/**
	 * <p>Deletes all filter members which have the dropped dimension.</p>
	 * 
	 * @param droppedDimMeta
	 */
	private void processBookmarksAffectedByDroppedDimension(CubeMeta cubeMeta, DimensionMeta droppedDimMeta, Map<String, StringBuilder> changedBookmarkMap) {
		// Unlike SELECT_FM_NODE_BY_DIM, this binds the CubeMeta entity itself rather than its id,
		// and it takes every filter member on the dimension regardless of node.
		String query = "select bk.id, fm.id from EMBookmarkImpl bk join bk.filter f join f.filterMembers fm " +
				"where bk.cubeMeta = :cubeMeta and fm.dimensionMeta.id = (:droppedDimId)";
		List affectedBookmarkIds = em.createQuery(query).setParameter("cubeMeta", cubeMeta)
			.setParameter("droppedDimId", droppedDimMeta.getId()).getResultList();
		Collection<String> affectedFilterMembers = new ArrayList<String>();
		int count = 0;
		int batchSize = 1000;

		for(Object o : affectedBookmarkIds) {
			Object[] data = (Object[]) o;
			String bkId = (String) data[0];
			String fmId = (String) data[1];
			// Every member of a dropped dimension is reported as the single entry "dimension:ALL";
			// updateChangedBookmarkMap filters out repeats for the same bookmark.
			String droppedNode = droppedDimMeta.getName() + ":ALL";
			
			updateChangedBookmarkMap(changedBookmarkMap, bkId, droppedNode);
			affectedFilterMembers.add(fmId);
			
			count++;
			// Same batch-of-1000 deletion as in updateDetailsOfFilterMember, with the remainder
			// deleted after the loop.
			if(count % batchSize == 0) {
				em.createQuery("delete from FilterMemberImpl fm where fm.id in (:fmIds)")
					.setParameter("fmIds", affectedFilterMembers)
					.executeUpdate();
				affectedFilterMembers.clear();
			}
		}
		
		if(affectedFilterMembers.size() > 0) {
			em.createQuery("delete from FilterMemberImpl fm where fm.id in (:fmIds)")
				.setParameter("fmIds", affectedFilterMembers)
				.executeUpdate();
		}
		LOGGER.info("Check for bookmark filter members on dropped dimension completed for dimension " 
				+ droppedDimMeta.getName() + ".");
		dataRefreshLogger.info("Check for bookmark filter members on dropped dimension completed for dimension " 
				+ droppedDimMeta.getName() + ".");
	}

	// adds the droppedNode string to the map
	private void updateChangedBookmarkMap(
			Map<String, StringBuilder> changedBookmarkMap, String bkId,
			String droppedNode) {
		
		// Creates the builder the first time a bookmark id is seen, so only bookmarks that lost
		// something get an entry and are updated later.
		StringBuilder sb = changedBookmarkMap.get(bkId);
		
		if(sb == null) {
			sb = new StringBuilder();
			changedBookmarkMap.put(bkId, sb);
		}
		
		// Appends only while the text is under 10000 characters and the entry is not already
		// present as a substring; the check comes before the append, so the final text can run
		// slightly past 10000. Example: "Region:ALL" then "Region:East" gives
		// "Region:ALL,Region:East".
		if(sb.length() < 10000 && sb.indexOf(droppedNode) == -1) {
			if(sb.length() > 0) {
				sb.append(",");
			}
			sb.append(droppedNode);
		}
	}
	
	/**
	 * Reads the dataset's change-log XML with XStream, adds every id from
	 * changeInfo.getBookmarksDropped(), and passes a new log object with the dataset id and the
	 * re-serialized XML to merge.
	 */
	private void updateDatasetChangeMeta(DatasetChangeInfo changeInfo,
			String dsId) {
		
		String query = "select d from DatasetChangeLogImpl d where d.datasetId = ?1";
		List<DatasetChangeLog> list = em.createQuery(query).setParameter(1, dsId).getResultList();
		// Expects a change-log row to exist for the dataset and uses the first one returned.
		DatasetChangeLog log = list.get(0);
		
		XStream xStream = new XStream();
		// Annotations on DatasetChangeMeta are processed before fromXML so that its XStream
		// mappings apply when the stored XML is read.
		xStream.processAnnotations(DatasetChangeMeta.class);
		DatasetChangeMeta changeMeta = (DatasetChangeMeta) xStream.fromXML(log.getChangeMeta());
		for(String bk : changeInfo.getBookmarksDropped()) {
			changeMeta.getBookmarksDropped().add(bk);
		}
		
		DatasetChangeLog logToUpdate = new DatasetChangeLogImpl();
		logToUpdate.setDatasetId(dsId);
		logToUpdate.setChangeMeta(xStream.toXML(changeMeta));
		em.merge(logToUpdate);
	}
}
