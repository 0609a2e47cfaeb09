/*
 * Renders a dashboard for the current user by setting request attributes that the view reads.
 * executeDashboardLogic picks the dashboard id from the request and reports a missing dashboard or
 * a lack of view permission as a saved message. Otherwise it hands the id to renderPanels.
 * renderPanels first clears per-bookmark tree state in the session, then loops over the panels.
 * For each panel it builds a query string (a basic part plus a part from the type-specific append
 * method) and 1-based layout strings. Filter strings are built from each panel's per-user
 * preferences; display names come from cube nodes looked up for the session's cube.
 */
package com.melnenix.viewer.dashboards.controllers.actions;

import com.melnenix.analytics.common.valueobjects.AnalyticReportHeaderVO;
import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.viewer.ReportViewType;
import com.melnenix.viewer.dashboards.common.exceptions.DashboardBusinessException;
import com.melnenix.viewer.dashboards.common.valueobjects.DashboardPanelInfo;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.analytic.Analytic;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelFilters;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;
import com.dorsavik.expensemap.dashboard.model.DefaultPreferences;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.EncodeUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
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
 * Concrete dashboard action whose only entry point is the overridden executeDashboardLogic; every
 * other method is a private helper reached from renderPanels.
 */
public class DashboardRendererAction extends DashboardAction { 
	
	private static final ClassLogger LOGGER = ClassLogger.getInstance(DashboardRendererAction.class);

	/**
	 * Returns "success" on every normal path, whether the dashboard rendered or an error message
	 * was saved, so the view must check for messages. Any exception, including ones from
	 * renderPanels, is logged and rethrown wrapped in DashboardBusinessException.
	 */
	@Override
	protected String executeDashboardLogic(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws DashboardBusinessException {
		try {
			captureEvent(request, "DASHBOARD_DISPLAY_EVENT");
			
			DataSet ds = getZSession(request).getDataSet();
			
			ACUser user = getSessionUser(request);
			
			PreferenceUtil.getMeasurePreferences(ds.getCubeMeta(), user);
			
			// The id comes from the "dashBoardId" parameter first, then the "dashBoardId"
			// attribute, then the "newDashboardId" attribute. If none is present, null is passed
			// to getDashboard.
			String dbId = null;
			if(request.getParameter("dashBoardId") != null )
			{
				dbId = request.getParameter("dashBoardId");
			}
			else if(request.getAttribute("dashBoardId") != null )
			{
				dbId = (String)request.getAttribute("dashBoardId");
			}
			else if(request.getAttribute("newDashboardId") != null) 
			{ 
				dbId = (String)request.getAttribute("newDashboardId");
			}			
			
			DashboardService dashboardService = DashboardServiceImpl.getInstance();
						
			Dashboard dashboard = dashboardService.getDashboard(dbId);
			
	 		// A missing dashboard is reported as a global message rather than an exception, and
	 		// the method stops before any panel attributes are set.
	 		if(dashboard == null)
			{
				ActionMessages errors = getMessageCollection(request);
				
				errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.msg.dashboard.not.present"));
							
				saveMessages(request, errors);
				
				return "success";	
			}
	 		
			// The dashboard is wrapped in a one-element array because the permission check takes
			// several dashboards at once.
			if(!dashboardService.canViewTheDashboards(user, ds, new Dashboard[]{dashboard}))
			{
				ActionMessages errors = getMessageCollection(request);
				
				errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.usability.no.view.permission"));
							
				saveMessages(request, errors);
				
				return "success";	
			}

	 		// Only the id is passed; renderPanels fetches the dashboard again from the service.
	 		renderPanels(dbId, request);
			
		} catch (Exception e) {
			LOGGER.error("DasboardRendererAction", "Error while rendering dashboard" +e.getMessage(), e);
			throw new DashboardBusinessException("Error in DasboardRendererAction.executeDashboardLogic()",e);
		}
		
		return "success";
	}
	
	/**
	 * Precondition: the dashboard exists and the user may view it, as checked by the caller. It
	 * dereferences the dashboard, its owner, its creation date and each panel's preferences
	 * without null checks.
	 */
	private void renderPanels(String dbId, HttpServletRequest request) throws Exception 
	{
		/** Fetch the dashboard from the dashboardService **/
		DashboardService dashboardService = DashboardServiceImpl.getInstance();
		
		Dashboard dashboard = dashboardService.getDashboard(dbId);
		List<DashboardPanel> dashBoardPanels = dashboard.getPanels();
		
		List<DashboardPanelInfo> panelUrls = new ArrayList<DashboardPanelInfo>();
			
		// These three buffers become the layout strings, e.g. xyList "panel1:<xy>;panel2:<xy>".
		// Keys are 1-based positions in the panel list, not panel ids.
		StringBuffer xyList= new StringBuffer();
		
		StringBuffer panelDimension= new StringBuffer();
		
		StringBuffer panelsVisibility= new StringBuffer();		
		
		/** Clear tree state left in the session by dimension bookmark panels **/
		clearSessionAttributes(request);
		
		for(int panelCount=0; panelCount < dashBoardPanels.size(); panelCount++)
		{
			DashboardPanelInfo dashboardPanelInfo = new DashboardPanelInfo();
			
			DashboardPanel dbPanel = dashBoardPanels.get(panelCount);
			
			String panelType = dbPanel.getPanelContent().getPanelType();
			
			// Collects the panel type followed by ">" and the names added by the append methods,
			// e.g. "Report>Sales".
			StringBuffer panelStr = new StringBuffer(panelType).append(">");
		
			StringBuffer urlSb = new StringBuffer();
			
			// The string "true" or "false" tells whether the session user owns the dashboard. It
			// is rewritten with the same value on every iteration and also passed into each panel
			// URL as "owner".
			request.setAttribute("dbowner", dashboard.getAcUser().equals(getZSession(request).getUser())+"");
			
			appendBasicPanelUrl(dbId, dbPanel, urlSb, dashboard.getAcUser().equals(getZSession(request).getUser())+"");
				
			// Type matching ignores case; a type matching none of the five branches gets only the
			// basic URL part.
			if(panelType.equalsIgnoreCase("Bookmark"))
			{
				appendBookmarkPanelUrl(dbPanel, panelStr, urlSb, request);
				
				// These four strings cover all panels of the dashboard, not just this one. So
				// every bookmark panel sets the same values and the result does not depend on
				// which bookmark panel runs last.
				String contextFiltersStr = getContextFiltersString(dashBoardPanels, request);
				
				String contextFiltersNameStr = getContextFiltersDisplayString(dashBoardPanels, request);
				
				String staticPanelStr= getpanelStatcString(dashBoardPanels, request);
				
				String panelPageStr = getPanelPageString(dashBoardPanels, request);
				
				request.setAttribute("contextFiltersStr", contextFiltersStr);
				
				request.setAttribute("contextFiltersNameStr", contextFiltersNameStr);
				
				request.setAttribute("staticPanelStr", staticPanelStr);
				
				request.setAttribute("panelPageStr", panelPageStr);
				
				dashboardPanelInfo.setOnLoadEventToBeTracked(true);
			}
			else if(panelType.equalsIgnoreCase("Report"))
			{
				appendReportPanelUrl(dbPanel, panelStr, urlSb);
			}
			else if(panelType.equalsIgnoreCase("CrossTab"))
			{
				appendCrosstabUrl(dbPanel, panelStr, urlSb, getZSession(request).getUser().getLocale());
				
				dashboardPanelInfo.setOnLoadEventToBeTracked(true); // To track On load event of crosstabs
			}
			else if(panelType.equalsIgnoreCase("Analytics"))
			{
				appendAnalyticsUrl(dbPanel, panelStr, urlSb, request);
				
				dashboardPanelInfo.setOnLoadEventToBeTracked(true); // To track On load event of analytics
			}
			else if(panelType.equalsIgnoreCase("External"))
			{
				appendExternalContentUrl(dbPanel, panelStr, urlSb, request);
			}
			
			// Converts the 0-based loop index to the 1-based number used in the "panelN" keys.
			int pCount=panelCount+1;
			
			// Layout comes from the preferences of the current session user, so two users can see
			// the same dashboard laid out differently.
			DashboardPanelPreferences prefs = dbPanel.getPanelContent().getPanelPreferencesByUser(dbPanel,getZSession(request).getUser());
			
			xyList.append("panel"+pCount+"").append(":").append(prefs.getXylocation()).append(";");
			
			panelDimension.append("panel"+pCount+"").append(":").append(prefs.getHeight()).append(",").append(prefs.getWidth()).append(";");
			
			panelsVisibility.append("panel"+pCount+"").append(":").append(prefs.isVisible()).append(";");
			
			// Only graph views get chart sizes: 30 is taken off each side, with floors of 300 wide
			// and 200 high. Width 250 gives 220, which becomes 300; width 500 gives 470.
			if(ReportViewType.GRAPH.equals(prefs.getViewType()) )
			{
				int chartWidth = (prefs.getWidth() - 30)<300?300:(prefs.getWidth() - 30);
				int chartHeight = (prefs.getHeight() - 30)<200?200:(prefs.getHeight() - 30);
				urlSb.append("&pWidth=").append(chartWidth).append("&pHeight=").append(chartHeight);
			}
						
			// The title shown is the encoded panel name, not panelStr.
			dashboardPanelInfo.setPanelString(EncodeUtil.encodeInput(dbPanel.getPanelName()));
			
			dashboardPanelInfo.setUrlString(urlSb.toString());	
			
			dashboardPanelInfo.setPanelId(dbPanel.getDashboardPanelId());
			
			// A panel counts as interactive exactly when its content has a dimension attached.
			dashboardPanelInfo.setInteractive(dbPanel.getPanelContent().getDimensionMeta()!=null);
			
			panelUrls.add(dashboardPanelInfo);
		
		}
		
		// Drops the trailing separator: "panel1:a;panel2:b;" becomes "panel1:a;panel2:b". With no
		// panels the buffer stays empty and is left as is.
		if(xyList.indexOf(";")>=0)
			xyList = new StringBuffer(xyList.substring(0,xyList.lastIndexOf(";")));
		
		if(panelDimension.indexOf(";")>=0)
			panelDimension = new StringBuffer(panelDimension.substring(0,panelDimension.lastIndexOf(";")));
		
		if(panelsVisibility.indexOf(";")>=0)
			panelsVisibility = new StringBuffer(panelsVisibility.substring(0,panelsVisibility.lastIndexOf(";")));
		
		// Keyed by bookmark id in a HashMap, so entry order in the joined strings is unspecified.
		// If two qualifying panels share a bookmark, the later panel's filters replace the earlier
		// ones.
		Map<String,  List<DashboardPanelFilters>> allBookMarkFilters = getAllBookmarkFilters(dashboard, request);
		
		String bookmarkFilters  = getBookmarkFilterString(allBookMarkFilters, request);
		
		String bookmarkFiltersName  = getBookmarkFilterStringNames(allBookMarkFilters, request);		
		
		request.setAttribute("bookmarkFilters", bookmarkFilters);
		request.setAttribute("bookmarkFiltersName", bookmarkFiltersName);
		request.setAttribute("urlInfo", panelUrls);
		request.setAttribute("dashboardName",EncodeUtil.encodeInput(dashboard.getName()));
		
	
		// The full encoded description is kept for the context panel. The short form is cut after
		// 72 characters of the encoded text, with "..." added, then encoded again: a 100-character
		// description becomes 75 characters before the second encoding.
		if(!StringUtils.isEmpty(dashboard.getDescription()))
		{
			request.setAttribute("dbDescForContextPanel",EncodeUtil.encodeInput(dashboard.getDescription()));
			StringBuffer description = new StringBuffer(EncodeUtil.encodeInput(dashboard.getDescription()));
			if(description.length()>72){
				description = new StringBuffer(description.substring(0,72));
				description =description.append("...");
			}
			request.setAttribute("dashboardDesc",EncodeUtil.encodeInput(description.toString()));
		}

		request.setAttribute("dashboardOwner",EncodeUtil.encodeInput(dashboard.getAcUser().getName()));
		request.setAttribute("dashboardDateCreated",EncodeUtil.encodeInput(dashboard.getDateCreated().toString()));
		request.setAttribute("xyList", xyList.toString());
		request.setAttribute("panelDimension", panelDimension.toString());
		request.setAttribute("panelsVisibility", panelsVisibility.toString());
	
		
		// Default layout values come from the session user and cube meta, separate from the
		// per-panel preferences used above.
		DefaultPreferences defPreferences = dashboardService.getDefaultPreferencesByUserId(getZSession(request).getUser(),getZSession(request).getCubeMeta());
		
		request.setAttribute("panelHeight",defPreferences.getDef_height() );
		request.setAttribute("panelWidth",defPreferences.getDef_width() );
		request.setAttribute("panelAnchorX",defPreferences.getAnch_x());
		request.setAttribute("panelAnchorY",defPreferences.getAnch_y());
		request.setAttribute("hGap",defPreferences.getHGap());
		request.setAttribute("vGap",defPreferences.getVGap());
		request.setAttribute("numOfCols",defPreferences.getNumOfCols());
		
		request.setAttribute("showContext",dashboard.isShowContext());
	}

	/**
	 * Builds "panelId|dim:nodeName,dim:nodeName,;" for each panel, using node names from the cube.
	 * The whole result goes through the inherited unEscapeQuots, unlike the id form.
	 */
	private String getContextFiltersDisplayString(
			List<DashboardPanel> dashBoardPanels, HttpServletRequest request) {
		String ctxFilterDisplayStr = "";
		
		for (DashboardPanel dashBoardPanel : dashBoardPanels) {
			
			ctxFilterDisplayStr = ctxFilterDisplayStr +  dashBoardPanel.getDashboardPanelId() + "|" + getFiletrDisplayString(dashBoardPanel.getPanelContent().getPanelPreferencesByUser(dashBoardPanel,getZSession(request).getUser()).getDashboardPanelFilters(), request) + ";" ;				
		}
		
		return unEscapeQuots(ctxFilterDisplayStr);
	}
	/**
	 * Same layout as the display string but with raw filter node ids, e.g. "5|Region:12,;6|;". A
	 * panel without filters still gets an entry with nothing after "|".
	 */
	private String getContextFiltersString(
			List<DashboardPanel> dashBoardPanels, HttpServletRequest request) {
		String ctxFilterStr = "";
		
		for (DashboardPanel dashBoardPanel : dashBoardPanels) {
			
			ctxFilterStr = ctxFilterStr +  dashBoardPanel.getDashboardPanelId() + "|" + getFilterStr(dashBoardPanel.getPanelContent().getPanelPreferencesByUser(dashBoardPanel,getZSession(request).getUser()).getDashboardPanelFilters())  + ";" ;				
		}
		
		return ctxFilterStr;
	}
	/**
	 * One "panelId|pageIndex;" entry per panel, taken from the session user's preferences.
	 */
	private String getPanelPageString(List<DashboardPanel> dashBoardPanels, HttpServletRequest request) {
		String pageStr = "";
		
		for (DashboardPanel dashBoardPanel : dashBoardPanels) {
			
			pageStr = pageStr +  dashBoardPanel.getDashboardPanelId() + "|" + dashBoardPanel.getPanelContent().getPanelPreferencesByUser(dashBoardPanel,getZSession(request).getUser()).getPageIndex() + ";" ;				
		}
		
		return pageStr;
	}

	/**
	 * One "panelId|true;" or "panelId|false;" entry per panel, telling whether the user marked it
	 * static.
	 */
	private String getpanelStatcString(List<DashboardPanel> dashBoardPanels, HttpServletRequest request) {
		String panelStatstr = "";
		
		for (DashboardPanel dashBoardPanel : dashBoardPanels) {
			
			panelStatstr = panelStatstr +  dashBoardPanel.getDashboardPanelId() + "|" + dashBoardPanel.getPanelContent().getPanelPreferencesByUser(dashBoardPanel,getZSession(request).getUser()).isStaticPanel() + ";" ;				
		}
		
		return panelStatstr;
	}

	/**
	 * Appends the content of dashboard panel from type Analytics.
	 * @param dbPanel
	 * @param panelStr
	 * @param urlSb
	 * @param request
	 * @throws Exception
	 */
	private void appendAnalyticsUrl(DashboardPanel dbPanel, StringBuffer panelStr, StringBuffer urlSb, HttpServletRequest request) throws Exception 
	{
		String reportId = dbPanel.getPanelContent().getAnalyticsReportId();
		ZSession zs = getZSession(request);
		AnalyticsFacade facade = getAnalyticsFacade();
		// The header is looked up for the session's cube and user. A null result selects the owner
		// fallback below.
		AnalyticReportHeaderVO header = facade.getAnalyticReportHeaderVO(zs.getCubeMeta().getId(), reportId, zs.getUser());
		if(header == null) {
			// No header visible to this user: fall back to the owner's analytic
			Analytic analytic = Model3Util.getAnalyticHome().findOwnerAnalyticByReportID(new Integer(dbPanel.getPanelContent().getAnalyticsReportId()));
			
			urlSb.append("&reportId=");
			urlSb.append(reportId);
			// The query parameter name is the report id itself and its value is the encoded report
			// name, e.g. "&reportId=42&42=Spend".
			urlSb.append("&"+reportId+"=");
			urlSb.append(getURLEncodedString(EncodeUtil.encodeInput(analytic.getMaster().getReportName())));
			urlSb.append("&reportType=");
			urlSb.append(analytic.getMaster().getReportType().name());
			urlSb.append("&eriId=");
			// The fallback path sends -1 as eriId because it has no header to supply one.
			urlSb.append("-1");
			
			panelStr.append(analytic.getMaster().getReportName());
		} else {
			urlSb.append("&reportId=");
			urlSb.append(header.getId());
			urlSb.append("&"+header.getId()+"=");
			urlSb.append(getURLEncodedString(EncodeUtil.encodeInput(header.getName())));
			urlSb.append("&reportType=");
			urlSb.append(header.getType());
			urlSb.append("&eriId=");
			urlSb.append(header.getEriId());
			
			panelStr.append(header.getName());
		}
		
	}

	/**
	 * The chart name comes from the bookmark's chart state. The dimension name goes into the URL
	 * URL-encoded, while panelStr gets the display name localized for the given locale.
	 */
	private void appendCrosstabUrl(DashboardPanel dbPanel,
			StringBuffer panelStr, StringBuffer urlSb, Locale locale) {
		if(dbPanel.getPanelContent().getBookmark() != null)
		{
			urlSb.append("&bookMarkId=").append(dbPanel.getPanelContent().getBookmark().getId());
			
			EMBookmark bk = dbPanel.getPanelContent().getBookmark();
			
			urlSb.append("&CrossTabName=").append(getURLEncodedString(bk.getEmChartState().getChartName()));
			
			panelStr.append(bk.getEmChartState().getChartName());
		}

		MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
		if(dbPanel.getPanelContent().getDimensionMeta() != null)
		{
			DimensionMeta dimMeta = dbPanel.getPanelContent().getDimensionMeta();
			
			urlSb.append("&dimensionName=").append(getURLEncodedString(dimMeta.getName()));
			
			panelStr.append(">").append(nameResolver.getDimensionDisplayName(dimMeta));
		}
	}

	private void appendExternalContentUrl(DashboardPanel dbPanel,
			StringBuffer panelStr, StringBuffer urlSb,
			HttpServletRequest request) {
	}

	/**
	 * Throws ObjectNotFoundException; getReport() is dereferenced without a null check. The report
	 * name is URL-encoded in the query but added raw to panelStr.
	 */
	private void appendReportPanelUrl(DashboardPanel dbPanel,
			StringBuffer panelStr, StringBuffer urlSb)
			throws ObjectNotFoundException {
		urlSb.append("&reportId=").append(dbPanel.getPanelContent().getReport().getId()).append("&ReportName=");
		
		String rptName = dbPanel.getPanelContent().getReport().getName();
		
		urlSb.append(getURLEncodedString(rptName));
		
		panelStr.append(rptName);
	}

	/**
	 * The bookmark and dimension parts are each added only when present. The filter, static and
	 * page parts are added in every case from the user's preferences.
	 */
	private void appendBookmarkPanelUrl(DashboardPanel dbPanel,
			StringBuffer panelStr, StringBuffer urlSb, HttpServletRequest request) throws ObjectNotFoundException {
		if(dbPanel.getPanelContent().getBookmark() != null)
		{
			urlSb.append("&bookMarkId=").append(dbPanel.getPanelContent().getBookmark().getId());
			
			EMBookmark bk = dbPanel.getPanelContent().getBookmark();
			
			urlSb.append("&BookmarkName=").append(getURLEncodedString(bk.getName()));
			
			panelStr.append(bk.getName()).append(">");
		}
		
		MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(getZSession(request).getUser().getLocale());
	
		if(dbPanel.getPanelContent().getDimensionMeta() != null)
		{
			DimensionMeta dimMeta = dbPanel.getPanelContent().getDimensionMeta();
			
			// Unlike the crosstab case, the dimension name is appended without URL encoding.
			urlSb.append("&dimensionName=").append(dimMeta.getName());
			
			panelStr.append(nameResolver.getDimensionDisplayName(dimMeta));
		}
		
		List<DashboardPanelFilters> dashboardPanlFilters = dbPanel.getPanelContent().getPanelPreferencesByUser(dbPanel,getZSession(request).getUser()).getDashboardPanelFilters();
		
		// drillDim carries "dim:nodeId," pairs and fs carries "dim:nodeName," pairs. Both are
		// appended as built, without URL encoding.
		String drillDimStr = getFilterStr(dashboardPanlFilters);
		
		urlSb.append("&drillDim=").append(drillDimStr);
		
		String filterDisplayStr = getFiletrDisplayString(dashboardPanlFilters, request);		
		
		urlSb.append("&fs=").append(filterDisplayStr);
		
		urlSb.append("&staticVal=").append(dbPanel.getPanelContent().getPanelPreferencesByUser(dbPanel,getZSession(request).getUser()).isStaticPanel());
		
		urlSb.append("&beginIndex=").append(dbPanel.getPanelContent().getPanelPreferencesByUser(dbPanel,getZSession(request).getUser()).getPageIndex());

	}
	/**
	 * Joins filters as "dimensionName:nodeId," with a trailing comma kept: Region 12 and Year 3
	 * give "Region:12,Year:3,", and an empty list gives "".
	 */
	private String getFilterStr(List<DashboardPanelFilters> dashboardPanlFilters) {
		String drillDimStr = "";
		
		for (DashboardPanelFilters dashboardPanelFilter : dashboardPanlFilters) {
			drillDimStr = drillDimStr + dashboardPanelFilter.getDimensionMeta().getName() + ":" + dashboardPanelFilter.getFilterNodeId() + "," ;				
		}
		
		return drillDimStr;
	}
	
	/**
	 * Same shape as getFilterStr, but each node id is replaced by the node name from getNodeName,
	 * which loads the cube once per filter.
	 */
	private String getFiletrDisplayString(List<DashboardPanelFilters> dashboardPanlFilters, HttpServletRequest request) {
		String fStr = "";
		
		for (DashboardPanelFilters dashboardPanelFilter : dashboardPanlFilters) {
			fStr = fStr + dashboardPanelFilter.getDimensionMeta().getName() + ":" +getNodeName(dashboardPanelFilter, request)  + "," ;				
		}
		
		return fStr;
	}

	/**
	 * Only panels passing isValidDimensionPanel contribute; the panel's preferences supply the
	 * filter list stored under its bookmark id.
	 */
	private Map<String, List<DashboardPanelFilters>> getAllBookmarkFilters(Dashboard dashboard, HttpServletRequest request)
	{
		Map<String, List<DashboardPanelFilters>> allBookMarkFilters = new HashMap<String, List<DashboardPanelFilters>>();
		
		DashboardPanelContent dashboardPanelContent = null;
		
		List<DashboardPanel> dashBoardPanels = dashboard.getPanels();
		
		for (DashboardPanel dashBoardPanel : dashBoardPanels) 
		{
			dashboardPanelContent = dashBoardPanel.getPanelContent();		
			
			if (isValidDimensionPanel(dashBoardPanel, request)) 
			{
				allBookMarkFilters.put(dashboardPanelContent.getBookmark().getId(), dashboardPanelContent.getPanelPreferencesByUser(dashBoardPanel,getZSession(request).getUser()).getDashboardPanelFilters());
			}
		}
		
		return allBookMarkFilters;
	}
	
	/**
	 * Produces "bookmarkId|dim:nodeId,;" for each map entry; the request parameter is not used
	 * here.
	 */
	private String getBookmarkFilterString(Map<String, List<DashboardPanelFilters>> allBookMarkFilters, HttpServletRequest request)
	{
		String bfStr = "";
		
		Iterator<Map.Entry<String, List<DashboardPanelFilters>>> itr = allBookMarkFilters.entrySet().iterator();
		
		while(itr.hasNext()) {
			Map.Entry<String, List<DashboardPanelFilters>> entry = itr.next();		 
		    bfStr = bfStr + entry.getKey() + "|" + getFilterStr(entry.getValue()) + ";" ;		    
		}
			
		return bfStr;
	}
	

	/**
	 * Name form of getBookmarkFilterString, using node names and then passed through
	 * unEscapeQuots.
	 */
	private String getBookmarkFilterStringNames(Map<String, List<DashboardPanelFilters>> allBookMarkFilters, HttpServletRequest request)
	{
		String bfStr = "";
		
		Iterator<Map.Entry<String, List<DashboardPanelFilters>>> itr = allBookMarkFilters.entrySet().iterator();
		
		while(itr.hasNext()) {
			Map.Entry<String, List<DashboardPanelFilters>> entry = itr.next();		 
		    bfStr = bfStr + entry.getKey() + "|" + getFiletrDisplayString(entry.getValue(), request) + ";" ;		    
		}
			
		return unEscapeQuots(bfStr);
	}	
	
	/**
	 * True only when the panel has a dimension, has a bookmark and is not marked static by the
	 * current user. The checks are evaluated left to right, so preferences are read only for
	 * panels that have both.
	 */
	private boolean isValidDimensionPanel(DashboardPanel dashBoardPanel, HttpServletRequest request) {
			
		DashboardPanelContent dashboardPanelContent = dashBoardPanel.getPanelContent();		
		
		return (dashboardPanelContent.getDimensionMeta() != null) && 
				(dashboardPanelContent.getBookmark() != null) && 
					(!dashboardPanelContent.getPanelPreferencesByUser(dashBoardPanel,getZSession(request).getUser()).isStaticPanel());
	}
	/**
	 * The cube is looked up from the session's cube meta id, the dimension by the filter's
	 * dimension name and the node by the filter's node id. A missing node makes getName fail.
	 */
	private String getNodeName(DashboardPanelFilters dashboardPanelFilter, HttpServletRequest request)
	{
		Cube cube = CubeServiceProvider.getCubeService().getCube(getZSession(request).getCubeMeta().getId());		
		Dimension dimension = cube.getDimension(dashboardPanelFilter.getDimensionMeta().getName());
		DimensionNode node = CubeServiceProvider.getCubeService().getNode(cube, dimension, dashboardPanelFilter.getFilterNodeId());
		return node.getName();
	}


	/**
	 * Starts the query without a leading "&", e.g. "dashboardId=7&dashboardPanelId=3&owner=true";
	 * every other append step begins its parameters with "&".
	 */
	private void appendBasicPanelUrl(String dbId, DashboardPanel dbPanel, StringBuffer urlSb, String owner)
	{
		urlSb.append("dashboardId=").append(dbId).append("&dashboardPanelId=").append(dbPanel.getDashboardPanelId()).append("&owner=").append(owner);
	}
	
	/**
	 * This method is intended to remove the session variables corresponding to the dimension bookmarks.
	 * @param request
	 */
	private void clearSessionAttributes(HttpServletRequest request)
	{
		// getSession(false) returns null when no session exists, so this requires a session
		// already created for the request.
		HttpSession session = request.getSession(false);
		
		Enumeration enumeration = session.getAttributeNames();
		
		while(enumeration.hasMoreElements())
		{
			String strKey = (String) enumeration.nextElement();
			
			// Matches by substring, so any attribute whose name contains one of these suffixes is
			// removed, whatever bookmark prefix it has.
			if (strKey.contains("_expandedNodeList") || strKey.contains("_collapseNodeList") || strKey.contains("_nodeTraversalInfo"))
			{
				session.removeAttribute(strKey);
			}
		}
	}
	/**
	 * Form-encodes a value with URLEncoder, so "Q1 Sales" becomes "Q1+Sales".
	 */
	private String getURLEncodedString(String queryString){
		
		// The application's configured encoding comes first; when it is null the JVM's
		// file.encoding is used instead.
		String encoding = ExpenseMapAppProperties.getEmAppEncoding();
		
		if(encoding==null){
			encoding = System.getProperty("file.encoding");
		}
		
		// If the encoding name is not supported, the exception is swallowed and the input comes
		// back unchanged. A null input reaches URLEncoder.encode.
		try{
			queryString = URLEncoder.encode(queryString, encoding);
		}catch(UnsupportedEncodingException uee){
		}
		
		return queryString;
	}	
	
}
