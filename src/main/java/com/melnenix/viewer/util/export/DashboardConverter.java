/*
 * Serializes named dashboards into a nested XML string, using the start, end and value node
 * writers inherited from XmlConverter. marshal fetches each requested dashboard for one user and
 * dataset. For each panel it writes a header, content details that depend on the panel type, and
 * layout and chart preferences with their measures and filters. Filter ids are turned into
 * readable node names through the cube service. Every helper appends to the one StringBuilder
 * passed down, so the order of calls alone decides how the elements nest.
 */
package com.melnenix.viewer.util.export;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.analytic.Analytic;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelFilters;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelMeasures;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;

import java.util.ArrayList;
import java.util.List;

public class DashboardConverter extends XmlConverter {
	/**
	 * Used only to record failed analytic lookups when writing panel content.
	 */
	private static final ClassLogger logger = ClassLogger.getInstance(DashboardConverter.class);
	
	
	/**
	 * Builds the whole document in memory and returns it as one string: a Dashboards root holding,
	 * for each found dashboard, a Header with name, description, dataset and user, then a Panels
	 * list.
	 */
	public String marshal(List<String> dashBoardNames, ACUser user, DataSet dataSet) {
		List<Dashboard> dashBoards = getDashboardsList(dashBoardNames,user,dataSet);
		
		StringBuilder sb = new StringBuilder() ;
		
		sb.append(writeStartNode("Dashboards"));
		for (Dashboard dashboard : dashBoards) {
			sb.append(writeStartNode("Dashboard"));
			
			sb.append(writeStartNode("Header"));
			sb.append(writeNode("Name",dashboard.getName()));
			sb.append(writeNode("Description",dashboard.getDescription()));
			sb.append(writeNode("Datset",dashboard.getDataSet().getName()));
			sb.append(writeNode("User",dashboard.getAcUser().getName()));
			sb.append(writeEndNode("Header"));
			
			sb.append(writeStartNode("Panels"));
			
			for (DashboardPanel aPanel : dashboard.getPanels()) {
				sb.append(writeStartNode("Panel"));
				sb.append(writeNode("Name",aPanel.getPanelName()));
				
				sb.append(writeStartNode("PanelContent"));
				writePanelContent(sb, aPanel);
			
				// Preferences come from the dashboard's own user rather than the user passed to
				// marshal, so the export shows the owner's layout; they are written before
				// PanelContent is closed, so they nest inside it.
				DashboardPanelPreferences prefs = aPanel.getPanelContent().getPanelPreferencesByUser(dashboard.getAcUser());
				sb.append(writeStartNode("PanelPreferences"));
				writePanelPreferences(sb, prefs);
				sb.append(writeEndNode("PanelPreferences"));
				
				sb.append(writeEndNode("PanelContent"));
				sb.append(writeEndNode("Panel"));
			}
			
			sb.append(writeEndNode("Panels"));
			sb.append(writeEndNode("Dashboard"));
		}
		sb.append(writeEndNode("Dashboards"));
		return sb.toString();
	}

	/**
	 * Returns null, not an empty list, when no names are given.
	 */
	private List<Dashboard> getDashboardsList(List<String> dashBoardNames, ACUser user, DataSet dataSet) {
		DashboardService dashboardService = DashboardServiceImpl.getInstance();
		List<Dashboard> dashBoards = null;
		if (!dashBoardNames.isEmpty()) {
			dashBoards = new ArrayList<Dashboard>();
			for (String aDashboardName : dashBoardNames) {
				// A name with no matching dashboard is skipped silently, so the result can be
				// shorter than the input; order follows the input names, and a name given twice
				// yields the dashboard twice.
				Dashboard dashboard = dashboardService.getDashboardsByDataSetAndUser(dataSet, user, aDashboardName);
				if (dashboard != null) {
					dashBoards.add(dashboard);
				}		
			}
		}
		return dashBoards;
		
	}
	

	

	
/**
 * Writes the panel's scalar settings in a fixed order, then a Measures list holding each measure's
 * name, then a Filters list pairing each dimension with the name of its selected node.
 */
private void writePanelPreferences(
		StringBuilder sb, DashboardPanelPreferences prefs) {
	
	sb.append(writeNode("XYlocation",prefs.getXylocation()));
	sb.append(writeNode("Height",new Integer(prefs.getHeight()).toString()));
	sb.append(writeNode("Width",new Integer(prefs.getWidth()).toString()));
	sb.append(writeNode("PageIndex",new Integer(prefs.getPageIndex()).toString()));
	sb.append(writeNode("ViewType",prefs.getViewType().name()));
	sb.append(writeNode("Static",new Boolean(prefs.isStaticPanel()).toString()));
	sb.append(writeNode("Visible",new Boolean(prefs.isVisible()).toString()));
	sb.append(writeNode("Scaling",new Boolean(prefs.isEnableScaling()).toString()));
	
	// The chart type is written as its enum ordinal, while view type and legend position use
	// name(), so reordering the chart type constants changes the exported number.
	sb.append(writeNode("ChartType",String.valueOf(prefs.getChartType().ordinal())));
	sb.append(writeNode("NumOfChars",new Integer(prefs.getNumOfChars()).toString()));
	sb.append(writeNode("ShowDataPoints",new Boolean(prefs.isShowDataPoints()).toString()));
	sb.append(writeNode("ChartColour",new Integer(prefs.getChartColor()).toString()));
	
	sb.append(writeNode("ShowXgrid",new Boolean(prefs.isXgrid()).toString()));
	sb.append(writeNode("ShowYgrid",new Boolean(prefs.isYgrid()).toString()));
	sb.append(writeNode("LegendPosition",prefs.getLegendPosition().name()));
	sb.append(writeNode("ShowLegend",new Boolean(prefs.isLegendVisible()).toString()));
	sb.append(writeNode("Projection",new Integer(prefs.getProjection()).toString()));
	sb.append(writeNode("Rotation",new Integer(prefs.getRotation()).toString()));
	sb.append(writeNode("Elevation",new Integer(prefs.getElevation()).toString()));
	sb.append(writeNode("Depth",new Integer(prefs.getDepth()).toString()));
	sb.append(writeNode("DepthGap",new Integer(prefs.getDepthGap()).toString()));
	sb.append(writeNode("ChartTitle", prefs.getHeader()));
	sb.append(writeNode("ChartFooter", prefs.getFooter()));
	sb.append(writeNode("Xtitle", prefs.getXtitle()));
	sb.append(writeNode("Ytitle", prefs.getYtitle()));
	sb.append(writeNode("Font", prefs.getFontName()));
	sb.append(writeNode("FontStyle", new Integer(prefs.getFontStyle()).toString()));
	sb.append(writeNode("FontSize", new Integer(prefs.getFontSize()).toString()));
	
	List<DashboardPanelMeasures> meausres = prefs.getDashboardPanelMeasures();
	sb.append(writeStartNode("Measures"));
	for (DashboardPanelMeasures aMeausre : meausres) {
		sb.append(writeNode("Measure",aMeausre.getMeasureMeta().getName()));
	}
	sb.append(writeEndNode("Measures"));
	
	List<DashboardPanelFilters> filters = prefs.getDashboardPanelFilters();
	sb.append(writeStartNode("Filters"));
	for (DashboardPanelFilters aFilter : filters) {
		sb.append(writeStartNode("Filter"));
		sb.append(writeNode("Dimension",aFilter.getDimensionMeta().getName()));
		// getNodeName turns the stored filter node id into a display name; this makes cube service
		// calls for every filter.
		sb.append(writeNode("NodeName",getNodeName(aFilter)));
		sb.append(writeEndNode("Filter"));
	}
	sb.append(writeEndNode("Filters"));
}

/**
 * Always writes the Type node, then extra nodes chosen by a case-insensitive match, so "crosstab"
 * takes the CrossTab branch and writes only the bookmark name; a type matching none of the five
 * cases gets just the Type node.
 */
private void writePanelContent(StringBuilder sb, DashboardPanel aPanel) {
	String contentType = aPanel.getPanelContent().getPanelType();
	sb.append(writeNode("Type",contentType));
	if (contentType.equalsIgnoreCase("BookMark")) {
		sb.append(writeNode("BookMark",aPanel.getPanelContent().getBookmark().getName()));
		sb.append(writeNode("Dimension",aPanel.getPanelContent().getDimensionMeta().getName()));
	} else if (contentType.equalsIgnoreCase("CrossTab")) {
		sb.append(writeNode("BookMark",aPanel.getPanelContent().getBookmark().getName()));
	} else if (contentType.equalsIgnoreCase("Report")) {
		sb.append(writeNode("Report",aPanel.getPanelContent().getReport().getName()));
	} else if (contentType.equalsIgnoreCase("Analytics")) {
		Analytic analytic = null;
		try {
			// The report id is boxed into an Integer for the lookup; any exception is caught and
			// logged at info level, so one bad panel does not stop the export.
			analytic = Model3Util.getAnalyticHome().findOwnerAnalyticByReportID(new Integer (aPanel.getPanelContent().getAnalyticsReportId()));
		} catch (Exception e) {
			logger.info("Can not find analytics with report id " + aPanel.getPanelContent().getAnalyticsReportId());
		}
		// a missing analytic is only logged; its node is left out
		if (analytic != null) {
			sb.append(writeNode("Analytic",analytic.getMaster().getReportName()));
		}
	} else if (contentType.equalsIgnoreCase("External")) {
		sb.append(writeNode("ContentUrl",aPanel.getPanelContent().getContentUrl()));
	}
	
}

	

	/**
	 * Walks from the filter up through its preferences, panel content, panel and dashboard to the
	 * dataset's cube id, loads that cube, finds the dimension by the filter's dimension name, and
	 * returns the name of the node with the filter's node id.
	 */
	private String  getNodeName(DashboardPanelFilters aFilter) {
		String cubeId = aFilter.getDashboardPanelPreferences().getPanelContent().getPanel().getDashboard().getDataSet().getCubeMeta().getId();
		// The cube is fetched again for each filter; nothing is cached between calls.
		Cube cube = CubeServiceProvider.getCubeService().getCube(cubeId);
		Dimension dimension = cube.getDimension(aFilter.getDimensionMeta().getName());		
		return CubeServiceProvider.getCubeService().getNode(cube, dimension, aFilter.getFilterNodeId()).getName();
	}	


}
