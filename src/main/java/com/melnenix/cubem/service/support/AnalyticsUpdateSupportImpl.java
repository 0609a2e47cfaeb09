/*
 * When a dataset's cube is refreshed, every report on that cube that is not already INVALID is
 * checked against what the cube now offers: its dimensions, measures, dimension attributes and
 * transaction attributes. Trend reports get extra checks on their time dimension, periods and
 * level. A report that fails is marked INVALID, its dashboards are updated and its top-report
 * entry is deleted. A report that passes has filters on missing dimensions or no-spend nodes
 * removed and its status reset. If the report is on the dataset's top-report list and its owner is
 * enabled, it is rebuilt as an AnalyticsRequest from the owner's viewable cube data and
 * resubmitted to the reporting engine. Cube and OLAP failures are rethrown as
 * DatasetSaveException.
 */
package com.melnenix.cubem.service.support;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.util.AnalyticUtil;
import com.melnenix.analytics.common.util.AnalyticUtility;
import com.melnenix.analytics.common.valueobjects.AnalyticsRequest;
import com.melnenix.analytics.common.valueobjects.AttributeVO;
import com.melnenix.analytics.common.valueobjects.DimensionFilter;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.common.valueobjects.MeasureVO;
import com.melnenix.analytics.model.helpers.AnalyticRequestDispatcher;
import com.melnenix.cubem.service.DatasetSaveException;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.ICubeService;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.DimensionNodeLeafDetail;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.olap.exception.OlapException;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.FactMeta;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.analytic.Analytic;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.AnalyticFilter;
import com.dorsavik.expensemap.analytic.AnalyticFilterMember;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.ColumnType;
import com.dorsavik.expensemap.analytic.ConditionType;
import com.dorsavik.expensemap.analytic.DimensionFilterType;
import com.dorsavik.expensemap.analytic.ReportStatus;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.analytic.TrendAnalyticCondition;
import com.dorsavik.expensemap.analytic.impl.AnalyticConditionImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * For any refreshed dataset
 * 
 * 1) Reports using dimensions, measures or attributes that are no longer present are invalidated. 2) Filters on dropped dimensions or nodes are removed from the reports. 3) Top reports of enabled users are
 * regenerated.
 *
 */
@Repository("analyticsUpdateSupport")
@Transactional(propagation = Propagation.SUPPORTS)
public class AnalyticsUpdateSupportImpl implements DatasetUpdateSupport {
	/**
	 * Class logger that receives the cube summary at info level and the per-report invalidation
	 * message at debug level.
	 */
	private static final ClassLogger LOGGER = ClassLogger.getInstance(AnalyticsUpdateSupportImpl.class);
	/**
	 * Named log4j logger for the refresh run: start and end, each filter or node removed, each
	 * failed validation and each regenerated report.
	 */
	private static final Logger dataRefreshLogger = Logger.getLogger("DataRefreshLogger");
	/************** Members **************/
	@PersistenceContext
	private EntityManager em;

	/**
	 * Notified when a report is invalidated, so that dashboards showing that report can be
	 * updated.
	 */
	@Autowired
	private DashboardUpdateSupport dashboardUpdateSupport;

	/************** Public **************/

	@Transactional(propagation = Propagation.REQUIRED)
	public void updateOnCubeRefresh(DataSet ds, DatasetChangeInfo datasetChangeInfo) throws DatasetSaveException {
		// The start message is logged before any work, while the finish message at the end is
		// reached only when no exception escapes the method.
		dataRefreshLogger.info("Processing analytics started...");
		try {
			CubeMeta cubeMeta = ds.getCubeMeta();

			// Current dimension names; each dimension's extra column names go into attrMap under
			// the dimension name, where validateAnalyticsOnDataRefresh looks them up by a
			// condition's category.
			List<String> availableDimensions = new ArrayList<String>();
			Map<String, Collection<String>> attrMap = new HashMap<String, Collection<String>>();
			for (DimensionMeta dimMeta : cubeMeta.getDimensionMetas()) {
				availableDimensions.add(dimMeta.getName());
				List<String> availableAttributes = new ArrayList<String>();
				for (ColumnMeta col : dimMeta.getAdditionalColumns()) {
					availableAttributes.add(col.getName());
				}
				attrMap.put(dimMeta.getName(), availableAttributes);
			}

			// Measures are matched by field name, not display name, so a condition's attribute
			// must hold the field name to pass the measure check.
			List<String> availableMeasures = new ArrayList<String>();
			for (MeasureMeta measureMeta : cubeMeta.getMeasureMetas()) {
				availableMeasures.add(measureMeta.getFieldName());
			}

			// Transaction attributes of all facts are pooled into one list, so a condition passes
			// if any fact still has the column.
			List<String> txnAttributes = new ArrayList<String>();
			for (FactMeta fact : cubeMeta.getFactMetas()) {
				for (ColumnMeta col : fact.getAdditionalColumns()) {
					txnAttributes.add(col.getName());
				}
			}

			// Loads reports on this cube whose owner equals their master's owner and whose status
			// is not INVALID, so reports invalidated earlier are not checked again.
			String validAnalyticsQuery = "select a from AnalyticImpl a where a.master.cubeMeta = ?1 and a.acUser = a.master.acUser and a.status != ?2";
			List<Analytic> analyticsList = em.createQuery(validAnalyticsQuery)
					.setParameter(1, ds.getCubeMeta())
					.setParameter(2, ReportStatus.INVALID)
					.getResultList();

			// Master ids whose reports are to be resubmitted; matched against master.getId() in
			// the loop below.
			List<Integer> topReportIds = TopnReportsLogic.getInstance().getTopReportAnalyticsIds(ds.getId());

			// Builds a single log message of what the cube now offers, with each name followed by
			// a comma, e.g. "dimensions:Region,Supplier," for two dimensions.
			StringBuilder cubeDetailsUsedForAnalytics = new StringBuilder();
			cubeDetailsUsedForAnalytics.append("\ndimensions:");
			for (String temp : availableDimensions) {
				cubeDetailsUsedForAnalytics.append(temp + ",");
			}
			cubeDetailsUsedForAnalytics.append("\nmeasures:");
			for (String temp : availableMeasures) {
				cubeDetailsUsedForAnalytics.append(temp + ",");
			}
			cubeDetailsUsedForAnalytics.append("\nattributes:");
			for (String temp : attrMap.keySet()) {
				cubeDetailsUsedForAnalytics.append("\tdimension:" + temp + "-");
				for (String temp1 : attrMap.get(temp)) {
					cubeDetailsUsedForAnalytics.append(temp1 + ",");
				}
			}
			cubeDetailsUsedForAnalytics.append("\ntransaction attributes:");
			for (String temp : txnAttributes) {
				cubeDetailsUsedForAnalytics.append(temp + ",");
			}
			LOGGER.info("\nCube details used for Analytic udpate: " + cubeDetailsUsedForAnalytics);
			// For each report, a failed check invalidates its master and skips the rest. Otherwise
			// filters are pruned first, so a regenerated top report is built from the pruned
			// filters.
			for (Analytic analytic : analyticsList) {
				AnalyticMaster master = analytic.getMaster();
				boolean isValid = validateAnalyticsOnDataRefresh(ds.getCubeMeta(), master, availableDimensions, availableMeasures, attrMap, txnAttributes);
				if (!isValid) {
					processInvalidateAnalytics(ds, cubeMeta, master);
					continue;
				}
				checkAnalyticsReportsForDroppedNodes(ds, master, availableDimensions);
				// Only masters on the top-report list whose owner is not disabled are resubmitted;
				// for those, SUBMITTED replaces the COMPLETED status the pruning step just set.
				if (topReportIds.contains(master.getId()) && !master.getAcUser().isDisabled()) {
					AnalyticsRequest analyticsRequest = createAnalyticRequestForTopNReport(master, cubeMeta);
					String eriReportId = regenerateTopNAnalyticReport(analyticsRequest, ds);
					dataRefreshLogger.info("Regenerating the analytic topN report " + analyticsRequest.getReportName() + " for dataset " + ds.getName());
					// The analytic came from the EntityManager query inside the required
					// transaction, so the engine's returned id and the new status are saved with
					// it.
					analytic.setEriReportId(eriReportId);
					analytic.setStatus(ReportStatus.SUBMITTED);
				}
			}
		} catch (CubeException e) {
			// A cube or OLAP failure keeps its i18n key and message and stops the whole step,
			// leaving later reports in the list unprocessed.
			throw new DatasetSaveException(e.getIl8nKey(), e.getMessage(), e);
		} catch (OlapException e) {
			throw new DatasetSaveException(e.getIl8nKey(), e.getMessage(), e);
		}
		dataRefreshLogger.info("Processing analytics has finished...");
	}

	/**
	 * Submit analytic report to ERI engine and return reportID.
	 * 
	 * @param analyticsRequest
	 * @param ds
	 */
	private String regenerateTopNAnalyticReport(AnalyticsRequest analyticsRequest, DataSet ds) throws DatasetSaveException {
		// The request receives the dataset's reporting-engine JDBC url, while the submission goes
		// to the dataset's reporting-engine url.
		analyticsRequest.setConnectionString(ds.getAnalyticsReportingEngineJDBCUrl());
		try {
			// A new dispatcher is made per call; a business failure becomes a DatasetSaveException
			// that propagates out of updateOnCubeRefresh.
			String eriReportId = new AnalyticRequestDispatcher().submitReportRequest(ds.getAnalyticsReportingEngineUrl(), analyticsRequest);
			return eriReportId;
		} catch (AnalyticsBusinessException e) {
			throw new DatasetSaveException(e.getIl8nKey(), e.getMessage(), e);
		}
	}

	/**
	 * Get all measures(base and calculated)
	 * 
	 * @param cubeMeta
	 * @return
	 */
	private List<MeasureVO> getMeasures(CubeMeta cubeMeta) {
		// Every measure meta, calculated ones included, is converted in cube order; the list is
		// sized up front since the count is known.
		List<MeasureVO> measures = new ArrayList<MeasureVO>(cubeMeta.getMeasureMetas().size());
		for (MeasureMeta measureMeta : cubeMeta.getMeasureMetas()) {
			measures.add(populateMeasure(measureMeta));
		}
		return measures;
	}

	private List<MeasureVO> getBaseMeasures(CubeMeta cubeMeta) {
		// Unlike getMeasures, this keeps only measures flagged as cube measures.
		List<MeasureVO> measures = new ArrayList<MeasureVO>();
		for (MeasureMeta measureMeta : cubeMeta.getMeasureMetas()) {
			if (measureMeta.isCubeMeasure()) {
				measures.add(populateMeasure(measureMeta));
			}
		}
		return measures;
	}

	/**
	 * Gets the filter for given analytic master .
	 * 
	 * @param cubeMeta
	 * @param analyticMaster
	 * @return
	 */
	private Map<DimensionFilterType, List<DimensionFilter>> getAnalyticFilters(CubeMeta cubeMeta, AnalyticMaster analyticMaster) {
		// The result always holds all three filter-type keys, each with a list that may be empty,
		// so callers can pass each get result straight to the request.
		Map<DimensionFilterType, List<DimensionFilter>> map = new HashMap<DimensionFilterType, List<DimensionFilter>>(3);

		List<DimensionFilter> securityFilterList = new ArrayList<DimensionFilter>();
		List<DimensionFilter> sessionFilterList = new ArrayList<DimensionFilter>();
		List<DimensionFilter> contextFilterList = new ArrayList<DimensionFilter>();
		DimensionFilter dimensionFilter;
		// Each filter becomes a DimensionFilter whose members are expanded to leaf ids before it
		// is sorted by type; a filter of any other type is built but put in no list.
		for (AnalyticFilter analyticFilter : analyticMaster.getFilters()) {
			dimensionFilter = new DimensionFilter();
			dimensionFilter.setType(analyticFilter.getType());
			dimensionFilter.setDimension(analyticFilter.getDimensionName());
			populateFilterMembers(cubeMeta.getId(), dimensionFilter, analyticFilter);
			if (analyticFilter.getType().equals(DimensionFilterType.SECURITY_FILTER)) {
				securityFilterList.add(dimensionFilter);
			} else if (analyticFilter.getType().equals(DimensionFilterType.SESSION_FILTER)) {
				sessionFilterList.add(dimensionFilter);
			} else if (analyticFilter.getType().equals(DimensionFilterType.CONTEXT_FILTER)) {
				contextFilterList.add(dimensionFilter);
			}
		}
		map.put(DimensionFilterType.CONTEXT_FILTER, contextFilterList);
		map.put(DimensionFilterType.SESSION_FILTER, sessionFilterList);
		map.put(DimensionFilterType.SECURITY_FILTER, securityFilterList);
		return map;
	}

	private void populateFilterMembers(String cubeId, DimensionFilter dimensionFilter, AnalyticFilter analyticFilter) {
		DimensionNodeLeafDetail l;
		// The cube and dimension are looked up once per filter, and every member node is then
		// resolved within that dimension.
		Cube cube = CubeServiceProvider.getCubeService().getCube(cubeId);
		Dimension dimension = cube.getDimension(dimensionFilter.getDimension());
		for (AnalyticFilterMember filterMember : analyticFilter.getFilterMembers()) {
			// The node as chosen is recorded as a filter node id, while addNodeId receives only
			// leaf ids.
			dimensionFilter.addFilterNodeId(filterMember.getNodeId());
			DimensionNode dNode = CubeServiceProvider.getCubeService().getNode(cube, dimension, filterMember.getNodeId());
			// A node at the dimension's deepest level is already a leaf and is added as it is; a
			// higher node is replaced by all its leaves. E.g. in a 3-level dimension a level-3
			// node adds its own id, a level-1 node adds every level-3 id under it.
			if (dNode.getLevel() == dimension.getLevels()) {
				dimensionFilter.addNodeId(filterMember.getNodeId());
			} else {
				l = CubeServiceProvider.getCubeService().getLeafNodes(cube, dimension, dNode);
				for (int j : l.getLeafNodeIds()) {
					dimensionFilter.addNodeId(j);
				}
			}
		}
	}

	/**
	 * If any of filter's filter member is not present in the cube anymore, remove it from the report.
	 * 
	 * @param ds
	 * @param master
	 * @param availableDimensions
	 * @throws OlapException
	 * @throws CubeException
	 */
	private void checkAnalyticsReportsForDroppedNodes(DataSet ds, AnalyticMaster master, List<String> availableDimensions) throws OlapException, CubeException {
		// Filters and members are removed through their iterators, so the master's collections can
		// change while being walked.
		dataRefreshLogger.info("Processing analytics filter for alalytic '" + master.getReportName() + "' for dropped dimension or nodes");
		Collection<Integer> noSpendNodes;
		boolean filtersModified = false;
		for (Iterator<AnalyticFilter> filters = master.getFilters().iterator(); filters.hasNext();) {
			AnalyticFilter filter = filters.next();
			// A filter on a dimension the cube no longer has is dropped whole, without asking the
			// OLAP service about its nodes.
			if (!availableDimensions.contains(filter.getDimensionName())) {
				dataRefreshLogger.info("Removing analytics filter for dimension '" + filter.getDimensionName() + "', filter id : " + filter.getId());
				filters.remove();
				filtersModified = true;
				continue;
			} else {
				Set<Integer> nodeIds = filter.getFilterMemberNodeIds();
				// The OLAP service reports which of this filter's member nodes have no spend;
				// every member whose node is in that collection is removed.
				noSpendNodes = CubeServiceProvider.getOlapService().getNoSpendNodes(ds.getCubeMeta().getId(), filter.getDimensionName(), nodeIds);
				for (Iterator<AnalyticFilterMember> members = filter.getFilterMembers().iterator(); members.hasNext();) {
					AnalyticFilterMember member = members.next();
					if (noSpendNodes.contains(member.getNodeId())) {
						dataRefreshLogger.info("Removing analytics filter node for dimension '" + filter.getDimensionName() + "', filter id : " + filter.getId() + " and filter member id : "
								+ member.getId());
						members.remove();
						filtersModified = true;
					}
				}
				// A filter left with no members is removed as well, so no empty filter stays on
				// the master.
				if (filter.getFilterMembers().isEmpty()) {
					filters.remove();
				}
			}
		}
		// Template masters keep their reports' status and id. For other masters every report is
		// set COMPLETED, with id "-2" when any filter or member was removed and "-1" otherwise.
		if (!master.isTemplate()) {
			if (filtersModified) {
				for (Analytic analytic : master.getAnalytics()) {
					analytic.setEriReportId("-2");
					analytic.setStatus(ReportStatus.COMPLETED);
				}
			} else {
				for (Analytic analytic : master.getAnalytics()) {
					analytic.setEriReportId("-1");
					analytic.setStatus(ReportStatus.COMPLETED);
				}
			}
		}
	}

	/**
	 * Set status of current analytics report as invalid and remove its dashboard and top report entries.
	 * 
	 * @param ds
	 * @param cubeMeta
	 * @param master
	 */
	private void processInvalidateAnalytics(DataSet ds, CubeMeta cubeMeta, AnalyticMaster master) {
		// Every report of the master is marked INVALID, not only the one the query loaded, so the
		// refresh query excludes all of them from then on.
		for (Analytic analytic : master.getAnalytics()) {
			analytic.setStatus(ReportStatus.INVALID);
		}
		// Update the dashboards that use this report
		dashboardUpdateSupport.updateOnAnalyticDeletion(master);
		// delete the entry for topNReport from AnalyticsTopReportMeta
		TopnReportsLogic.getInstance().deleteAnalyticsTopReportMeta(master.getId());
		// The same invalidation message goes to the class logger at debug level and to the refresh
		// log.
		LOGGER.debug("processInvalidateAnalytics", "\n ANALYTICS REPORT ID : " + master.getId() + " INVALIDATED !");
		dataRefreshLogger.info("processInvalidateAnalytics :\n ANALYTICS REPORT ID : " + master.getId() + " INVALIDATED !");
	}

	private boolean validateAnalyticsOnDataRefresh(CubeMeta cubeMeta, AnalyticMaster master, List<String> availableDimensions, List<String> availableMeasures, Map<String, Collection<String>> attrMap,
			List<String> txnAttributes) throws CubeException {

		// Checks run in this order and stop at the first failure: dimensions, measures,
		// per-condition attributes, then trend settings. Each set holds a name once, so
		// isSubCollection acts as a containment test; e.g. used {Region, Supplier} against
		// available [Region] fails. The log prints the whole used set.
		Set<String> dimsUsed = getBaseDimensions(master.getConditions());
		if (!CollectionUtils.isSubCollection(dimsUsed, availableDimensions)) {
			dataRefreshLogger.info("Dimension " + dimsUsed + " used in analytics report :" + master.getId() + " is not present.");
			return false;
		}

		// Only DIMENSION_MEASURE conditions contribute measures, and their attributes are compared
		// with measure field names.
		Set<String> measuresUsed = getBaseMeasures(master.getConditions());
		if (!CollectionUtils.isSubCollection(measuresUsed, availableMeasures)) {
			dataRefreshLogger.info("Measure " + measuresUsed + " used in analytics report :" + master.getId() + " is not present.");
			return false;
		}

		for (AnalyticCondition condition : master.getConditions()) {
			// For a dimension attribute condition the category names the dimension and the
			// attribute names one of its extra columns in attrMap.
			if (condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE)) {
				if (!attrMap.get(condition.getCategory()).contains(condition.getAttribute())) {
					dataRefreshLogger.info("Dimension " + condition.getCategory() + " attribute " + condition.getAttribute() + " used in analytics report :" + master.getId() + " is not present.");
					return false;
				}
			}
			if (condition.getType().equals(ConditionType.TRANSACTION_ATTRIBUTE)) {
				if (!txnAttributes.contains(condition.getAttribute())) {
					dataRefreshLogger.info("Transaction attribute " + condition.getAttribute() + " used in analytics report :" + master.getId() + " is not present.");
					return false;
				}
			}
		}

		// Trend reports get their extra checks only after all the common checks pass.
		if (master.getReportType().equals(ReportType.TREND)) {
			return validateTrendConditionOnDataRefresh(cubeMeta, master, availableDimensions);
		}
		return true;
	}

	private boolean validateTrendConditionOnDataRefresh(CubeMeta cubeMeta, AnalyticMaster master, List<String> availableDimensions) throws CubeException {
		// The trend analytics report structure to be considered has the following attributes for DataRefresh validation.
		// 'timeDimension' - time dimension used.
		// 'timePointLevel' - level within time dimension.
		// 'startPeriod' - beginning time period node within the time dimension.
		// 'endPeriod' - ending time period node within the time dimension.

		// Check if the timeDimension exists in available dimensions.
		TrendAnalyticCondition trendCondition = master.getTrendCondition();
		// The time dimension named by the trend condition must still be one of the cube's
		// dimensions.
		if (!availableDimensions.contains(trendCondition.getTimeDimension())) {
			dataRefreshLogger.info("Time dimension" + trendCondition.getTimeDimension() + " used in trend analytics report :" + master.getId() + " is not present.");
			return false;
		}

		// Check whether it is a Continuous or Discrete Trend. For discrete trend, check if startPeriod and endPeriods have the same level. Also, timePointLevel can be updated for
		// this report.
		if (trendCondition.getTrendType().equalsIgnoreCase("discrete")) {
			// Discrete trends return here, so the continuous level check below never applies to
			// them.
			return validateDiscreteTrendConditionOnDataRefresh(cubeMeta, master, trendCondition);
		}

		// If the trend is continuous, check whether timePoint level exists in the available levels of time dimension.
		DimensionMeta dimensionMeta = cubeMeta.getDimensionByName(trendCondition.getTimeDimension());
		// The stored level is a string parsed here. A level above the dimension's level count
		// fails: e.g. "4" against a 3-level time dimension is invalid, while "3" passes.
		if (Integer.parseInt(trendCondition.getTimePointLevel()) > dimensionMeta.getLevels()) {
			return false;
		}

		return true;
	}

	/**
	 * This function checks if start period and end period have the same level for discrete trend report.
	 * 
	 * @param cubeMeta
	 * @param master
	 * @param trendCondition
	 * @return
	 * @throws CubeException
	 */
	private boolean validateDiscreteTrendConditionOnDataRefresh(CubeMeta cubeMeta, AnalyticMaster master, TrendAnalyticCondition trendCondition) throws CubeException {
		// The time dimension's nodes are fetched in sort order and scanned once for the positions
		// of the start and end period ids.
		ICubeService cubeService = CubeServiceProvider.getCubeService();
		Cube cube = CubeServiceProvider.getCubeService().getCube(cubeMeta.getId());
		List<DimensionNode> dimNodeList = cubeService.getAllNodes(cube, trendCondition.getTimeDimension(), "SORT_BY", false);
		// -1 means "not found yet"; either index still at -1 after the scan makes the report
		// invalid.
		int startPeriodMatchIndex = -1;
		int endPeriodMatchIndex = -1;
		// Get start period and end period occurrence in sorted dimension node list.
		for (int i = 0; i < dimNodeList.size(); i++) {
			DimensionNode dimNode = dimNodeList.get(i);
			// Start and end periods are stored as strings and parsed on every pass, so a
			// non-numeric value throws NumberFormatException. A node matching the start id is
			// also tested against the end id.
			if (dimNode.getId() == Integer.parseInt(trendCondition.getStartPeriod())) {
				startPeriodMatchIndex = i;
			}
			// The scan stops at the first node after both are found that is not the end node. E.g.
			// with start at index 1 and end at index 4, i=4 sets the end and i=5 breaks.
			if (dimNode.getId() == Integer.parseInt(trendCondition.getEndPeriod())) {
				endPeriodMatchIndex = i;
			} else if (startPeriodMatchIndex != -1 && endPeriodMatchIndex != -1) {
				break;
			}
		}

		// If startPeriod or endPeriod does not exist then return false
		if (startPeriodMatchIndex == -1 || endPeriodMatchIndex == -1) {
			return false;
		}

		// Check if startPeriod and endPeriod have same levels. If they do have same level then update the timePointLevel of Trend.
		int startLevel = dimNodeList.get(startPeriodMatchIndex).getLevel();
		int endLevel = dimNodeList.get(endPeriodMatchIndex).getLevel();
		if (startLevel == endLevel) {
			// When both periods sit on one level that differs from the stored time point level,
			// the master's trend condition is changed in place. E.g. both periods on level 2 with
			// a stored "3" becomes "2", and the report stays valid.
			if (startLevel != Integer.parseInt(trendCondition.getTimePointLevel())) {
				master.getTrendCondition().setTimePointLevel(String.valueOf(startLevel));
			}
			return true;
		} else
			return false;
	}

	/**
	 * Gets the dimensions used by the given conditions.
	 * 
	 * @param conditions
	 * @return
	 */
	private Set<String> getBaseDimensions(List<AnalyticCondition> conditions) {
		// The LinkedHashSet keeps first-seen order and drops repeats, so each dimension appears
		// once in the subset test and the log.
		Set<String> dimensions = new LinkedHashSet<String>();
		for (AnalyticCondition condition : conditions) {
			if (condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE) || condition.getType().equals(ConditionType.DIMENSION_COUNT) || condition.getType().equals(ConditionType.DIMENSION_MEASURE)) {
				dimensions.add(condition.getCategory());
			}
			if (condition.getType().equals(ConditionType.DIMENSION_COUNT)) {
				// A count condition also names a dimension inside its attribute, recovered by
				// removing " Count"; e.g. "Supplier Count" gives "Supplier", which must also
				// exist.
				dimensions.add(condition.getAttribute().replaceAll(" Count", ""));
			}
		}
		return dimensions;
	}

	private Set<String> getBaseMeasures(List<AnalyticCondition> conditions) {
		// Measures are read only from DIMENSION_MEASURE attributes, and repeats collapse into one
		// entry.
		Set<String> measures = new LinkedHashSet<String>();
		for (AnalyticCondition condition : conditions) {
			if (condition.getType().equals(ConditionType.DIMENSION_MEASURE)) {
				measures.add(condition.getAttribute());
			}
		}
		return measures;
	}

	/**
	 * Create analytics request for TopN report on behalf of user.
	 * 
	 * @param master
	 * @param cubeMeta
	 * @return
	 */
	private AnalyticsRequest createAnalyticRequestForTopNReport(AnalyticMaster master, CubeMeta cubeMeta) {
		// Dimensions, their measures and their attributes, and the transaction attributes, are
		// limited to those the report owner can view, not everything in the cube.
		AnalyticsRequest analyticsRequest = new AnalyticsRequest();
		DimensionVO[] dimensions = getDimensions(master.getAcUser(), cubeMeta);
		AttributeVO[] attributes = getTransactionAttributes(master.getAcUser(), cubeMeta);
		// dimList is keyed by dimension name and gains a synthetic "Transactions" entry holding
		// the transaction attributes.
		Map<String, DimensionVO> dimList = getDimensions(dimensions, attributes);
		analyticsRequest.setReportType(master.getReportType());
		analyticsRequest.setReportName(master.getReportName());
		analyticsRequest.setDescription(master.getReportDescription());
		analyticsRequest.setUserId(master.getAcUser().getId());
		analyticsRequest.setUserName(master.getAcUser().getName());
		// Every regenerated request gets this fixed priority and, as its submission time, the
		// current epoch milliseconds as a string.
		String priority = "300";
		analyticsRequest.setPriority(Integer.parseInt(priority));
		analyticsRequest.setDateSubmitted(String.valueOf(System.currentTimeMillis()));
		String expirationDate = AnalyticUtil.getExpirationDate();
		analyticsRequest.setExpirationDate(expirationDate);
		// The conditions are copies from getAnalyticsConditions, so the table names set below
		// change only the request, never the master's stored conditions.
		analyticsRequest.setAnalyticConditions(getAnalyticsConditions(master));
		analyticsRequest.setId(master.getId());

		// Transaction reports take default dimensions from every dimension-attribute condition;
		// other report types take one from the first condition only.
		if (master.getReportType().equals(ReportType.TRANSACTION)) {
			this.setBaseDimensionForTrx(dimList, analyticsRequest);
		} else {
			this.setBaseDimensionForDim(dimList, analyticsRequest);
		}

		if (master.getTrendCondition() != null) {
			analyticsRequest.setTrendAnalyticCondition(master.getTrendCondition());
		}
		if (master.getTopnCondition() != null) {
			analyticsRequest.setTopnAnalyticCondition(master.getTopnCondition());
		}
		// Filters are read from the master after dropped-node pruning, each expanded to leaf node
		// ids.
		Map<DimensionFilterType, List<DimensionFilter>> filterMap = getAnalyticFilters(cubeMeta, master);
		analyticsRequest.setDimSessionFilters(filterMap.get(DimensionFilterType.SESSION_FILTER));
		analyticsRequest.setDimContextFilters(filterMap.get(DimensionFilterType.CONTEXT_FILTER));
		analyticsRequest.setDimSecurityFilters(filterMap.get(DimensionFilterType.SECURITY_FILTER));
		// Default measures include calculated measures and are not limited by the owner's
		// permissions.
		analyticsRequest.setDefaultMeasures(this.getMeasures(cubeMeta));
		List<AnalyticCondition> conditions = analyticsRequest.getAnalyticConditions();
		// The first fact is tried first to resolve table names for transaction attribute
		// conditions, then the other facts; the cube is assumed to have at least one fact.
		FactMeta fact = cubeMeta.getFactMetas().iterator().next();
		for (AnalyticCondition condition : conditions) {
			if (ConditionType.TRANSACTION_ATTRIBUTE.equals(condition.getType())) {
				ColumnMeta column = fact.getColumnByName(condition.getAttribute());
				for (FactMeta otherFact : cubeMeta.getFactMetas()) {
					if (column == null) {
						column = otherFact.getColumnByName(condition.getAttribute());
					}
				}
				// Once a fact has the column, later facts do not replace it; the matched column's
				// table name is put on the request's copy of the condition.
				condition.setTableName(column.getTableName());
			}
		}

		return analyticsRequest;
	}

	/**
	 * Gets all transaction attributes on which current user has View capability.
	 * 
	 * @param user
	 * @param cubeMeta
	 * @return
	 */
	public AttributeVO[] getTransactionAttributes(ACUser user, CubeMeta cubeMeta) {
		// Columns are collected fact by fact in order, and one is kept only if the permission
		// cache grants the user View on the column's access object.
		List<AttributeVO> attributes = new ArrayList<AttributeVO>();
		for (FactMeta fact : cubeMeta.getFactMetas()) {
			for (ColumnMeta col : fact.getAdditionalColumns()) {
				if (PermissionCacheImpl.getInstance().hasPermission(user, col.getACObject(), false, "View")) {
					AttributeVO attribute = new AttributeVO();
					attribute.setName(col.getName());
					attribute.setDisplayName(col.getDisplayName());
					// Column type codes are turned into ColumnType values by getTypeFromCode.
					attribute.setType(getTypeFromCode(col.getType()));
					attributes.add(attribute);
				}
			}
		}
		AttributeVO[] result = new AttributeVO[attributes.size()];
		attributes.toArray(result);
		return result;
	}

	/**
	 * Gets all the dimensions(with measures and attributes) on which current user has View capability.
	 * 
	 * @param user
	 * @param cubeMeta
	 * @return
	 */
	private DimensionVO[] getDimensions(ACUser user, CubeMeta cubeMeta) {
		// A dimension the user cannot view is skipped with all its measures and attributes.
		List<DimensionVO> dimensions = new ArrayList<DimensionVO>();
		for (DimensionMeta dimMeta : cubeMeta.getDimensionMetas()) {
			if (PermissionCacheImpl.getInstance().hasPermission(user, dimMeta.getACObject(), false, "View")) {
				dimensions.add(this.extractDimensionDetails(dimMeta, user));
			}
		}
		DimensionVO[] result = new DimensionVO[dimensions.size()];
		dimensions.toArray(result);
		LOGGER.info("Returned " + result.length + " dimensions!");
		return result;
	}

	/**
	 * Extract the details of given dimension.
	 * 
	 * @param dimMeta
	 * @param user
	 * @return
	 */
	private DimensionVO extractDimensionDetails(DimensionMeta dimMeta, ACUser user) {
		DimensionVO dim = new DimensionVO();
		dim.setName(dimMeta.getName());
		dim.setDisplayName(dimMeta.getDisplayName());
		dim.setLevels(dimMeta.getLevels());
		List<MeasureVO> measures = new ArrayList<MeasureVO>();
		// A dimension measure is kept only if it is a cube measure and the user can view it, so
		// calculated measures are left out here.
		for (MeasureMeta measureMeta : dimMeta.getMeasureMetas()) {
			if (measureMeta.isCubeMeasure()) {
				if (PermissionCacheImpl.getInstance().hasPermission(user, measureMeta.getACObject(), false, "View")) {
					MeasureVO measure = populateMeasure(measureMeta);
					measures.add(measure);
				}
			}
		}
		dim.setMeasures(measures);

		List<AttributeVO> attributes = new ArrayList<AttributeVO>();
		// Each extra column of the dimension becomes an AttributeVO only when the user can view
		// it.
		for (ColumnMeta col : dimMeta.getAdditionalColumns()) {
			if (PermissionCacheImpl.getInstance().hasPermission(user, col.getACObject(), false, "View")) {
				AttributeVO attibute = new AttributeVO();
				attibute.setName(col.getName());
				attibute.setDisplayName(col.getDisplayName());
				attibute.setType(getTypeFromCode(col.getType()));
				attributes.add(attibute);
			}
		}
		dim.setAttributes(attributes);

		dim.setTimeDimension(dimMeta.isTimeDimension());

		return dim;
	}

	/**
	 * Returns type of column from type code defined in ColumnMeta
	 * 
	 * @param typeCode
	 * @return
	 */
	private ColumnType getTypeFromCode(int typeCode) {
		// Decimal, number and int codes become NUMERIC, date and datetime become DATE, and string
		// or any other code becomes STRING.
		switch (typeCode) {
		case ColumnMeta.TYPE_DECIMAL:
		case ColumnMeta.TYPE_NUMBER:
		case ColumnMeta.TYPE_INT:
			return ColumnType.NUMERIC;
		case ColumnMeta.TYPE_DATE:
		case ColumnMeta.TYPE_DATETIME:
			return ColumnType.DATE;
		case ColumnMeta.TYPE_STRING:
			return ColumnType.STRING;
		default:
			return ColumnType.STRING;
		}
	}

	/**
	 * Populate measure
	 * 
	 * @param measureMeta
	 * @return
	 */
	private MeasureVO populateMeasure(MeasureMeta measureMeta) {
		MeasureVO measure = new MeasureVO();
		measure.setFieldName(measureMeta.getFieldName());
		measure.setName(measureMeta.getName());
		measure.setDisplayName(measureMeta.getDisplayName());
		// The type string is matched exactly: "SPEND" gives AMOUNT, "COUNT" gives COUNT, and
		// anything else, null included, gives NUMERIC.
		if ("SPEND".equals(measureMeta.getType())) {
			measure.setType(ColumnType.AMOUNT);
		} else if ("COUNT".equals(measureMeta.getType())) {
			measure.setType(ColumnType.COUNT);
		} else {
			measure.setType(ColumnType.NUMERIC);
		}
		// The remaining measure settings are copied across unchanged.
		measure.setCurrencySymbol(measureMeta.getCurrencySymbol());
		measure.setSignificantDigits(measureMeta.getSignificantDigits());
		measure.setFormula(measureMeta.getFormula());
		measure.setRollupType(measureMeta.getRollupType());
		measure.setPercentageOfMeasure(measureMeta.getPercentageOfMeasure());
		measure.setCalInCalMeasure(measureMeta.isCalInCalMeasure());
		return measure;
	}

	/**
	 * get the details of dimension and add new transaction dimension to it.
	 * 
	 * @param dimList
	 * @param attributes
	 * @return
	 */
	private Map<String, DimensionVO> getDimensions(DimensionVO[] dimList, AttributeVO[] attributes) {
		// Insertion order follows the given array, with "Transactions" added last; a put under a
		// name already present replaces that entry.
		Map<String, DimensionVO> dimensionVOs = new LinkedHashMap<String, DimensionVO>();
		for (DimensionVO dimensionVO : dimList) {
			dimensionVOs.put(dimensionVO.getName(), dimensionVO);
		}
		DimensionVO dimensionVO = new DimensionVO();
		dimensionVO.setDisplayName("Transactions");
		dimensionVO.setName("Transactions");
		// Arrays.asList wraps the given array without copying it, giving a fixed-size list view.
		dimensionVO.setAttributes(Arrays.asList(attributes));
		dimensionVOs.put(dimensionVO.getName(), dimensionVO);
		return dimensionVOs;
	}

	private void setBaseDimensionForTrx(Map<String, DimensionVO> dimList, AnalyticsRequest request) {
		// Each category of a dimension-attribute condition is mapped to that dimension's level
		// count, and a repeated category keeps one entry. Every such category must be in dimList,
		// which holds only dimensions the owner can view.
		Map<String, Integer> dimensionList = new HashMap<String, Integer>();
		for (AnalyticCondition condition : request.getAnalyticConditions()) {
			if (condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE)) {
				dimensionList.put(condition.getCategory(), new Integer(dimList.get(condition.getCategory()).getLevels()));
			}
		}
		request.setDefaultDimension(dimensionList);
	}

	private void setBaseDimensionForDim(Map<String, DimensionVO> dimList, AnalyticsRequest request) {
		Map<String, Integer> dimensionList = new HashMap<String, Integer>();
		// Only the first condition is used, so the list must not be empty and its category must
		// name a dimension in dimList.
		AnalyticCondition condition = request.getAnalyticConditions().get(0);
		dimensionList.put(condition.getCategory(), new Integer(dimList.get(condition.getCategory()).getLevels()));
		request.setDefaultDimension(dimensionList);
	}

	/**
	 * Parse analytic conditions.
	 * 
	 * @param master
	 * @return
	 */
	private List<AnalyticCondition> getAnalyticsConditions(AnalyticMaster master) {
		// Each condition is copied field by field, in order, into a new AnalyticConditionImpl, so
		// later changes to the request leave the master untouched.
		List<AnalyticCondition> conditions = new ArrayList<AnalyticCondition>();
		for (AnalyticCondition tempCondition : master.getConditions()) {
			AnalyticCondition condition = new AnalyticConditionImpl();
			condition.setCategory(tempCondition.getCategory());
			condition.setAttribute(tempCondition.getAttribute());
			// Both limits pass through AnalyticUtility.getDecodeName, but a null high limit
			// becomes an empty string instead; the table name is not copied and is filled in
			// later.
			condition.setLowLimit(AnalyticUtility.getDecodeName(tempCondition.getLowLimit()));
			if (null != (tempCondition.getHighLimit())) {
				condition.setHighLimit(AnalyticUtility.getDecodeName(tempCondition.getHighLimit()));
			} else
				condition.setHighLimit("");
			condition.setOperator(tempCondition.getOperator());
			condition.setType(tempCondition.getType());
			condition.setCumulative(tempCondition.isCumulative());
			condition.setPercentTotalOption(tempCondition.getPercentTotalOption());
			condition.setLevel(tempCondition.getLevel());
			condition.setHiddenRule(tempCondition.isHiddenRule());

			conditions.add(condition);
		}
		return conditions;
	}

}
