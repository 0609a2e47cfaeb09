/*
 * Turns an XML export request string into a DashboardExportRequest: the constructor keeps the
 * text, and getRequest parses it and hands the root element to processXML. processXML reads the
 * Header, Booklet, Body and optional VirtualCurrency sections. Each DASHBOARD element becomes a
 * Dashboard, and each of its Panel elements becomes a panel object picked by view type and then
 * filled by a per-type method. The chart variants first run their table or shared counterpart,
 * then read ChartPreferences. Integer and double attributes go straight through parseInt,
 * parseDouble or new Double, so absent or malformed text ends the whole parse with a
 * NumberFormatException instead of falling back to a default.
 */
package com.melnenix.zport.dashboards.xml.parser;

import com.melnenix.zport.charts.ChartType;
import com.melnenix.zport.common.xml.parser.XMLUtil;
import com.melnenix.zport.dashboards.analytics.render.AnalyticChartState;
import com.melnenix.zport.dashboards.analytics.render.AnalyticCondition;
import com.melnenix.zport.dashboards.analytics.render.ColumnType;
import com.melnenix.zport.dashboards.analytics.render.ColumnVO;
import com.melnenix.zport.dashboards.analytics.render.MeasureVO;
import com.melnenix.zport.dashboards.request.AnalyticsChartPanel;
import com.melnenix.zport.dashboards.request.AnalyticsTablePanel;
import com.melnenix.zport.dashboards.request.AsynchJob;
import com.melnenix.zport.dashboards.request.Attribute;
import com.melnenix.zport.dashboards.request.BookmarkChartPanel;
import com.melnenix.zport.dashboards.request.BookmarkPanel;
import com.melnenix.zport.dashboards.request.BookmarkTablePanel;
import com.melnenix.zport.dashboards.request.ChartPreferences;
import com.melnenix.zport.dashboards.request.CrossTabChartPanel;
import com.melnenix.zport.dashboards.request.CrossTabPanel;
import com.melnenix.zport.dashboards.request.CrossTabTablePanel;
import com.melnenix.zport.dashboards.request.Dashboard;
import com.melnenix.zport.dashboards.request.DashboardExportRequest;
import com.melnenix.zport.dashboards.request.DashboardPanel;
import com.melnenix.zport.dashboards.request.DimensionImpl;
import com.melnenix.zport.dashboards.request.Filter;
import com.melnenix.zport.dashboards.request.MeasureInfo;
import com.melnenix.zport.dashboards.request.RollupPreferences;
import com.melnenix.zport.dashboards.service.olap.DetailColumn;
import com.melnenix.zport.dashboards.service.olap.Measure;
import com.melnenix.zport.dashboards.util.DashboardUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class parses the XML of Dashboard and converts into appropriate data
 * object.
 */
public class DashboardParser {
    /**
     * The unparsed request text. It is set once in the constructor and only read afterwards, so
     * the parser holds no other state between calls.
     */
    private String xmlData;

    public DashboardParser(String requestXML) {
	this.xmlData = requestXML;
    }

    /**
     * Each call parses the stored text again and builds a new request object graph; nothing is
     * cached between calls.
     */
    public DashboardExportRequest getRequest() {
	Element root = XMLUtil.getRootElement(xmlData);
	DashboardExportRequest request = processXML(root);
	return request;
    }

    /**
     * Copies header fields onto the request first, then the booklet, dashboards, child jobs and
     * virtual currency. Header, Body, Booklet and VirtualCurrency are all looked up from the root,
     * but dashboards and child jobs are looked up under Body.
     */
    private DashboardExportRequest processXML(Element root) {
	DashboardExportRequest request = new DashboardExportRequest();
	Element header = XMLUtil.getSingleElementByName(root, "Header");
	request.setUserId(header.getAttribute("userId"));
	request.setUserName(header.getAttribute("userName"));
	request.setUserDisplayName(header.getAttribute("userDisplayName"));
	// DOM getAttribute returns an empty string for an absent attribute, so a Header without
	// priority makes parseInt throw and aborts the whole request.
	request.setPriority(Integer.parseInt(header.getAttribute("priority")));
	request.setDateSubmitted(header.getAttribute("submissionDate"));
	request.setExpirationDate(header.getAttribute("expirationDate"));
	String locale = header.getAttribute("Locale");

	// A Locale attribute that is missing, empty or only whitespace gives the JVM default locale.
	if (StringUtils.isBlank(locale)) {
	    request.setLocale(Locale.getDefault());

	} else {

	    // The Locale attribute is expected in the form language_country, for example "en_US". A
	    // value without an underscore is read as a language code alone.
	    String[] arrayLocale = locale.split("_");
	    // For example, "fr_CA" becomes new Locale("fr", "CA") and "de" becomes new Locale("de"). A
	    // third segment, as in "en_US_POSIX", is split off but never used.
	    request.setLocale(arrayLocale.length > 1 ? new Locale(arrayLocale[0], arrayLocale[1]) : new Locale(arrayLocale[0]));
	}
	request.setNumberFormat(header.getAttribute("UserNumberFormat"));
	request.setPdfRootFolder(header.getAttribute("pdfRootFolder"));

	Element body = XMLUtil.getSingleElementByName(root, "Body");
	Element booklet = XMLUtil.getSingleElementByName(root, "Booklet");
	// The booklet name and Notes are passed through DashboardUtil.decode before they are stored,
	// in the same way as dashboard and panel names further on.
	request.setFileName(DashboardUtil.decode(booklet.getAttribute("name")));
	request.setNotes(DashboardUtil.decode(booklet.getAttribute("Notes")));
	NodeList dashBoardList = XMLUtil.getElementByName(body, "DASHBOARD");
	request.setDashboardList(processDashboards(dashBoardList));

	// The element is looked up by the exact name CHILD_JOSBS. When the lookup yields null,
	// setAsynchJobs is never called and the request keeps whatever job list it was constructed
	// with.
	Element childjobelt = XMLUtil.getSingleElementByName(body, "CHILD_JOSBS");
	if (childjobelt != null) {

	    request.setAsynchJobs(processAsyjobs(XMLUtil.getElementByName(childjobelt, "childJob")));
	}
	Element virtualCurrency = XMLUtil.getSingleElementByName(root, "VirtualCurrency");
	if (virtualCurrency != null) {
	    String conversionFactor = virtualCurrency.getAttribute("conversionFactor");
	    // A factor that is empty or only whitespace leaves both the factor and the symbol unset,
	    // and currencySymbol is read only when a factor exists. For example, "1.25" is stored as
	    // 1.25, while text that is not numeric makes new Double throw.
	    if (conversionFactor != null && !"".equals(conversionFactor.trim())) {
		request.setVirtualCurrencyConversionFactor(new Double(conversionFactor));
		request.setVirtualCurrencySymbol(virtualCurrency.getAttribute("currencySymbol"));
	    }
	}

	// This is read from the same header element as the fields above. It comes after the body has
	// been parsed, but it depends on nothing set in between.
	request.setDateFormat(header.getAttribute("UserDateFormat"));
	return request;
    }

    /**
     * Builds one AsynchJob per childJob element, in document order, copying only eriId and eriUrl.
     * A null list yields an empty list, not null.
     */
    private List<AsynchJob> processAsyjobs(NodeList asyjobs) {
	List<AsynchJob> asynchJobs = new ArrayList<AsynchJob>();

	if (asyjobs != null) {
	    for (int i = 0; i < asyjobs.getLength(); i++) {
		Element element = XMLUtil.getElement(asyjobs, i);
		AsynchJob ajob = new AsynchJob();
		ajob.setEriId(element.getAttribute("eriId"));
		ajob.setEriUrl(element.getAttribute("eriUrl"));
		asynchJobs.add(ajob);

	    }
	}
	return asynchJobs;

    }

    /**
     * Builds one Dashboard per DASHBOARD element, in document order. The panels of each dashboard
     * come from the Panel elements found under that dashboard's own element. A null list yields an
     * empty list.
     */
    private List<Dashboard> processDashboards(NodeList dashBoardList) {
	List<Dashboard> dbList = new ArrayList<Dashboard>();
	if (dashBoardList != null) {
	    for (int i = 0; i < dashBoardList.getLength(); i++) {
		Element element = XMLUtil.getElement(dashBoardList, i);
		Dashboard dashboard = new Dashboard();
		dashboard.setId(element.getAttribute("id"));
		dashboard.setName(DashboardUtil.decode(element.getAttribute("name")));
		dashboard.setPanelList(processDashboardPanels(XMLUtil.getElementByName(element, "Panel")));
		dbList.add(dashboard);
	    }
	}
	return dbList;

    }

    /**
     * Maps a view type, ignoring case, to an empty panel of the matching class; for example,
     * "CrossTabGraph" gives a CrossTabChartPanel. Any other text throws IllegalArgumentException,
     * and because nothing in this class catches it, one unknown panel fails the whole request.
     */
    private DashboardPanel getPanel(String panelType) {
	if (panelType.equalsIgnoreCase("bookmarkgraph")) {
	    return new BookmarkChartPanel();
	} else if (panelType.equalsIgnoreCase("bookmarktable")) {
	    return new BookmarkTablePanel();
	} else if (panelType.equalsIgnoreCase("crosstabgraph")) {
	    return new CrossTabChartPanel();
	} else if (panelType.equalsIgnoreCase("crosstabtable")) {
	    return new CrossTabTablePanel();
	} else if (panelType.equalsIgnoreCase("analyticstable")) {
	    return new AnalyticsTablePanel();
	} else if (panelType.equalsIgnoreCase("analyticsgraph")) {
	    return new AnalyticsChartPanel();
	} else {
	    throw new IllegalArgumentException("Unknown Panel Type" + panelType);
	}

    }

    /**
     * For each Panel element, reads the common fields, creates the panel through getPanel, and
     * then either records its error text or hands the element to the parser for its type.
     */
    private List<DashboardPanel> processDashboardPanels(NodeList panelList) {
	List<DashboardPanel> pList = new ArrayList<DashboardPanel>();
	if (panelList != null) {
	    for (int i = 0; i < panelList.getLength(); i++) {
		Element element = XMLUtil.getElement(panelList, i);
		// The view type is read first because it decides which panel class getPanel creates and
		// which branch below fills it.
		Element child = XMLUtil.getSingleElementByName(element, "Viewtype");
		String viewType = XMLUtil.getTextValue(child);

		child = XMLUtil.getSingleElementByName(element, "error");

		String errorMsg = null;
		if (XMLUtil.getTextValue(child) != null) {
		    errorMsg = XMLUtil.getTextValue(child);
		}

		child = XMLUtil.getSingleElementByName(element, "id");
		String panelId = XMLUtil.getTextValue(child);

		child = XMLUtil.getSingleElementByName(element, "name");
		String panelName = DashboardUtil.decode(XMLUtil.getTextValue(child));

		// A Database element must be present, because its attribute is read from the lookup result
		// without a null check.
		child = XMLUtil.getSingleElementByName(element, "Database");
		String connectionString = child.getAttribute("ConnectionString");

		DashboardPanel panel = getPanel(viewType);
		panel.setViewType(viewType);
		panel.setPanelId(panelId);
		panel.setPanelName(panelName);
		panel.setConnectionString(connectionString);

		// Non-empty error text takes priority over everything else. The panel keeps only its
		// common fields, and none of its type-specific sections are read, so the XML of an errored
		// panel does not need to contain them.
		if (errorMsg != null && !errorMsg.equals("")) {
		    panel.setErrorMessage(errorMsg);
		} else if (viewType.equalsIgnoreCase("bookmarkgraph")) {
		    BookmarkChartPanel chartPanel = (BookmarkChartPanel) panel;
		    processBookmarkChartPanel(chartPanel, element);
		} else if (viewType.equalsIgnoreCase("bookmarktable")) {
		    BookmarkTablePanel tablePanel = (BookmarkTablePanel) panel;
		    processBookmarkTablePanel(tablePanel, element);
		} else if (viewType.equalsIgnoreCase("crosstabgraph")) {
		    CrossTabChartPanel crosstabChartPanel = (CrossTabChartPanel) panel;
		    processCrosstabChartPanel(crosstabChartPanel, element);
		} else if (viewType.equalsIgnoreCase("crosstabtable")) {
		    CrossTabTablePanel crosstabTablePanel = (CrossTabTablePanel) panel;
		    processCrosstabTablePanel(crosstabTablePanel, element);
		} else if (viewType.equalsIgnoreCase("analyticstable")) {
		    AnalyticsTablePanel analyticsPanel = (AnalyticsTablePanel) panel;
		    processAnalyticsTablePanel(analyticsPanel, element);
		} else if (viewType.equalsIgnoreCase("analyticsgraph")) {
		    AnalyticsChartPanel analyticsPanel = (AnalyticsChartPanel) panel;
		    processAnalyticsChartPanel(analyticsPanel, element);
		}
		// Every panel is added to the list, whether or not it carries an error, and the list keeps
		// document order.
		pList.add(panel);

	    }
	}
	return pList;

    }

    /**
     * processBookmarkPanel has to run first. It sets the dimension whose detail columns the
     * display-attribute names are looked up in, and it also fills the cube measures and filters
     * that this chart shares with the table form.
     */
    private void processBookmarkChartPanel(BookmarkChartPanel chartPanel, Element element) {
	processBookmarkPanel(chartPanel, element);

	Element tableViewPref = XMLUtil.getSingleElementByName(element, "TableViewPreferences");
	Element child = XMLUtil.getSingleElementByName(tableViewPref, "DisplayAttributes");
	String displayAttr = child.getAttribute("attributes");
	// The names are not trimmed, so "Region, City" passes " City", with its leading space, to the
	// lookup.
	String[] arrDisp = displayAttr.split(",");
	List<DetailColumn> attrList = new ArrayList<DetailColumn>(arrDisp.length);
	for (int j = 0; j < arrDisp.length; j++) {
	    String attrName = arrDisp[j];
	    DetailColumn attr = chartPanel.getDimension().getDetailColumnByName(attrName);

	    // Each lookup result is added exactly as returned, in the order the names are listed.
	    attrList.add(attr);

	}
	// This replaces the full attribute list that processDimension stored with only the displayed
	// attributes, in display order.
	chartPanel.getDimension().setDimensionAttributes(attrList);

	ChartPreferences chartPreferences = getChartPreferences(element);
	chartPanel.setChartPreferences(chartPreferences);
    }

    /**
     * The order matters here: processTableViewPreferences resolves names against the dimension
     * that processBookmarkPanel sets.
     */
    private void processBookmarkTablePanel(BookmarkTablePanel tablePanel, Element element) {

	processBookmarkPanel(tablePanel, element);
	processTableViewPreferences(tablePanel, element);

    }

    /**
     * The crosstab fields are parsed in the same way as for the table form; only the chart
     * preferences are added here.
     */
    private void processCrosstabChartPanel(CrossTabChartPanel chartPanel, Element element) {

	processCrossTabPanel(chartPanel, element);

	ChartPreferences chartPreferences = getChartPreferences(element);
	chartPanel.setChartPreferences(chartPreferences);

    }

    private void processCrosstabTablePanel(CrossTabTablePanel tablePanel, Element element) {

	processCrossTabPanel(tablePanel, element);

    }

    /**
     * Reads the crosstab id and percent flag, up to four axis dimensions with their attribute
     * lists, the cube measures, and then the displayed measures chosen from those cube measures.
     */
    private void processCrossTabPanel(CrossTabPanel crosstabChartPanel, Element element) {
	Element cid = XMLUtil.getSingleElementByName(element, "CrosstabId");
	crosstabChartPanel.setCrossTabId(XMLUtil.getTextValue(cid));

	cid = XMLUtil.getSingleElementByName(element, "IsPercent");
	// Boolean.valueOf returns true only for "true" in any letter case; any other text, or null,
	// gives false.
	crosstabChartPanel.setPercentage(Boolean.valueOf(XMLUtil.getTextValue(cid)));

	NodeList xyDims = XMLUtil.getElementByName(element, "XYDims");
	// Only the first XYDims element is used; any further ones are ignored.
	Element xy = XMLUtil.getElement(xyDims, 0);
	
	Element dimChild = XMLUtil.getSingleElementByName(xy, "Xdimension");
	String Xdimension = XMLUtil.getTextValue(dimChild);

	dimChild = XMLUtil.getSingleElementByName(xy, "XdimensionDisplayName");
	String xdimensionDisplayName = XMLUtil.getTextValue(dimChild);

	dimChild = XMLUtil.getSingleElementByName(xy, "Ydimension");
	String Ydimension = XMLUtil.getTextValue(dimChild);

	dimChild = XMLUtil.getSingleElementByName(xy, "YdimensionDisplayName");
	String ydimensionDisplayName = XMLUtil.getTextValue(dimChild);

	dimChild = XMLUtil.getSingleElementByName(xy, "Xdimension1");
	String Xdimension1 = XMLUtil.getTextValue(dimChild);

	dimChild = XMLUtil.getSingleElementByName(xy, "Xdimension1DisplayName");
	String xdimension1DisplayName = XMLUtil.getTextValue(dimChild);
	// The text "none", in any case, marks an unused second X dimension and is stored as null.
	// equalsIgnoreCase is called on this text and on its display name, so both elements must yield
	// text.
	if (Xdimension1.equalsIgnoreCase("none")) {
	    Xdimension1 = null;
	}

	if (xdimension1DisplayName.equalsIgnoreCase("none")) {
	    xdimension1DisplayName = null;
	}

	dimChild = XMLUtil.getSingleElementByName(xy, "Ydimension1");
	String Ydimension1 = XMLUtil.getTextValue(dimChild);

	dimChild = XMLUtil.getSingleElementByName(xy, "Ydimension1DisplayName");
	String ydimension1DisplayName = XMLUtil.getTextValue(dimChild);
	// The second Y dimension and its display name follow the same "none" to null rule as the
	// second X dimension.
	if (Ydimension1.equalsIgnoreCase("none")) {
	    Ydimension1 = null;
	}

	if (ydimension1DisplayName.equalsIgnoreCase("none")) {
	    ydimension1DisplayName = null;
	}

	// Each dimension is stored with its display name and with the Attribute list parsed from its
	// own ...Attr element.
	crosstabChartPanel.setXdimension(Xdimension);
	crosstabChartPanel.setXdimensionDisplayName(xdimensionDisplayName);
	Element xAttr = XMLUtil.getSingleElementByName(xy, "XdimensionAttr");
	crosstabChartPanel.setXdimensionAttr(processXTabDimensionAttributes(xAttr));
	crosstabChartPanel.setXdimension1(Xdimension1);
	crosstabChartPanel.setXdimension1DisplayName(xdimension1DisplayName);
	Element xAttr1 = XMLUtil.getSingleElementByName(xy, "Xdimension1Attr");
	crosstabChartPanel.setXdimension1Attr(processXTabDimensionAttributes(xAttr1));
	crosstabChartPanel.setYdimension(Ydimension);
	crosstabChartPanel.setYdimensionDisplayName(ydimensionDisplayName);
	Element yAttr = XMLUtil.getSingleElementByName(xy, "YdimensionAttr");
	crosstabChartPanel.setYdimensionAttr(processXTabDimensionAttributes(yAttr));
	crosstabChartPanel.setYdimension1(Ydimension1);
	crosstabChartPanel.setYdimension1DisplayName(ydimension1DisplayName);
	Element yAttr1 = XMLUtil.getSingleElementByName(xy, "Ydimension1Attr");
	crosstabChartPanel.setYdimension1Attr(processXTabDimensionAttributes(yAttr1));

	// Every Measure element must carry all eleven attributes read below. NamedNodeMap.getNamedItem
	// returns null for an absent name, and calling getNodeValue on that null throws
	// NullPointerException.
	Element cubeElement = XMLUtil.getSingleElementByName(element, "CubeMeasures");
	NodeList measuresList = XMLUtil.getElementByName(cubeElement, "Measure");
	List<Measure> availableMeasures = new ArrayList<Measure>(measuresList.getLength());

	for (int ctr = 0; ctr < measuresList.getLength(); ctr++) {
	    MeasureInfo mInfo = new MeasureInfo();

	    Node node = measuresList.item(ctr);
	    NamedNodeMap namedNodeMap = node.getAttributes();
	    mInfo.setName(namedNodeMap.getNamedItem("name").getNodeValue());
	    String columnName = namedNodeMap.getNamedItem("columnName").getNodeValue();
	    // A columnName of "null", in any case, or an empty string is stored as a real null.
	    if (columnName.equalsIgnoreCase("null") || columnName.equals("")) {
		columnName = null;
	    }
	    mInfo.setColumnName(columnName);
	    mInfo.setDisplayName(namedNodeMap.getNamedItem("displayName").getNodeValue());
	    mInfo.setType(namedNodeMap.getNamedItem("type").getNodeValue());
	    mInfo.setFormula(DashboardUtil.decode(namedNodeMap.getNamedItem("formula").getNodeValue()));
	    mInfo.setHybrid(DashboardUtil.decode(namedNodeMap.getNamedItem("hybrid").getNodeValue()));
	    mInfo.setCalculatedInCalculated(DashboardUtil.decode(namedNodeMap.getNamedItem("calIncal").getNodeValue()));
	    mInfo.setPercentType(namedNodeMap.getNamedItem("percentType").getNodeValue());

	    mInfo.setUnitOfMeasureSymbol(namedNodeMap.getNamedItem("unitOfMeasureSymbol").getNodeValue());
	    mInfo.setUnitOfMeasureSymbolPosition(namedNodeMap.getNamedItem("unitOfMeasureSymbolPosition").getNodeValue());
	    // significantDigits must be integer text such as "2"; anything else makes parseInt throw.
	    mInfo.setSignificantDigits(Integer.parseInt(namedNodeMap.getNamedItem("significantDigits").getNodeValue()));

	    availableMeasures.add(mInfo);

	}
	// The cube measures are stored on the panel before the display names below are resolved
	// through getMeasureByName on that same panel.
	crosstabChartPanel.setCubeMeasures(availableMeasures);

	Element child = XMLUtil.getSingleElementByName(element, "DisplayMeasures");
	String measure = child.getAttribute("Measures");
	// A blank Measures attribute gives an empty list. Without this check, "".split(",") would
	// return one empty name, which is what happens in processBookmarkPanel.
	String[] measureArr = StringUtils.isBlank(measure) ? new String[0] : measure.split(",");
	List<Measure> measureInfo = new ArrayList<Measure>();
	for (int j = 0; j < measureArr.length; j++) {
	    String measureName = measureArr[j];
	    Measure mInfo = crosstabChartPanel.getMeasureByName(measureName);

	    measureInfo.add(mInfo);

	}
	crosstabChartPanel.setDisplayMeasures(measureInfo);

    }

    /**
     * Builds one Attribute per Attribute child, in document order. Each child must have
     * displayName, name and type, because getNodeValue is called on each lookup without a check.
     */
    private List<DetailColumn> processXTabDimensionAttributes(Element dimAttr) {
	NodeList attributes = XMLUtil.getElementByName(dimAttr, "Attribute");
	List<DetailColumn> attributesList = new ArrayList<DetailColumn>(attributes.getLength());
	for (int ctr = 0; ctr < attributes.getLength(); ctr++) {
	    Attribute attr = new Attribute();
	    Node node = attributes.item(ctr);
	    NamedNodeMap namedNodeMap = node.getAttributes();
	    attr.setDisplayName(namedNodeMap.getNamedItem("displayName").getNodeValue());
	    attr.setName(namedNodeMap.getNamedItem("name").getNodeValue());
	    attr.setColumnType(namedNodeMap.getNamedItem("type").getNodeValue());
	    attributesList.add(attr);
	}
	return attributesList;
    }

    /**
     * Reads the report identifiers, then three optional lists: Columns, Conditions and Measures.
     * When a section's lookup yields null, an empty list is stored. The Criteria text is read
     * last.
     */
    private void processAnalyticsTablePanel(AnalyticsTablePanel panel, Element element) {

	Element ele = XMLUtil.getSingleElementByName(element, "reportId");
	panel.setReportId(XMLUtil.getTextValue(ele));

	ele = XMLUtil.getSingleElementByName(element, "eriId");
	panel.setEriId(XMLUtil.getTextValue(ele));

	ele = XMLUtil.getSingleElementByName(element, "reportType");
	panel.setReportType(XMLUtil.getTextValue(ele));

	ele = XMLUtil.getSingleElementByName(element, "baseDimension");
	panel.setBaseDimension(XMLUtil.getTextValue(ele));

	/**
	 * Columns
	 */
	List<ColumnVO> columns = new ArrayList<ColumnVO>();
	Element tmpEle = XMLUtil.getSingleElementByName(element, "Columns");
	if (tmpEle != null) {
	    // Column entries are read from children named Colum. Only name is required; displayName,
	    // dbColumnNameForTrend and tableName are copied only when present.
	    NodeList columnList = XMLUtil.getElementByName(tmpEle, "Colum");
	    for (int ctr = 0; ctr < columnList.getLength(); ctr++) {
		ColumnVO column = new ColumnVO();
		Node node = columnList.item(ctr);
		NamedNodeMap namedNodeMap = node.getAttributes();
		column.setName(namedNodeMap.getNamedItem("name").getNodeValue());
		if (namedNodeMap.getNamedItem("displayName") != null) {
		    column.setDisplayName(namedNodeMap.getNamedItem("displayName").getNodeValue());
		}
		if (namedNodeMap.getNamedItem("dbColumnNameForTrend") != null) {
		    column.setDbColumnNameForTrend(namedNodeMap.getNamedItem("dbColumnNameForTrend").getNodeValue());
		}
		if (namedNodeMap.getNamedItem("tableName") != null) {
		    column.setTableName(namedNodeMap.getNamedItem("tableName").getNodeValue());
		}
		
		columns.add(column);
	    }
	}
	panel.setColumns(columns);

	/**
	 * Conditions
	 */
	List<AnalyticCondition> conditions = new ArrayList<AnalyticCondition>();
	tmpEle = XMLUtil.getSingleElementByName(element, "Conditions");

	if (tmpEle != null) {
	    NodeList conditionList = XMLUtil.getElementByName(tmpEle, "Condition");
	    // All ten attributes of a Condition are required. The list keeps document order and is not
	    // sorted by SequenceNo. SequenceNo must be integer text, and isCumulative is true only for
	    // "true" in any case.
	    for (int ctr = 0; ctr < conditionList.getLength(); ctr++) {
		AnalyticCondition condition = new AnalyticCondition();
		Node node = conditionList.item(ctr);
		NamedNodeMap namedNodeMap = node.getAttributes();
		condition.setCategory(namedNodeMap.getNamedItem("Category").getNodeValue());
		condition.setConditionType(namedNodeMap.getNamedItem("ConditionType").getNodeValue());
		condition.setAttribute(namedNodeMap.getNamedItem("Attribute").getNodeValue());
		condition.setOperator(namedNodeMap.getNamedItem("Operator").getNodeValue());
		condition.setHighLimit(namedNodeMap.getNamedItem("HighLimit").getNodeValue());
		condition.setLowLimit(namedNodeMap.getNamedItem("LowLimit").getNodeValue());
		condition.setPercentTotalOption(namedNodeMap.getNamedItem("percentTotalOption").getNodeValue());
		condition.setCumulative(Boolean.valueOf(namedNodeMap.getNamedItem("isCumulative").getNodeValue()));
		condition.setSequenceNo(Integer.parseInt(namedNodeMap.getNamedItem("SequenceNo").getNodeValue()));
		condition.setLevel(namedNodeMap.getNamedItem("Level").getNodeValue());
		conditions.add(condition);
	    }
	}
	panel.setConditions(conditions);

	/**
	 * Measures
	 */
	List<MeasureVO> measures = new ArrayList<MeasureVO>();
	tmpEle = XMLUtil.getSingleElementByName(element, "Measures");
	if (tmpEle != null) {
	    NodeList msrList = XMLUtil.getElementByName(tmpEle, "Measure");
	    for (int ctr = 0; ctr < msrList.getLength(); ctr++) {
		MeasureVO measure = new MeasureVO();
		Node node = msrList.item(ctr);
		NamedNodeMap namedNodeMap = node.getAttributes();
		measure.setFieldName(namedNodeMap.getNamedItem("name").getNodeValue());
		measure.setDisplayName(namedNodeMap.getNamedItem("displayName").getNodeValue());
		measure.setCurrencySymbol(namedNodeMap.getNamedItem("currencySymbol").getNodeValue());
		// percentageOfMeasure and significantDigits must both be integer text, or parseInt throws.
		measure.setPercentageOfMeasure(Integer.parseInt(namedNodeMap.getNamedItem("percentageOfMeasure")
			.getNodeValue()));
		measure.setSignificantDigits(Integer.parseInt(namedNodeMap.getNamedItem("significantDigits")
			.getNodeValue()));
		String type = namedNodeMap.getNamedItem("type").getNodeValue();
		// The type is matched without regard to case: "amount" gives AMOUNT, "Count" gives COUNT,
		// and anything else, including an empty string, falls back to NUMERIC.
		if (type.equalsIgnoreCase("AMOUNT")) {
		    measure.setType(ColumnType.AMOUNT);
		} else if (type.equalsIgnoreCase("COUNT")) {
		    measure.setType(ColumnType.COUNT);
		} else {
		    measure.setType(ColumnType.NUMERIC);
		}

		measures.add(measure);
	    }
	}
	panel.setMeasures(measures);

	ele = XMLUtil.getSingleElementByName(element, "Criteria");
	panel.setConditionString(XMLUtil.getTextValue(ele));

    }

    /**
     * Parses everything the table form has, then adds the chart preferences, chart state and chart
     * column. The state and the column fall back to empty objects when their elements are missing,
     * but ChartPreferences has to be present.
     */
    private void processAnalyticsChartPanel(AnalyticsChartPanel analyticsPanel, Element element) {

	processAnalyticsTablePanel(analyticsPanel, element);

	analyticsPanel.setChartPreferences(getChartPreferences(element));

	analyticsPanel.setChartState(getAnalyticsChartState(element));

	analyticsPanel.setChartColumn(getAnalyticsChartColumn(element));

    }

    /**
     * Resolves the displayed attributes against the panel's dimension, then reads the expanded and
     * collapsed node sets and the per-node traversal offsets.
     */
    private void processTableViewPreferences(BookmarkTablePanel tablePanel, Element element) {

	Element tableViewPref = XMLUtil.getSingleElementByName(element, "TableViewPreferences");
	Element child = XMLUtil.getSingleElementByName(tableViewPref, "DisplayAttributes");
	String displayAttr = child.getAttribute("attributes");
	String[] arrDisp = displayAttr.split(",");
	List<DetailColumn> attrList = new ArrayList<DetailColumn>(arrDisp.length);
	for (int j = 0; j < arrDisp.length; j++) {
	    String attrName = arrDisp[j];
	    DetailColumn attr = tablePanel.getDimension().getDetailColumnByName(attrName);
	    attrList.add(attr);
	}
	tablePanel.getDimension().setDimensionAttributes(attrList);

	child = XMLUtil.getSingleElementByName(tableViewPref, "UserExpandedNodes");
	String expandedNodes = XMLUtil.getTextValue(child);

	child = XMLUtil.getSingleElementByName(tableViewPref, "UserCollapsedNodes");
	String collapsedNodes = XMLUtil.getTextValue(child);

	child = XMLUtil.getSingleElementByName(tableViewPref, "NodeTraversalInfo");
	String nodeTraversalInfo = XMLUtil.getTextValue(child);

	// Both node strings are handled by processNodes, which turns null or "null" into an empty set.
	tablePanel.setUserExpandedNodes(processNodes(expandedNodes));
	tablePanel.setUserCollapsedNodes(processNodes(collapsedNodes));

	Map<Integer, Integer> mapNodeTraversalInfo = new LinkedHashMap<Integer, Integer>();

	// A null value, or the literal "null" in any case, leaves the traversal map empty.
	if (nodeTraversalInfo != null && !"null".equalsIgnoreCase(nodeTraversalInfo)) {
	    String[] arrNodeTraversalInfo = nodeTraversalInfo.split(",");

	    for (int l = 0; l < arrNodeTraversalInfo.length; l++) {
		String str = arrNodeTraversalInfo[l];

		// Entries without a colon are skipped. For example, "3:20,5:0" gives {3=20, 5=0} in input
		// order, because the map is a LinkedHashMap. A repeated key keeps its first position but
		// takes the later value.
		if (str != null && str.indexOf(":") > -1) {
		    String dimensionNode = str.substring(0, str.indexOf(":"));
		    String beginIndex = str.substring(str.indexOf(":") + 1);
		    // Both sides of the colon must be plain integers; "3:x" or " 5:0" makes new Integer
		    // throw NumberFormatException.
		    mapNodeTraversalInfo.put(new Integer(dimensionNode), new Integer(beginIndex));

		}

	    }

	}

	tablePanel.setNodeTraversalInfo(mapNodeTraversalInfo);
    }

    /**
     * Builds the dimension and stores it on the panel, then reads the cube measures, rollup
     * preferences, displayed measures and three filter groups. The later steps, and the callers of
     * this method, use the dimension and measures stored here.
     */
    private void processBookmarkPanel(BookmarkPanel panel, Element element) {
	DimensionImpl dimension = new DimensionImpl();
	processDimension(dimension, element);
	panel.setDimension(dimension);

	Element cubeElement = XMLUtil.getSingleElementByName(element, "CubeMeasures");
	NodeList measuresList = XMLUtil.getElementByName(cubeElement, "Measure");
	List<Measure> availableMeasures = new ArrayList<Measure>(measuresList.getLength());

	// This is the same per-measure parsing as in processCrossTabPanel, including the rule that
	// every attribute is required.
	for (int ctr = 0; ctr < measuresList.getLength(); ctr++) {
	    MeasureInfo mInfo = new MeasureInfo();

	    Node node = measuresList.item(ctr);
	    NamedNodeMap namedNodeMap = node.getAttributes();
	    mInfo.setName(namedNodeMap.getNamedItem("name").getNodeValue());

	    String columnName = namedNodeMap.getNamedItem("columnName").getNodeValue();
	    if (columnName.equalsIgnoreCase("null") || columnName.equals("")) {
		columnName = null;
	    }

	    mInfo.setColumnName(columnName);
	    mInfo.setDisplayName(namedNodeMap.getNamedItem("displayName").getNodeValue());
	    mInfo.setType(namedNodeMap.getNamedItem("type").getNodeValue());
	    mInfo.setFormula(DashboardUtil.decode(namedNodeMap.getNamedItem("formula").getNodeValue()));
	    mInfo.setHybrid(DashboardUtil.decode(namedNodeMap.getNamedItem("hybrid").getNodeValue()));
	    mInfo.setCalculatedInCalculated(DashboardUtil.decode(namedNodeMap.getNamedItem("calIncal").getNodeValue()));
	    mInfo.setPercentType(namedNodeMap.getNamedItem("percentType").getNodeValue());

	    mInfo.setUnitOfMeasureSymbol(namedNodeMap.getNamedItem("unitOfMeasureSymbol").getNodeValue());
	    mInfo.setUnitOfMeasureSymbolPosition(namedNodeMap.getNamedItem("unitOfMeasureSymbolPosition").getNodeValue());
	    mInfo.setSignificantDigits(Integer.parseInt(namedNodeMap.getNamedItem("significantDigits").getNodeValue()));

	    availableMeasures.add(mInfo);

	}
	panel.setCubeMeasures(availableMeasures);

	Element child = XMLUtil.getSingleElementByName(element, "RollupPreferences");
	RollupPreferences rollupPref = new RollupPreferences();

	// RollupPreferences must be present, and its five integer attributes must be integer text.
	// IsMeasure and sortDescending are true only for "true" in any case.
	rollupPref.setNumRowsToDisplay(Integer.parseInt(child.getAttribute("numRowsToDisplay")));
	rollupPref.setSortByCol(child.getAttribute("sortByCol"));
	rollupPref.setMeasure(Boolean.parseBoolean(child.getAttribute("IsMeasure")));
	rollupPref.setSortDescending(Boolean.valueOf(child.getAttribute("sortDescending")));
	rollupPref.setRowOffset(Integer.parseInt(child.getAttribute("rowOffset")));
	rollupPref.setDefaultExpandLevel(Integer.parseInt(child.getAttribute("defaultExpandLevel")));
	rollupPref.setDesiredExpandLevel(Integer.parseInt(child.getAttribute("desiredExpandLevel")));
	panel.setRollupPreferences(rollupPref);

	child = XMLUtil.getSingleElementByName(element, "DisplayMeasures");
	String measure = child.getAttribute("Measures");
	// There is no blank check here, so an empty Measures value yields a single lookup with an
	// empty name.
	String[] measureArr = measure.split(",");
	List<Measure> measureInfo = new ArrayList<Measure>();
	for (int j = 0; j < measureArr.length; j++) {
	    String measureName = measureArr[j];
	    Measure mInfo = panel.getMeasureByName(measureName);

	    measureInfo.add(mInfo);

	}
	panel.setDisplayMeasures(measureInfo);

	// SecurityFilter, BookmarkFilter and PanelFilter are parsed the same way, and all three must
	// exist under Constraints. For each Filter, nodes is a comma list of integers; "10,42" becomes
	// [10, 42], duplicates are kept, and an empty value makes parseInt("") throw.
	Element constraints = XMLUtil.getSingleElementByName(element, "Constraints");

	child = XMLUtil.getSingleElementByName(constraints, "SecurityFilter");
	NodeList filters = XMLUtil.getElementByName(child, "Filter");
	List<Filter> securityFilterList = new ArrayList<Filter>(filters.getLength());
	for (int ctr = 0; ctr < filters.getLength(); ctr++) {
	    Filter filt = new Filter();
	    Node node = filters.item(ctr);
	    NamedNodeMap namedNodeMap = node.getAttributes();
	    filt.setDimName(namedNodeMap.getNamedItem("dimName").getNodeValue());
	    filt.setDimDisplayName(namedNodeMap.getNamedItem("dimDisplayName").getNodeValue());
	    List<Integer> nodeList = new ArrayList<Integer>();
	    String nodes = namedNodeMap.getNamedItem("nodes").getNodeValue();
	    String[] arrNodes = nodes.split(",");
	    for (int k = 0; k < arrNodes.length; k++) {
		nodeList.add(Integer.valueOf(Integer.parseInt(arrNodes[k])));
	    }

	    filt.setNodes(nodeList);
	    securityFilterList.add(filt);
	}
	panel.setSecurityFilters(securityFilterList);

	child = XMLUtil.getSingleElementByName(constraints, "BookmarkFilter");
	filters = XMLUtil.getElementByName(child, "Filter");
	List<Filter> bookmarkFilterList = new ArrayList<Filter>(filters.getLength());
	for (int ctr = 0; ctr < filters.getLength(); ctr++) {
	    Filter filt = new Filter();
	    Node node = filters.item(ctr);
	    NamedNodeMap namedNodeMap = node.getAttributes();
	    filt.setDimName(namedNodeMap.getNamedItem("dimName").getNodeValue());
	    filt.setDimDisplayName(namedNodeMap.getNamedItem("dimDisplayName").getNodeValue());
	    List<Integer> nodeList = new ArrayList<Integer>();
	    String nodes = namedNodeMap.getNamedItem("nodes").getNodeValue();
	    String[] arrNodes = nodes.split(",");
	    for (int k = 0; k < arrNodes.length; k++) {
		nodeList.add(Integer.valueOf(Integer.parseInt(arrNodes[k])));
	    }

	    filt.setNodes(nodeList);
	    bookmarkFilterList.add(filt);
	}
	panel.setBookmarkFilters(bookmarkFilterList);

	child = XMLUtil.getSingleElementByName(constraints, "PanelFilter");
	filters = XMLUtil.getElementByName(child, "Filter");
	List<Filter> panelFilterList = new ArrayList<Filter>(filters.getLength());
	for (int ctr = 0; ctr < filters.getLength(); ctr++) {
	    Filter filt = new Filter();
	    Node node = filters.item(ctr);
	    NamedNodeMap namedNodeMap = node.getAttributes();
	    filt.setDimName(namedNodeMap.getNamedItem("dimName").getNodeValue());
	    filt.setDimDisplayName(namedNodeMap.getNamedItem("dimDisplayName").getNodeValue());
	    List<Integer> nodeList = new ArrayList<Integer>();
	    String nodes = namedNodeMap.getNamedItem("nodes").getNodeValue();
	    String[] arrNodes = nodes.split(",");
	    for (int k = 0; k < arrNodes.length; k++) {
		nodeList.add(Integer.valueOf(Integer.parseInt(arrNodes[k])));
	    }

	    filt.setNodes(nodeList);
	    panelFilterList.add(filt);
	}
	panel.setPanelFilters(panelFilterList);
    }

    /**
     * Reads the Dimension element's name, display name and level count, plus every Attribute under
     * it as the full attribute list. The bookmark callers later replace that list with the
     * displayed subset.
     */
    private void processDimension(DimensionImpl dimension, Element element) {
	Element dimElement = XMLUtil.getSingleElementByName(element, "Dimension");
	dimension.setName(dimElement.getAttribute("name"));
	dimension.setDisplayName(dimElement.getAttribute("displayName"));
	// dimensionLevels must be integer text, or parseInt throws.
	dimension.setDimentionLevels(Integer.parseInt(dimElement.getAttribute("dimensionLevels")));

	NodeList attributes = XMLUtil.getElementByName(dimElement, "Attribute");
	List<DetailColumn> attributesList = new ArrayList<DetailColumn>(attributes.getLength());
	for (int ctr = 0; ctr < attributes.getLength(); ctr++) {
	    Attribute attr = new Attribute();
	    Node node = attributes.item(ctr);
	    NamedNodeMap namedNodeMap = node.getAttributes();
	    attr.setDisplayName(namedNodeMap.getNamedItem("displayName").getNodeValue());
	    attr.setName(namedNodeMap.getNamedItem("name").getNodeValue());
	    attr.setColumnType(namedNodeMap.getNamedItem("type").getNodeValue());

	    attributesList.add(attr);
	}

	dimension.setDimensionAttributes(attributesList);
    }

    /**
     * ChartPreferences must be present, and every integer attribute below must be integer text.
     * The boolean flags use parseBoolean, so absent or unexpected text reads as false.
     */
    private ChartPreferences getChartPreferences(Element element) {

	ChartPreferences chartPreferences = new ChartPreferences();

	Element panelElement = XMLUtil.getSingleElementByName(element, "ChartPreferences");

	// The chart type is read through XMLUtil.getIntAtr with 0 as its third argument and is then
	// converted by ChartType.valueOf.
	int chartType = XMLUtil.getIntAtr(panelElement, "CHART_TYPE", 0);
	chartPreferences.setChartType(ChartType.valueOf(chartType));

	chartPreferences.setChartHeader(panelElement.getAttribute("CHART_HEADER"));
	chartPreferences.setChartFooter(panelElement.getAttribute("CHART_FOOTER"));
	chartPreferences.setXtitle(panelElement.getAttribute("X_AXIS_TITLE"));
	// The Y axis title is read from the attribute spelled Y_AXIS_TILTLE.
	chartPreferences.setYtitle(panelElement.getAttribute("Y_AXIS_TILTLE"));
	chartPreferences.setLegendPosition(panelElement.getAttribute("LEGEND_POSITION"));
	chartPreferences.setHeight(Integer.parseInt(panelElement.getAttribute("HEIGHT")));
	chartPreferences.setWidth(Integer.parseInt(panelElement.getAttribute("WIDTH")));
	chartPreferences.setChartColor(Integer.parseInt(panelElement.getAttribute("CHART_COLOR")));
	chartPreferences.setXgrid(Boolean.parseBoolean(panelElement.getAttribute("SHOW_X_GRID")));
	chartPreferences.setYgrid(Boolean.parseBoolean(panelElement.getAttribute("SHOW_Y_GRID")));
	chartPreferences.setLegendVisible(Boolean.parseBoolean(panelElement.getAttribute("SHOW_LEGEND")));
	chartPreferences.setRotation(Integer.parseInt(panelElement.getAttribute("ROTATION")));
	chartPreferences.setElevation(Integer.parseInt(panelElement.getAttribute("ELEVATION")));
	chartPreferences.setDepth(Integer.parseInt(panelElement.getAttribute("DEPTH")));
	chartPreferences.setDepthGap(Integer.parseInt(panelElement.getAttribute("DEPTH_GAP")));
	chartPreferences.setProjection(Integer.parseInt(panelElement.getAttribute("PROJECTION")));
	chartPreferences.setFontSize(Integer.parseInt(panelElement.getAttribute("FONT_SIZE")));
	chartPreferences.setFontStyle(Integer.parseInt(panelElement.getAttribute("FONT_STYLE")));
	chartPreferences.setFontName(panelElement.getAttribute("FONT_NAME"));
	chartPreferences.setNumOfChars(Integer.parseInt(panelElement.getAttribute("NUM_OF_CHARS")));

	chartPreferences.setDataPointsVisible(Boolean.parseBoolean(panelElement.getAttribute("SHOW_DATA_POINTS")));
	// set scaling related attributes

	chartPreferences.setEnableScaling(Boolean.parseBoolean(panelElement.getAttribute("ENABLE_SCALING")));
	// Both limits are parsed even when ENABLE_SCALING is false, so they must always hold decimal
	// text such as "100.5"; an empty value makes parseDouble throw.
	chartPreferences.setyScaleMaxValue(Double.parseDouble(panelElement.getAttribute("Y_AXIS_MAX_VALUE")));
	chartPreferences.setyScaleMinValue(Double.parseDouble(panelElement.getAttribute("Y_AXIS_MIN_VALUE")));

	return chartPreferences;
    }

    /**
     * When AnalyticChartState is missing, a new state object is returned without any field being
     * set, so callers never receive null.
     */
    private AnalyticChartState getAnalyticsChartState(Element element) {

	AnalyticChartState chartState = new AnalyticChartState();

	Element panelElement = XMLUtil.getSingleElementByName(element, "AnalyticChartState");
	if (panelElement != null) {
	    chartState.setLevel(panelElement.getAttribute("Level"));
	    chartState.setLimitBy(panelElement.getAttribute("LIMITBY"));
	    chartState.setSortBy(panelElement.getAttribute("SORTBY"));
	    chartState.setSortOrder(panelElement.getAttribute("SORTORDER"));
	}
	return chartState;
    }

    /**
     * When AnalyticChartColumn is missing, a new ColumnVO is returned with neither name nor
     * displayName set.
     */
    private ColumnVO getAnalyticsChartColumn(Element element) {

	ColumnVO chartColumn = new ColumnVO();

	Element panelElement = XMLUtil.getSingleElementByName(element, "AnalyticChartColumn");
	if (panelElement != null) {
	    chartColumn.setName(panelElement.getAttribute("name"));
	    chartColumn.setDisplayName(panelElement.getAttribute("displayName"));
	}
	return chartColumn;
    }

    /**
     * Parses a comma list of node ids into a set. null or "null" gives an empty set. For example,
     * "4,7,4" gives {4, 7}, with duplicates collapsed and order not kept. StringTokenizer skips
     * empty tokens, so "4,,7" also gives {4, 7}, but a token such as " 7" or "a" makes new Integer
     * throw.
     */
    private Set<Integer> processNodes(String nodeString) {

	if (nodeString == null || "null".equalsIgnoreCase(nodeString)) {
	    nodeString = "";
	}

	Set<Integer> nodes = new HashSet<Integer>();
	StringTokenizer it = new StringTokenizer(nodeString, ",");
	while (it.hasMoreTokens()) {
	    int nodeId = new Integer(it.nextToken()).intValue();
	    nodes.add(new Integer(nodeId));
	}
	return nodes;
    }
}
