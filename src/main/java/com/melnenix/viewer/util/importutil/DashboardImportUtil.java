/*
 * Imports dashboards from an XML document into a given dataset for a given user and saves each one
 * through the dashboard service. unmarshal builds each dashboard from a Dashboard element and
 * passes its Panel list to createPanels. For each panel, createPanels resolves the content, copies
 * the preferences, and then attaches measures and filters. A panel whose content or filters cannot
 * be resolved is dropped, and the other panels are kept. Names in the XML are resolved against the
 * dataset's cube metadata, the bookmark service, the analytic home and a per-dimension detail
 * table queried through the cube's data source. Just before each new dashboard is saved, any
 * dashboard with the same name for that dataset and user is deleted.
 */
package com.melnenix.viewer.util.importutil;

import com.melnenix.charts.ChartType;
import com.melnenix.charts.LegendPosition;
import com.melnenix.config.util.XMLReader;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.dbaccess.DataAccessService;
import com.melnenix.service.dbaccess.DataAccessServiceFactory;
import com.melnenix.viewer.ReportViewType;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelFilters;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelMeasures;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPanelContentImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPanelFiltersImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPanelImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPanelMeasuresImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPanelPreferencesImpl;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DashboardImportUtil {

	private final static ClassLogger logger = ClassLogger.getInstance(DashboardImportUtil.class);

	public DashboardImportUtil() {

	}

	/**
	 * Returns only the dashboards that were saved. A Dashboard element with no Panels list is
	 * logged and skipped. A dashboard whose panels all failed is also skipped, and any existing
	 * dashboard with the same name is left in place.
	 */
	public List<Dashboard> unmarshal(String dashboardXml, ACUser acUser, DataSet dataset) {

		List<Dashboard> dashboards = new ArrayList<Dashboard>();
		Dashboard newDashboard = null;
		DashboardService dashboardService = DashboardServiceImpl.getInstance();

		Element root = XMLReader.getRootElement(dashboardXml);

		final NodeList dasboarsElements = XMLReader.getElementByName(root, "Dashboard");
		String dashboardName = null;

		if (dasboarsElements != null) {
			for (int dashboardCount = 0; dashboardCount < dasboarsElements.getLength(); dashboardCount++) {
				final Element dashboardElement = XMLReader.getElement(dasboarsElements, dashboardCount);
				Element header = XMLReader.getSingleElementByName(dashboardElement, "Header");
				dashboardName = XMLReader.getTextValue(XMLReader.getSingleElementByName(header, "Name"));

				NodeList panels = XMLReader.getElementByName(XMLReader.getSingleElementByName(dashboardElement, "Panels"),
						"Panel");

				if (panels == null) {
					logger
							.info("At least one panel should be present in a dashboard,cannot create this dashboard : "
									+ dashboardName);
				} else {
					// create new Dashboard
					newDashboard = new DashboardImpl();
					// Associate the dataset
					newDashboard.setDataSet(dataset);
					// set the user
					newDashboard.setAcUser(acUser);
					// The two timestamps come from separate clock reads, so the creation and
					// modification times can differ by a millisecond.
					newDashboard.setDateCreated(new Timestamp(System.currentTimeMillis()));
					newDashboard.setDateLastModified(new Timestamp(System.currentTimeMillis()));

					newDashboard.setName(dashboardName);
					String desc = XMLReader.getTextValue(XMLReader.getSingleElementByName(header, "Description"));
					// A missing description is stored as an empty string rather than null.
					if (desc == null)
						desc = "";
					newDashboard.setDescription(desc);

					// createPanels adds panels straight into newDashboard's panel collection, so
					// the check below reads the outcome from there.
					createPanels(newDashboard, panels);

					// The dashboard is skipped only when the XML held panels and none of them
					// survived. A Panels list of length zero passes this test, so that dashboard
					// is saved with no panels.
					if (newDashboard.getPanels().isEmpty() && panels.getLength() > 0) {
						logger.info("No panel could be created, cannot create this dashboard : " + dashboardName);
						continue;
					}
					// Deletion waits until the new dashboard is known to have panels. It runs
					// before the save, so an earlier dashboard with this name for this dataset and
					// user is replaced rather than left beside the new one.
					deleteIfExists(acUser, dataset, dashboardName);
					dashboardService.saveDashboard(newDashboard);
					dashboards.add(newDashboard);
				}

			}
		}

		return dashboards;
	}

	/**
	 * Looks up one dashboard by dataset, user and name. If one is found, it is deleted through the
	 * service together with the dataset's cube metadata.
	 */
	private void deleteIfExists(ACUser acUser, DataSet dataset, String dashboardName) {
		DashboardService dashboardService = DashboardServiceImpl.getInstance();
		Dashboard exisingDashboard = dashboardService
				.getDashboardsByDataSetAndUser(dataset, acUser, dashboardName);
		if (exisingDashboard != null) {
			dashboardService.deleteDashboard(dataset.getCubeMeta(), exisingDashboard);
		}
	}

	/**
	 * Builds one panel per Panel element and adds it to the dashboard as it goes. Failures during
	 * content or filter resolution remove the panel and move on to the next element. Other
	 * exceptions, such as from number parsing in copyPreferences, are not caught here and leave
	 * unmarshal.
	 */
	private void createPanels(Dashboard newDashboard, NodeList panels) {
		DashboardPanel newDashboardPanel = null;
		Element panelElement = null;
		Element palelContentElement = null;
		Element panelContentTypeElememnt = null;
		Element palelPreferenceElemnet = null;
		DashboardPanelPreferences newPrefs;
		Element measureElement = null;
		Element filterElement = null;
		String panelName = null;


		for (int i = 0; i < panels.getLength(); i++) {
			panelElement = XMLReader.getElement(panels, i);
			panelName = XMLReader.getTextValue(XMLReader.getSingleElementByName(panelElement, "Name"));
			palelContentElement = XMLReader.getSingleElementByName(panelElement, "PanelContent");
			newDashboardPanel = new DashboardPanelImpl();
			// set the name
			newDashboardPanel.setPanelName(panelName);
			// The back reference and the list membership are set before the content is resolved,
			// so every failure branch below has to remove the panel from the dashboard again.
			newDashboardPanel.setDashboard(newDashboard);
			// associate the panel with the dashboard
			
			newDashboard.getPanels().add(newDashboardPanel);

			panelContentTypeElememnt = XMLReader.getSingleElementByName(palelContentElement, "Type");

			// ObjectNotFoundException comes from setPanelContet's signature.
			// IndexOutOfBoundsException arises when the analytic lookup returns an empty list and
			// get(0) fails. Either way the panel is dropped.
			try {
				setPanelContet(newDashboard, newDashboardPanel, palelContentElement, panelContentTypeElememnt);
			} catch (ObjectNotFoundException e) {
				// skip this panel
				logger.info("Content for the panel" + panelName + " for dashboard " + newDashboard.getName()
						+ "does not exist,can not create this panel");
				newDashboard.getPanels().remove(newDashboardPanel);
				continue;
			} catch (IndexOutOfBoundsException e) {
				// skip this panel
				logger.info("Content for the panel" + panelName + " for dashboard " + newDashboard.getName()
						+ "does not exist,can not create this panel");
				newDashboard.getPanels().remove(newDashboardPanel);
				continue;
			}

			// Preferences, and the Measures and Filters inside them, are read from within the
			// PanelContent element, not directly from the Panel.
			palelPreferenceElemnet = XMLReader.getSingleElementByName(palelContentElement, "PanelPreferences");

			// Copy prefernces
			newPrefs = copyPreferences(newDashboard, palelPreferenceElemnet);

			// set the measures
			measureElement = XMLReader.getSingleElementByName(palelPreferenceElemnet, "Measures");
			// Measure names that match no cube measure are left out without error, whereas a bad
			// filter drops the whole panel.
			createMeasures(newDashboard, newPrefs, measureElement);

			// set the filters
			filterElement = XMLReader.getSingleElementByName(palelPreferenceElemnet, "Filters");
			// Any exception from filter creation drops the panel, whether it comes from an unknown
			// dimension, a failed node query or an empty query result.
			try {
				createFilters(newDashboard, newPrefs, filterElement);
			} catch (Exception e) {
				logger.info("Valid filters do not exists for the panel" + panelName + " for dashboard "
						+ newDashboard.getName() + " can not create this panel");
				newDashboard.getPanels().remove(newDashboardPanel);
				continue;
			}

			// Preferences are linked to the content only after the filters succeed, so a dropped
			// panel's content never holds them.
			newDashboardPanel.getPanelContent().getDashboardPanelPreferences().add(newPrefs);
			// link the preferences back to the panel content
			newPrefs.setPanelContent(newDashboardPanel.getPanelContent());

		}
	}

	/**
	 * Adds one filter per Filter element, pairing the named cube dimension with the node ID looked
	 * up for the NodeName text. It throws on the first filter that cannot be resolved; filters
	 * already added to newPrefs stay there, but the panel is discarded by the caller.
	 */
	private void createFilters(Dashboard newDashboard, DashboardPanelPreferences newPrefs, Element filterElement)
			throws Exception {
		NodeList filters = XMLReader.getElementByName(filterElement, "Filter");
		DashboardPanelFilters aFilter = null;
		Element afilterElement = null;
		Element filterDimElelment = null;
		Element filterNodeNameElement = null;
		DimensionMeta filterDimMeta = null;

		for (int filterCount = 0; filterCount < filters.getLength(); filterCount++) {
			afilterElement = XMLReader.getElement(filters, filterCount);

			filterDimElelment = XMLReader.getSingleElementByName(afilterElement, "Dimension");
			filterNodeNameElement = XMLReader.getSingleElementByName(afilterElement, "NodeName");

			filterDimMeta = newDashboard.getDataSet().getCubeMeta().getDimensionByName(
					XMLReader.getTextValue(filterDimElelment));
			// The cube has no dimension with this name, so this throws and the caller drops the
			// panel.
			if (filterDimMeta == null) {
				throw new Exception("Dimension " + XMLReader.getTextValue(filterDimElelment)
						+ " does not exist in the cube");
			}
			// create a new dashboard filter

			aFilter = new DashboardPanelFiltersImpl();

			aFilter.setDimensionMeta(filterDimMeta);
			// The node lookup reuses the raw Dimension text as the table suffix and passes the
			// cube's ID so the right data source is found.
			aFilter.setFilterNodeId(getNodeId(XMLReader.getTextValue(filterDimElelment), XMLReader
					.getTextValue(filterNodeNameElement), newDashboard.getDataSet().getCubeMeta().getId()));
			aFilter.setDashboardPanelPreferences(newPrefs);
			newPrefs.getDashboardPanelFilters().add(aFilter);

		}

	}

	/**
	 * Resolves a node name to its NODE_ID by querying the detail table of the dimension through
	 * the data source named after the cube. SQL errors are logged and rethrown wrapped in a plain
	 * Exception.
	 */
	private int getNodeId(String dimensionName, String nodeName, String cubeId) throws Exception {

		Integer nodeId = null;
		Cube cube = CubeServiceProvider.getCubeService().getCube(cubeId);

		String datasourceName = cube.getName();
		DataAccessService dbService = DataAccessServiceFactory.getNamedService(datasourceName);
		// escape quotes so the node name stays inside the string literal
		String escapedNodeName = nodeName == null ? null : nodeName.replace("'", "''");
		// For example, dimension Region and node O'Hare produce: select NODE_ID from detail_Region
		// where FULL_NM='O''Hare'.
		StringBuilder sql = new StringBuilder("select NODE_ID from ").append("detail_").append(dimensionName).append(
				" where FULL_NM=" + "'").append(escapedNodeName).append("'");
		List results = null;
		try {
			results = dbService.execute(sql.toString());
		} catch (SQLException e) {
			logger.info("sql exception while executing node neme query");
			throw new Exception("sql exception while executing node neme query", e);
		}
		// Only the first row is read, and it is cast to Integer. An empty result throws
		// IndexOutOfBoundsException, which the caller treats like any other filter failure.
		nodeId = (Integer) results.get(0);
		return nodeId.intValue();
	}

	/**
	 * Creates one measure entry per Measure element whose text matches a cube measure by name. The
	 * entries are linked both ways with newPrefs.
	 */
	private void createMeasures(Dashboard newDashboard, DashboardPanelPreferences newPrefs, Element measureElement) {
		NodeList measures;
		measures = XMLReader.getElementByName(measureElement, "Measure");
		DashboardPanelMeasures dbPanelMeasures = null;
		for (int measureCount = 0; measureCount < measures.getLength(); measureCount++) {
			MeasureMeta measuerMeta = getMeasureMeta(newDashboard.getDataSet().getCubeMeta(), XMLReader
					.getTextValue(XMLReader.getElement(measures, measureCount)));
			if (measuerMeta != null) {
				dbPanelMeasures = new DashboardPanelMeasuresImpl();
				dbPanelMeasures.setDashboardPanelPreferences(newPrefs);
				dbPanelMeasures.setMeasureMeta(measuerMeta);
				// associate measures with prefs
				newPrefs.getDashboardPanelMeasures().add(dbPanelMeasures);
			}
		}

	}

	/**
	 * Creates the panel content, links it both ways with the panel, and fills it according to the
	 * Type text. Types are compared ignoring case, so "bookmark" matches BookMark. An unrecognised
	 * type keeps only the type string. A null type makes equalsIgnoreCase throw
	 * NullPointerException, which createPanels does not catch.
	 */
	private void setPanelContet(Dashboard newDashboard, DashboardPanel newDashboardPanel, Element palelContentElement,
			Element panelContentTypeElememnt) throws ObjectNotFoundException {

		DashboardPanelContent newDashboardPanelContent;
		String contentType;

		contentType = XMLReader.getTextValue(panelContentTypeElememnt);

		newDashboardPanelContent = new DashboardPanelContentImpl();
		newDashboardPanelContent.setPanelType(contentType);

		// associate the panel content to the panel
		newDashboardPanelContent.setPanel(newDashboardPanel);

		// associate panel to panel content
		newDashboardPanel.setPanelContent(newDashboardPanelContent);

		if (contentType.equalsIgnoreCase("BookMark")) {

			Element bookmarkNameElement = XMLReader.getSingleElementByName(palelContentElement, "BookMark");

			// The bookmark is found by the cube's ID and the BookMark text. The Dimension text is
			// then resolved against the same cube's metadata.
			EMBookmark bookmark = BookmarkServiceFactory.getBookmarkService().findByCubeAndName(
					newDashboard.getDataSet().getCubeMeta().getId(), XMLReader.getTextValue(bookmarkNameElement));

			newDashboardPanelContent.setBookmark(bookmark);

			Element dmensionElement = XMLReader.getSingleElementByName(palelContentElement, "Dimension");

			DimensionMeta dimensionMeta = newDashboard.getDataSet().getCubeMeta().getDimensionByName(
					XMLReader.getTextValue(dmensionElement));

			newDashboardPanelContent.setDimensionMeta(dimensionMeta);
		} else if (contentType.equalsIgnoreCase("CrossTab")) {
			// CrossTab content sets the crosstab flag and attaches a bookmark, but unlike BookMark
			// content it has no dimension.
			newDashboardPanelContent.setChartCrosstab(true);

			Element bookmarkNameElement = XMLReader.getSingleElementByName(palelContentElement, "BookMark");

			EMBookmark bookmark = BookmarkServiceFactory.getBookmarkService().findByCubeAndName(
					newDashboard.getDataSet().getCubeMeta().getId(), XMLReader.getTextValue(bookmarkNameElement));

			newDashboardPanelContent.setBookmark(bookmark);

		} else if (contentType.equalsIgnoreCase("Report")) {
			// nothing further to set for report panels
		} else if (contentType.equalsIgnoreCase("Analytics")) {

			Element analyticsElement = XMLReader.getSingleElementByName(palelContentElement, "Analytic");

			// The lookup uses the cube ID, the dashboard owner's ID, the Analytic text and a
			// non-template flag, and takes the first match. An empty list throws
			// IndexOutOfBoundsException, which createPanels handles by dropping the panel.
			AnalyticMaster analyticMaster = Model3Util.getAnalyticMasterHome()
					.findByCubeMetaandUserandReportNameandIsTemplate(newDashboard.getDataSet().getCubeMeta().getId(),
							newDashboard.getAcUser().getId(), XMLReader.getTextValue(analyticsElement), false).get(0);

			// The analytic's numeric ID is stored as text; an ID of 42 becomes "42".
			newDashboardPanelContent.setAnalyticsReportId(new Integer(analyticMaster.getId().intValue()).toString());

		} else if (contentType.equalsIgnoreCase("External")) {
			Element urlElement = XMLReader.getSingleElementByName(palelContentElement, "ContentUrl");

			newDashboardPanelContent.setContentUrl(XMLReader.getTextValue(urlElement));
		}
	}

	/**
	 * Builds a preferences object for the dashboard's user from the PanelPreferences children.
	 * Each numeric child is parsed with new Integer, which throws NumberFormatException on missing
	 * or non-numeric text. That exception is not caught in createPanels, so it ends the whole
	 * unmarshal call.
	 */
	private DashboardPanelPreferences copyPreferences(Dashboard newDashboard, Element palelPreferenceElemnet) {
		DashboardPanelPreferences newPrefs;
		newPrefs = new DashboardPanelPreferencesImpl();
		// set user
		newPrefs.setAcUser(newDashboard.getAcUser());
		// set panel x,y
		newPrefs.setXylocation(XMLReader.getTextValue(XMLReader.getSingleElementByName(palelPreferenceElemnet,
				"XYlocation")));
		// set panel height,width
		newPrefs.setHeight(new Integer(XMLReader.getTextValue(XMLReader.getSingleElementByName(palelPreferenceElemnet,
				"Height"))));
		newPrefs.setWidth(new Integer(XMLReader.getTextValue(XMLReader.getSingleElementByName(palelPreferenceElemnet,
				"Width"))));

		newPrefs.setPageIndex(new Integer(XMLReader.getTextValue(XMLReader.getSingleElementByName(
				palelPreferenceElemnet, "PageIndex"))));
		// view type is always table
		newPrefs.setViewType(ReportViewType.TABLE);
		// Static panel flag
		newPrefs.setStaticPanel(new Boolean(XMLReader.getTextValue(XMLReader.getSingleElementByName(
				palelPreferenceElemnet, "Static"))));
		// Visibility flag
		newPrefs.setVisible(new Boolean(XMLReader.getTextValue(XMLReader.getSingleElementByName(
				palelPreferenceElemnet, "Visible"))));

		// chart params
		newPrefs.setEnableScaling(new Boolean(XMLReader.getTextValue(XMLReader.getSingleElementByName(
				palelPreferenceElemnet, "Scaling"))));

		// The chart type is always BAR and the legend position always LEFT, whatever the XML
		// contains.
		newPrefs.setChartType(ChartType.BAR);
		newPrefs.setNumOfChars(new Integer(XMLReader.getTextValue(XMLReader.getSingleElementByName(
				palelPreferenceElemnet, "NumOfChars"))));
		// new Boolean(String) is true only for "true" in any letter case. Absent text or any other
		// value, such as "yes", gives false.
		newPrefs.setShowDataPoints(new Boolean(XMLReader.getTextValue(XMLReader.getSingleElementByName(
				palelPreferenceElemnet, "ShowDataPoints"))));

		newPrefs.setChartColor(new Integer(XMLReader.getTextValue(XMLReader.getSingleElementByName(
				palelPreferenceElemnet, "ChartColour"))));
		newPrefs.setXgrid(new Boolean(XMLReader.getTextValue(XMLReader.getSingleElementByName(palelPreferenceElemnet,
				"ShowXgrid"))));
		newPrefs.setYgrid(new Boolean(XMLReader.getTextValue(XMLReader.getSingleElementByName(palelPreferenceElemnet,
				"ShowYgrid"))));
		newPrefs.setLegendPosition(LegendPosition.LEFT);
		newPrefs.setLegendVisible(new Boolean(XMLReader.getTextValue(XMLReader.getSingleElementByName(
				palelPreferenceElemnet, "ShowLegend"))));

		// 3d chart params
		newPrefs.setProjection(new Integer(XMLReader.getTextValue(XMLReader.getSingleElementByName(
				palelPreferenceElemnet, "Projection"))));
		newPrefs.setRotation(new Integer(XMLReader.getTextValue(XMLReader.getSingleElementByName(palelPreferenceElemnet,
				"Rotation"))));
		newPrefs.setElevation(new Integer(XMLReader.getTextValue(XMLReader.getSingleElementByName(
				palelPreferenceElemnet, "Elevation"))));
		newPrefs.setDepth(new Integer(XMLReader.getTextValue(XMLReader
				.getSingleElementByName(palelPreferenceElemnet, "Depth"))));
		newPrefs.setDepthGap(new Integer(XMLReader.getTextValue(XMLReader.getSingleElementByName(palelPreferenceElemnet,
				"DepthGap"))));

		// Chart title, footer and both axis titles fall back to an empty string when absent. The
		// font name below is stored exactly as read, with no default.
		String header = XMLReader.getTextValue(XMLReader.getSingleElementByName(palelPreferenceElemnet, "ChartTitle"));
		if (header == null)
			header = "";
		newPrefs.setHeader(header);
		String footer = XMLReader
				.getTextValue(XMLReader.getSingleElementByName(palelPreferenceElemnet, "ChartFooter"));
		if (footer == null)
			footer = "";
		newPrefs.setFooter(footer);

		String xtitle = XMLReader.getTextValue(XMLReader.getSingleElementByName(palelPreferenceElemnet, "Xtitle"));
		if (xtitle == null)
			xtitle = "";
		newPrefs.setXtitle(xtitle);
		String ytitle = XMLReader.getTextValue(XMLReader.getSingleElementByName(palelPreferenceElemnet, "Ytitle"));
		if (ytitle == null)
			ytitle = "";
		newPrefs.setYtitle(ytitle);

		// Font params
		newPrefs.setFontName(XMLReader.getTextValue(XMLReader.getSingleElementByName(palelPreferenceElemnet, "Font")));
		newPrefs.setFontStyle(new Integer(XMLReader.getTextValue(XMLReader.getSingleElementByName(palelPreferenceElemnet,
				"FontStyle"))));
		newPrefs.setFontSize(new Integer(XMLReader.getTextValue(XMLReader.getSingleElementByName(palelPreferenceElemnet,
				"FontSize"))));
		return newPrefs;
	}

	/**
	 * Returns the first cube measure whose name equals measureName exactly, with case significant,
	 * or null when none matches. A null measureName makes equals throw NullPointerException.
	 */
	private MeasureMeta getMeasureMeta(CubeMeta cubeMeta, String measureName) {
		for (MeasureMeta measureMeta : cubeMeta.getMeasureMetas()) {
			if (measureName.equals(measureMeta.getName())) return measureMeta;
		}
		return null;
	}

}
