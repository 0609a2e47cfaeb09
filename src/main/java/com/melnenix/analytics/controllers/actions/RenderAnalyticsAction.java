/*
 * Handles a request to show one analytics report and returns the name of the page to forward to.
 * It first finds the request context in the session, or builds a new one. It then checks that the
 * user may see the report, either on its own or through a dashboard panel. Next it loads the
 * report and puts labels, filters, formatting and permission flags on the request. Trend reports
 * go through processTrendTypeReport, which picks the table or graph view and decides whether cells
 * are formatted. The context stays in the session under "reportContext", or "reportContext" plus
 * the panel id, so paging and sorting requests reuse it.
 */
package com.melnenix.analytics.controllers.actions;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.exceptions.DataAccessException;
import com.melnenix.analytics.common.util.AnalyticUtil;
import com.melnenix.analytics.common.util.AnalyticUtility;
import com.melnenix.analytics.common.util.FormatUtil;
import com.melnenix.analytics.common.valueobjects.AnalyticReportHeaderVO;
import com.melnenix.analytics.common.valueobjects.AnalyticReportVO;
import com.melnenix.analytics.common.valueobjects.AnalyticRequestContext;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.common.valueobjects.MeasureVO;
import com.melnenix.analytics.controllers.helpers.AnalyticsActionHelper;
import com.melnenix.analytics.model.dao.CubeDAO;
import com.melnenix.analytics.model.dao.CubeDAOFactory;
import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.util.ServletRequestUtil;
import com.melnenix.viewer.ReportViewType;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.expensemap.analytic.Analytic;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.AnalyticsTrendPreferences;
import com.dorsavik.expensemap.analytic.ColumnType;
import com.dorsavik.expensemap.analytic.ReportStatus;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Displays the analytics.
 */

public class RenderAnalyticsAction extends AnalyticAction {

	/**
	 * Returned by getLogger, so messages logged by the base class also appear under this class.
	 */
	private static final ClassLogger LOGGER = ClassLogger
			.getInstance(RenderAnalyticsAction.class);

	/**
	 * The order of steps matters here. Permission and measure checks return early before any
	 * report data is read. The forward is built from the report type and then changed by pageType
	 * or by the dashboard panel. For example, a TREND report with a panel id and no pageType gives
	 * "DashTrendReport", while pageType "Pdf" gives "TrendReportPdf".
	 */
	@Override
	public String executeAnalyticLogic(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws AnalyticsBusinessException {
		AnalyticsFacade facade = null;
		// Stays "success" only when the report type is none of the four types handled below.
		String forward = "success";
		try {
            // Recorded before any permission check, so a view that is later denied is still
            // captured.
            captureEvent( request, "ANALYTICS_VIEW_EVENT" );
            
			ZSession zs = UserSessionUtil.getZSession(request);
			facade = getFacade();
			CubeMeta cubeMeta = zs.getCubeMeta();
			String cubeId = cubeMeta.getId();
			String dashboardPanelId = request.getParameter("dashboardPanelId");
			// May be a session object from an earlier request, so fields set on it below carry
			// over to the next request.
			AnalyticRequestContext context = getAnalyticReportRequestContext(request);

			List<AnalyticCondition> conditions = facade
					.getAnalyticsConditions(cubeId, context.getReportId());
			// Root users get the owner's analytic for the report id, and other users get their
			// own. A report id that is not a number throws here and is wrapped at the end as an
			// unknown error.
			Analytic analytic = null;
			if(zs.getUser().isRootUser()) {
				analytic = (Model3Util.getAnalyticHome().findOwnerAnalyticByReportID(Integer.valueOf(context.getReportId())));
			} else {
				analytic = Model3Util.getAnalyticHome().findByACUserIDAndReportID(
					zs.getUser().getId(), new Integer(context.getReportId()));
			}
			// The last-access user and date are stamped only when an analytic row is found. A null
			// result does not stop the view.
			if(analytic!=null) {
				analytic.getMaster().setLastAccessedBy(zs.getUser());
				analytic.getMaster().setLastAccessedDate(new Date());
			}

			// Any non-null dashboardPanelId, even an empty one, counts as a dashboard request
			// here.
			boolean isDashboardRequst = false;
			if (dashboardPanelId != null)
				isDashboardRequst = true;

			boolean doFormatting = true;
			boolean hasPermission = true;
			ACUser acUser = UserSessionUtil.getUser(request);
			// Checks run in order and the first failure decides. The cube-level condition check
			// comes first. Then a standalone view needs ViewData on the report master's access
			// object, and a dashboard view needs the dashboard check.
			if (!AnalyticUtil.canViewAnalytics(acUser, cubeMeta, conditions)) {
				hasPermission = false;
			} else {
				if (dashboardPanelId == null) {
					AnalyticMaster master = Model3Util
							.getAnalyticMasterHome().
                    findByPrimaryKey(Integer.valueOf(context.getReportId()));
					if (!PermissionCacheImpl
							.getInstance()
							.hasPermission(
									acUser,
									master.getACObject(),
									false,
									new String[] { "ViewData" }))
						hasPermission = false;
				} else {
					// The dashboardId parameter is used as given to load the dashboard, so the
					// panel membership test below is what ties the report to that dashboard.
					DashboardService dashboardService = DashboardServiceImpl
							.getInstance();
					Dashboard dashboard = dashboardService
							.getDashboard(request.getParameter("dashboardId"));
					if (!dashboardService.canViewTheDashboards(acUser,
							zs.getDataSet(), new Dashboard[] { dashboard }))
						hasPermission = false;
					else {
						// the dashboard gives access only to the reports of its own panels.
						boolean onDashboard = false;
						// The loop does not stop at the first match. Panels with no content are
						// skipped, and the result is true only if some panel's report id equals
						// the context's report id.
						for (DashboardPanel panel : dashboard.getPanels()) {
							if (panel.getPanelContent() != null
									&& context.getReportId().equals(panel.getPanelContent().getAnalyticsReportId()))
								onDashboard = true;
						}
						if (!onDashboard)
							hasPermission = false;
					}
				}

			}
			// The message key is both saved as an action message and set as a request attribute. A
			// standalone view goes back to the list page ("failShowList"), and a dashboard panel
			// gets "fail".
			if (!hasPermission) {
				ActionMessages errors = getMessageCollection(request);
				errors
						.add(
								ActionMessages.GLOBAL_MESSAGE,
								new ActionMessage(
										"error.com.melnenix.analytics.cannotview"));
				LOGGER
						.info(
								"executeAnalyticLogic: User does not have permission to view this analytics");
				saveMessages(request, errors);
				request.setAttribute("permission_error_msg_key",
						"error.com.melnenix.analytics.cannotview");
				if (dashboardPanelId == null)
					return "failShowList";
				else
					return "fail";
			}
			// Runs only after permission passes. It uses the same forwards and the same
			// permission_error_msg_key value as the permission failure, but saves a different
			// action message.
			if (!AnalyticUtil.isMeasureVisibleForDimension(conditions,
							cubeMeta)) {
				ActionMessages errors = getMessageCollection(request);
				errors
						.add(
								ActionMessages.GLOBAL_MESSAGE,
								new ActionMessage(
										"error.com.melnenix.analytics.disabled.measure"));
				LOGGER
						.info(
								"executeAnalyticLogic: One of Measures is disabled for dimension.");
				saveMessages(request, errors);
				request.setAttribute("permission_error_msg_key",
						"error.com.melnenix.analytics.cannotview");
				if (dashboardPanelId == null)
					return "failShowList";
				else
					return "fail";
			}
			// Set before the trend step, because processTrendTypeReport may replace it with
			// "getFirst" on the first graph render.
			context.setPaginateAction(request.getParameter("theAction"));
			
			if (context.getReportType().equals(ReportType.TRANSACTION)) {
				forward = "TransactionRport";
			}
			
			else if (context.getReportType().equals(ReportType.DIMENSION)) {
				forward = "DimensionRport";
			}
			
			else if (context.getReportType().equals(ReportType.TREND)) {
				// Returns false for the graph view, which later skips cell formatting. The
				// session's conversion factor is copied into the context for trend pages only.
				doFormatting = processTrendTypeReport(request, facade, cubeId,
						acUser, context, isDashboardRequst);
				context.setVirtualCurrencyConversionFactor(getZSession(request)
						.getVirtualCurrencyConversionFactor());
				forward = "TrendReport";
			} else if (context.getReportType().equals(ReportType.TOPN)) {
				forward = "TopnReport";
			}
			// The literal text "null" counts as absent, the same as a blank value.
			String pfPage = request.getParameter("pageType");
			//Indicates it's a print /export request
			//So we need to use the print version pages
			if (StringUtils.isNotBlank(pfPage)
					&& !"null".equalsIgnoreCase(pfPage)) {
				// A print or export forward never gets the "Dash" prefix, even for a panel. The
				// context is also exposed as printReportContext for those pages.
				forward += pfPage;
				request.setAttribute("printReportContext", context);
			} else {
				if (dashboardPanelId != null)
					forward = "Dash" + forward;
			}
			// Applies only to panel requests. Both flags are checked against the data set's access
			// object before the report header is looked at.
			if (dashboardPanelId != null) {
				request
						.setAttribute(
								"CreateNewDashboard",
								PermissionCacheImpl
										.getInstance()
										.hasPermission(
												acUser,
												zs.getDataSet().getACObject(),
												false,
												new String[] { "CreateNewDashboard" }));
				request
						.setAttribute(
								"ExportToPdfForNewDashboard",
								PermissionCacheImpl
										.getInstance()
										.hasPermission(
												acUser,
												zs.getDataSet().getACObject(),
												false,
												new String[] { "ExportToPdfForNewDashboard" }));
				AnalyticReportHeaderVO headerVo = facade
						.getAnalyticReportHeaderVO(cubeId, context
								.getReportId(), zs.getUser());
				// A missing header, or either of the two marker ERI ids, sends the panel to
				// regenerate the report and passes the report id along.
				if (headerVo == null) {
					forward = "regenerateAnalytics";
					request.setAttribute("reportId", context.getReportId());
					return forward;
				}
				if (headerVo.getEriId().equals("-1")
						|| headerVo.getEriId().equals("-2")) {
					forward = "regenerateAnalytics";
					request.setAttribute("reportId", context.getReportId());
					return forward;
				}
				// While the report is still being produced, the panel's session context is
				// removed, so the next request builds a new one from its parameters.
				if (headerVo.getStatus().equals(ReportStatus.RUNNING)
						|| headerVo.getStatus().equals(ReportStatus.SUBMITTED)) {
					forward = "AnalyticsInProgress";
					//Reset session
					HttpSession session = request.getSession(false);
					session.removeAttribute("reportContext" + dashboardPanelId);
					return forward;
				} else {
					// Otherwise the header's ERI id replaces the context's. Round-tripping through
					// Integer turns "007" into "7" and throws on a value that is not a number.
					context.setEriId(new Integer(headerVo.getEriId())
							.toString());
				}
			}

			// Both attributes always get the same value from the one application permission.
			if (PermissionCacheImpl.getInstance().hasApplicationPermission(
					acUser, GlobalPermissions.ExportTo_CSV_OR_Excel)) {
				request.setAttribute("exportPermission", Boolean.TRUE);
				request.setAttribute("canExportAnalyticReport", Boolean.TRUE);
			} else {
				request.setAttribute("exportPermission", Boolean.FALSE);
				request.setAttribute("canExportAnalyticReport", Boolean.FALSE);
			}
			Locale locale = acUser.getLocale();
			String numberFormat = acUser.getNumberFormat();

			// The title key is fixed, so the help key is always "rr.help".
			String reportTitleKey = "rr";
			String reportHelpKey = reportTitleKey + ".help";
			String cubeName = zs.getDataSet().getDisplayName();
			request.setAttribute("reportHelpKey", reportHelpKey);
			request.setAttribute("cube", cubeName.toUpperCase());
			request.setAttribute("reportTitleKey", reportTitleKey);

			// -1 means no column was asked for. After loading, it is replaced by the report's
			// default sort column.
			context.setSortColumn(ServletRequestUtil.getIntParameter(request,
					"sortColumn", -1));
			String sortOrder = request.getParameter("sortOrder");
			// Only an explicit order overwrites the context. Otherwise the session value is kept,
			// which is "ASC" on a new context.
			if (StringUtils.isNotBlank(sortOrder)
					&& !sortOrder.equalsIgnoreCase("null")) {
				context.setSortOrder(sortOrder);
			}
			// A transaction report with no chosen columns returns its normal forward with only the
			// message, before any report data is loaded.
			if (context.getReportType().equals(ReportType.TRANSACTION)) {

				if (ApplicationContextLocator
						.getBean("userPreferencesManager",
								UserPreferencesService.class)
						.getTransactionReportColumns(acUser, cubeMeta).isEmpty()) {
					ActionMessages errors = getMessageCollection(request);
					errors
							.add(
									ActionMessages.GLOBAL_MESSAGE,
									new ActionMessage(
											"errkey.txn.prefernces.error"));
					LOGGER
							.info(
									"executeAnalyticLogic: User has not selected transaction column for transaction report");
					saveMessages(request, errors);
					return forward;

				}

			}

			// Loads rows using the context's level, paging and sort settings. The default sort
			// column can only be taken from the result after this call.
			AnalyticReportVO reportVO = facade.getAnalyticReport(cubeId,
					context, locale);
			if (context.getSortColumn() == -1) {
				context.setSortColumn(reportVO.getDefaultSortColumn());
			}
			request.setAttribute("reportVO", reportVO);
			request.setAttribute("reportContext", context);

			// set virtualCurrency symbol if conversion factor is set.

			MeasureVO[] measureVOs = facade.getMeasures(cubeId);
			// Symbols are set on these measure objects before they are passed to setMeasureColumns
			// and the trend variant below.
			populateWithVirtualCurrencySymbol(measureVOs, getZSession(request)); 

			// Display setup runs only on a fresh context. The freshness flag is cleared at the end
			// of this block, but only once the report is no longer running or submitted.
			if (context.isFreshRequest()) // Otherwise we have already set these
			// stuff in the context
			{
				// the status before the counts: a report that ends while they are read is read again next time
				AnalyticReportHeaderVO statusVo = facade
						.getAnalyticReportHeaderVO(cubeId, context
								.getReportId(), zs.getUser());
				// Keyed by dimension name. The base dimension is looked up in this map and is
				// expected to be present.
				Map<String, DimensionVO> dimensions = AnalyticUtility
						.getDimensions(facade, cubeMeta, acUser);

				if (context.getBaseDimension() != null) {
					context.setBaseDimensionLevels(dimensions.get(
							context.getBaseDimension()).getLevels());
				}

				// Per-level record counts are skipped for transaction reports.
				if (!context.getReportType().equals(ReportType.TRANSACTION))
					context.setNodesPerLevel(facade
							.getNumberOfRecordsPerLevel(cubeId, context));
				AnalyticUtility.setlevelDimCountDisplayName(context
						.getColumnLabels(), dimensions);
				AnalyticUtility.setDimensionDisplayName(context
						.getColumnLabels(), dimensions, context
						.getBaseDimension(), cubeId, locale);
				if (!context.getReportType().equals(ReportType.TREND))
					AnalyticUtility.setMeasureColumns(context.getColumnLabels(),
							measureVOs, cubeId, locale);
				// Each condition gets localized display names and a localized operator label.
				for (AnalyticCondition condition : context
						.getAnalyticConditions()) {
					AnalyticUtility.setConditionDisplayNames(dimensions,
							condition, cubeId, locale);
					condition.setOperatorDisplayName(AnalyticUtility
							.getLoalizedOperator(locale, condition
									.getOperator()));
				}
				// display conversion for virtual currency.
				AnalyticUtility.populateWithVirutualCurrencyConversion(context
						.getAnalyticConditions(), numberFormat, getZSession(
						request).getCubeMeta(), getZSession(request)
						.getVirtualCurrencyConversionFactor());

				// The context, security and session filter sets are formatted in the same way, all
				// using the same dimension map.
				formatFilters(cubeMeta, context.getContextFilters(),
						dimensions, cubeId, locale);
				formatFilters(cubeMeta, context.getSecurityFilters(),
						dimensions, cubeId, locale);
				formatFilters(cubeMeta, context.getSessionFilters(), dimensions,
						cubeId, locale);
				// set up once it has all been read (a report still being made is read again next time)
				if (statusVo == null
						|| !(ReportStatus.RUNNING.equals(statusVo.getStatus())
								|| ReportStatus.SUBMITTED.equals(statusVo.getStatus())))
					context.setFreshRequest(false);
			}

			else if (context.getReportType().equals(ReportType.TREND)) {
				// On later trend requests only the level and dimension count labels are refreshed.
				// The other display names set during the fresh pass are kept.
				Map<String, DimensionVO> dimensions = AnalyticUtility
				.getDimensions(facade, cubeMeta, acUser);
				AnalyticUtility.setlevelDimCountDisplayName(context
						.getColumnLabels(), dimensions);
			}

			// Trend measure columns are set on every trend request, fresh or not, while other
			// types set them only in the fresh pass.
			if (context.getReportType().equals(ReportType.TREND))
				AnalyticUtility.setMeasureColumnsForTrend(context
						.getColumnLabels(), measureVOs, cubeId, locale);

			// The flag is the string "true" if context filters exist or the cube preferences hold
			// a session filter, and "false" otherwise. Transaction reports never get it.
			if (!context.getReportType().equals(ReportType.TRANSACTION)) {
				EMCubePreferences cubePrefs = 
					ApplicationContextLocator.getBean(
							"userPreferencesManager", 
							UserPreferencesService.class)
							.getCubePreferences(acUser, zs.getCubeMeta());

				if (!getZSession(request).getContextView().hasContextFilters() && cubePrefs.getSessionFilter() == null) {
					request.setAttribute("DIMENSION_NODE_FILTER_APPLIED",
							"false");
				} else
					request.setAttribute("DIMENSION_NODE_FILTER_APPLIED",
							"true");
			}

			// Formatting is skipped only when the trend step chose the graph view. Other report
			// types always format.
			if (doFormatting)
				FormatUtil.formatColumnsAndRows(context.getColumnLabels(),
						reportVO, numberFormat, false, zs
								.getVirtualCurrencyConversionFactor(), acUser.getDateFormat());
			// Chart data is built only for trend reports shown as a graph.
			if (context.getReportType().equals(ReportType.TREND)
					&& context.getViewType() == ReportViewType.GRAPH) {

				processAnalyticsChartRequest(request, reportVO, context);
			}
			// Absent means false. Boolean.valueOf gives true only for "true" in any letter case.
			boolean expandDetail = request.getParameter("expandDetail") == null ? false
					: Boolean.valueOf(request.getParameter("expandDetail"))
							.booleanValue();
			context.setExpandDetail(expandDetail);

		} catch (AnalyticsBusinessException abe) {
			throw abe;
		} catch (Exception e) {
			throw new AnalyticsBusinessException(
					"error.com.melnenix.analytics.unknownError", e);
		}

		return forward;
	}

	/**
	 * Preferences come from the dashboard panel for a panel request, or from the report's trend
	 * preferences otherwise. A displayType parameter overrides the stored view and is written back
	 * into the loaded preferences object when it differs. For example, with stored view not GRAPH
	 * and displayType "GRAPH", the preferences and context become GRAPH, a level of -1 becomes 1
	 * with "getFirst", and the method returns false. ReportViewType.valueOf throws on an unknown
	 * name.
	 */
	private boolean processTrendTypeReport(HttpServletRequest request,
			AnalyticsFacade facade, String cubeId, ACUser sessionUser,
			AnalyticRequestContext context, boolean isDashboardRequst)
			throws Exception {
		ReportViewType displayType = null;
		int numOfChars = 0;
		DashboardPanelPreferences dashboardPref = null;
		AnalyticsTrendPreferences analyticPref = null;
		String dashboardId = request.getParameter("dashboardId");
		String dashboardPanelId = request.getParameter("dashboardPanelId");

		if (isDashboardRequst) {
			dashboardPref = getDashBoardPanelPreferences(dashboardId,
					dashboardPanelId, request);
			displayType = dashboardPref.getViewType();
			numOfChars = dashboardPref.getNumOfChars();
		} else {
			analyticPref = facade.getTrendPreferences(cubeId, context
					.getReportId(), sessionUser);
			displayType = analyticPref.getViewType();
			numOfChars = analyticPref.getNumOfChars();
		}

		// Taken from whichever preferences source was used, before any view override.
		context.setMaxNoOfChars(numOfChars);

		ReportViewType newDisplayType = null;
		if (request.getParameter("displayType") != null)
			newDisplayType = ReportViewType.valueOf(request
					.getParameter("displayType"));

		if (newDisplayType != null) {
			if (displayType != newDisplayType) {
				if (isDashboardRequst)
					dashboardPref.setViewType(newDisplayType);
				else
					analyticPref.setViewType(newDisplayType);
			}

			context.setViewType(newDisplayType);

		} else {
			context.setViewType(displayType);
		}

		boolean doFormatting;

		if (context.getViewType() == ReportViewType.GRAPH) {
			doFormatting = false;
			// -1 means no level has been chosen yet, which is how new contexts start.
			if (context.getLevel() == -1) {
				context.setLevel(1); // Level is one based
				context.setPaginateAction("getFirst");
			}
		} else
			doFormatting = true;
		// For a panel, the preferences are stored under a key that includes the panel id, so each
		// panel has its own attribute.
		if (isDashboardRequst) {
			request.setAttribute("chartPreferences" + dashboardPanelId,
					dashboardPref);
			request.setAttribute("isDashboard", "true");
		} else
			request.setAttribute("chartPreferences", analyticPref);
		request.setAttribute("dashboardId", dashboardId);
		request.setAttribute("dashboardPanelId", dashboardPanelId);
		return doFormatting;
	}

	/**
	 * Looks up the context under a panel-specific or plain session key. It drops a cached context
	 * whose report id differs from the request. A new context requires the reportId, eriId and
	 * reportType parameters and starts at level -1, the configured page size, no sort column and
	 * "ASC". A reused context gets its cube id and level refreshed, and its page size too unless
	 * it is a print request.
	 */
	protected AnalyticRequestContext getAnalyticReportRequestContext(
			HttpServletRequest request) throws AnalyticsBusinessException,
			DataAccessException {
		HttpSession session = request.getSession(false);
		AnalyticRequestContext context = null;
		String dashboardPanelId = request.getParameter("dashboardPanelId");

		// Empty and "null" panel ids are treated as no panel for the lookup.
		if (dashboardPanelId == null || dashboardPanelId.equals("")
				|| dashboardPanelId.equals("null")) {
			context = (AnalyticRequestContext) session
					.getAttribute("reportContext");
		} else {
			context = (AnalyticRequestContext) session
					.getAttribute("reportContext" + dashboardPanelId);
		}
		// The report id is compared only when the parameter is sent, so paging and sorting
		// requests without it reuse the cached context.
		if (context != null && request.getParameter("reportId") != null && contextIdChanged(request, context)) {
			context = null;
		}
		if (context == null) {
			String reportId = ServletRequestUtil.getRequiredStringParameter(
					request, "reportId");
			// The header is read only for the report name set below.
			CubeDAO cubeDAO = CubeDAOFactory.getCubeDAO(getZSession(request)
					.getCubeMeta().getId());
			AnalyticReportHeaderVO analyticReportHeaderVO = cubeDAO
					.getAnalyticReportHeaderVO(reportId);
			context = new AnalyticRequestContext();
			context.setUser(getSessionUserName(request));
			context.setAcUser(getZSession(request).getUser());
			context.setEriId(ServletRequestUtil.getRequiredStringParameter(
					request, "eriId"));
			context.setReportId(ServletRequestUtil.getRequiredStringParameter(
					request, "reportId"));
			context.setReportType(ReportType.valueOf(ServletRequestUtil
					.getRequiredStringParameter(request, "reportType")));
			context.setReportName(analyticReportHeaderVO.getName());
			context.setLevel(-1);
			context
					.setPageSize(ExpenseMapAppProperties.getMaxRecordsPerPage());
			context.setSortColumn(-1);
			context.setSortOrder("ASC");
			context.setCubeId(getZSession(request).getCubeMeta().getId());
			// The new context is put in the session before its resource bundle is set. It is the
			// same object, so the stored context gets the bundle too.
			if (dashboardPanelId != null) {
				session.setAttribute("reportContext" + dashboardPanelId,
						context);
			} else {
				session.setAttribute("reportContext", context);
			}
			context
					.setEmResourceBundle(AnalyticsActionHelper
							.getResourceBundle(request));
		} else {
			context.setCubeId(getZSession(request).getCubeMeta().getId());

			// Reset from the request each time, and -1 when Level is absent.
			context.setLevel(ServletRequestUtil.getIntParameter(request,
					"Level", -1));
			String pfPage = request.getParameter("pageType");
			boolean isPrint = false;
			if (StringUtils.isNotBlank(pfPage)
					&& !pfPage.equalsIgnoreCase("null")) {
				isPrint = true;
			}
			// maxRows of 0 or absent gives the configured maximum, and maxRows 25 gives 25. Print
			// requests keep the earlier page size.
			if (!isPrint)
				context
						.setPageSize(ServletRequestUtil
								.getIntParameter(
										request,
										"maxRows",
										ExpenseMapAppProperties
												.getMaxRecordsPerPage()) == 0 ? ExpenseMapAppProperties
								.getMaxRecordsPerPage()
								: ServletRequestUtil.getIntParameter(request,
										"maxRows", ExpenseMapAppProperties
												.getMaxRecordsPerPage()));
		}
		return context;
	}

	/**
	 * Returns true whenever the ids differ. A null parameter also counts as changed, since
	 * equals(null) is false.
	 */
	protected boolean contextIdChanged(HttpServletRequest request,
			AnalyticRequestContext context) {
		if (context.getReportId().equals(request.getParameter("reportId")))
			return false;
		else
			return true;
	}

	@Override
	protected ClassLogger getLogger() {
		return RenderAnalyticsAction.LOGGER;
	}

	/**
	 * Finds the first panel whose id equals panelId and returns that panel content's preferences
	 * for the session user.
	 */
	private DashboardPanelPreferences getDashBoardPanelPreferences(
			String dashboardId, String panelId, HttpServletRequest request) {
		DashboardService dashboardService = DashboardServiceImpl.getInstance();
		Dashboard dashboard = dashboardService.getDashboard(dashboardId);
		List<DashboardPanel> dashBoardPanels = dashboard.getPanels();
		DashboardPanel currPanel = null;
		for (int panelCount = 0; panelCount < dashBoardPanels.size(); panelCount++) {
			DashboardPanel dbPanel = dashBoardPanels.get(panelCount);
			if (dbPanel.getDashboardPanelId().equals(panelId)) {
				currPanel = dbPanel;
				break;
			}
		}
		ZSession zs = UserSessionUtil.getZSession(request);
		DashboardPanelContent dashboardPanelContent = currPanel
				.getPanelContent();
		DashboardPanelPreferences prefs = dashboardPanelContent
				.getPanelPreferencesByUser(zs.getUser());
		return prefs;

	}
	
	/** populates(set) measures with virtual currency symbol (if conv factor is set)
	 * @param measures 
	 * @param zSession 
	 */
	private void populateWithVirtualCurrencySymbol(MeasureVO[] measures , ZSession zSession) {
		// Exact comparison with zero. A factor of zero leaves the measures unchanged, and any
		// other value, even a negative one, sets symbols on amount measures only.
		if (zSession.getVirtualCurrencyConversionFactor() == 0D) {
			return;
		}
		for (MeasureVO measure : measures) {
			//set currency symbol only for amount columns.
			if (ColumnType.AMOUNT.equals(measure.getType())) {
				measure.setCurrencySymbol(zSession.getVirtualCurrencySymbol());	
			}
			
		}
		
	}
}
