/*
 * Turns a bookmark id from the request into a rendered crosstab. It loads the bookmark and checks
 * permissions on the dataset, the bookmark, each dimension and the measures. It then finds the
 * crosstab, refreshes its status and maps each state to a result name such as an error, a refresh
 * or an option page. When the crosstab can be shown, it picks the view type and returns a table or
 * chart result name. For a portal tile in graph view it instead writes a JPEG chart straight to
 * the response. Business exceptions from any step become a global message and the "crosstabError"
 * result.
 */
package com.melnenix.viewer.crosstab.controllers;

import com.melnenix.charts.ChartType;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.viewer.ReportViewType;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.chart.ChartInfo;
import com.melnenix.viewer.chart.ILOGChartUtil;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.crosstab.data.CrosstabData;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.chart.DefaultAxialData;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.EMCrossTabDimensionDetails;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.crosstab.render.CrosstabChartRenderer;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.framework.exception.EmBusinessException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.TabulationPreferences;
import com.dorsavik.expensemap.view.BookMarkUtil;
import com.dorsavik.expensemap.view.ChartCrossTabUtil;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;

import ilog.views.chart.IlvChart;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.BorderFactory;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class RenderCrosstabAction extends CrosstabAction {

	private static final ClassLogger LOGGER = ClassLogger
			.getInstance(RenderCrosstabAction.class);
	/**
	 * Logs under a package-wide category name rather than this class, so the debug trace of this
	 * action is controlled together with the rest of that package.
	 */
	private static final ClassLogger loggerCrossTab = ClassLogger
			.getInstance("com.dorsavik.expensemap.crosstab");

	/**
	 * Checks run in a fixed order: bookmark lookup, permissions, state routing, view selection,
	 * then render. Every early return is a result name, and an empty string means the response has
	 * already been written. The user's session (zs) is used for checks and chart state, while the
	 * bookmark-derived session (zsBK) is used only for refresh and regeneration.
	 */
	protected String executeCrosstabLogic(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		loggerCrossTab.debug("executeCrosstabLogic ", " Method Start");

		long beginTime = System.currentTimeMillis();

		try {

			ZSession zs = UserSessionUtil.getZSession(request);
			String forceDisplay = request.getParameter("forceDisplay");
			// Null becomes "" so the later equals calls cannot throw, while an absent parameter
			// stays distinct from "false": "" leads to the recalculation option page, and "false"
			// forces regeneration.
			if (forceDisplay == null) {
				forceDisplay = "";
			}
			String bookMarkId = request.getParameter("bkid");
			EMBookmark bookMark = BookmarkServiceFactory.getBookmarkService()
					.getBookmarkById(bookMarkId);
			// No permission check runs before this branch, so an unknown bookmark id always gives
			// "preCreateAction".
			if (bookMark == null) {// preCreateAction
				return "preCreateAction";
			}
			DataSet ds = zs.getDataSet();
			// The dataset is checked with both permission names passed in one call; ViewData on
			// the bookmark is checked only after this call succeeds.
			if (!PermissionCacheImpl.getInstance().hasPermission(zs.getUser(),
					ds.getACObject(), false,
					new String[] { "ViewTabulations", "CreateTabulation" })) {
				ActionMessages errors = getMessageCollection(request);
				errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
						"ui.usability.no.view.permission"));
				saveMessages(request, errors);
				return "crosstabError";
			} else {
				loggerCrossTab.debug("executeCrosstabLogic  ",
						" Permission check for User : " + zs.getUser().getName());
				if (!PermissionCacheImpl.getInstance().hasPermission(
						zs.getUser(), bookMark.getACObject(), false,
						new String[] { "ViewData" })) {
					ActionMessages errors = getMessageCollection(request);
					errors.add(ActionMessages.GLOBAL_MESSAGE,
							new ActionMessage(
									"ui.usability.no.view.permission"));
					saveMessages(request, errors);
					return "crosstabError";
				}
			}
			// Built from the bookmark and the user's session; the regenerate calls below receive
			// this session, not zs.
			ZSession zsBK = BookMarkUtil.genZSession(bookMark, zs);
			CubeUtil.updateRuntimeStuff(zsBK, false);
			loggerCrossTab.debug("executeCrosstabLogic  ",
					" done with updateRuntimeStuff");
			// Throws on the first dimension lacking ViewData; the catch at the end turns it into a
			// message naming that dimension.
			checkDimensionPermission(bookMark, zs.getUser());
			if (!CrosstabService.availableMeasurePermission(
					bookMark.getEmChartState(), zs.getUser())) {
				EmBusinessException emb = new EmBusinessException(
						"ui.crosstab.error.access.denied.for.measure", null);
				throw emb;
			}
			populateRequestAttributes(request, zs, bookMark);

			CrossTab crosstab = findCrosstabFromBookmarkAndUser(bookMark, zs);

			// This state is rejected before the validity check and before the status refresh, with
			// the invalid-data message.
			if (crosstab.getState() == 2) {
				ActionMessages actionMsgs = getMessageCollection(request);
				actionMsgs.add(ActionMessages.GLOBAL_MESSAGE,
						new ActionMessage("ui.topn.chart.invalid.data"));
				saveMessages(request, actionMsgs);
				return "crosstabError";
			}

			// Stored on the user's session before any of the refresh returns below, so those paths
			// also leave it updated.
			zs.setChartState(populateChartStateInZsession(
					bookMark.getEmChartState(), crosstab.getTabulationPreference()));

			if (!ChartCrossTabUtil.checkCrossTabIsValid(zs, crosstab, bookMark)) {
				crosstab = CrosstabService.getInstance().regenerateCrosstab(
						bookMark, zsBK);
				return "refreshCrosstab";
			}
			// if crosstab is old and the user declined to display it as is,
			// regenerate it
			if (crosstab.getState() == 0
					&& forceDisplay.equals("false")) {
				LOGGER
						.info("Regenerating stale crosstab after user confirmation.");
				crosstab = CrosstabService.getInstance().regenerateCrosstab(
						bookMark, zsBK);
				return "refreshCrosstab";
			}
			// All routing after this line uses the state returned by the reporting engine at the
			// dataset's URL.
			crosstab = CrosstabService.getInstance().getCrossTabStatus(
					zs.getDataSet().getTabulationReportingEngineUrl(),
					crosstab);

			int statusCd = crosstab.getState();
			loggerCrossTab.debug("executeCrosstabLogic  ",
					" done with getting crosstab Status");

			// Only the exact, case-sensitive value "true" regenerates; any other value, or none,
			// shows the regenerate option page.
			if (statusCd == 10
					&& request.getParameter("forceRegenerate") != null
					&& request.getParameter("forceRegenerate").equals("true")) {
				crosstab = CrosstabService.getInstance().regenerateCrosstab(
						bookMark, zsBK);
				return "refreshCrosstab";
			} else if (statusCd == 10) {
				return "regenerateOptionPage";
			}
			// All three states report status 6 to the error page.
			if (statusCd == 6
					|| statusCd == 7
					|| statusCd == 8) {
				request.setAttribute("status", 6);
				return "crosstabError";
			} else if (statusCd == 3
					|| statusCd == 4) {
				return "refreshCrosstab";
			} else if (crosstab.getState() == 0
					&& forceDisplay.equals("")) {
				return "crosstabRecalculationOption";
			}

			TabulationPreferences prefs = crosstab.getTabulationPreference();
			String newDisplayType = "";
			// The literal text "null" is treated like a missing parameter. An unknown name makes
			// valueOf throw IllegalArgumentException, which the catch below does not handle, so it
			// leaves the method.
			if (request.getParameter("newDisplayType") != null
					&& !request.getParameter("newDisplayType").equalsIgnoreCase(
							"null")) {
				newDisplayType = request
						.getParameter("newDisplayType");
				prefs.setViewType(ReportViewType.valueOf(newDisplayType));
			} else {
				newDisplayType = prefs.getViewType().name();
			}

			// After either branch both attributes hold the same view type name.
			request.setAttribute("displayType", prefs.getViewType().name());
			request.setAttribute("newDisplayType", newDisplayType);

			// Recorded only once the crosstab has passed every state check.
			zs.setLastSelectedBookmarkID(bookMarkId);
			zs.setLastBookmarkID(bookMarkId);
			// A crosstab without stored data is regenerated before any rendering. A portal tile in
			// graph view then gets the image written directly, and the empty result signals that
			// the response is complete.
			if (!ChartCrossTabUtil.checkCrossTabDataExists(zs, crosstab
					.getCrossTabId())) {
				crosstab = CrosstabService.getInstance().regenerateCrosstab(
						bookMark, zsBK);
				return "refreshCrosstab";
			} else if ((request.getParameter("isPortalTile") != null)
					&& (request.getParameter("isPortalTile")
							.equalsIgnoreCase("true"))
					&& (prefs.getViewType().equals(ReportViewType.GRAPH))) {
				DefaultAxialData chartData = getChartData(bookMark
						.getEmChartState(), request, crosstab.getCrossTabId());
				getChart(request, response, bookMark, chartData, zs.getUser()
						.getLocale(), prefs);
				return ("");
			}

			// Access is stamped only on this normal render path; the portal tile image path
			// returns before it.
			crosstab.setLastAccessedBy(zs.getUser());
			crosstab.setLastAccessedDate(new Date());
			loggerCrossTab.debug("executeCrosstabLogic  ",
					" time required to execute RenderCrosstabAction is |"
							+ (System.currentTimeMillis() - beginTime));
			return renderCrosstab(newDisplayType, bookMark.getEmChartState(),
					request, crosstab.getCrossTabId());
		} catch (EmBusinessException em) {
			ActionMessages actionMsgs = getMessageCollection(request);
			actionMsgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(em
					.getIl8nKey(), em.getParameters()));
			saveMessages(request, actionMsgs);
			return "crosstabError";
		}
	}

	@SuppressWarnings("unchecked")
	private void populateRequestAttributes(HttpServletRequest request,
			ZSession zs, EMBookmark bookMark) throws Exception {
		// Display names use the user's locale with the flag true, unlike getChartData, which
		// passes a null locale and false.
		List<String> xDimDisplayNameList = CrosstabService
				.getColumnDimensionList(bookMark.getEmChartState(), zs
						.getUser().getLocale(), true);
		List<String> yDimDisplayNameList = CrosstabService
				.getRowDimensionList(bookMark.getEmChartState(), zs.getUser()
						.getLocale(), true);

		request.setAttribute("ColumnDimDisplayName", xDimDisplayNameList);
		request.setAttribute("RowDimDisplayName", yDimDisplayNameList);
		this
				.setXYDimensionDisplayNames(request, zs, bookMark
						.getEmChartState());
		request.setAttribute("bkid", bookMark.getId());
		// Copied as the raw string, and only when the parameter is present.
		if (request.getParameter("isPortalTile") != null) {
			request
					.setAttribute("isPortalTile", request
							.getParameter("isPortalTile"));
		}
	}

	@SuppressWarnings("unchecked")
	private void checkDimensionPermission(EMBookmark bookMark, ACUser user)
			throws EmBusinessException {
		List<DimensionMeta> dimensions = bookMark.getEmChartState()
				.getDimensionMetas();
		// An empty dimension list passes without any check.
		for (DimensionMeta dimMeta : dimensions) {
			if (!PermissionCacheImpl.getInstance().hasPermission(user,
					dimMeta.getACObject(), false,
					new String[] { "ViewData" })) {
				EmBusinessException emb = new EmBusinessException(
						"ui.crosstab.error.access.denied.for.dimension", null);
				emb.addParameter(dimMeta.getDisplayName());
				throw emb;
			}
		}

	}

	@SuppressWarnings("unchecked")
	private String renderCrosstab(String viewType, EMChartState cs,
			HttpServletRequest request, String ctId) throws Exception {
		// viewType is the name chosen in executeCrosstabLogic. Tables return "renderRXCTable" when
		// column dimensions exist and "renderRXRTable" when the list is null or empty.
		if (ReportViewType.TABLE.name().equals(viewType)) {
			List<EMCrossTabDimensionDetails> colDimList = cs
					.getColumnDimensions();

			if (colDimList != null && !colDimList.isEmpty()) {
				return "renderRXCTable";
			}
			return "renderRXRTable";
		} else {
			DefaultAxialData chartData = getChartData(cs, request, ctId);
			// The key carries the crosstab id, so crosstab "42" stores "chartData42", keeping data
			// of different crosstabs apart in one request.
			request.setAttribute("chartData" + ctId, chartData);
		}
		return "renderChart";
	}

	@SuppressWarnings("unchecked")
	private DefaultAxialData getChartData(EMChartState cs,
			HttpServletRequest request, String ctId) throws Exception {
		List<String> columnDimList = CrosstabService.getColumnDimensionList(cs,
				null, false);
		List<String> rowDimList = CrosstabService.getRowDimensionList(cs, null,
				false);
		Set<MeasureMeta> measureSet = cs.getMeasures();
		// The array order follows the set's iteration order.
		MeasureMeta[] crosstabMeasures = measureSet
				.toArray(new MeasureMeta[measureSet.size()]);

		ZSession zs = UserSessionUtil.getZSession(request);
		// ctId must parse as an integer, otherwise NumberFormatException is thrown.
		CrosstabData crosstabData = new CrosstabData(new Integer(ctId)
				.intValue(), rowDimList, columnDimList, crosstabMeasures, zs);

		CrosstabChartRenderer chartRenderer = new CrosstabChartRenderer();
		chartRenderer.initialize(crosstabData);

		// initialize must run before fetchData so the renderer has the rows, columns and measures
		// to query.
		DefaultAxialData chartData = chartRenderer.fetchData();
		return chartData;
	}

	protected IlvChart createChart() {
		IlvChart chart = new IlvChart();
		// Rendering happens inside a request thread, so the chart is told not to route its work
		// through the AWT event thread.
		chart.setUsingEventThread(false);
		chart.setAntiAliasing(true);
		chart.setBackground(Color.white);
		chart.setOpaque(true);
		// A line in the foreground color surrounds 10 pixels of empty padding on each side.
		chart.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createLineBorder(chart.getForeground()), BorderFactory
				.createEmptyBorder(10, 10, 10, 10)));
		return chart;
	}

	private void getChart(HttpServletRequest req, HttpServletResponse resp,
			EMBookmark bookmark, DefaultAxialData data, Locale locale,
			TabulationPreferences preferences) throws IOException {
		IlvChart ilvChart;
		ArrayList<MeasureMeta> measures = new ArrayList<MeasureMeta>(
				bookmark.getEmChartState().getMeasures());
		// Only the first measure in the set's order labels the range axis and formats values; an
		// empty measure set makes get(0) throw.
		MeasureMeta selectedMeasure = measures.get(0);
		ilvChart = createChart();
		ilvChart.setLegendPosition(preferences.getLegendPosition()
				.getILogName());
		ilvChart.setLegendVisible(preferences.isLegendVisible());

		ChartInfo chartInfo = new ChartInfo();
		chartInfo.setNumOfChars(-1);
		chartInfo.setRangeAxisLabel(TableViewUtil
				.decode(CustomLocalizationFactory.getInstance(locale)
						.getMeasureDisplayName(selectedMeasure)));
		chartInfo.setChartTitle(TableViewUtil.decode(bookmark.getName()));
		chartInfo.setWidth(bookmark.getEmChartState().getChartSize()
				.getChartWidth());
		chartInfo.setHeight(bookmark.getEmChartState().getChartSize()
				.getChartHeight());
		// Width and height come from the bookmark's chart state, the same values later passed to
		// toImage.
		ilvChart.setSize(chartInfo.getWidth(), chartInfo.getHeight());

		chartInfo
				.setMeasureInfo(CubeUtil
						.genMeasureInfo(selectedMeasure, getZSession(req)
								.getVirtualCurrencySymbol()));
		chartInfo.setNumberFormat(getZSession(req).getUser()
				.getNumberFormat());
		// Checking if chart is specified to be shown in percentage
		chartInfo.setPercentage(bookmark.getEmChartState().isAsPercentage());
		/*
		 * For setting the YAxis scale properties
		 */
		if (preferences.getYScaleMaxValue() != 0) {

			// The bounds are copied only when the max is nonzero; for example, max 0 with min -5
			// leaves both bounds unset.
			chartInfo.setyScaleMaxValue(preferences.getYScaleMaxValue());
			chartInfo.setyScaleMinValue(preferences.getYScaleMinValue());
		}
		chartInfo.setXgrid(preferences.isXgrid());
		chartInfo.setYgrid(preferences.isYgrid());

		chartInfo.setHeader(preferences.getHeader());
		chartInfo.setFooter(preferences.getFooter());
		chartInfo.setXtitle(preferences.getXtitle());
		chartInfo.setYtitle(preferences.getYtitle());

		chartInfo.setFontName(preferences.getFontName());
		chartInfo.setFontSize(preferences.getFontSize());
		chartInfo.setFontStyle(preferences.getFontStyle());

		// 3D view settings
		chartInfo.setRotation(preferences.getRotation());
		chartInfo.setElevation(preferences.getElevation());
		chartInfo.setProjection(preferences.getProjection());
		chartInfo.setDepth(preferences.getDepth());
		chartInfo.setDepthGap(preferences.getDepthGap());

		// The helper's returned chart replaces the local reference, so the axis settings below
		// apply to the chart it produced.
		ilvChart = ILOGChartUtil.getChart(ilvChart, chartInfo, data,
				preferences.getChartType(), preferences.isShowDataPoints());

		// setting the y scale max and min values, not for pie charts
		if (preferences.getYScaleMaxValue() != 0) {
			// Explicit axis bounds apply only to types other than PIE and PIE_3D. compareTo != 0
			// on the enum means "not equal to".
			if (((preferences.getChartType()).compareTo(ChartType.PIE)) != 0
					&& ((preferences.getChartType())
							.compareTo(ChartType.PIE_3D)) != 0) {
				ilvChart.getYScale(0).getAxis().setDataMax(
						preferences.getYScaleMaxValue());
				ilvChart.getYScale(0).getAxis().setDataMin(
						preferences.getYScaleMinValue());
			}
		}

		// The image is drawn at the chart state's size, and ImageIO encodes it as JPEG directly
		// into the response output stream.
		BufferedImage image = ilvChart.toImage(bookmark.getEmChartState()
				.getChartSize().getChartWidth(), bookmark.getEmChartState()
				.getChartSize().getChartHeight(), null);

		ImageIO.write(image, "jpg", resp.getOutputStream());

	}
}
