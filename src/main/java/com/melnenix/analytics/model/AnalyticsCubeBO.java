/*
 * Business logic for analytics reports on one cube, identified by the cubeId given at
 * construction. Report lists are built from stored masters with per-user status, and any report
 * still pending has its status refreshed from the reporting engine. Creating, regenerating and
 * templating a report all follow one path: fill the request with filters, default measures and
 * transaction table names, submit it to the engine, then store the master, conditions, filters and
 * an Analytic holding the returned eriId. Reading a report first rebuilds its column list for the
 * report type. After a data refresh, each report is checked against the new cube metadata and is
 * either invalidated or pruned.
 */
package com.melnenix.analytics.model;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.exceptions.DataAccessException;
import com.melnenix.analytics.common.util.AnalyticUtil;
import com.melnenix.analytics.common.valueobjects.AnalyticReportHeaderVO;
import com.melnenix.analytics.common.valueobjects.AnalyticReportVO;
import com.melnenix.analytics.common.valueobjects.AnalyticRequestContext;
import com.melnenix.analytics.common.valueobjects.AnalyticSearchContext;
import com.melnenix.analytics.common.valueobjects.AnalyticTemplateVO;
import com.melnenix.analytics.common.valueobjects.AnalyticsRequest;
import com.melnenix.analytics.common.valueobjects.AttributeVO;
import com.melnenix.analytics.common.valueobjects.ColumnVO;
import com.melnenix.analytics.common.valueobjects.DimensionFilter;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.common.valueobjects.MeasureVO;
import com.melnenix.analytics.model.dao.AnalyticReportDAO;
import com.melnenix.analytics.model.dao.CubeDAO;
import com.melnenix.analytics.model.dao.CubeDAOFactory;
import com.melnenix.analytics.model.dao.SavServicesDAO;
import com.melnenix.analytics.model.dao.SavServicesDAOImpl;
import com.melnenix.analytics.model.helpers.AnalyticReportFactory;
import com.melnenix.analytics.model.helpers.AnalyticRequestDispatcher;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.ICubeService;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.DetailColumn;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.DimensionNodeLeafDetail;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.dbaccess.DataAccessService;
import com.melnenix.service.dbaccess.DataAccessServiceFactory;
import com.melnenix.service.olap.exception.OlapException;
import com.melnenix.viewer.ReportViewType;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.melnenix.viewer.reports.TopnReportMeta;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACPermission;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.CubemACLUtil;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.FactMeta;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.analytic.Analytic;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.AnalyticFilter;
import com.dorsavik.expensemap.analytic.AnalyticFilterMember;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.AnalyticMasterHome;
import com.dorsavik.expensemap.analytic.AnalyticsDataPointsLabel;
import com.dorsavik.expensemap.analytic.AnalyticsTrendPreferences;
import com.dorsavik.expensemap.analytic.ColumnType;
import com.dorsavik.expensemap.analytic.ConditionType;
import com.dorsavik.expensemap.analytic.DimensionFilterType;
import com.dorsavik.expensemap.analytic.PercentTotalOptions;
import com.dorsavik.expensemap.analytic.ReportStatus;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.analytic.TopnAnalyticCondition;
import com.dorsavik.expensemap.analytic.TrendAnalyticCondition;
import com.dorsavik.expensemap.analytic.impl.AnalyticMasterImpl;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.exception.CubeCreateUpdateException;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view2.ZSession;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * An instance holds only the cube id. Each method creates its own DAOs, so an instance carries no
 * other state from one call to the next.
 */
public class AnalyticsCubeBO {

	private static final ClassLogger LOGGER;

	/**
	 * Scopes every DAO, cube-service lookup and home query here. In markAllAnalyticsStale a null
	 * value widens the lookup to all of the user's records.
	 */
	private String cubeId;

	static {
		LOGGER = ClassLogger
				.getInstance(AnalyticsCubeBO.class);
	}

	public AnalyticsCubeBO(String cubeId) {
		this.cubeId = cubeId;
	}

	/**
	 * Delegates to a new SavServicesDAOImpl for this cube and passes the user name. A
	 * DataAccessException is logged and rethrown as AnalyticsBusinessException with the dbError
	 * key, so callers see a single exception type.
	 */
	public DimensionVO[] getDimensions(String user)
			throws AnalyticsBusinessException {
		try {
			return (new SavServicesDAOImpl(cubeId))
					.getDimensions(user);
		} catch (DataAccessException e) {
			LOGGER.error("getDimensions()",
					"Failed to get dimensions",
					e);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.dbError", e);
		}
	}

	/**
	 * Uses the same delegation as getDimensions, but passes no user, so nothing user-specific goes
	 * into the DAO call.
	 */
	public MeasureVO[] getMeasures()
			throws AnalyticsBusinessException {
		try {
			return (new SavServicesDAOImpl(cubeId))
					.getMeasures();
		} catch (DataAccessException e) {
			LOGGER.error("getDimensions()",
					"Failed to get dimensions",
					e);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.dbError", e);
		}
	}

	/**
	 * Returns the transaction-level attributes the DAO reports for this user. Failures are mapped
	 * to the dbError business exception, as in getDimensions.
	 */
	public AttributeVO[] getAttributesForTransaction(
			String user) throws AnalyticsBusinessException {
		try {
			return (new SavServicesDAOImpl(cubeId))
					.getTransactionAttributes(user);
		} catch (DataAccessException e) {
			LOGGER
					.error(
							"getDimensions()",
							"Failed to get attributes for Transaction",
							e);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.dbError", e);
		}
	}

	/**
	 * Finds this cube's DataSet, which supplies the engine URL and the id used for top-report
	 * lookups. It then finds the masters matching the search context for the user and turns them
	 * into headers. Before returning, it refreshes the status of pending headers from the engine.
	 * An ObjectNotFoundException from the lookups becomes the same dbError business exception.
	 */
	public AnalyticReportHeaderVO[] getAnalyticReportList(
			AnalyticSearchContext context, ACUser user)
			throws AnalyticsBusinessException {
		try {
			DataSet ds = Model3Util
					.getDataSetHome().findByCubeMetaID(cubeId);
			List<AnalyticMaster> bookmarkList = Model3Util
					.getAnalyticMasterHome()
					.findByAnalyticSearchCriteria(context,
							cubeId, user);
			List<AnalyticReportHeaderVO> headerVOs = populateReportHeader(
					ds, bookmarkList, user);
			AnalyticReportHeaderVO reports[] = headerVOs
					.toArray(new AnalyticReportHeaderVO[headerVOs.size()]);
			// Updates the header objects inside the array, so the returned array already carries
			// the engine's latest status for pending reports.
			updateReportStatus(reports,
					ds.getAnalyticsReportingEngineUrl());
			return reports;
		} catch (DataAccessException e) {
			LOGGER.error("getAnalyticReportList",
					"Failed to get report list", e);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.dbError", e);
		} catch (ObjectNotFoundException e) {
			LOGGER.error("getAnalyticReportList",
					"Failed to get Object", e);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.dbError", e);
		}
	}

	/**
	 * Builds one header per master and keeps the input order. Status and eriId depend on who is
	 * asking, so the same master can show differently to its owner and to a viewer.
	 */
	private List<AnalyticReportHeaderVO> populateReportHeader(
			DataSet ds, List<AnalyticMaster> bookmarkList, ACUser currentUser)
			throws DataAccessException {
		List<AnalyticReportHeaderVO> newList = new ArrayList<AnalyticReportHeaderVO>();
		// The formatter pattern is the user's date format, a space, then the application time
		// format. For example, dd/MM/yyyy and HH:mm give "dd/MM/yyyy HH:mm". The formatter is set
		// to the user's time zone.
		String userDateTimeFormat = currentUser
				.getDateFormat()
				+ " "
				+ ExpenseMapAppProperties.getTimeFormat();
		DateFormat formatter = new SimpleDateFormat(userDateTimeFormat);
		formatter.setTimeZone(currentUser.getTimeZone());
		// Both top-report id lists are fetched once before the loop, so each master needs only two
		// list lookups.
		List<Integer> publicTopReportAnalyticsIds = TopnReportsLogic.getInstance()
				.getPublicTopReportAnalyticsIds(ds.getId());
		List<Integer> privateTopReportAnalyticsIds = TopnReportsLogic.getInstance()
				.getPrivateTopReportAnalyticsIds(ds.getId());
		
		for (AnalyticMaster master : bookmarkList) {
			AnalyticReportHeaderVO header = new AnalyticReportHeaderVO();
			header.setId(master.getId().toString());
			header.setType(master.getReportType());
			header.setName(master.getReportName());
			header.setUser(master.getAcUser());
			header.setDateCreated(master.getDateCreated());
			header.setDateCreatedStr(formatter.format(master
					.getDateCreated()));
			header.setDescription(master.getReportDescription());
			header.setTemplate(master.isTemplate());
			header.setTopReport(publicTopReportAnalyticsIds.contains(master.getId()));
			header.setPrivateTopReport(privateTopReportAnalyticsIds.contains(master.getId()));
			// The owner's Analytic is used when it is INVALID, so INVALID shows for any current
			// user. It is also used when the current user is the owner or root. In every other
			// case the current user's own Analytic is used. With no Analytic, a template gets
			// eriId "0" and NOT_APPLICABLE, and any other report gets eriId "-1" and COMPLETED.
			Analytic ownersAnalytic = master.getAnalyticForUser(master
					.getAcUser());
			if (ownersAnalytic != null
					&& ownersAnalytic.getStatus().equals(ReportStatus.INVALID)) {
				header.setEriId(ownersAnalytic.getEriReportId());
				header.setStatus(ownersAnalytic.getStatus());
			} else if (ownersAnalytic != null
					&& (currentUser.equals(master.getAcUser()) || currentUser
							.isRootUser())) {
				header.setEriId(ownersAnalytic.getEriReportId());
				header.setStatus(ownersAnalytic.getStatus());
			} else {
				Analytic analytic = master
						.getAnalyticForUser(currentUser);
				if (analytic != null) {
					header.setEriId(analytic.getEriReportId());
					header.setStatus(analytic.getStatus());
				} else if (master.isTemplate()) {
					header.setEriId("0");
					header.setStatus(ReportStatus.NOT_APPLICABLE);
				} else {
					header.setEriId("-1");
					header.setStatus(ReportStatus.COMPLETED);
				}
			}
			newList.add(header);
		}

		return newList;
	}

	/**
	 * Only headers that are RUNNING, SUBMITTED or UNKNOWN are sent to the engine, all in one
	 * queryStatus call. The results are matched back to the reports by id. If that call throws
	 * AnalyticsBusinessException, zportStarted becomes false, each pending header is set to
	 * UNKNOWN and nothing is written to storage. An empty reports array returns without any call.
	 */
	private void updateReportStatus(
			AnalyticReportHeaderVO reports[], String reportingEngineUrl)
			throws AnalyticsBusinessException {
		boolean zportStarted = true;
		if (reports.length > 0) {
			List<AnalyticReportHeaderVO> checkStatusList = new ArrayList<AnalyticReportHeaderVO>();
			for (int i = 0; i < reports.length; i++) {
				AnalyticReportHeaderVO candidate = reports[i];
				if (ReportStatus.RUNNING.equals(candidate.getStatus())
						|| ReportStatus.SUBMITTED.equals(candidate
								.getStatus())
						|| ReportStatus.UNKNOWN
								.equals(candidate.getStatus()))
					checkStatusList.add(candidate);
			}

			// This array holds the same header instances as reports, so any change queryStatus
			// makes to them is already visible through reports.
			AnalyticReportHeaderVO reportHeaderVOs[] = new AnalyticReportHeaderVO[checkStatusList
					.size()];
			checkStatusList
					.toArray(reportHeaderVOs);
			try {
				try {
					// With no pending header the engine is not contacted, and zportStarted stays
					// true.
					if (reportHeaderVOs.length > 0)
						(new AnalyticRequestDispatcher())
								.queryStatus(
										reportingEngineUrl,
										reportHeaderVOs);
				} catch (AnalyticsBusinessException abe) {
					zportStarted = false;
				}
				// For each report, the pending array is scanned until a header with the same id is
				// found. The scan stops at the first match, and reports that were not pending keep
				// their status. The cost is reports times pending: 50 reports with 5 pending means
				// at most 250 id comparisons.
				for (int i = 0; i < reports.length; i++) {
					AnalyticReportHeaderVO report = reports[i];
					AnalyticReportHeaderVO statusReports[] = reportHeaderVOs;
					int statusCount = statusReports.length;
					int index = 0;
					while (index < statusCount) {
						AnalyticReportHeaderVO reportHeaderVO = statusReports[index];
						if (!report.getId().equals(
								reportHeaderVO.getId())) {
							index++;
							continue;
						}
						if (zportStarted)
							report.setStatus(reportHeaderVO
									.getStatus());
						else
							report
									.setStatus(ReportStatus.UNKNOWN);
						break;
					}
				}

				// Statuses are stored only when the engine answered, so a failed query never
				// writes UNKNOWN into stored Analytic records.
				if (zportStarted)
					updateReportStatus(reportHeaderVOs);
			} catch (DataAccessException dae) {
				LOGGER
						.error(
								"updateReportStatus(AnalyticReportHeaderVO[], CubeDAO)",
								"Failed to update report status due to DataAccessException",
								dae);
				throw new AnalyticsBusinessException(
						"error.com.melnenix.analytics.dbError", dae);
			}
		}
	}

	/**
	 * Loads every Analytic for the headers' eriIds in one query. For each header, it sets the
	 * status on the first loaded Analytic whose eriId matches, ignoring case. An empty array
	 * returns before the query is made.
	 */
	private void updateReportStatus(AnalyticReportHeaderVO[] headerVOs)
			throws DataAccessException {
		if (headerVOs.length == 0)
			return;
		String eriReportIds[] = new String[headerVOs.length];
		for (int i = 0; i < headerVOs.length; i++)
			eriReportIds[i] = headerVOs[i].getEriId();

		// The query result may be in any order, hence the nested scan below. With 5 headers and 5
		// results, that is at most 25 comparisons.
		List<Analytic> analyticList = Model3Util
				.getAnalyticHome().findByEriReportIds(
						eriReportIds);
		for (int i = 0; i < headerVOs.length; i++) {
			AnalyticReportHeaderVO header = headerVOs[i];
			for (Iterator analyticIterator = analyticList.iterator(); analyticIterator
					.hasNext();) {
				Analytic analytic = (Analytic) analyticIterator.next();
				if (header.getEriId().equalsIgnoreCase(
						analytic.getEriReportId())) {
					analytic.setStatus(header.getStatus());
					break;
				}
			}

		}

	}

	/**
	 * Fills the request's filter lists from the DAO. Context filters come from the session if the
	 * request asks for them, and session filters come by user name if asked. Security filters are
	 * loaded only when the caller passes true. If includeSecurityFilters is false, any session
	 * override is merged into whatever security list the request already carries.
	 */
	private void populateFilters(SavServicesDAO dao,
			AnalyticsRequest request, String userName, ZSession zs, boolean includeSecurityFilters)
			throws DataAccessException {
		if (request.isIncludeContextFilters()) {
			request.setDimContextFilters(dao
					.getContextFilters(zs));
		}
		if (request.isIncludeSessionFilters()) {
			request.setDimSessionFilters(dao
					.getSessionFilters(userName));
		}
		if (includeSecurityFilters) {
			request.setDimSecurityFilters(dao
					.getSecurityFilters(userName));
		}
		// Runs after the security filters are loaded, so override nodes join the per-dimension
		// filters just fetched instead of being replaced by them.
		if (zs.getOverrideSecurityFilters()) {
			request.setDimSecurityFilters(addOverrideSecurityFilters(zs, request.getDimSecurityFilters()));
		}
	}

	/**
	 * Changes the list passed in and returns that same list. For each dimension in the session's
	 * override map, override nodes go into the first existing security filter for that dimension.
	 * If there is none, a new SECURITY_FILTER is appended. securityList must not be null.
	 */
	private List<DimensionFilter> addOverrideSecurityFilters(ZSession zs,
			List<DimensionFilter> securityList) {
		DimensionFilter filter = null;
		Map<String, List<DimensionNode>> secFilterOverride = zs.getOverrideSecurityFilterMap();
		Set<String> keySet = secFilterOverride.keySet();
		for (String dimStr : keySet) {
			filter = null;
			List<DimensionNode> dimNodeList = secFilterOverride.get(dimStr);
			// reuse the security filter of this dimension, or create one for the
			// overridden security filters of the session
			for (DimensionFilter dimensionFilter : securityList) {
				if (dimStr.equals(dimensionFilter.getDimension())) {
					filter = dimensionFilter; 
					break;
				}
			}
			if (filter == null) {
				filter = new DimensionFilter();
				filter.setType(DimensionFilterType.SECURITY_FILTER);
				filter.setDimension(dimStr);
				securityList.add(filter);
			}
			// Each override node is recorded twice on the filter: its own id as a filter node, and
			// through getNodeId the leaf ids it covers.
			for (DimensionNode node : dimNodeList) {
				filter.addFilterNodeId(node.getId());
				getNodeId(dimStr, node.getId(), filter);
			}
		}
		return securityList;
	}

	/**
	 * Adds to the filter the leaf node ids covered by filterNodeId in dimName. If the node is at
	 * the dimension's last level, only its own id is added. Otherwise every leaf id the cube
	 * service returns beneath it is added. For a dimension with 3 levels, a level-3 node adds
	 * itself and a level-1 node adds all of its level-3 descendants.
	 */
	private void getNodeId(String dimName, int filterNodeId, DimensionFilter filter) {
		Cube cube = null;
		try {
			// An unloaded cube is rethrown as the unchecked IllegalStateException, because
			// addOverrideSecurityFilters declares no checked exceptions.
			cube = getCube();
		} catch (DataAccessException e) {
			LOGGER.info("getNodeId "+e.getMessage());
			throw new IllegalStateException(e);
		}
		Dimension d = cube.getDimension(dimName);
	    DimensionNode dNode = CubeServiceProvider.getCubeService().getNode(cube,d, filterNodeId);
	    if(dNode.getLevel() == d.getLevels())
    	  filter.addNodeId(filterNodeId); // is a leaf node
	    else
	    {
	    	DimensionNodeLeafDetail l = CubeServiceProvider.getCubeService().getLeafNodes(cube, d, dNode);
	    	
	    	for (int j: l.getLeafNodeIds())
	       filter.addNodeId(j);
	    }
	}

	/**
	 * Rejects a name this user already uses for a non-template report in this cube. It then
	 * prepares the request: engine JDBC URL, default measures unless the type is TRANSACTION, all
	 * filters including security, optional template filters, and transaction table names. The
	 * request is submitted to the engine. Only then are the master and its children stored, and
	 * the creator's self role is given all permissions on the master.
	 */
	public void createAnalyticReport(
			AnalyticsRequest analyticsRequest, ZSession zs) throws AnalyticsBusinessException {
		CubeDAO cubeDAO = CubeDAOFactory.getCubeDAO(cubeId);
		String eriReportId = null;
		AnalyticMaster analyticMaster = null;
		try {
			// The false flag limits the check to non-templates, so a report may share its name
			// with a template.
			if (testNameExists(analyticsRequest.getReportName(),
					analyticsRequest.getUserId(), false))
				throw new AnalyticsBusinessException(
						"error.com.melnenix.analytics.duplicateReportName",
						new Exception("Duplicate test name "
								+ analyticsRequest.getReportName()));
			// set connection string
			analyticsRequest.setConnectionString(zs.getDataSet().getAnalyticsReportingEngineJDBCUrl());
			SavServicesDAO dao = new SavServicesDAOImpl(cubeId);

			// TRANSACTION reports are submitted without default measures. Every other type carries
			// the cube's full measure list from the DAO.
			if(!ReportType.TRANSACTION.equals(analyticsRequest.getReportType())){
				analyticsRequest.setDefaultMeasures(dao.getMeasuresList());
			}

			populateFilters(dao,analyticsRequest,analyticsRequest.getUserName(), zs, true);

			// Template filters are appended to the context and session lists loaded above. Both
			// lists, and both filter-map entries, must be non-null for addAll to work.
			if (analyticsRequest.isIncludeTemplateFilters()){
				Map<DimensionFilterType, List<DimensionFilter>> filterMap = cubeDAO.getAnalyticFilters(String.valueOf(analyticsRequest.getTemplateId()));
				analyticsRequest.getDimContextFilters().addAll(filterMap.get(DimensionFilterType.CONTEXT_FILTER));
				analyticsRequest.getDimSessionFilters().addAll(filterMap.get(DimensionFilterType.SESSION_FILTER));
			}
			
			//Set transaction attribute table name
		    setTransactionAttributeTableName(dao,analyticsRequest);

			// The engine call comes before anything is stored, so if it throws, no master, filter
			// or Analytic is created for this request.
			eriReportId = (new AnalyticRequestDispatcher())
					.submitReportRequest(zs.getDataSet().getAnalyticsReportingEngineUrl(),
							analyticsRequest);
			
			// createReportHeader builds the master from the request, cube meta and user. The calls
			// that follow attach conditions, filters and the run record to it.
			analyticMaster = cubeDAO.createReportHeader(analyticsRequest,zs.getCubeMeta(), zs.getUser());
			List<AnalyticCondition> conditions = cubeDAO.createReportConditions(analyticsRequest.getAnalyticConditions());
			
			for (AnalyticCondition condition : conditions){
				analyticMaster.addCondition(condition);
			}
			if(null != analyticsRequest.getTrendAnalyticCondition()){
				analyticMaster.updateTrendCondition(analyticsRequest.getTrendAnalyticCondition());
			}
			if(null != analyticsRequest.getTopnAnalyticCondition()){
				analyticMaster.updateTopnCondition(analyticsRequest.getTopnAnalyticCondition());
			}

			List<AnalyticFilter> analyticFilterList = null;
			
			// Context, session and security filters are converted separately and all added to the
			// master. The stored report therefore keeps the security filters that applied when it
			// was built.
			analyticFilterList = cubeDAO.createReportFilters(analyticsRequest.getDimContextFilters());
			for (AnalyticFilter analyticFilter : analyticFilterList)
				analyticMaster.addFilter(analyticFilter);
			
			analyticFilterList = cubeDAO.createReportFilters(analyticsRequest.getDimSessionFilters());
			for (AnalyticFilter analyticFilter : analyticFilterList)
				analyticMaster.addFilter(analyticFilter);
			
			analyticFilterList = cubeDAO.createReportFilters(analyticsRequest.getDimSecurityFilters());
			for (AnalyticFilter analyticFilter : analyticFilterList)
				analyticMaster.addFilter(analyticFilter);

			// A positive category also registers the report as a top report for the data set. This
			// reads the master id and owner, so createReportHeader must already have set both.
			if (analyticsRequest.getCategory() > 0){
				TopnReportMeta reportMeta = new TopnReportMeta();
				reportMeta.setReportTypeId(2);
				reportMeta.setName(analyticMaster.getReportName());
				reportMeta.setCategoryId(analyticsRequest.getCategory());
				reportMeta.setCreatorId(analyticMaster.getAcUser().getId());
				reportMeta.setAnaltyicsReportId(analyticMaster.getId().toString());
				reportMeta.setDatasetId(zs.getDataSet().getId());
				TopnReportsLogic.getInstance().createTopnReport(reportMeta);
			}

			// The Analytic is the owner's run record. It ties the engine's eriId to the request's
			// priority and expiry and starts as SUBMITTED, so the next report list asks the engine
			// for its status.
			Analytic analytic = Model3Util.getAnalyticHome().create();
			analytic.setAcUser(analyticMaster.getAcUser());
			analytic.setPriority(String.valueOf(analyticsRequest.getPriority()));
			analytic.setExpiration(analyticsRequest
					.getExpirationDate());
			analytic.setEriReportId(eriReportId);
			analytic.setStatus(ReportStatus.SUBMITTED);
			analyticMaster.addAnalytic(analytic);
			
			// Gives the creator's self role every permission on the new master's access object.
			ACUtil.setHasAllPermissions(zs.getUser().getSelfRole(), analyticMaster.getACObject(), true);
						
		} catch (DataAccessException e1) {
			LOGGER.error(
					"createAnalyticReport(AnalyticsRequest analyticsRequest,ZSession zs)",
					"Failed to create Report Header", e1);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.dbError", e1);
		}
	}

	/**
	 * Sets a table name on every TRANSACTION_ATTRIBUTE condition and leaves other types unchanged.
	 * The request's condition list must not be null.
	 */
	private void setTransactionAttributeTableName(SavServicesDAO dao,
			AnalyticsRequest analyticsRequest) throws DataAccessException {
	   List<AnalyticCondition> conditions = analyticsRequest.getAnalyticConditions();
	   for(AnalyticCondition condition: conditions){
		   if(ConditionType.TRANSACTION_ATTRIBUTE.equals(condition.getType()))
			   condition.setTableName(getTableNameForAttribute(dao, condition.getAttribute()));
	   }
	}

	/**
	 * Scans all transaction detail columns of the loaded cube for a case-insensitive name match.
	 * Because the scan does not stop at a match, the last matching column's table wins. The result
	 * is null when nothing matches.
	 */
	private String getTableNameForAttribute(SavServicesDAO dao, String attribute) throws DataAccessException {
		String tableName=null;
		Cube cube = getCube();
		DetailColumn[] cols = cube.getTxnDetailColumns();
			for(DetailColumn col : cols){
				if(col.getName().equalsIgnoreCase(attribute) ){
					tableName=col.getTableName();
			}
		}
		
		return tableName;
	}

	/**
	 * Gets the in-memory cube for cubeId from the cube service. A null result becomes a
	 * DataAccessException naming the cube, so every caller receives a non-null cube.
	 */
	private Cube getCube() throws DataAccessException{
		Cube cube =	CubeServiceProvider
		.getCubeService().getCube(cubeId);
		if(null == cube)
			throw new DataAccessException(new Exception("Cube " + cubeId + " is not loaded."));
		return cube;
	}

	/**
	 * Counts masters in this cube with the same user, report name and template flag. Any count
	 * other than zero means the name is taken.
	 */
	private boolean testNameExists(String reportName, String userId,
			boolean isTemplate) {
		int count = Model3Util
				.getAnalyticMasterHome()
				.findCountByCubeMetaandUserandReportNameandIsTemplate(cubeId,
						userId, reportName, isTemplate);
		return count != 0;
	}

	/**
	 * Picks the report DAO for the context's report type. On a fresh request it reloads the
	 * conditions and the three filter groups, then rebuilds the column list for the type. TREND is
	 * rebuilt on every call, fresh or not, so a non-fresh TREND context must already hold its
	 * conditions. DataAccessException maps to dbError and other unexpected exceptions map to
	 * unknownError.
	 */
	public AnalyticReportVO getAnalyticReport(AnalyticRequestContext context, Locale locale)
			throws AnalyticsBusinessException {
		CubeDAO cubeDao = CubeDAOFactory.getCubeDAO(cubeId);
		SavServicesDAO savDao = new SavServicesDAOImpl(cubeId);
		AnalyticReportDAO dao = AnalyticReportFactory.getInstance().getReportDAO(context.getReportType(),cubeId);

		try {

			// Only fresh requests reload from storage. Later requests, such as paging, reuse the
			// conditions, filters and columns already on the context.
			if (context.isFreshRequest()){
				List<AnalyticCondition> conditions = cubeDao.getAnalyticsConditions(context.getReportId());	
				context.setAnalyticConditions(conditions);

				Map<DimensionFilterType, List<DimensionFilter>> filterMap = cubeDao.getAnalyticFilters(context.getReportId());
				context.setSecurityFilters(filterMap.get(DimensionFilterType.SECURITY_FILTER));
				context.setContextFilters(filterMap.get(DimensionFilterType.CONTEXT_FILTER));
				context.setSessionFilters(filterMap.get(DimensionFilterType.SESSION_FILTER));
				// populate columns
				if(context.getReportType().equals(ReportType.TRANSACTION))
					processTransactionReportConditions(context, savDao, locale);
				else if(context.getReportType().equals(ReportType.DIMENSION))
					processDimensionReportConditions(context, savDao, locale);
				else if(context.getReportType().equals(ReportType.TOPN)) {
					TopnAnalyticCondition topnAnalyticCondition = cubeDao.getTopNAnalyticCondition(context.getReportId());
					updateSortByDisplayNameInTopNCondition(topnAnalyticCondition,cubeDao,context,locale);
					context.setTopnAnalyticCondition(topnAnalyticCondition);
					processDimensionReportConditions(context, savDao, locale);
				}
			}
			// The trend condition and data-point columns are loaded here whether or not the
			// request is fresh.
			if(context.getReportType().equals(ReportType.TREND)) {
				context.setTrendAnalyticCondition(cubeDao.getTrendAnalyticCondition(context.getReportId(),locale));
				processTrendReportConditions(context, dao, savDao, locale);
			}

			AnalyticReportVO report = dao.getReport(context);
			if(context.getChartMeasure() != null){
				report.setChartMeasure(context.getChartMeasure());
			}
			if(context.getColumnForChart() != null){
				report.setColumnForChart(context.getColumnForChart());
			}
			return report;
		} catch (DataAccessException e) {
			LOGGER.error("getAnalyticReport",
					"Failed to get report", e);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.dbError", e);
		} catch(AnalyticsBusinessException abe){
			throw abe;
		}catch(Exception e){
			LOGGER.error("getAnalyticReport",
					"Failed to get report", e);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.unknownError", e);
		}finally{
			// The report DAO is closed on every exit path, including the rethrows above.
			if(dao != null) 
				dao.close();
		}
	}


	/**
	 * Builds a readable label for the top-n sort. With a selected level, it names the level and
	 * the dimension. Without one, the label is the display name of the measure named by a
	 * hidden-rule condition. getSortBy must contain a space in the level case.
	 */
	private void updateSortByDisplayNameInTopNCondition(TopnAnalyticCondition condition,CubeDAO cubeDao,AnalyticRequestContext context, Locale locale) throws DataAccessException, AnalyticsBusinessException {
		MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
		if (condition.getSelectedLevel()!= null) {
			DimensionVO[] dimensionVOs = getDimensions(context.getUser());
			// Splits sortBy at its first space. For example, "Vendor Count" gives the dimension
			// "Vendor" and the remainder " Count", leading space included.
			String dimName = condition.getSortBy().substring(0,condition.getSortBy().indexOf(" "));
			String countStrLebel = condition.getSortBy().substring(condition.getSortBy().indexOf(" "));
			for(DimensionVO dimensionVO : dimensionVOs){
				if(dimensionVO.getName().equalsIgnoreCase(dimName)){
					StringBuilder displayName = new StringBuilder();
					if(condition.getSelectedLevel().equals("-1")){
						displayName.append(context.getEmResourceBundle().getValue("ui.label.leaf.level.node")).append(" ");
						displayName.append(dimensionVO.getDisplayName()).append(" ").append(countStrLebel);
					}else{
						// Levels are shown one lower than stored. A selected level of "3" gives
						// the ui.label.level text, then 2, then the dimension display name and "
						// Count".
						displayName.append(context.getEmResourceBundle().getValue("ui.label.level")).append(" ").append(Integer.parseInt(condition.getSelectedLevel()) - 1).append(" ");
						displayName.append(dimensionVO.getDisplayName()).append(" ").append(countStrLebel);
					}
					condition.setSortByDisplayName(displayName.toString());
					break;
				}
			}
		} else {
			// Conditions are reloaded from storage instead of read from the context. Each
			// hidden-rule condition overwrites the label, so the last one wins.
			List<AnalyticCondition> conditions = cubeDao.getAnalyticsConditions(context.getReportId());	
			for(AnalyticCondition analyticCondition: conditions){
				if(analyticCondition.isHiddenRule()){
					MeasureMeta measure = getMeasureMetaByName(context.getAcUser(),analyticCondition.getAttribute());
					condition.setSortByDisplayName(nameResolver.getMeasureDisplayName(measure));
				}
			}
		}
	}

	/**
	 * Builds the ordered column list for a trend report: dimension-attribute columns first, then
	 * per data point one pivot column for each count condition, each viewable measure condition,
	 * and each default measure not yet present. The base dimension is the first condition's
	 * category, so the list must not be empty. The LinkedHashMap is keyed by column name, so a
	 * repeated name keeps its first position.
	 */
	private void processTrendReportConditions(AnalyticRequestContext context,
			AnalyticReportDAO dao, SavServicesDAO savDao, Locale locale) throws DataAccessException {
		List<AnalyticCondition> conditions = context.getAnalyticConditions();
		context.setBaseDimension(conditions.get(0).getCategory());
		Map<String,ColumnVO> displayColumns = new LinkedHashMap<String,ColumnVO>();
		String displayName="";
		ReportViewType viewType = context.getViewType();


		List<MeasureMeta> analyticsMeasures = savDao
		.getDefaultMeasure(context.getUser(), context.getBaseDimension());
				
		List<AnalyticsDataPointsLabel> dataPointLabels = dao.getTrendReportDataPoints(context.getEriId());
		ColumnVO column = new ColumnVO();
		MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
		// A column is reused as a placeholder; each added entry gets a fresh ColumnVO, so entries
		// never share an instance.
		for(AnalyticCondition condition :conditions){
			if(condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE)){
				String condColumnName = getColumnName(condition);
				column = new ColumnVO();
				column.setName(condColumnName);
				condition.setAttributeDisplayName(AnalyticUtil.getConditionAttributeDisplayName(condition, locale, context));
				column.setDisplayName(getColumnDisplayName(condition));
				displayColumns.put(column.getName(), column);
			}
		}

		
		//Construct Trend Dim Count condition user preferences
		for(AnalyticCondition condition :conditions){
			// Each count condition produces one column per data point. The column name is the
			// pivot expression from getSelectClauseConditionForTrendTable, and the database column
			// is its alias.
			if(condition.getType().equals(ConditionType.DIMENSION_COUNT)){
						String condColumnName = AnalyticUtil.getNameForTrendDimCountCondition(condition);
						condition.setAttributeDisplayName(AnalyticUtil.getConditionAttributeDisplayName(condition, locale, context));
						String condDisplayName = AnalyticUtil.getDisplayNameForTrendDimCountCondition(condition);
						for(AnalyticsDataPointsLabel datapointLabel: dataPointLabels){
							column = new ColumnVO();
							column.setName(getSelectClauseConditionForTrendTable(datapointLabel,condColumnName));
							column.setDbColumnNameForTrend(getConstructedDBColumnNameForTrend(datapointLabel, condColumnName));
							// For example, data point "Week 1" and condition display name "Vendor
							// Count" give the display name "Week_1_Vendor_Count".
							displayName =  datapointLabel.getDataPointLabel() + "_" + condDisplayName;
							displayName = displayName.replaceAll(" ", "_");
							column.setDisplayName(displayName);
							displayColumns.put(column.getName(), column);
						}
			}
		}		
		
		//Construct Trend Dim Measure Condition User Preferences
		for(AnalyticCondition condition :conditions){
			if(condition.getType().equals(ConditionType.DIMENSION_MEASURE)){
				MeasureMeta measure = getMeasureMetaByName(context.getAcUser(),condition.getAttribute());
				// A measure that is not a cube measure, or that the user cannot view, comes back
				// null and gets no columns.
				if(measure == null)
					continue;
				for(AnalyticsDataPointsLabel datapointLabel: dataPointLabels){
					column = new ColumnVO();
					column.setName(getSelectClauseConditionForTrendTable(datapointLabel,measure.getFieldName()));
					column.setDbColumnNameForTrend(getConstructedDBColumnNameForTrend(datapointLabel, measure.getFieldName()));
					displayName =  datapointLabel.getDataPointLabel() + "_" + nameResolver.getMeasureDisplayName(measure);
					displayName = displayName.replaceAll(" ", "_"); 
					column.setDisplayName(displayName);
					displayColumns.put(column.getName(), column);
				}
			}
		}

		//Construct Trend Measure Condition User Preferences (default measures)
		
		for (MeasureMeta measure :analyticsMeasures) {
			for(AnalyticsDataPointsLabel datapointLabel:dataPointLabels){
				column = new ColumnVO();
				String measureColumnName = getSelectClauseConditionForTrendTable(datapointLabel, measure.getFieldName());
				// Skips a default measure already added for this data point by a DIMENSION_MEASURE
				// condition, so each measure appears once per data point.
				if(!displayColumns.containsKey(measureColumnName)){
					column.setName(measureColumnName);
					column.setDbColumnNameForTrend(getConstructedDBColumnNameForTrend(datapointLabel, measure.getFieldName()));
					displayName =  datapointLabel.getDataPointLabel() + "_" + nameResolver.getMeasureDisplayName(measure);
					displayName = displayName.replaceAll(" ", "_"); 
					column.setDisplayName(displayName);
					displayColumns.put(measureColumnName, column);
				}
			}
		}		
		

		context.setUserPreferences(displayColumns.values().toArray(new ColumnVO[displayColumns.values().size()]));

		// Only the graph view needs a chart column or measure. Other views stop at the column
		// list.
		if(viewType == ReportViewType.GRAPH)
			populateChartColumn(context,analyticsMeasures);	
			
	}
	
	/**
	 * Returns a pivot expression followed directly by its alias. For example, node id 7 and column
	 * AMT give "SUM(IF(datapoint=7,AMT,0))7_AMT". The alias part equals
	 * getConstructedDBColumnNameForTrend for the same inputs, and the whole string doubles as the
	 * column map key.
	 */
	private String getSelectClauseConditionForTrendTable(
			AnalyticsDataPointsLabel datapoint, String columnName) {
		String datapointNodeId = datapoint.getDataPointNodeId();
		return  "SUM(IF(datapoint="+datapointNodeId+","+columnName+",0))" + datapointNodeId + "_" + columnName;
	}

	
	/**
	 * Joins the data point node id and the column name with an underscore. For example, 7 and AMT
	 * give "7_AMT".
	 */
	private String getConstructedDBColumnNameForTrend(AnalyticsDataPointsLabel datapoint,
			String columnName) {
		return datapoint.getDataPointNodeId() + "_"+ columnName;
	}

	/**
	 * Sets either the context's chart column (for a DIMENSION_COUNT choice) or its chart measure
	 * (for a DIMENSION_MEASURE choice). getAnalyticReport later copies these onto the report.
	 * Trend types are compared ignoring case. Any type other than discrete or continuous sets
	 * neither value.
	 */
	private void populateChartColumn(AnalyticRequestContext context, List<MeasureMeta> analyticsMeasures) {
		TrendAnalyticCondition trendCondition = context.getTrendAnalyticCondition();
		List<AnalyticCondition> conditions = context.getAnalyticConditions();
		ACUser acUser = context.getAcUser();
		if(trendCondition.getTrendType().equalsIgnoreCase("discrete")){

			//get first Increased By or Decreased By condition that is not a dimension attribute; it gives the chart column.
			AnalyticCondition conditionFound = null;
			// Operators are compared ignoring case. A chosen DIMENSION_MEASURE the user cannot
			// view sets a null chart measure.
			for(AnalyticCondition condition : conditions){
				if((condition.getOperator().equalsIgnoreCase("Increased By") || condition.getOperator().equalsIgnoreCase("Decreased By"))
						&& !condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE)){
					conditionFound = condition;
					break;
				}
			}
			if(conditionFound != null){
				//chart column from the dimension count condition
				if(conditionFound.getType().equals(ConditionType.DIMENSION_COUNT)){
					String condColumnName = AnalyticUtil.getNameForTrendDimCountCondition(conditionFound);
					String condDisplayName = AnalyticUtil.getDisplayNameForTrendDimCountCondition(conditionFound);
					ColumnVO temp = new ColumnVO();
					temp.setName(condColumnName);
					temp.setDisplayName(condDisplayName);
					context.setColumnForChart(temp);
				}else if(conditionFound.getType().equals(ConditionType.DIMENSION_MEASURE)){
					MeasureMeta measure = getMeasureMetaByName(acUser,conditionFound.getAttribute());
					context.setChartMeasure(measure);
				}
			}
		}else if(trendCondition.getTrendType().equalsIgnoreCase("continuous")){
			// chart the first dimension count or measure condition if present, else a default measure.
				AnalyticCondition conditionFound = null;
				// Unlike the discrete branch, any operator counts here. The first condition that
				// is not a dimension attribute is chosen.
				for(AnalyticCondition condition : conditions){
					if(!condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE)){
						conditionFound = condition;
						break;
					}
				}
				
				if(conditionFound != null){
					//chart column from the dimension count condition
					if(conditionFound.getType().equals(ConditionType.DIMENSION_COUNT)){
						String condColumnName = AnalyticUtil.getNameForTrendDimCountCondition(conditionFound);
						String condDisplayName = AnalyticUtil.getDisplayNameForTrendDimCountCondition(conditionFound);
						ColumnVO temp = new ColumnVO();
						temp.setName(condColumnName);
						temp.setDisplayName(condDisplayName);
						context.setColumnForChart(temp);
					}else if(conditionFound.getType().equals(ConditionType.DIMENSION_MEASURE)){
						MeasureMeta measure = getMeasureMetaByName(acUser,conditionFound.getAttribute());
						context.setChartMeasure(measure);
					}	
			}
			// With no such condition, the chart measure is the last cube measure among the default
			// measures; the loop has no break, so later entries overwrite earlier ones. If there
			// is none, it is the first cube measure in the cube meta that the user may view.
			if(conditionFound == null){
				MeasureMeta measure = null;
				if(!analyticsMeasures.isEmpty()){
					for (MeasureMeta measureMeta : analyticsMeasures){
						if (measureMeta.isCubeMeasure()){
							measure = measureMeta;
						}
					}
				}
				if(measure == null){
					measure = getFirstVisibleMeasure(acUser);
				}
				
				if(measure != null){
					context.setChartMeasure(measure);
				}
			}

		}
	}

	/**
	 * Builds the column list for dimension and top-n reports. Each condition adds one column, in
	 * order. A condition using PERCENT_OF_NODE_TOTAL is followed by an extra TOTAL_ column. One
	 * column per default measure of the base dimension comes last. The base dimension is the first
	 * condition's category, so the condition list must not be empty.
	 */
	private void processDimensionReportConditions(
			AnalyticRequestContext context, SavServicesDAO savDao, Locale locale)
			throws DataAccessException {


		List<AnalyticCondition> conditions = context.getAnalyticConditions();
		context.setBaseDimension(conditions.get(0).getCategory());
		Map<String,ColumnVO> displayColumns = new LinkedHashMap<String,ColumnVO>();
		ColumnVO column = new ColumnVO();
		MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
		
		for(AnalyticCondition condition :conditions){
			column = new ColumnVO();
			column.setName(getColumnName(condition));
			// With no display name on the condition, the raw attribute name is given to the
			// resolver as both the name and the fallback display name.
			if( condition.getAttributeDisplayName() ==null){ // no display name present
				AttributeVO attrVo = new AttributeVO();
				String attrName = condition.getAttribute();
				attrVo.setName(attrName);
				attrVo.setDisplayName(attrName);
				condition.setAttributeDisplayName(
						nameResolver.getAttributeDisplayName(attrVo,
								context.getBaseDimension(), context.getCubeId()));
			}
			column.setDisplayName(getColumnDisplayName(condition));
			displayColumns.put(column.getName(), column);
			
			// For example, attribute AMOUNT with display name "Amount" adds a column TOTAL_AMOUNT
			// labelled TOTAL_Amount, placed right after the AMOUNT column.
			if (PercentTotalOptions.PERCENT_OF_NODE_TOTAL.equals(condition.getPercentTotalOption())){
				column = new ColumnVO();
				column.setName("TOTAL_"+condition.getAttribute());
				column.setDisplayName("TOTAL_"+condition.getAttributeDisplayName());
				displayColumns.put(column.getName(), column);
			}
				
		}
		
		// Measure columns come after all condition columns. A measure whose field name equals an
		// earlier column name replaces that entry but keeps its position.
		for(MeasureMeta m:  savDao
		.getDefaultMeasure(context.getUser(), context.getBaseDimension())){
			column = new ColumnVO();
			column.setName(m.getFieldName());
			column.setDisplayName(nameResolver.getMeasureDisplayName(m));
			displayColumns.put(column.getName(), column);
			}
		
		context.setUserPreferences(displayColumns.values().toArray(new ColumnVO[displayColumns.values().size()]));
	}

	/**
	 * Starts from the user's saved transaction column preferences and fails with
	 * errkey.txn.prefernces.error when there are none. For each DIMENSION_ATTRIBUTE condition,
	 * every column is given a localized display name. A column whose table.name matches the
	 * condition's category.attribute, ignoring case, is marked for hierarchical rendering. The
	 * base dimension ends up as the category of the last dimension-attribute condition.
	 */
	private void processTransactionReportConditions(
			AnalyticRequestContext context, SavServicesDAO savDao, Locale locale)
			throws DataAccessException, AnalyticsBusinessException {

		ColumnVO[] columnVo = savDao.getTransactionPreferences(context
				.getUser(), locale);
		if (columnVo == null || columnVo.length == 0)
			throw new AnalyticsBusinessException(
					"errkey.txn.prefernces.error", new Exception());

		boolean dimIdColAdded = false;
		MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
		// Conditions of other types are ignored. If there is no DIMENSION_ATTRIBUTE condition, the
		// preferences are returned with their stored display names.
		for (AnalyticCondition condition : context.getAnalyticConditions()) {
			if (condition.getType().equals(
					ConditionType.DIMENSION_ATTRIBUTE)) {
				context.setBaseDimension(condition.getCategory());
				for (ColumnVO col : columnVo) {
					col.setDisplayName(nameResolver.getFactAttributeDisplayName(col, cubeId));
					// For example, condition VENDOR.NAME matches a column with table vendor and
					// name name, because both sides are compared ignoring case.
					if ((condition.getCategory() + "." + condition
							.getAttribute())
							.equalsIgnoreCase(col.getTableName() + "."
									+ col.getName())) {
						col.setHierarchicalRender(true);
						if (!dimIdColAdded) {
							// Reassigning columnVo does not change the array the running loop
							// already holds, so the new _ID column is visited only by later
							// conditions. The first match adds the column once, named after the
							// base dimension current at that time.
							columnVo = addDimIdColumn(columnVo, context);
							dimIdColAdded = true;
						}
					}
				}

			}
		}
		context.setUserPreferences(columnVo);
	}

	/**
	 * Maps a condition to its data column name. DIMENSION_COUNT becomes "L<level>_<attribute>", or
	 * "LEAF_<attribute>" for level -1, with spaces turned into underscores; level 2 and "Cost
	 * Center" give "L2_Cost_Center". A DIMENSION_ATTRIBUTE on full_nm becomes "<category>_NAME".
	 * Any other condition returns the attribute unchanged.
	 */
	private String getColumnName(AnalyticCondition condition) {
		if (condition.getType().equals(
				ConditionType.DIMENSION_COUNT)) {
			if (!condition.getLevel().equals("-1"))
				return "L" + condition.getLevel() + "_"
						+ condition.getAttribute().replaceAll(" ", "_");
			else
				return "LEAF_"
						+ condition.getAttribute().replaceAll(" ", "_");
		} else if (condition.getType().equals(
				ConditionType.DIMENSION_ATTRIBUTE)
				&& condition.getAttribute().equalsIgnoreCase("full_nm")) {
			return condition.getCategory() + "_NAME";
		} else
			return condition.getAttribute();
	}

	/**
	 * Follows the same branch rules as getColumnName, but uses the attribute display name, which
	 * must already be set for the count and default branches. The full_nm case is not localized.
	 */
	private String getColumnDisplayName(AnalyticCondition condition) {
		if (condition.getType().equals(
				ConditionType.DIMENSION_COUNT)) {
			if (!condition.getLevel().equals("-1"))
				return "L" + condition.getLevel() + "_"
						+ condition.getAttributeDisplayName().replaceAll(" ", "_");
			else
				return "LEAF_"
						+ condition.getAttributeDisplayName().replaceAll(" ", "_");
		} else if (condition.getType().equals(
				ConditionType.DIMENSION_ATTRIBUTE)
				&& condition.getAttribute().equalsIgnoreCase("full_nm")) {
			return condition.getCategory() + "_NAME";
		} else
			return condition.getAttributeDisplayName();
	}
	
	
	/**
	 * Returns a new array one longer than the input, with a hidden numeric column at the end, and
	 * leaves the input array unchanged. For example, base dimension VENDOR adds column VENDOR_ID
	 * in table VENDOR, labelled VENDOR_ID.
	 */
	private ColumnVO[] addDimIdColumn(ColumnVO[] columnVo,
			AnalyticRequestContext context) {
		List<ColumnVO> columnList = new ArrayList<ColumnVO>();
		for (int i = 0; i < columnVo.length; i++)
			columnList.add(columnVo[i]);

		ColumnVO column = new ColumnVO();
		column.setName(context.getBaseDimension() + "_ID");
		column.setTableName(context.getBaseDimension());
		column.setDisplayName(context.getBaseDimension() + "_ID");
		column.setColumnType(ColumnType.NUMERIC);
		column.setHidden(true);
		columnList.add(column);
		ColumnVO columnVoArr[] = new ColumnVO[columnList.size()];
		return columnList
				.toArray(columnVoArr);
	}

	/**
	 * First asks the engine to cancel every selected report that is RUNNING or SUBMITTED. Each
	 * selected header is then processed: an owner or root deletes the stored report data, the
	 * top-report entry and the master. The report DAO, opened with DIMENSION type for data
	 * deletion, is closed in finally even when a step fails.
	 */
	public void deleteAnalyticReports(
			AnalyticReportHeaderVO[] reportIds, ACUser currentUser)
			throws AnalyticsBusinessException {
		AnalyticReportDAO dao = null;
		try {
			List<AnalyticReportHeaderVO> runningJobs = new ArrayList<AnalyticReportHeaderVO>();
			
			for (int i = 0; i < reportIds.length; i++) {
				AnalyticReportHeaderVO header = reportIds[i];
				if (header.getStatus().equals(ReportStatus.RUNNING) || header.getStatus().equals(ReportStatus.SUBMITTED))
					runningJobs.add(header);
			}

			// The DataSet supplies the engine URL for cancelling. If it is missing, an
			// ObjectNotFoundException is raised and mapped to dbError.
			DataSet ds = Model3Util.getDataSetHome().findByCubeMetaID(cubeId);
			(new AnalyticRequestDispatcher()).cancelLongRunningJob(ds.getAnalyticsReportingEngineUrl(),runningJobs
					.toArray(new AnalyticReportHeaderVO[runningJobs.size()]));
			dao = AnalyticReportFactory.getInstance().getReportDAO(ReportType.DIMENSION,cubeId);
			
			AnalyticMasterHome analyticMasterHome = Model3Util.getAnalyticMasterHome();
			for (int i = 0; i < reportIds.length; i++) {
				AnalyticReportHeaderVO header = reportIds[i];
				// Header ids are master primary keys stored as text, so they must parse as
				// integers.
				AnalyticMaster master = analyticMasterHome.findByPrimaryKey(Integer.valueOf(header.getId()));
				if (currentUser.isRootUser() || currentUser.equals(master.getAcUser()) ) {
					dao.deleteReportData(master.getAnalytics());
					TopnReportsLogic.getInstance().deleteAnalyticsTopReportMeta(master.getId());
					analyticMasterHome.remove(master);
					
				} else {
					// not the owner: only withdraw this user's ViewData permission
					ACManagerSession acManagerSession = ModelUtil.getACManagerSession();
					
					ACPermission acPerm = acManagerSession.getACPermissionByName("ViewData");

					// Removes only the permission granted to the user's self role on this master's
					// access object.
					ACUtil.removePermission(master.getACObject(), currentUser.getSelfRole(), acPerm);

					// no ViewData permission left: drop this user's trend preferences
					if (!PermissionCacheImpl.getInstance().hasPermission(currentUser, master.getACObject(), false, "ViewData")) {
						// Only the first trend-preference entry owned by this user is removed, and
						// the master is saved only on this path.
						for (Iterator<AnalyticsTrendPreferences> iter = master.getAnalyticsTrendPreferences().iterator(); iter.hasNext();) {
							AnalyticsTrendPreferences tp = iter.next();
							if (tp.getAcUser().equals(currentUser)) {
								iter.remove();
								break;
							}
						}

						analyticMasterHome.save(master);
					}
				}
			}

		} catch (ObjectNotFoundException e) {
			LOGGER.error("In AnalyticsCubeBo.deleteAnalyticReports(AnalyticReportHeaderVO[],ACUser currentUser)",
					"Failed to delete reports due to ObjectNotFoundException", e);
			throw new AnalyticsBusinessException("error.com.melnenix.analytics.dbError", e);
		} catch (DataAccessException e) {
			LOGGER.error("In AnalyticsCubeBo.deleteAnalyticReports(AnalyticReportHeaderVO[],ACUser currentUser)",
					"Failed to delete reports due to DataAccessException", e);
			throw new AnalyticsBusinessException("error.com.melnenix.analytics.dbError", e);
		} finally {
			if (dao != null)
				dao.close();
		}
	}

	/**
	 * Creates a new template master, or updates an existing one by id. New templates get the
	 * session's cube meta, owner, timestamps, and context and session filters; security filters
	 * are never stored on a template. An update changes only the name and description. In both
	 * cases the conditions are replaced, trend and top-n conditions are updated, the master is
	 * saved, and the user is given all permissions on it.
	 */
	public void saveTemplate(AnalyticsRequest analyticsRequest,
			boolean createNew, ZSession zs) throws AnalyticsBusinessException {
		CubeDAO dao = null;
		try {
			AnalyticMaster analyticMaster = null;
			dao = CubeDAOFactory.getCubeDAO(cubeId);
			boolean checkDuplicateName = true;
			// When an update keeps its name (compared ignoring case), the duplicate check is
			// skipped, so a template can be saved again under its own name.
			if (!createNew) {
				analyticMaster = Model3Util
						.getAnalyticMasterHome().findByPrimaryKey(
								new Integer(analyticsRequest.getId()));
				if (analyticsRequest.getReportName().equalsIgnoreCase(
						analyticMaster.getReportName()))
					checkDuplicateName = false;
			}
			if (checkDuplicateName
					&& testNameExists(analyticsRequest.getReportName(),
							analyticsRequest.getUserId(), true))
				throw new AnalyticsBusinessException(
						"error.com.melnenix.analytics.duplicateTemplateName",
						new Exception("Duplicate template name "
								+ analyticsRequest.getReportName()));
			
			if (createNew){
				analyticMaster = new AnalyticMasterImpl();
				analyticMaster.setCubeMeta(zs.getCubeMeta());
				analyticMaster.setReportName(analyticsRequest.getReportName());
				analyticMaster.setReportDescription(analyticsRequest.getDescription());
				analyticMaster.setReportType(analyticsRequest.getReportType());
				analyticMaster.setDateCreated(new Date(System.currentTimeMillis()));
				analyticMaster.setAcUser(zs.getUser());
				analyticMaster.setTemplate(true);
				analyticMaster.setLastAccessedBy(zs.getUser());
				analyticMaster.setLastAccessedDate(new Date());
				LOGGER.info("successfully inserted record for template in ANALYTICS_REPORT_MASTER");
				SavServicesDAO savDAO = new SavServicesDAOImpl(cubeId);
				populateFilters(savDAO,analyticsRequest,analyticsRequest.getUserName(), zs, false);
				if (analyticsRequest.isIncludeTemplateFilters()){
					Map<DimensionFilterType, List<DimensionFilter>> filterMap = dao.getAnalyticFilters(analyticsRequest.getTemplateId());
					analyticsRequest.getDimContextFilters().addAll(filterMap.get(DimensionFilterType.CONTEXT_FILTER));
					analyticsRequest.getDimSessionFilters().addAll(filterMap.get(DimensionFilterType.SESSION_FILTER));
				}
				List<AnalyticFilter> analyticFilterList = null;
				
				analyticFilterList = dao.createReportFilters(analyticsRequest.getDimContextFilters());
				for (AnalyticFilter analyticFilter : analyticFilterList)
					analyticMaster.addFilter(analyticFilter);
				
				analyticFilterList = dao.createReportFilters(analyticsRequest.getDimSessionFilters());
				for (AnalyticFilter analyticFilter : analyticFilterList)
					analyticMaster.addFilter(analyticFilter);

			} else{
				analyticMaster.setReportName(analyticsRequest.getReportName());
				analyticMaster.setReportDescription(analyticsRequest.getDescription());
			}
			// Conditions are converted before the old ones are cleared, so a conversion error
			// leaves the master's current conditions untouched.
			List<AnalyticCondition> conditions = dao.createReportConditions(analyticsRequest.getAnalyticConditions());
			//remove all existing conditions before adding the new ones
			analyticMaster.getConditions().clear();
			for (AnalyticCondition condition : conditions){
				analyticMaster.addCondition(condition);
			}
			
			if(null != analyticsRequest.getTrendAnalyticCondition()){
				analyticMaster.updateTrendCondition(analyticsRequest.getTrendAnalyticCondition());
			}
			if(null != analyticsRequest.getTopnAnalyticCondition()){
				analyticMaster.updateTopnCondition(analyticsRequest.getTopnAnalyticCondition());
			}
			Model3Util.getAnalyticMasterHome().save(analyticMaster);
			ACUtil.setHasAllPermissions(zs.getUser(), analyticMaster);
		} catch (ObjectNotFoundException e) {
			LOGGER.error("saveTemplate", "Failed to saveTemplate", e);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.dbError", e);
		} catch (DataAccessException e) {
			LOGGER.error("saveTemplate", "Failed to saveTemplate", e);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.dbError", e);
		}
	}

	/**
	 * Loads the template VO and attaches its context filters followed by its session filters as
	 * one list. The context list from the filter map is extended in place, so both entries must be
	 * non-null. Security filters are not included.
	 */
	public AnalyticTemplateVO getTemplateDetails(String templateId)
			throws AnalyticsBusinessException {
		CubeDAO dao = null;
		AnalyticTemplateVO template = null;
		try {
			dao = CubeDAOFactory.getCubeDAO(cubeId);
			template = dao.getTemplateDetails(templateId);
			Map<DimensionFilterType, List<DimensionFilter>> filterMap = dao.getAnalyticFilters(templateId);
			List<DimensionFilter> filters = filterMap.get(DimensionFilterType.CONTEXT_FILTER);
			filters.addAll(filterMap.get(DimensionFilterType.SESSION_FILTER));
			template.setTemplateFilters(filters);
			return template;
		} catch (DataAccessException e) {
			LOGGER.error("getTemplateDetails",
					"Failed to getTemplateDetails", e);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.dbError", e);
		}
	}

	/**
	 * Returns the stored conditions of a report in the order the DAO gives them.
	 */
	public List<AnalyticCondition> getAnalyticsConditions(String reportId)
			throws AnalyticsBusinessException {
		CubeDAO dao = null;
		try {
			dao = CubeDAOFactory.getCubeDAO(cubeId);
			return dao.getAnalyticsConditions(reportId);
		} catch (DataAccessException e) {
			LOGGER
					.error("getAnalyticsConditions",
							"Failed in getAnalyticsConditions", e);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.dbError", e);
		}
	}

	/**
	 * Tries the user-specific header first. If one exists, its status is refreshed from the engine
	 * as in the report list. Without one, a user who holds ViewData on the master gets the generic
	 * header with eriId "-1", COMPLETED and themselves as user. Anyone else gets null.
	 */
	public AnalyticReportHeaderVO getAnalyticReportHeaderVO(String reportId, ACUser user)
			throws AnalyticsBusinessException {
		CubeDAO dao = null;
		try {
			dao = CubeDAOFactory.getCubeDAO(cubeId);
			AnalyticReportHeaderVO header = dao.getAnalyticReportHeaderVO(reportId, user);
			// A missing master raises ObjectNotFoundException, which is mapped to dbError.
			if (header == null) {
				AnalyticMaster master = Model3Util.getAnalyticMasterHome().findByPrimaryKey(Integer.valueOf(reportId));
				if (ACManager.getManager().hasPermission(user, new String[] {"ViewData"}, master.getACObject())) {
					header = dao.getAnalyticReportHeaderVO(reportId);
					header.setEriId("-1");
					header.setStatus(ReportStatus.COMPLETED);
					header.setUser(user);
				} else {
					header = null;
				}
			} else {
				// A one-element array lets the list status refresh be reused; the same header
				// object comes back in slot 0.
				AnalyticReportHeaderVO reports[] = { header };
				DataSet ds = Model3Util.getDataSetHome().findByCubeMetaID(cubeId);
				updateReportStatus(reports, ds.getAnalyticsReportingEngineUrl());
				header = reports[0];
			}
			return header;
		} catch (ObjectNotFoundException e) {
			LOGGER.error("getAnalyticReportHeaderVO", "Failed in getAnalyticReportHeaderVO", e);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.dbError", e);
		} catch (DataAccessException e) {
			LOGGER.error("getAnalyticReportHeaderVO", "Failed in getAnalyticReportHeaderVO", e);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.dbError", e);
		}
	}

	/**
	 * Resubmits a stored report for the session user. Context and session filters come from the
	 * stored report, but security filters are rebuilt for the current user, and the stored
	 * security filters are not used. Once the engine returns an eriId, the matching run record is
	 * updated, or created if missing, then set to SUBMITTED with the new priority, expiry and
	 * eriId, and saved.
	 */
	public void regenerateAnalyticReport(
			AnalyticsRequest analyticsRequest, ZSession zs) throws AnalyticsBusinessException {
		CubeDAO cubeDAO = null;
		String eriReportId = null;
		try {
			cubeDAO = CubeDAOFactory.getCubeDAO(cubeId);

			// set connection string
			analyticsRequest.setConnectionString(zs.getDataSet().getAnalyticsReportingEngineJDBCUrl());
			
			List<DimensionFilter> allSecurityFilter = new ArrayList<DimensionFilter>();
			SavServicesDAO dao = new SavServicesDAOImpl(cubeId);

			// set filters
			Map<DimensionFilterType, List<DimensionFilter>> filterMap = cubeDAO.getAnalyticFilters(String.valueOf(analyticsRequest.getId()));
			if (zs.getOverrideSecurityFilters()) {
				allSecurityFilter.addAll(addOverrideSecurityFilters(zs, allSecurityFilter));
			} else {
				// Without a session override, the current user's own security filters are used. A
				// null list leaves the security filters empty instead of null.
				List<DimensionFilter> ownSecurityFilters = dao.getSecurityFilters(zs.getUser().getName());
				if (ownSecurityFilters != null) {
					allSecurityFilter.addAll(ownSecurityFilters) ;
				}
			}
			analyticsRequest.setDimSecurityFilters(allSecurityFilter);
			
			// Session and context filters are those saved with the report, not those of the
			// current session.
			analyticsRequest.setDimSessionFilters(filterMap.get(DimensionFilterType.SESSION_FILTER));
			analyticsRequest.setDimContextFilters(filterMap.get(DimensionFilterType.CONTEXT_FILTER));

			if(!ReportType.TRANSACTION.equals(analyticsRequest.getReportType())){
				analyticsRequest.setDefaultMeasures(dao.getMeasuresList());
			}
			//Set transaction attribute table name
		    setTransactionAttributeTableName(dao,analyticsRequest);

			// call eri
			eriReportId = (new AnalyticRequestDispatcher()).submitReportRequest(
					zs.getDataSet().getAnalyticsReportingEngineUrl(),analyticsRequest);

			AnalyticMaster analyticMaster = Model3Util
					.getAnalyticMasterHome().findByPrimaryKey(
							new Integer(analyticsRequest.getId()));

			Analytic analytic = null;
			// Root users regenerate the owner's run record, so the owner's status and eriId
			// change. Other users regenerate their own.
			if (zs.getUser().isRootUser())
				analytic = Model3Util.getAnalyticHome().findByACUserIDAndReportID(
						analyticMaster.getAcUser().getId(),
						analyticMaster.getId());
			else
				analytic = Model3Util.getAnalyticHome().findByACUserIDAndReportID(
						zs.getUser().getId(),
						analyticMaster.getId());
			// A user with no run record gets a new one attached to the master, so the report later
			// lists with this user's own status.
			if (analytic == null) {
				analytic = Model3Util.getAnalyticHome().create();
				analytic.setAcUser(zs.getUser());
				analyticMaster.addAnalytic(analytic);
			}
			analytic.setPriority(String.valueOf(analyticsRequest.getPriority()));
			analytic.setExpiration(analyticsRequest.getExpirationDate());
			analytic.setEriReportId(eriReportId);
			analytic.setStatus(ReportStatus.SUBMITTED);
			Model3Util.getAnalyticHome().save(analytic);
		} catch (ObjectNotFoundException e) {
			LOGGER.error("regenerateAnalyticReport",
					"Failed to regenerate Report ", e);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.dbError", e);
		} catch (DataAccessException e1) {
			LOGGER.error("regenerateAnalyticReport",
					"Failed to regenerate Report ", e1);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.unknownError", e1);
		}		
	}

	/**
	 * Returns the stored context filters of a report followed by its session filters. The context
	 * list from the filter map is extended in place and returned.
	 */
	public List<DimensionFilter> getAnalyticsFiltersApplied(String reportId) throws AnalyticsBusinessException {
		CubeDAO cubeDAO = null;
		try{
		cubeDAO = CubeDAOFactory.getCubeDAO(cubeId);
		Map<DimensionFilterType, List<DimensionFilter>> filterMap = cubeDAO.getAnalyticFilters(reportId);
		List<DimensionFilter> filters = filterMap.get(DimensionFilterType.CONTEXT_FILTER);
		filters.addAll(filterMap.get(DimensionFilterType.SESSION_FILTER));
		return filters;

		}catch (DataAccessException e1) {
			LOGGER.error("getAnalyticsFiltersApplied",
					"Failed to get filters for Report ", e1);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.dbError", e1);
		}	
	}

	/**
	 * Resubmits a report to the engine with all three stored filter groups as saved, including the
	 * stored security filters. It returns the new eriId without storing anything;
	 * processAnalyticReportsOnDataRefresh sets it on the Analytic. Default measures are the
	 * getMeasures array as a list.
	 */
	public String regenerateTopNAnalyticReport(
			AnalyticsRequest analyticsRequest, DataSet ds) throws AnalyticsBusinessException {
		CubeDAO cubeDAO = CubeDAOFactory.getCubeDAO(cubeId);
		String eriReportId;
		try {
			SavServicesDAO dao = new SavServicesDAOImpl(cubeId);
			// set connection string
			analyticsRequest.setConnectionString(ds.getAnalyticsReportingEngineJDBCUrl());
			
			// set filters
			Map<DimensionFilterType, List<DimensionFilter>> filterMap = cubeDAO.getAnalyticFilters(String.valueOf(analyticsRequest.getId()));
			analyticsRequest.setDimSessionFilters(filterMap.get(DimensionFilterType.SESSION_FILTER));
			analyticsRequest.setDimContextFilters(filterMap.get(DimensionFilterType.CONTEXT_FILTER));
			// The stored security filters are reused here, so a resubmitted top report keeps the
			// access limits it had when saved.
			analyticsRequest.setDimSecurityFilters(filterMap.get(DimensionFilterType.SECURITY_FILTER));

			if(!ReportType.TRANSACTION.equals(analyticsRequest.getReportType())){
				analyticsRequest.setDefaultMeasures(Arrays.asList(dao.getMeasures()));
			}
			//Set transaction attribute table name
		    setTransactionAttributeTableName(dao,analyticsRequest);
		    //call eri
			eriReportId = (new AnalyticRequestDispatcher()).submitReportRequest(ds.getAnalyticsReportingEngineUrl(),analyticsRequest);
		} catch (DataAccessException e1) {
			LOGGER.error("regenerateTopNAnalyticReport",
					"Failed to regenerate Report ", e1);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.dbError", e1);
		}	
		return eriReportId;		
	}
	
	
	/**
	 * Maps each DIMENSION_ATTRIBUTE condition's category to that dimension's level count and sets
	 * the map as the request's default dimensions. Repeated categories collapse to one entry.
	 * Every such category must be present in dimList.
	 */
	private void setBaseDimensionForTrx(Map<String, DimensionVO> dimList,
			AnalyticsRequest request) {
		Map<String,Integer> dimensionList = new HashMap<String, Integer>();
		for(AnalyticCondition condition: request.getAnalyticConditions()){
			if(condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE))
				dimensionList.put(condition.getCategory(), new Integer(dimList.get(condition.getCategory()).getLevels()));
		}
		request.setDefaultDimension(dimensionList);
	}

	/**
	 * Uses only the first condition's category; a first condition on VENDOR with 4 levels gives
	 * {VENDOR=4}. The condition list must not be empty and the category must be in dimList.
	 */
	private void setBaseDimensionForDim(Map<String, DimensionVO> dimList,
			AnalyticsRequest request) {
		Map<String,Integer> dimensionList = new HashMap<String, Integer>();
		AnalyticCondition condition = request.getAnalyticConditions().get(0);
		dimensionList.put(condition.getCategory(), new Integer(dimList.get(condition.getCategory()).getLevels()));
		request.setDefaultDimension(dimensionList);		
	}

	/**
	 * True when the name is absent from the list, using an exact, case-sensitive String match.
	 */
	private boolean hasDimensionDropped(List<String> availableDimensions, String dimension){
		boolean dropped = false;
		if(!availableDimensions.contains(dimension)){
			dropped = true;
		}
		return dropped;
	}
		
	/**
	 * True when the measure field name is absent from the list, using an exact, case-sensitive
	 * match.
	 */
	private boolean hasMeasureDropped( List<String> availableMeasures, String measure){
		boolean dropped = false;
		if(!availableMeasures.contains(measure)){
			dropped = true;
		}
		return dropped;
	}
	
	/**
	 * True when the attribute name is absent from the collection. The collection must not be null.
	 */
	private boolean hasAttributeDropped( Collection<String> attributeList, String attribute){
		boolean dropped = false;
		if(!attributeList.contains(attribute)){
			dropped = true;
		}
		return dropped;
	}





	/**
	 * Runs after a data refresh of the data set's cube. It first indexes the refreshed metadata:
	 * dimension names, each dimension's additional column names, measure field names, and fact
	 * additional column names. It then checks each Analytic returned by
	 * findValidOwnerAnalyticByCubeMetaId. A report that fails validation is invalidated. Otherwise
	 * its filters are pruned and its run records reset, and a top report is also resubmitted.
	 */
	public void processAnalyticReportsOnDataRefresh(DataSet ds) throws OlapException, AnalyticsBusinessException, CubeException {
		try
		{
			CubeMeta cubeMeta = ds.getCubeMeta();
			
			List<String> availableDimensions = new ArrayList<String>();
			Map<String, Collection<String>> attrMap = new HashMap<String, Collection<String>>();
			Map<String, DimensionMeta> dimMetaMap =new HashMap<String, DimensionMeta>();
			// attrMap and dimMetaMap use the same names as availableDimensions, so a dimension
			// found in the list always has entries in both maps.
			for (DimensionMeta dimMeta : cubeMeta.getDimensionMetas()) {
				availableDimensions.add(dimMeta.getName());
				List<String> availableAttributes = new ArrayList<String>();
				for(ColumnMeta col : dimMeta.getAdditionalColumns() )
					availableAttributes.add(col.getName());
				attrMap.put(dimMeta.getName(), availableAttributes);
				dimMetaMap.put(dimMeta.getName(), dimMeta);
			}
			
			List<String> availableMeasures = new ArrayList<String>();
			for (MeasureMeta measureMeta : cubeMeta.getMeasureMetas())
				availableMeasures.add(measureMeta.getFieldName());
			
			List<String> txnAttributes = new ArrayList<String>();
			for(FactMeta fact : cubeMeta.getFactMetas()){
				for(ColumnMeta col : fact.getAdditionalColumns())
					txnAttributes.add(col.getName());
			}
			
			// Each returned Analytic leads to its master. The master, not the Analytic, holds the
			// conditions and filters that are checked.
			List<Analytic> analyticsList = Model3Util.getAnalyticHome().findValidOwnerAnalyticByCubeMetaId(cubeMeta.getId());
			List<Integer> topReportIds = TopnReportsLogic.getInstance().getTopReportAnalyticsIds(ds.getId());
			Iterator analyticIterator = analyticsList.iterator();
			
			while (analyticIterator.hasNext()){
				Analytic analytic = (Analytic)analyticIterator.next();
				AnalyticMaster master = analytic.getMaster();
				boolean isValid = validateAnalyticsOnDataRefresh(ds.getCubeMeta(), master,availableDimensions,availableMeasures,attrMap,txnAttributes,dimMetaMap);
				if(!isValid) {
					processInvalidateAnalytics(ds, cubeMeta, master);
					continue;
				}
				checkAnalyticsReportsForDroppedNodes(ds, master, availableDimensions);
				// Runs after the dropped-node pass, so for top reports the new eriId and SUBMITTED
				// replace the COMPLETED state that pass has just set. Invalidated masters never
				// reach here because of the continue above.
				if (topReportIds.contains(master.getId())) {
					AnalyticsRequest analyticsRequest = createAnalyticRequestForTopNReport(master);
					String eriReportId = regenerateTopNAnalyticReport(analyticsRequest, ds);
					analytic.setEriReportId(eriReportId);
					analytic.setStatus(ReportStatus.SUBMITTED);
				}			
			}
		} catch (ObjectNotFoundException e) {
			LOGGER.error("processAnalyticReportsOnDataRefresh", e.getMessage(), e);
			throw new OlapException(
					"errkey.sqlexception.10001", e.getMessage(), e);
		}
		
	}

	/**
	 * Rebuilds an engine request from a stored master as its owner: name, description, owner id
	 * and name, priority 300, the current time, a new expiry from AnalyticUtil, stored conditions,
	 * and trend and top-n conditions. Default dimension levels are looked up in the owner's
	 * dimensions plus a 'Transactions' entry. TRANSACTION reports map every attribute-condition
	 * category; other types map only the first condition's category.
	 */
	private AnalyticsRequest createAnalyticRequestForTopNReport(
			AnalyticMaster master) throws AnalyticsBusinessException {
		AnalyticsRequest analyticsRequest = new AnalyticsRequest();
		DimensionVO[] dimensions = getDimensions(master.getAcUser().getName());
		AttributeVO[] attributes = getAttributesForTransaction(master.getAcUser().getName());
		Map<String, DimensionVO> dimList= getDimensions(dimensions,attributes);
		analyticsRequest.setReportType(master.getReportType());
		analyticsRequest.setReportName(master.getReportName());
		analyticsRequest.setDescription(master.getReportDescription());
		analyticsRequest.setUserId(master.getAcUser().getId());
		analyticsRequest.setUserName(master.getAcUser().getName());
		analyticsRequest.setPriority(300);
		analyticsRequest.setDateSubmitted(String.valueOf(System.currentTimeMillis()));
		analyticsRequest.setExpirationDate(AnalyticUtil.getExpirationDate());
		analyticsRequest.setAnalyticConditions(getAnalyticsConditions(String.valueOf(master.getId())));
		analyticsRequest.setId(master.getId());
		if(master.getReportType().equals(ReportType.TRANSACTION)){
			setBaseDimensionForTrx(dimList,analyticsRequest);
		}else {
			setBaseDimensionForDim(dimList,analyticsRequest);
		}
		if(null != master.getTrendCondition()){
			analyticsRequest.setTrendAnalyticCondition(master.getTrendCondition());
		}
		if(null != master.getTopnCondition()){
			analyticsRequest.setTopnAnalyticCondition(master.getTopnCondition());
		}
		return analyticsRequest;
	}

	/**
	 * Indexes the dimensions by name in their given order and adds an entry named and displayed
	 * "Transactions" whose attributes are the transaction attributes. A real dimension with that
	 * name would be overwritten but keep its position.
	 */
	private Map<String, DimensionVO> getDimensions(DimensionVO[] dimList,
			AttributeVO[] attributes) {
		Map<String,DimensionVO> dimensionVOs = new LinkedHashMap<String, DimensionVO>();
		for (DimensionVO dimensionVO : dimList){
			dimensionVOs.put(dimensionVO.getName(), dimensionVO);
		}
		DimensionVO dimensionVO = new DimensionVO();
		dimensionVO.setDisplayName("Transactions");
		dimensionVO.setName("Transactions");
		dimensionVO.setAttributes(Arrays.asList(attributes));
		dimensionVOs.put(dimensionVO.getName(), dimensionVO);
		return dimensionVOs;
	}

	/**
	 * Prunes a master's stored filters against the refreshed cube. A filter whose dimension is
	 * gone is removed, as is each member whose node id no longer exists. For a non-template
	 * master, every run record is then reset to COMPLETED, with eriId "-2" if anything was pruned
	 * and "-1" otherwise, and the affected-by-refresh flag is set to match.
	 */
	private void checkAnalyticsReportsForDroppedNodes(DataSet ds,AnalyticMaster master,List<String> availableDimensions) throws OlapException {
		String datasourceName = ds.getCubeMeta().getId();
		// The data access service is looked up by the cube meta id as its name.
		DataAccessService db = DataAccessServiceFactory.getNamedService(datasourceName);
		boolean filtersModified = false;
		
		Iterator<AnalyticFilter> filters = master.getFilters().iterator();
		while(filters.hasNext()){
			AnalyticFilter filter = filters.next();

			// if filter dimension is dropped, remove filter from analytics
			if(hasDimensionDropped(availableDimensions,filter.getDimensionName())){
				// Removing a whole filter for a dropped dimension counts as a modification, just
				// as removing single members does.
				filters.remove();
				filtersModified = true;
				continue;
			}

			Iterator<AnalyticFilterMember> members = filter.getFilterMembers().iterator();
			while(members.hasNext()){
				// One query per member, so a filter with 20 members issues 20 lookups.
				int filterNodeId = members.next().getNodeId();
				if(isNodeIdPresent(db,filterNodeId,filter.getDimensionName()))
					continue;
				else{
					members.remove();
					filtersModified = true;
				}
			}	
			// A filter emptied here is removed. A filter that already had no members is also
			// removed, but does not count as a modification by itself.
			if(filter.getFilterMembers().isEmpty())
				filters.remove();
		}		
		
		// Templates keep their run records unchanged; only their filters are pruned.
		if(!master.isTemplate()){
		if (filtersModified){
			for(Iterator i = master.getAnalytics().iterator(); i.hasNext(); ){
				Analytic analytic = (Analytic)i.next();
				analytic.setEriReportId("-2");
				analytic.setStatus(ReportStatus.COMPLETED);
			}
			master.setAffectedByDataRefresh(true);
		} else{
			for(Iterator i = master.getAnalytics().iterator(); i.hasNext(); ){
				Analytic analytic = (Analytic)i.next();
				analytic.setEriReportId("-1");
				analytic.setStatus(ReportStatus.COMPLETED);
				}
			master.setAffectedByDataRefresh(false);
			}
		}
	}
	

	/**
	 * Runs SELECT 1 against the dimension's node table with the node id bound as a parameter, and
	 * reports whether any row came back. An SQLException becomes OlapException
	 * errkey.sqlexception.10001.
	 */
	private boolean isNodeIdPresent(DataAccessService db, int nodeId, String dimension) throws OlapException {
		boolean isPresent = false;
		List<Object> params = new ArrayList<Object>();
		// The dimension name becomes part of the table name; dimension VENDOR queries
		// hier_node_VENDOR.
		String qry = "SELECT 1 FROM hier_node_"+dimension+" where NODE_ID = ?";
		params.add(Integer.valueOf(nodeId));
		try {
		LOGGER.debug("isNodeIdPresent", "\nGenerated SQL : " + qry + " | param value = " + nodeId);
		List result = db.execute(qry, params);
			if(!result.isEmpty())
				isPresent = true;
			return isPresent;
		} catch (SQLException sqx) {
				LOGGER.error("isNodeIdPresent", sqx.getMessage(), sqx);
				throw new OlapException("errkey.sqlexception.10001", sqx.getMessage(), sqx);
		}
	}

	/**
	 * Collects, in first-seen order and without repeats, the category of every dimension
	 * attribute, count or measure condition. For count conditions it also adds the attribute with
	 * " Count" removed; for example, "Vendor Count" adds Vendor.
	 */
	private Set<String> getBaseDimensions(List<AnalyticCondition> conditions) {
		Set<String> dimensions = new LinkedHashSet<String>();
		for(AnalyticCondition condition : conditions){
			if(condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE) || condition.getType().equals(ConditionType.DIMENSION_COUNT) || condition.getType().equals(ConditionType.DIMENSION_MEASURE) )
				dimensions.add(condition.getCategory());
			if(condition.getType().equals(ConditionType.DIMENSION_COUNT))
				dimensions.add(condition.getAttribute().replaceAll(" Count", ""));
		}
		return dimensions;
	}
	
	/**
	 * Returns the attribute names of DIMENSION_MEASURE conditions, in order and without repeats.
	 * The caller compares them with measure field names.
	 */
	private Set<String> getBaseMeasures(List<AnalyticCondition> conditions) {
		Set<String> measures = new LinkedHashSet<String>();
		for(AnalyticCondition condition : conditions){
			if(condition.getType().equals(ConditionType.DIMENSION_MEASURE)){
				measures.add(condition.getAttribute());
			}
		}
		return measures;
	}

	/**
	 * Marks every run record of the master INVALID, drops the dashboard panels that show this
	 * report, and deletes its top-report metadata. The master and its conditions are kept, so
	 * report lists still show it as INVALID.
	 */
	private void processInvalidateAnalytics(DataSet ds,CubeMeta cubeMeta, AnalyticMaster master) {
		for(Analytic analytic:master.getAnalytics()){
			analytic.setStatus(ReportStatus.INVALID);
		}
		
		processDashboardsOnDatarefresh(ds.getId(),cubeMeta,String.valueOf(master.getId()));

		TopnReportsLogic.getInstance().deleteAnalyticsTopReportMeta(master.getId());
		
		LOGGER.debug("processInvalidateAnalytics", "\n ANALYTICS REPORT ID : " + master.getId() + " INVALIDATED !");
	}

	/**
	 * For each dashboard of the data set, removes the panels whose content references reportId
	 * (ignoring case), together with their PDF content. A dashboard whose panel count falls to
	 * zero is deleted. Any exception is logged and rethrown as CubeCreateUpdateException, which
	 * must be unchecked since this method declares none.
	 */
	private static void processDashboardsOnDatarefresh(String datasetId,
			CubeMeta cubeMeta, String reportId) {
		try {
		DashboardService dashboardService = DashboardServiceImpl.getInstance();
		List<Dashboard> dashboards = dashboardService.getAllDashboards(datasetId);
		if (dashboards.isEmpty()){
			return;
		}
		for (Dashboard dashboard : dashboards) {
			String dashBoardName = dashboard.getName();
			
			int originalNumberOfPanels = dashboard.getPanels().size(); 
			int numberOfPanels = originalNumberOfPanels; 
			Iterator<DashboardPanel> iterator = dashboard.getPanels().iterator();
			while(iterator.hasNext()){
				DashboardPanel link = iterator.next();
				if(link.getPanelContent().getAnalyticsReportId() != null && link.getPanelContent().getAnalyticsReportId().equalsIgnoreCase(reportId)){
					LOGGER.info("refreshDashboardsOnDatarefresh:: "+dashBoardName+" dashboard. "+"Linked dropped - "+link.getDashboardPanelId());
					iterator.remove();
					removePdfContent(link.getDashboardPanelId());
					numberOfPanels--;
				}
			}
			// Only dashboards that this pass emptied are deleted. The else branch logs dashboards
			// from which nothing was removed.
			if( numberOfPanels < originalNumberOfPanels){
			 	if(numberOfPanels == 0){
			 		LOGGER.info("validateDashboardsOnDatarefresh:: Dashboard "+dashBoardName+" will be deleted it it does not contain any panels.");
			 		dashboardService.deleteDashboard(cubeMeta,dashboard);
			 	}
			} else
				LOGGER.info("validateDashboardsOnDatarefresh:: "+dashBoardName+" dashboard. "+"Dashboard panels NOT DROPPED during data refresh.");

		}
		}catch (Exception e) {
			CubeCreateUpdateException err = new CubeCreateUpdateException("Remove exception while removing dashboards for dataset "+
				      datasetId+" - "+ e.getMessage(),e);
			LOGGER.error("processDashboardsOnDatarefresh", "remove error:" + e.getMessage() , e);
			throw err;
		}
	}
	
	/**
	 * Returns false at the first problem found, checked in this order: a dimension used by the
	 * conditions is gone, a measure is gone, then a dimension or transaction attribute is gone. If
	 * none is found, the trend checks decide.
	 */
	private boolean validateAnalyticsOnDataRefresh(CubeMeta cubeMeta , AnalyticMaster master,List<String> availableDimensions,List<String> availableMeasures , Map<String, Collection<String>> attrMap, List<String> txnAttributes, Map<String, DimensionMeta> dimMetaMap) throws CubeException {
		if(checkAnalyticsReportsForDroppedDimension(availableDimensions,master.getConditions())){
			return false;
		}
		if(checkAnalyticsReportsForDroppedMeasures(availableMeasures,master.getConditions())){
			return false;
		}
		for (AnalyticCondition condition :master.getConditions()){
			// attrMap.get cannot be null here, because every dimension-attribute category already
			// passed the dropped-dimension check, and both use the same dimension names.
			if(condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE) )
				if(hasAttributeDropped(attrMap.get(condition.getCategory()),condition.getAttribute()))
					return false;
			if(condition.getType().equals(ConditionType.TRANSACTION_ATTRIBUTE) ){
				if(hasAttributeDropped(txnAttributes, condition.getAttribute())){
					return false;
				}
			}
		}
		return validateTrendConditionOnDataRefresh(cubeMeta,master,availableDimensions, dimMetaMap);
	}

	
	//validate trend conditions on data refresh
	private boolean validateTrendConditionOnDataRefresh(CubeMeta cubeMeta,
			AnalyticMaster master, List<String> availableDimensions, Map<String, DimensionMeta> dimMetaMap) throws CubeException {
		// Only TREND reports are checked, and their time dimension must still exist.
		if (master.getReportType().equals(ReportType.TREND)) {
			TrendAnalyticCondition trendCondition = master.getTrendCondition();
			if(!availableDimensions.contains( trendCondition.getTimeDimension()))
				return false;
			
			if(trendCondition.getTrendType().equalsIgnoreCase("discrete")){
				return validateDiscreteTrendConditionOnDataRefresh(cubeMeta, master, trendCondition);
			} else{
				DimensionMeta dimensionMeta = dimMetaMap.get(trendCondition.getTimeDimension());
				// For example, a stored time-point level of 4 on a time dimension that now has 3
				// levels invalidates the report.
				if(Integer.parseInt(trendCondition.getTimePointLevel()) > dimensionMeta.getLevels())
					return false;
			}
			
		}
		return true;
	}

	//false if the start or end period is gone or both are on different levels; otherwise align the time point level with their level
	private boolean validateDiscreteTrendConditionOnDataRefresh(CubeMeta cubeMeta,
			AnalyticMaster master, TrendAnalyticCondition trendCondition) throws CubeException {
		// Scans all nodes of the time dimension, in SORT_BY order, for the start and end period
		// ids, which are parsed as integers. If both are found at the same level and it differs
		// from the stored time-point level, the master's trend condition is changed in memory. For
		// example, stored level 3 with both periods now at level 2 becomes 2.
		ICubeService cubeService = CubeServiceProvider.getCubeService();
		Cube cube = CubeServiceProvider.getCubeService().getCube(cubeMeta.getId());
		List<DimensionNode> dimNodeList = cubeService.getAllNodes(cube, trendCondition.getTimeDimension(), "SORT_BY",false);
		int startPeriodMatchIndex=-1;
		int endPeriodMatchIndex=-1;
		for(int i = 0; i < dimNodeList.size();i++){
			DimensionNode dimNode = dimNodeList.get(i);
			// Because start and end are tested with else-if, the early break is reached only on a
			// node that matches neither, after both indexes are set.
			if(dimNode.getId() == Integer.parseInt(trendCondition.getStartPeriod()))
				startPeriodMatchIndex = i;
			else if(dimNode.getId() == Integer.parseInt(trendCondition.getEndPeriod())){
				endPeriodMatchIndex = i;
			}else if(startPeriodMatchIndex != -1 && endPeriodMatchIndex != -1)
				break;
		}
		// Both periods must be found and must sit on the same level. If either is missing, or the
		// levels differ, the report is invalid.
		if(startPeriodMatchIndex != -1 && endPeriodMatchIndex != -1){
			int startLevel = dimNodeList.get(startPeriodMatchIndex).getLevel();
			int endLevel = dimNodeList.get(endPeriodMatchIndex).getLevel();
			if(startLevel == endLevel){
				if(startLevel != Integer.parseInt(trendCondition.getTimePointLevel())){
					//hierarchy levels have been changed
					master.getTrendCondition().setTimePointLevel(String.valueOf(startLevel));
				}
			}else
				return false;
		}else
			return false;
		return true;
	}

	/**
	 * True as soon as one dimension from getBaseDimensions is missing from the refreshed list. The
	 * missing name is logged at debug.
	 */
	private boolean checkAnalyticsReportsForDroppedDimension(List<String> availableDimensions, List<AnalyticCondition> analyticsConditions){
		Set<String> dimensions = getBaseDimensions(analyticsConditions);
		Iterator<String> dimensionIterator = dimensions.iterator();
			while(dimensionIterator.hasNext()){
			String dim = dimensionIterator.next();
			if(hasDimensionDropped(availableDimensions,dim)){
				LOGGER.debug("checkAnalyticsReportsForDroppedDimension","\n"+dim+" Dimension has been Dropped ..... ");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True as soon as one measure from getBaseMeasures is missing from the refreshed field names.
	 * The missing name is logged at debug.
	 */
	private boolean checkAnalyticsReportsForDroppedMeasures(List<String> availableMeasures, List<AnalyticCondition> analyticsConditions){
		Set<String> measures = getBaseMeasures(analyticsConditions);
		Iterator<String> measureIterator = measures.iterator();
			while(measureIterator.hasNext()){
			String msr = measureIterator.next();
			if(hasMeasureDropped(availableMeasures,msr)){
				LOGGER.debug("checkAnalyticsReportsForDroppedMeasures","\n"+msr+" Measure has been Dropped ..... ");
				return true;
			}
		}
		return false;
	}

	/**
	 * Delegates to the report DAO for the context's report type and closes that DAO in finally, on
	 * success or failure.
	 */
	public Map<String,Set<String>> getNumberOfRecordsPerLevel(AnalyticRequestContext context) throws AnalyticsBusinessException {
		AnalyticReportDAO dao = null;
		try {
			dao = AnalyticReportFactory.getInstance().getReportDAO(context.getReportType(),cubeId);
			return dao.getNumberOfRecordsPerLevel(context);
		} catch (DataAccessException e) {
			LOGGER.error("getNumberOfRecordsPerLevel",
					"Failed to get getNumberOfRecordsPerLevel", e);
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.dbError", e);
		}finally{
			if(dao != null) 
				dao.close();
		}
	}

	/**
	 * Resets a user's run records to COMPLETED with eriId "-1", across all cubes when cubeId is
	 * null, otherwise only this cube. Templates, records already holding eriId "-2", and INVALID
	 * or FAILED records are left unchanged, so those states survive the reset.
	 */
	public void markAllAnalyticsStale(String userId) {
		List<Analytic> analyticList = null;
		if(cubeId == null)
			analyticList = Model3Util.getAnalyticHome().findByACUserID(userId);
		else
			analyticList = Model3Util.getAnalyticHome().findByCubeMetaIDAndACUserID(cubeId,userId);
		for (Analytic analytic : analyticList){
			if(!analytic.getMaster().isTemplate() && !("-2".equals(analytic.getEriReportId())) && !(ReportStatus.INVALID.equals(analytic.getStatus())) && !(ReportStatus.FAILED.equals(analytic.getStatus()))){
				analytic.setStatus(ReportStatus.COMPLETED);
				analytic.setEriReportId("-1");			
			}
		}
	}
	
	/**
	 * Deletes the stored PDF content of one dashboard panel through the dashboard service.
	 */
	private static void removePdfContent(String panelId){
	    	DashboardService dashboardService = DashboardServiceImpl.getInstance();
	    	dashboardService.deletPdfContent(panelId);
	    }

	/**
	 * Finds a cube measure in this cube's metadata whose field name matches, ignoring case, and
	 * that the user may view. Returns null when the cube meta is missing, nothing matches, or
	 * access is denied. A missing cube meta is logged only at debug.
	 */
	private MeasureMeta getMeasureMetaByName(ACUser acUser , String measureName){
		CubeMeta cubeMeta = null;
		try {
			cubeMeta = com.dorsavik.cubem.model.ModelUtil
			.getCubeMetaHome().findByPrimaryKey(cubeId);
			} catch (ObjectNotFoundException onfe) {
			LOGGER.debug("getMeasureMetaByName", " ignoring object not found");
			}
		if (cubeMeta != null) {
			for (MeasureMeta measureMeta : cubeMeta.getMeasureMetas()) {
				if(measureMeta.isCubeMeasure() 
						&& measureMeta.getFieldName().equalsIgnoreCase(measureName)
						&& canViewThisMeasure(acUser,measureMeta)){
					return measureMeta;
				}
			}
		}
		 return null;
	}
	
	/**
	 * Returns the first cube measure, in metadata order, that the user may view, or null if there
	 * is none or the cube meta is missing.
	 */
	private MeasureMeta getFirstVisibleMeasure(ACUser acUser){
		CubeMeta cubeMeta = null;
		try {
			cubeMeta = com.dorsavik.cubem.model.ModelUtil.getCubeMetaHome().findByPrimaryKey(cubeId);
		} catch (ObjectNotFoundException onfe) {
			LOGGER.debug("getMeasureMetaByName", " ignoring object not found");
		}
		if (cubeMeta != null) {
			for (MeasureMeta measureMeta : cubeMeta.getMeasureMetas()) {
				if(measureMeta.isCubeMeasure() && canViewThisMeasure(acUser,measureMeta)){
					return measureMeta;
				}
			}
		}
		return null;
	}
	
	/**
	 * Requires both the ViewData and the View permission on the measure; either one alone is not
	 * enough.
	 */
	private static boolean canViewThisMeasure(ACUser acUser,
			MeasureMeta measureMeta) {
		return CubemACLUtil.hasViewDataPermission(acUser, measureMeta)
			    && CubemACLUtil.hasViewPermission(acUser, measureMeta);
	}
	
}
