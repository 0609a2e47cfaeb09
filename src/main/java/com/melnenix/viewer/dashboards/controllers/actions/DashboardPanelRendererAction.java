/*
 * Serves one dashboard panel per request. It loads the dashboard named by the dashboardId
 * parameter, checks that the user may view it, and picks the panel whose id matches
 * dashboardPanelId. It then dispatches on the panel content type and returns a Struts forward
 * name. Bookmark panels, and crosstab panels that are not chart crosstabs, build either a table
 * tree or a chart data source from the bookmark's cube. Chart crosstabs go through their crosstab
 * state before being rendered, and analytics and external panels are gated by permission or
 * configuration checks. Results reach the views only through request and session attributes.
 */
package com.melnenix.viewer.dashboards.controllers.actions;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.viewer.ReportViewType;
import com.melnenix.viewer.chart.ilog.BookmarkChartSupport;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.core.ViewerTreeNode;
import com.melnenix.viewer.crosstab.data.CrosstabData;
import com.melnenix.viewer.dashboards.ChartDataService;
import com.melnenix.viewer.dashboards.common.exceptions.DashboardBusinessException;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.chart.DefaultAxialData;
import com.dorsavik.cubem.model.CubemACLUtil;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.crosstab.render.CrosstabChartRenderer;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.exception.EmBusinessException;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.ChartCrossTabUtil;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.EncodeUtil;
import com.dorsavik.util.NestedRuntimeException;

import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.springframework.web.bind.ServletRequestUtils;

public class DashboardPanelRendererAction extends DashboardAction {
	/**
	 * Subtracted from the client-supplied panel size so the chart fits inside the panel: the
	 * default 300x300 becomes 280 wide and 245 high.
	 */
	private static final int HEIGHT_MARGIN = 55;
	private static final int WIDTH_MARGIN = 20;
	private static final ClassLogger LOGGER = ClassLogger
			.getInstance(DashboardPanelRendererAction.class);

	/**
	 * When viewing is denied, it returns "success" with a message instead of rendering. When no
	 * panel matches dashboardPanelId, forward stays null and null is returned. Any exception from
	 * processPanel is logged and rethrown wrapped in NestedRuntimeException, so it leaves this
	 * method as an unchecked exception.
	 */
	@Override
	protected String executeDashboardLogic(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws DashboardBusinessException {
		String forward = null;
		ZSession zs = getZSession(request);
		DashboardService dashboardService = DashboardServiceImpl.getInstance();
		Dashboard dashboard = dashboardService.getDashboard(request
				.getParameter("dashboardId"));
		List<DashboardPanel> dashBoardPanels = dashboard.getPanels();

		// check whether user has permission to view dashboard
		if (!dashboardService.canViewTheDashboards(zs.getUser(), zs.getDataSet(),
				new Dashboard[] { dashboard })) {
			ActionMessages errors = getMessageCollection(request);
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
					"ui.usability.no.view.permission"));
			saveMessages(request, errors);
			return "success";
		}

		// Null here means the id in the request matched no panel of this dashboard, and the whole
		// rendering step is skipped.
		DashboardPanel currPanel = getCurrentPanel(request, dashBoardPanels);

		if (currPanel != null) {
			DashboardPanelContent dashboardPanelContent = currPanel
					.getPanelContent();
			// Preferences are looked up for the current user, so two users can see the same panel
			// content with different view types. Both objects are set as request attributes before
			// dispatch, so every forward can read them, including the error forwards.
			DashboardPanelPreferences prefs = dashboardPanelContent
					.getPanelPreferencesByUser(getZSession(request).getUser());
			request.setAttribute("panelContents", dashboardPanelContent);
			request.setAttribute("panelPrefs", prefs);

			try {
				forward = processPanel(request, zs, dashboardPanelContent,
						prefs);
			} catch (Exception e) {
                LOGGER.error("DasboardPanelRendererAction", "Error while rendering crosstab Panel" + e.getMessage(), e);
				throw new NestedRuntimeException(
						"Error while rendering crosstab Panel", e);
			}

		}

		return forward;
	}

	/**
	 * Both permission flags are set before the type switch, so they are present whatever branch
	 * runs. Type names are compared ignoring case. A crosstab whose isChartCrosstab is false is
	 * rendered through the bookmark path. An unknown type throws IllegalArgumentException, which
	 * the caller wraps and rethrows.
	 */
	private String processPanel(HttpServletRequest request, ZSession zs,
			DashboardPanelContent panelContent,
			DashboardPanelPreferences panelPrefs) throws Exception {
		request.setAttribute("CreateNewDashboard",
				ExpensemapACLUtil.hasCreateNewDashboardPermission(zs.getUser(),
						zs.getDataSet()));
		request.setAttribute("ExportToPdfForNewDashboard",
				ExpensemapACLUtil.hasExportToPdfForNewDashboardPermission(zs
						.getUser(), zs.getDataSet()));

		if ("Bookmark".equalsIgnoreCase(panelContent.getPanelType())) {
			return prcessBookmarkPanel(request, zs, panelContent, panelPrefs);
		} else if ("Report".equalsIgnoreCase(panelContent.getPanelType())) {
			return "report";
		} else if ("crosstab".equalsIgnoreCase(panelContent.getPanelType())) {
			if (panelContent.isChartCrosstab()) {
				return prcessCrossTabPanel(request, zs, panelContent, panelPrefs);
			} else {
				return prcessBookmarkPanel(request, zs, panelContent, panelPrefs);
			}
		} else if ("Analytics".equalsIgnoreCase(panelContent.getPanelType())) {
			if (!ACManager.getManager().hasPermission(
					this.getZSession(request).getUser(),
					"ViewAnalytics",
					this.getZSession(request).getDataSet().getACObject())) {
				ActionMessages actionMsgs = getMessageCollection(request);
				actionMsgs
						.add(
								ActionMessages.GLOBAL_MESSAGE,
								new ActionMessage(
										"ui.dashboard.panel.view.analytics.permission"));
				saveMessages(request, actionMsgs);
				return "CrossTabError";
			}
			// Any report context stored in the session for this panel id is removed, so the
			// analytics action starts without it. getSession(false) does not create a session.
			String dashboardPanelId = request.getParameter("dashboardPanelId");
			HttpSession session = request.getSession(false);
			session.removeAttribute("reportContext" + dashboardPanelId);
			boolean exportPermission = this.checkExportPermissionForUser(zs);
			request.setAttribute("exportPermission", new Boolean(
					exportPermission));
			return "renderAnalyticsAction";
		} else if ("External".equalsIgnoreCase(panelContent.getPanelType())) {
			//viewing external content in panel is restricted
			if (!ExpenseMapAppProperties.isEnableExternalUrlInDashboard()) {
				ActionMessages errors = getMessageCollection(request);
				errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
						"ui.msg.external.resource.restricted"));
				saveMessages(request, errors);
				return "RestrictExternalContent";
			}
			// Reached only when external URLs are enabled in the application properties; the URL
			// itself is handed to the view unchanged.
			return processExternalContentPanel(request, zs, panelContent, panelPrefs);
		}

		else
			throw new IllegalArgumentException("Unexpected panel type : "
					+ panelContent.getPanelType());
	}

	private String processExternalContentPanel(HttpServletRequest request,
			ZSession zs, DashboardPanelContent panelContent,
			DashboardPanelPreferences panelPrefs) {
		request.setAttribute("externalContentUrl", panelContent
				.getContentUrl());
		return "ExternalContent";
	}

	/**
	 * Linear scan in list order; the first panel whose id equals the dashboardPanelId parameter
	 * wins, and null is returned when none matches.
	 */
	private DashboardPanel getCurrentPanel(HttpServletRequest request,
			List<DashboardPanel> dashBoardPanels) {
		DashboardPanel currPanel = null;
		for (int panelCount = 0; panelCount < dashBoardPanels.size(); panelCount++) {
			DashboardPanel dbPanel = dashBoardPanels
					.get(panelCount);
			if (dbPanel
					.getDashboardPanelId()
					.equals(request.getParameter("dashboardPanelId"))) {
				currPanel = dbPanel;
				break;
			}
		}
		return currPanel;
	}

	/**
	 * Walks the crosstab through a fixed sequence of checks: dimension and measure permissions,
	 * the stored crosstab and its state, validity, refreshed status, data presence, and finally
	 * rendering. Each exit returns a forward name with a saved message rather than throwing. An
	 * EmBusinessException reports its own i18n key, and any other exception reports
	 * "crosstab.error".
	 */
	private String prcessCrossTabPanel(HttpServletRequest request, ZSession zs,
			DashboardPanelContent panelContent,
			DashboardPanelPreferences prefs) {
		try {
			// forceDisplay has three cases that matter below. A missing parameter becomes "",
			// which asks the user about recalculation. "false" forces regeneration. Any other
			// value, such as "true", lets a state-0 crosstab be displayed as it is.
			String forceDisplay = request.getParameter("forceDisplay");
			if (forceDisplay == null) {
				forceDisplay = "";
			}
			EMBookmark bookMark = panelContent.getBookmark();
			EMChartState emChartstate = bookMark.getEmChartState();
			// canViewCrosstab saves its own message naming the denied dimension, so only the
			// forward is returned here.
			if (!this.canViewCrosstab(request, zs, emChartstate)) {
				return "CrossTabError";
			}
			if (!CrosstabService.availableMeasurePermission(bookMark
					.getEmChartState(), zs.getUser())) {
				ActionMessages actionMsgs = getMessageCollection(request);
				actionMsgs
						.add(
								ActionMessages.GLOBAL_MESSAGE,
								new ActionMessage(
										"ui.crosstab.error.access.denied.for.measure"));
				saveMessages(request, actionMsgs);
				return "CrossTabError";
			}
			setXYDimensionDisplayNames(request, zs, bookMark);

			// check whether crosstab is present or not
			CrossTab crosstab = findCrosstabFromBookmarkAndUser(bookMark
					.getId(), bookMark, zs);
			
			// crosstab may be null when none exists for this bookmark and user. The null check
			// keeps the state-2 test from failing; state 2 shows the invalid-data message.
			if(crosstab != null && crosstab.getState() == 2) {
				ActionMessages actionMsgs = getMessageCollection(request);
				actionMsgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
						"ui.topn.chart.invalid.data"));
				saveMessages(request, actionMsgs);
				return "CrossTabError";
			}
			
			// An invalid crosstab is regenerated and the progress forward is returned; nothing is
			// rendered on this request.
			if (!ChartCrossTabUtil.checkCrossTabIsValid(zs, crosstab, bookMark)) {
				this.regenerateCrosstab(zs, bookMark);
				return "CrossTabInProgress";
			}

			// A state-0 crosstab with forceDisplay "false" is regenerated before the status
			// refresh below, so no recalculation prompt is shown.
			if (crosstab.getState() == 0 && forceDisplay.equals("false")) {
				LOGGER.info("Regenerating stale crosstab after user confirmation.");
				this.regenerateCrosstab(zs, bookMark);
				return "CrossTabInProgress";
			}
			
			// check for trigger and also check for status
			crosstab = CrosstabService.getInstance().getCrosstabStatus(
					zs.getDataSet(), crosstab);
			int crossTabStatus = crosstab.getState();

			// States 6, 7 and 8 share the generic crosstab error, state 10 uses the
			// cancelled-crosstab message, and states 3 and 4 go to the progress view. Only states
			// outside these sets go on to the prompt, data and render checks.
			if (crossTabStatus == 6
					|| crossTabStatus == 7
					|| crossTabStatus == 8) {
				ActionMessages actionMsgs = getMessageCollection(request);
				actionMsgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
						"crosstab.error"));
				saveMessages(request, actionMsgs);
				return "CrossTabError";
			} else if (crossTabStatus == 10) {
				ActionMessages actionMsgs = getMessageCollection(request);
				actionMsgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
						"ui.cancelled.crosstab.error.message"));
				saveMessages(request, actionMsgs);
				return "CrossTabError";
			} else if (crossTabStatus == 3
					|| crossTabStatus == 4) {
				return "CrossTabInProgress";
			} else if (crosstab.getState() == 0 && forceDisplay.equals("")){
				return "CrossTabRecalculationOption";
			} else if (!ChartCrossTabUtil.checkCrossTabDataExists(zs, crosstab
					.getCrossTabId())) {// no data for the crosstab
				// A crosstab without stored data is regenerated exactly like an invalid one.
				this.regenerateCrosstab(zs, bookMark);
				return "CrossTabInProgress";
			} else {
				request.setAttribute("crosstabToView", crosstab);
				boolean exportPermission = this.checkExportPermissionForUser(zs);
				request.setAttribute("exportPermission", new Boolean(
						exportPermission));
				// Last-access fields are set only on this render path, after every error and
				// progress exit has been passed.
				crosstab.setLastAccessedBy(zs.getUser());
				crosstab.setLastAccessedDate(new Date());
				return renderCrosstab(prefs.getViewType(), emChartstate,
						request, crosstab.getCrossTabId());
			}

		} catch (EmBusinessException e) {
			ActionMessages actionMsgs = getMessageCollection(request);
			actionMsgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(e
					.getIl8nKey()));
			saveMessages(request, actionMsgs);
			return "CrossTabError";
		}
		catch (Exception e) {
			ActionMessages actionMsgs = getMessageCollection(request);
			actionMsgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
					"crosstab.error"));
			saveMessages(request, actionMsgs);
			return "CrossTabError";
		}

	}

	/**
	 * Regeneration uses the ZSession of the bookmark's ViewerCube rather than the caller's
	 * session, so it runs with the bookmark's working context. The callers in this class ignore
	 * the returned crosstab and only switch to the progress forward.
	 */
	private CrossTab regenerateCrosstab(ZSession zs, EMBookmark bookMark)
			throws EmBusinessException {
		ViewerCube bkCube = new ChartDataService().getViewerCubeForBookmark(
				zs, bookMark);
		ZSession workingZS = bkCube.getZSession();
		CrossTab crosstab = CrosstabService.getInstance().regenerateCrosstab(
				bookMark, workingZS);
		return crosstab;
	}

	/**
	 * Row and column dimension strings are localized with the user's locale. The crosstab name is
	 * taken from the bookmark's chart state as stored.
	 */
	private void setXYDimensionDisplayNames(HttpServletRequest request,
			ZSession zs, EMBookmark bk) {
		request.setAttribute("xDimensions", CrosstabService.getInstance()
				.getColumnDimensionDisplayString(zs.getUser().getLocale(), bk.getEmChartState()));
		request.setAttribute("yDimensions", CrosstabService.getInstance()
				.getRowDimensionDisplayString(zs.getUser().getLocale(), bk.getEmChartState()));
		request.setAttribute("crosstabName", bk.getEmChartState().getChartName());
	}

	/**
	 * A TABLE view returns at once and builds no chart data. For charts, ctId is parsed as an int,
	 * so a non-numeric id throws NumberFormatException, which prcessCrossTabPanel catches as the
	 * generic crosstab error.
	 */
	private String renderCrosstab(ReportViewType viewType, EMChartState cs,
			HttpServletRequest request, String ctId) {

		if (ReportViewType.TABLE.equals(viewType))
			return "CrossTabTable";

		ZSession zs = UserSessionUtil.getZSession(request);
		List<String> columnDimList = CrosstabService.getColumnDimensionList(cs,
				null, false);
		List<String> rowDimList = CrosstabService.getRowDimensionList(cs, null,
				false);
		Set<MeasureMeta> measureList = cs.getMeasures();
		// Measure order in the array follows the Set's iteration order.
		MeasureMeta[] crosstabMeasures = measureList
				.toArray(new MeasureMeta[measureList.size()]);

		CrosstabData crosstabData = new CrosstabData(Integer.valueOf(ctId)
				.intValue(), rowDimList, columnDimList, crosstabMeasures, zs);
		CrosstabChartRenderer chartRenderer = new CrosstabChartRenderer();
		chartRenderer.initialize(crosstabData);
		DefaultAxialData chartData = chartRenderer.fetchData();

		String dbId = request.getParameter("dashboardId");
		String dbPanelId = request.getParameter("dashboardPanelId");

		// The key joins both ids with no separator: dashboardId "7" and panel "3" give
		// "chartData73". The ids are also republished, so the view can rebuild the same key.
		request.setAttribute("chartData" + dbId + dbPanelId, chartData);
		request.setAttribute("dashboardId", dbId);
		request.setAttribute("dashboardPanelId", dbPanelId);

		return "CrossTabChart";
	}

	
	/**
	 * Root users look up the crosstab stored for the bookmark's owner; every other user looks up
	 * their own copy. Either lookup may return null.
	 */
	private CrossTab findCrosstabFromBookmarkAndUser(String bookMarkId, EMBookmark bookMark, ZSession zsToUse) {
		CrossTab crsstab;
		if(zsToUse.getUser().isRootUser())
			crsstab = CrosstabService.getInstance().findByBookmarkandUser(
				bookMarkId, bookMark.getAcUser().getId());
		else
			crsstab = CrosstabService.getInstance().findByBookmarkandUser(
				bookMarkId, zsToUse.getUser().getId());	
		return crsstab;
	}
	
	/**
	 * Permission and empty-measure denials return the normal table or chart forward with a saved
	 * message, so the panel frame still renders. A CubeException from the table or chart step is
	 * reported the same way with its key and parameters.
	 */
	private String prcessBookmarkPanel(HttpServletRequest request, ZSession zs,
			DashboardPanelContent panelContent,
			DashboardPanelPreferences prefs) {

		DimensionMeta dimMeta = panelContent.getDimensionMeta();

		// Checking permission for bookmark
		if (!ACManager.getManager().hasPermission(zs.getUser(),
				"ViewData", dimMeta.getACObject())) {
			ActionMessages actionMsgs = getMessageCollection(request);
			actionMsgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
					"ui.bookmark.error.access.denied.for.dimension"));
			saveMessages(request, actionMsgs);
			return getForwardForBookmark(prefs);
		}

		// An empty list means no measure of this dimension can be shown to the user, and it is
		// reported with the measure-access message.
		List<MeasureMeta> measuresToDisplay = new ChartDataService()
				.getMeasuresToDisplay(zs.getUser(), panelContent
						.getDimensionMeta(), prefs);

		if (measuresToDisplay.isEmpty()) {
			ActionMessages actionMsgs = getMessageCollection(request);
			actionMsgs
					.add(
							ActionMessages.GLOBAL_MESSAGE,
							new ActionMessage(
									"ui.bookmark.error.access.denied.for.measure.on.dimension"));
			saveMessages(request, actionMsgs);
			return getForwardForBookmark(prefs);
		}

		String requestType = request.getParameter("requestType");
		if (requestType == null || requestType.trim().length() == 0) {
			// A blank or missing requestType defaults to "update" before being passed to the table
			// and chart methods.
			requestType = "update";
		}

		EMBookmark bk = panelContent.getBookmark();
		List<FilterMember> filterMembers = bk.getFilter().getFilterMembers();
		StringBuilder bmFilters = new StringBuilder();
		StringBuilder filterText = new StringBuilder();
		HashMap<String, StringBuilder> map = new HashMap<String, StringBuilder>();
		StringBuilder memberNodes = new StringBuilder();
		MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(zs.getUser().getLocale());
		// Members are grouped by the localized dimension name. Filter members North and South on a
		// dimension displayed as Region produce one entry, "Region" -> "North,South".
		for (FilterMember filterMember : filterMembers) {
			String dimDisplayName = nameResolver.getDimensionDisplayName(filterMember.getDimensionMeta());
			if(!map.containsKey(dimDisplayName)){
				map.put(dimDisplayName, new StringBuilder(
						filterMember.getMemberName()));
			}
			else{
				// group members of the same dimension into one comma separated entry
				memberNodes = map.get(dimDisplayName);
				memberNodes.append(",").append(
						filterMember.getMemberName());
			}
		}
		// The map is a HashMap, so the order of the tooltip lines is not fixed.
		Iterator<Map.Entry<String, StringBuilder>> it = map.entrySet().iterator();

		// without filters only the bookmark name is shown
		if (filterMembers.size() == 0) {
			request.setAttribute("bkName", bk.getName());
		}

		if (filterMembers.size() > 0) {
			// Restricting each bookmark filter entry to the configured
			// tooltip max size
			while (it.hasNext()) {
				StringBuilder node = new StringBuilder();
				Map.Entry<String, StringBuilder> fm = it.next();
				node.append("<BR>").append(fm.getKey()).append(":").append(
						EncodeUtil.htmlEncode(fm.getValue().toString()));
				if (node.length() > ExpenseMapAppProperties
						.getDashboardPanelTooltipMaxsize()) {
					node = new StringBuilder(new StringBuilder().append(
							node.substring(
									0,
									ExpenseMapAppProperties
											.getDashboardPanelTooltipMaxsize()))
							.append("...").append("<BR>").toString());
				}
				bmFilters.append(node);
			}
			filterText.append("<span class=\"ToolTipbTD\">").append(bmFilters)
					.append("</span>");
			// The encoded bookmark name is prepended as a title span, so the final HTML is the
			// title span followed by the tooltip span. With no filters, bookmarkFilters is an
			// empty string and bkName is set instead.
			filterText.insert(0, "<span class=\"titleStyle\">"
					+ EncodeUtil.htmlEncode(bk.getName()) + "</span>");
		}
		request.setAttribute("bookmarkFilters", filterText.toString());

		// drillDim has the form "dim:nodeId,dim:nodeId", as in "Region:12,Product:40";
		// populatePanelFilterString turns it into an HTML table of localized names.
		String drillDim = request.getParameter("drillDim");
		if (drillDim != null && drillDim.trim().length() > 0) {
			request.setAttribute("panelFilters", populatePanelFilterString(zs, drillDim));
		}
		try {
			if (ReportViewType.TABLE.equals(prefs.getViewType())) {
				processBookmarkTableRequest(request, zs, bk, dimMeta,
						requestType, prefs, measuresToDisplay);
			} else {
				processBookmarkChartRequest(request, zs, bk, panelContent,
						dimMeta, requestType, prefs, measuresToDisplay);
			}
			
			// Last-access fields are set only when the table or chart step finished without a
			// CubeException.
			bk.setLastAccessedBy(zs.getUser());
			bk.setLastAccessedDate(new Date());
		} catch (CubeException ce) {
			ActionMessages actionMsgs = getMessageCollection(request);
			actionMsgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(ce
					.getIl8nKey(), ce.getParameters()));
			saveMessages(request, actionMsgs);
		}

		return getForwardForBookmark(prefs);
	}

	/**
	 * Any view type other than TABLE falls back to the chart forward.
	 */
	private String getForwardForBookmark(DashboardPanelPreferences prefs) {
		if (ReportViewType.TABLE.equals(prefs.getViewType()))
			return "bookMarkTable";
		else
			return "bookMarkChart";
	}

	/**
	 * Builds a chart data source for the bookmark's dimension from the bookmark's working session.
	 * Every "dim:id" pair in drillDim becomes a panel filter, and the id paired with this
	 * dimension becomes the start node. For "Region:12,Product:40" on dimension Region,
	 * panelFilters is {Region=12, Product=40} and nodeId is 12. Without a match, nodeId stays 0.
	 * beginIndex defaults to 1.
	 */
	private void processBookmarkChartRequest(HttpServletRequest request,
			ZSession zs, EMBookmark bk,
			DashboardPanelContent dashboardPanelContent, DimensionMeta dimMeta,
			String requestType, DashboardPanelPreferences panelPrefs,
			List<MeasureMeta> measuresToDisplay) throws CubeException {

		int numOfChars = panelPrefs.getNumOfChars();
		ChartDataService chartDataService = new ChartDataService();
		ViewerCube bkCube = chartDataService.getViewerCubeForBookmark(zs, bk);
		ZSession workingZS = bkCube.getZSession();
		String beginIndexStr = request.getParameter("beginIndex");
		int beginIndex = 1;
		if (beginIndexStr != null && beginIndexStr.trim().length() > 0) {
			beginIndex = Integer.parseInt(beginIndexStr);
		}
		int nodeId = 0;
		String drillDim = request.getParameter("drillDim");
		Map<String, Integer> panelFilters = new HashMap<String, Integer>();
		if (drillDim != null && drillDim.trim().length() > 0) {
			String[] filtersVals = drillDim.split(",");
			for (String filter : filtersVals) {
				String[] fstr = filter.split(":");
				String currentDimName = fstr[0];
				panelFilters.put(currentDimName, Integer.parseInt(fstr[1]));
				if (currentDimName.equals(dimMeta.getName())) {
					nodeId = Integer.parseInt(fstr[1]);
				}
			}
		}

		ViewerTreeNode rootNode = null;
		rootNode = chartDataService.getNode(workingZS, panelFilters, dimMeta
				.getName(), measuresToDisplay, nodeId, beginIndex, panelPrefs,
				false, null, null, null);
		// When the drilled node has no children, the chart would be empty, so the node is replaced
		// by its parent and fetched again. For example, a drilled leaf 40 whose parent is 12 gives
		// a chart rooted at 12.
		if (nodeId > 0 && rootNode.getTreeNode().getChildren() == null) {
			Cube cube = CubeServiceProvider.getCubeService().getCube(
					getZSession(request).getCubeMeta().getId());
			Dimension dimension = cube.getDimension(dimMeta.getName());
			DimensionNode dimensionNode = null;
			if (nodeId > 0) {
				dimensionNode = CubeServiceProvider.getCubeService().getNode(
						cube, dimension, nodeId);
			}
			nodeId = dimensionNode.getParentId();
			rootNode = chartDataService.getNode(workingZS, panelFilters,
					dimMeta.getName(), measuresToDisplay, nodeId, beginIndex,
					panelPrefs, false, null, null, null);

		}

		IlvDefaultDataSource dataSource = new IlvDefaultDataSource();
		ACUser user = zs.getUser();

		List<String> sumNodeList = new ArrayList<String>();
		// One data set is created per displayed measure, in list order. Each data set also yields
		// a summary string from its "sumOfRestMap" property, and these summaries are joined later
		// into sumNodeStr.
		for (MeasureMeta measure : measuresToDisplay) {
			IlvDefaultDataSet ds = chartDataService.createDataset(rootNode,
					measure, numOfChars, user.getLocale(), zs
							.getVirtualCurrencySymbol(), user.getNumberFormat(), zs
							.getCubeMeta().getCalculatedMeasures());
			dataSource.addDataSet(ds);
			sumNodeList.add(getSumNodeString(ds.getProperty("sumOfRestMap"),
					measure, user.getLocale()));

		}

		request.setAttribute("rootNode", rootNode);
		request.setAttribute("rootNodeName", EncodeUtil.htmlEncode(rootNode.getName()));
		
		// The chart object goes into the session, not the request, under "bkChart-" plus the panel
		// id. The view finds it through the name published in chartAttrName.
		String chartAttrName = "bkChart-"
				+ request.getParameter("dashboardPanelId");
		request.setAttribute("chartAttrName", chartAttrName);
		request
				.getSession(false)
				.setAttribute(
						chartAttrName,
						BookmarkChartSupport.createBookmarkChart(dataSource,
								user.getLocale(), panelPrefs));
		request.setAttribute("viewType", "Chart");
		request.setAttribute("sumNodeStr", getSumNodeStr(sumNodeList));

		// Missing or non-numeric sizes fall back to 300. The margins are then subtracted, so
		// pWidth 500 becomes 480 and pHeight 400 becomes 345.
		int pWidth = ServletRequestUtils.getIntParameter(request, "pWidth", 300);
		int pHeight = ServletRequestUtils.getIntParameter(request, "pHeight",
				300);
		request.setAttribute("pWidth", pWidth - WIDTH_MARGIN);
		request.setAttribute("pHeight", pHeight - HEIGHT_MARGIN);
	}
	
	/**
	 * Each element is followed by ";", including the last: ["a","b"] gives "a;b;", and an empty
	 * list gives "".
	 */
	private String getSumNodeStr(List<String> sumNodeList) {
		String sumNodeStr = "";
		for (String snStr : sumNodeList) {
			sumNodeStr = sumNodeStr + snStr + ";";
		}
		return sumNodeStr;
	}

	/**
	 * The property is cast to a map of lists. For each entry, the localized measure name, element
	 * 1 and element 0 are appended with colons and no separator between entries. A list ["x","y"]
	 * for measure Sales gives "Sales:y:x". A map with several entries yields the pieces run
	 * together.
	 */
	private String getSumNodeString(Object property,
			MeasureMeta measureMeta, Locale locale) {
		String sumNodeString = "";
		Map<String, List<Object>> sumNodeMap = (Map) property;
		Iterator<Map.Entry<String, List<Object>>> itr = sumNodeMap.entrySet()
				.iterator();
		MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
		while (itr.hasNext()) {
			Map.Entry<String, List<Object>> entry = itr.next();
			sumNodeString = sumNodeString
					+ nameResolver.getMeasureDisplayName(measureMeta)
					+ ":" + (String) entry.getValue().get(1) + ":"
					+ (String) entry.getValue().get(0);
		}
		return sumNodeString;
	}

	/**
	 * Prepares a table view of the bookmark's dimension in the bookmark's working session. It
	 * first expands the TableView along the drill path, then merges the expanded and collapsed
	 * node sets and traversal info kept in the session under this panel's id. It then fetches the
	 * tree from node 0 with the table flag set, so the expansion state decides which rows appear.
	 */
	private void processBookmarkTableRequest(HttpServletRequest request,
			ZSession zs, EMBookmark bk, DimensionMeta dimMeta,
			String requestType, DashboardPanelPreferences panelPrefs,
			List<MeasureMeta> measuresToDisplay) throws CubeException {

		ChartDataService dataService = new ChartDataService();
		ViewerCube bkCube = dataService.getViewerCubeForBookmark(zs, bk);
		ZSession workingZS = bkCube.getZSession();

		String drillDim = request.getParameter("drillDim");

		// Expand nodes according to the drill path
		Cube cube = CubeServiceProvider.getCubeService().getCube(
				zs.getCubeMeta().getId());
		Dimension dimension = cube.getDimension(dimMeta.getName());
		TableView tv = workingZS.getContextView().getTableView(
				dimMeta.getName());

		Map<String, Integer> panelFilters = new HashMap<String, Integer>();
		if (drillDim != null && drillDim.trim().length() > 0) {
			String[] filtersVals = drillDim.split(",");
			for (String filter : filtersVals) {
				String[] fstr = filter.split(":");
				int filterNodeId = Integer.parseInt(fstr[1]);
				panelFilters.put(fstr[0], Integer.parseInt(fstr[1]));
				if (fstr[0].equals(dimMeta.getName())) {
					// For the drill entry on this dimension, every node of the returned hierarchy
					// array except the last one is expanded. A three-element hierarchy expands the
					// first two.
					DimensionNode[] nodeHierachy = CubeServiceProvider
							.getCubeService().getHierarchy(cube, dimension,
									filterNodeId);
					for (int i = 0; i < nodeHierachy.length - 1; i++) {
						tv.expandNode(nodeHierachy[i].getId());
					}
				}

			}
		}

		boolean exportPermission = this.checkExportPermissionForUser(zs);
		HttpSession session = request.getSession(false);
		String panelId = panelPrefs.getPanelContent().getPanel()
				.getDashboardPanelId();
		// SET EXPANDED,COLLASPED NODES
		Set<Integer> collapsedNodes = (Set) session.getAttribute(panelId
				+ "_collapseNodeList");
		Set<Integer> expandedNodes = (Set) session.getAttribute(panelId
				+ "_expandedNodeList");
		Map<Integer, Integer> nodeTrvInfo = (Map) session.getAttribute(panelId
				+ "_nodeTraversalInfo");

		// The default start row follows the TableView offset: an offset of 20 gives beginIndex 21.
		// An explicit beginIndex parameter overrides it.
		int beginIndex = tv.getRowOffset() + 1;
		String beginIndexStr = request.getParameter("beginIndex");
		if (beginIndexStr != null && beginIndexStr.trim().length() > 0) {
			beginIndex = Integer.parseInt(beginIndexStr);
		}

		if (expandedNodes != null) {
			tv.getExpandedList().addAll(expandedNodes);
			tv.getCollapsedList().removeAll(expandedNodes);
		}
		if (collapsedNodes != null) {
			tv.getCollapsedList().addAll(collapsedNodes);
			tv.getExpandedList().removeAll(collapsedNodes);
		}
		if (nodeTrvInfo != null) {
			tv.getNodeTraversalInfo().putAll(nodeTrvInfo);
		}

		request.setAttribute("bkCube", bkCube);
		ViewerTreeNode rootNode = dataService.getNode(workingZS, panelFilters,
				dimMeta.getName(), measuresToDisplay, 0, beginIndex, panelPrefs,
				true, null, null, null);

		request.setAttribute("rootNode", rootNode);
		request.setAttribute("rootNodeName", EncodeUtil.htmlEncode(rootNode.getName()));
		request.setAttribute("exportPermission", new Boolean(exportPermission));
		request.setAttribute("workingZS", workingZS);
		request.setAttribute("propertyHeadings", dataService
				.getPropertyHeadings(zs.getUser().getLocale(), tv
						.getDimensionPreferences().getViewableAttributes(),
						measuresToDisplay));
		request.setAttribute("viewType", "Table");
		request.setAttribute("maxNoOfCharsToDisplay", tv.getDimensionPreferences().getMaxNoOfCharacters());
	}

	/**
	 * Checks every row and column dimension of the chart state, skipping "None" entries. The first
	 * dimension without view-data permission saves a message naming it and stops the check with
	 * false. Only when every dimension passes does it return true.
	 */
	private boolean canViewCrosstab(HttpServletRequest request,
			ZSession zs, EMChartState cs) throws Exception {
		ActionMessages actionMsgs = getMessageCollection(request);
		List<String> xyDimList = CrosstabService.getRowColumnDimensionList(cs,
				zs.getUser().getLocale(), false);
		for (String dimId : xyDimList) {
			if (!"None".equalsIgnoreCase(dimId)) {
				DimensionMeta dim = zs.getCubeMeta().getDimensionByName(dimId);
				if (!CubemACLUtil.hasViewDataPermission(zs.getUser(), dim)) {
					actionMsgs.add(ActionMessages.GLOBAL_MESSAGE,
							new ActionMessage(
									"ui.crosstab.error.access.denied.for.dimension",
									dimId));
					saveMessages(request, actionMsgs);
					return false;
				}
			}
		}
		return true;

	}

	/**
	 * Returns the CSV/Excel export permission as a flag. An EmSystemException raised while
	 * checking is rethrown as it is; any other exception is wrapped in a new EmSystemException
	 * with an export error key, logged, and thrown.
	 */
	private boolean checkExportPermissionForUser(ZSession zs) {
		try {
			if (PermissionCacheImpl.getInstance().hasApplicationPermission(
					zs.getUser(), GlobalPermissions.ExportTo_CSV_OR_Excel)) {
				return true;
			}
			return false;

		} catch (Exception ex) {
			// If Exception is of type EmSystemException then throw as it is
			if (ex instanceof EmSystemException) {
				throw (EmSystemException) ex;
			}

			// Else new EmSystemException
			EmSystemException rex = new EmSystemException(
					"errkey.export.exception.10001", ex.getMessage(), ex);
			LOGGER
					.error(
							"checkExportPermission",
							"Exception while checking permission for export to exportDasgboardPanelExcel"
									+ rex.getMessage(), rex);
			throw rex;
		}
	}

	/**
	 * Builds one table row per "dim:nodeId" pair, with the localized dimension name and the
	 * HTML-encoded node name. A node id of 0 or less skips the node lookup and leaves the name
	 * empty. The cube is fetched again for each pair.
	 */
	private String populatePanelFilterString(ZSession zs, String drillDim) {

		StringBuilder panelFilters = new StringBuilder();
		String[] filtersVals = drillDim.split(",");
		panelFilters.append("<table>");
		MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(zs.getUser().getLocale());
		for (String filter : filtersVals) {

			String[] fstr = filter.split(":");
			String currentDimName = fstr[0];
			int nodeId = Integer.parseInt(fstr[1]);

			Cube cube = CubeServiceProvider.getCubeService().getCube(
					zs.getCubeMeta().getId());
			Dimension dimension = cube.getDimension(currentDimName);
			DimensionNode dimensionNode = null;
			if (nodeId > 0) {
				dimensionNode = CubeServiceProvider.getCubeService().getNode(
						cube, dimension, nodeId);
			}
			DimensionMeta meta = zs.getCubeMeta().getDimensionByName(
					currentDimName);
			StringBuilder node = new StringBuilder();
			node.append("<tr><td class=ToolTipTD>").append(
					nameResolver.getDimensionDisplayName(meta)).append(":").append(
					dimensionNode != null ? EncodeUtil.htmlEncode(dimensionNode.getName()) : "").append("</td></tr>");
			panelFilters.append(node);
		}
		panelFilters.append("</table>");
		return panelFilters.toString();
	}

}
