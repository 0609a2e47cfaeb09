/*
 * Turns dashboard panels into XML fragments for export through the reporting engine, appending
 * everything to a StringBuilder the caller owns and reading user, cube, data set and view state
 * from the session passed to the constructor. The crosstab, analytics and bookmark process methods
 * each open an "error" element and run their permission checks. A failed check closes that element
 * and returns false; otherwise the element is closed empty and the panel's dimensions, columns,
 * conditions and measures follow. Further public methods append chart preferences, table
 * preferences, filter constraints and chart state, and one sorts panels into oversized-image or
 * too-many-columns sets before a PDF export. Private helpers build analytics column lists, a
 * readable criteria sentence and measure lookups from the session's cube and user.
 */
package com.melnenix.viewer.dashboards.model.helper;

import com.melnenix.analytics.common.util.AnalyticUtil;
import com.melnenix.analytics.common.util.AnalyticUtility;
import com.melnenix.analytics.common.valueobjects.AnalyticReportHeaderVO;
import com.melnenix.analytics.common.valueobjects.ColumnVO;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.common.valueobjects.MeasureVO;
import com.melnenix.analytics.model.dao.AnalyticReportDAO;
import com.melnenix.analytics.model.dao.CubeDAO;
import com.melnenix.analytics.model.dao.CubeDAOFactory;
import com.melnenix.analytics.model.dao.SavServicesDAO;
import com.melnenix.analytics.model.dao.SavServicesDAOImpl;
import com.melnenix.analytics.model.helpers.AnalyticReportFactory;
import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.analytics.service.AnalyticsServiceFactory;
import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.SortAttribute;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.ReportViewType;
import com.melnenix.viewer.dashboards.ChartDataService;
import com.melnenix.viewer.dashboards.common.exceptions.DashboardBusinessException;
import com.melnenix.viewer.dashboards.common.valueobjects.AnalyticChartState;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.CubemACLUtil;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.EMCrossTabDimensionDetails;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.AnalyticsDataPointsLabel;
import com.dorsavik.expensemap.analytic.ConditionType;
import com.dorsavik.expensemap.analytic.PercentTotalOptions;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.analytic.TopnAnalyticCondition;
import com.dorsavik.expensemap.analytic.TrendAnalyticCondition;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelFilters;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.exception.ZPortConnectionException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.SecurityFilter;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.XMLTagWriter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Builds the XML request used to export dashboard panels.
 */
public class DashboardExportRequestHelper {       
    
    /**
     * Space character
     */
    private static final String SPACE = " ";
    
    /**
     * Logger
     */
    private static final ClassLogger LOGGER = ClassLogger.getInstance(DashboardExportRequestHelper.class);
    
    /**
     * Session handler for user.
     */
    private ZSession zsession;    

    /** Resource service. */
    private MetadataNameResolver nameResolver = null;
    
    
    /**
     * Default constructor.
     */
    public DashboardExportRequestHelper(ZSession zs) {
        // The session is kept for the object's whole life, and the instance methods read the
        // current user, cube meta, data set and context view from it, so one helper serves exactly
        // one session.
        zsession = zs;
        // The resolver is built once from the user's locale at construction, so every dimension,
        // measure and attribute display name this object writes uses that locale; a locale changed
        // later on the session is not picked up by this instance.
        nameResolver = CustomLocalizationFactory.getInstance(zs.getUser().getLocale());
    }
    
    /**
     * Processes DashboardPanel of type CrossTab, it sets the required parameters
     * which in turn used by reporting engine.
     * 
     * @param panel {@link DashboardPanel}
     * @param xml {@link StringBuilder}
     * 
     * @throws DashboardBusinessException - when a permission check or the reporting engine call fails.
     */
    public boolean processCrossTabPanel(final DashboardPanel panel, final StringBuilder xml) throws DashboardBusinessException {
        
        // Crosstab panels are expected to carry a bookmark; its id and owner are what locate the
        // saved crosstab, and its chart state holds the axis dimensions, selected measures and
        // percentage flag.
        DashboardPanelContent panelContent = panel.getPanelContent();
        
        // One attribute map is reused for every element written below and cleared after each
        // write, so keys from one Measure never leak into the next; LinkedHashMap hands attributes
        // to XMLTagWriter in the order they are put.
        Map<String, String> attr = new LinkedHashMap<String, String>();
        
        EMBookmark bookmark = panelContent.getBookmark();
        
        // Root users look the crosstab up under the bookmark owner's id, everyone else under their
        // own id, so the crosstab id written below depends on who is exporting.
        CrossTab crosstab = findCrosstabFromBookmarkAndUser(bookmark.getId(), bookmark, zsession);
        EMChartState cs = bookmark.getEmChartState();
        // Every measure of the session's cube, not just the selected ones, is later listed in the
        // CubeMeasures element.
        List<MeasureMeta> availableMeasures = zsession.getCubeMeta().getMeasureMetas();
        Set<MeasureMeta> measureSet = cs.getMeasures();
        // The set is copied into an array because getPermittedMeasures takes an array; the order
        // follows the set's iteration order and carries through to the DisplayMeasures list.
        MeasureMeta[] selectedMeasures = measureSet.toArray(new MeasureMeta[measureSet.size()]);
        
        // Remove the Locked measures.
        selectedMeasures = CrosstabService.getPermittedMeasures(selectedMeasures, zsession.getUser());
        
        // Check for dimension level permission
        xml.append(XMLTagWriter.writeOpenTag("error"));
        // The error element is already open, so the permission helpers, which receive the buffer,
        // can write their own message into it; when all checks pass it is closed empty, and a
        // successful request therefore still carries an empty error element.
        try {
            // A false result closes the error element around whatever text the helper appended and
            // ends the request with false, leaving no crosstab data in the buffer.
            if (!CrosstabService.checkDimensionPermissionForCrosstab(zsession, cs, xml)) {
                xml.append(XMLTagWriter.writeCloseTag("error"));
                return false;
            }
            
            // Check if Measures is given permission.
            if (!CrosstabService.availableMeasurePermission(cs, zsession.getUser())) {
                // The message is looked up by key in the messages bundle for the user's locale and
                // written as the body of the error element.
                EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", zsession.getUser().getLocale());
                xml.append(bundle.getValue("ui.crosstab.error.access.denied.for.measure"));
                xml.append(XMLTagWriter.writeCloseTag("error"));
                return false;
            }
            
        } catch (Exception exception) {
            // Any exception from either permission check, checked or unchecked, is wrapped; the
            // buffer then ends inside an open error element, so callers get no usable XML on this
            // path.
            throw new DashboardBusinessException("Error while checking Dimension level permission.", exception);
        }
        
        // Only ZPortConnectionException is caught here, which the cancellation check can throw
        // while contacting the reporting engine; other runtime exceptions pass through unwrapped.
        try {
            // A cancelled crosstab ends the request with false after the error element is closed
            // around whatever text the cancellation check wrote into the buffer.
            if (CrosstabService.isCancelledCrosstab(zsession, crosstab, xml)) {
                xml.append(XMLTagWriter.writeCloseTag("error"));
                return false;
            }
        } catch (ZPortConnectionException z) {
            throw new DashboardBusinessException("error.connecting.reporting.engine", z);
        }
        // Reaching this point means all three checks passed, so the error element is closed with
        // no text.
        xml.append(XMLTagWriter.writeCloseTag("error"));
        xml.append(XMLTagWriter.writeOpenTag("CrosstabId"));
        // The id goes into a CDATA section so the engine reads it as literal text.
        xml.append("<![CDATA[").append(crosstab.getCrossTabId()).append("]]>");
        xml.append(XMLTagWriter.writeCloseTag("CrosstabId"));
        
        // Eight names describe at most two dimensions on each axis, with the literal "none"
        // standing in for a missing one; both the internal name and the localized display name are
        // sent.
        String Xdimension = null;
        String Ydimension = null;
        String Xdimension1 = null;
        String Ydimension1 = null;
        String XdimensionDisplayName = null;
        String YdimensionDisplayName = null;
        String Xdimension1DisplayName = null;
        String Ydimension1DisplayName = null;
        List<EMCrossTabDimensionDetails> xDimList = cs.getColumnDimensions();
        List<EMCrossTabDimensionDetails> yDimList = cs.getRowDimensions();
        // X comes from the column dimensions and Y from the row dimensions. Example: columns
        // [Region], rows [Dept, Project, Vendor] gives Xdimension Region, Xdimension1 none,
        // Ydimension Dept, Ydimension1 Project; a third dimension on either axis is never sent.
        Xdimension = xDimList.isEmpty() ? "none" : xDimList.get(0).getDimensionMeta().getName();
        XdimensionDisplayName = xDimList.isEmpty() ? "none" : nameResolver.getDimensionDisplayName(xDimList.get(0).getDimensionMeta());
        Ydimension = yDimList.isEmpty() ? "none" : yDimList.get(0).getDimensionMeta().getName();
        YdimensionDisplayName = yDimList.isEmpty() ? "none" : nameResolver.getDimensionDisplayName(yDimList.get(0).getDimensionMeta());
        // The size check guards the second slot, so a one-dimension axis yields "none" rather than
        // an IndexOutOfBoundsException.
        Xdimension1 = xDimList.size() < 2 ? "none" : xDimList.get(1).getDimensionMeta().getName();       
        Xdimension1DisplayName = xDimList.size() < 2 ? "none" : nameResolver.getDimensionDisplayName(xDimList.get(1).getDimensionMeta());
        Ydimension1 = yDimList.size() < 2 ? "none" : yDimList.get(1).getDimensionMeta().getName();
        Ydimension1DisplayName = yDimList.size() < 2 ? "none" : nameResolver.getDimensionDisplayName(yDimList.get(1).getDimensionMeta());
        // StringBuilder.append(boolean) writes the literal text "true" or "false" into IsPercent.
        boolean isPercent = cs.isAsPercentage();
        xml.append(XMLTagWriter.writeOpenTag("IsPercent"));
        xml.append(isPercent);
        xml.append(XMLTagWriter.writeCloseTag("IsPercent"));
        // XYDims holds names, display names and then the attribute lists in a fixed order; each
        // value sits in a CDATA section so markup characters in localized names reach the engine
        // unescaped.
        xml.append(XMLTagWriter.writeOpenTag("XYDims"));
        xml.append(XMLTagWriter.writeOpenTag("Xdimension"));
        xml.append("<![CDATA[").append(Xdimension).append("]]>");
        xml.append(XMLTagWriter.writeCloseTag("Xdimension"));
        xml.append(XMLTagWriter.writeOpenTag("XdimensionDisplayName"));
        xml.append("<![CDATA[").append(XdimensionDisplayName).append("]]>");
        xml.append(XMLTagWriter.writeCloseTag("XdimensionDisplayName"));
        xml.append(XMLTagWriter.writeOpenTag("Xdimension1"));
        xml.append("<![CDATA[").append(Xdimension1).append("]]>");
        xml.append(XMLTagWriter.writeCloseTag("Xdimension1"));
        xml.append(XMLTagWriter.writeOpenTag("Xdimension1DisplayName"));
        xml.append("<![CDATA[").append(Xdimension1DisplayName).append("]]>");
        xml.append(XMLTagWriter.writeCloseTag("Xdimension1DisplayName"));
        xml.append(XMLTagWriter.writeOpenTag("Ydimension"));
        xml.append("<![CDATA[").append(Ydimension).append("]]>");
        xml.append(XMLTagWriter.writeCloseTag("Ydimension"));
        xml.append(XMLTagWriter.writeOpenTag("YdimensionDisplayName"));
        xml.append("<![CDATA[").append(YdimensionDisplayName).append("]]>");
        xml.append(XMLTagWriter.writeCloseTag("YdimensionDisplayName"));
        xml.append(XMLTagWriter.writeOpenTag("Ydimension1"));
        xml.append("<![CDATA[").append(Ydimension1).append("]]>");
        xml.append(XMLTagWriter.writeCloseTag("Ydimension1"));
        xml.append(XMLTagWriter.writeOpenTag("Ydimension1DisplayName"));
        xml.append("<![CDATA[").append(Ydimension1DisplayName).append("]]>");
        xml.append(XMLTagWriter.writeCloseTag("Ydimension1DisplayName"));
        // For a "none" dimension prepareXTabDimensionAttributes returns an empty string, so the
        // matching Attr element is written empty rather than left out.
        xml.append(XMLTagWriter.writeOpenTag("XdimensionAttr"));
        xml.append(prepareXTabDimensionAttributes(Xdimension));
        xml.append(XMLTagWriter.writeCloseTag("XdimensionAttr"));
        xml.append(XMLTagWriter.writeOpenTag("Xdimension1Attr"));
        xml.append(prepareXTabDimensionAttributes(Xdimension1));
        xml.append(XMLTagWriter.writeCloseTag("Xdimension1Attr"));
        xml.append(XMLTagWriter.writeOpenTag("YdimensionAttr"));
        xml.append(prepareXTabDimensionAttributes(Ydimension));
        xml.append(XMLTagWriter.writeCloseTag("YdimensionAttr"));
        xml.append(XMLTagWriter.writeOpenTag("Ydimension1Attr"));
        xml.append(prepareXTabDimensionAttributes(Ydimension1));
        xml.append(XMLTagWriter.writeCloseTag("Ydimension1Attr"));
        xml.append(XMLTagWriter.writeCloseTag("XYDims"));
        
        // The engine receives the full cube measure catalogue here and the chosen subset
        // separately in DisplayMeasures.
        xml.append(XMLTagWriter.writeOpenTag("CubeMeasures"));
        for (MeasureMeta measureMeta : availableMeasures) {
            attr.put("name", measureMeta.getName());
            attr.put("columnName", measureMeta.getFieldName());
            attr.put("displayName", nameResolver.getMeasureDisplayName(measureMeta));
            attr.put("type", measureMeta.getType());
            
            // Cube measures are sent with an empty formula; every other measure keeps the formula
            // stored on its meta.
            String formula = measureMeta.getFormula();
            if (measureMeta.isCubeMeasure()) {
                formula = "";
            }
            
            attr.put("formula", formula);
            // Flags and numbers are converted with String.valueOf, so booleans become
            // "true"/"false" and the percentage and digit values their decimal text.
            attr.put("hybrid", String.valueOf(measureMeta.isHybridMeasure()));
            attr.put("calIncal", String.valueOf(measureMeta.isCalInCalMeasure()));
            attr.put("percentType", String.valueOf(measureMeta.getPercentageOfMeasure()));
            attr.put("unitOfMeasureSymbol", measureMeta.getCurrencySymbol());
            attr.put("unitOfMeasureSymbolPosition", measureMeta.getCurrencySymbolPosition());
            attr.put("significantDigits", String.valueOf(measureMeta.getSignificantDigits()));
            xml.append(XMLTagWriter.writeSimpleTag("Measure", attr));
            attr.clear();
        }
        xml.append(XMLTagWriter.writeCloseTag("CubeMeasures"));

        // Selected measure names are joined with a trailing comma, e.g. [Amount, Count] gives
        // "Amount,Count,", so the reader must ignore the final empty entry.
        StringBuffer measures = new StringBuffer();
        
        // The array was already filtered by getPermittedMeasures, so a locked measure can appear
        // in CubeMeasures but never in DisplayMeasures.
        for (MeasureMeta measureMeta : selectedMeasures) {
            measures.append(measureMeta.getName()).append(",");
        }
        
        attr.put("Measures", measures.toString());
        xml.append(XMLTagWriter.writeSimpleTag("DisplayMeasures", attr));
        attr.clear();        

        // True tells the caller that every crosstab section was written and no error text was
        // produced.
        return true;
    }
    
    /**
     * Gets the dimension attributes based on the permission.
     * 
     * @param dimension {@link String}
     * 
     * @return String, attributes in form of XML tag string.
     */
    private String prepareXTabDimensionAttributes(final String dimension) {
        // A null name or "none" in any case returns an empty string without touching the session;
        // any other name must have a table view in the context view.
        if ((dimension != null) && (!dimension.equalsIgnoreCase("none"))) {
            StringBuffer buffer = new StringBuffer();
            Map<String, String> attr = new LinkedHashMap<String, String>();
            // Attributes come from the user's dimension preferences on the table view, so only
            // viewable attributes are listed, in the preference's order.
            TableView tv = zsession.getContextView().getTableView(dimension);
            EMDimensionPreferences dimPrefs = tv.getDimensionPreferences();
            for (ColumnMeta columnMeta : dimPrefs.getViewableAttributes()) {
                attr.put("name", columnMeta.getName());
                // formatType turns the numeric column type into a name; an unmapped code gives an
                // empty type attribute.
                attr.put("type", formatType(columnMeta.getType()));
                attr.put("displayName", nameResolver.getAttributeDisplayName(columnMeta));
                buffer.append(XMLTagWriter.writeSimpleTag("Attribute", attr));
                attr.clear();
            }
            // Only the Attribute elements are returned, with no wrapper; the caller supplies the
            // enclosing Attr element.
            return buffer.toString();
        }
        return "";
    }
    
    /**
     * Finds CrossTabs from BookmarkID and UserID
     * 
     * @param bookMarkId {@link String}
     * @param bookMark {@link EMBookmark}
     * @param zsToUse {@link ZSession}
     * 
     * @return CrossTab, returns the CrossTab object.
     */
    private CrossTab findCrosstabFromBookmarkAndUser(final String bookMarkId, final EMBookmark bookMark, final ZSession zsToUse) {
        
        CrossTab crsstab;
        // For a root user the crosstab is found under the bookmark owner's id; any other user is
        // matched under their own id, so a non-root user only finds a crosstab stored for
        // themselves.
        if (zsToUse.getUser().isRootUser()) {
            crsstab = CrosstabService.getInstance().findByBookmarkandUser(bookMarkId, bookMark.getAcUser().getId());
        } else {
            crsstab = CrosstabService.getInstance().findByBookmarkandUser(bookMarkId, zsToUse.getUser().getId());
        }
        return crsstab;
    }

    /**
     * Creates the chart preferences required for chart creation.
     * 
     * @param xml {@link StringBuilder}
     * @param pref {@link DashboardPanelPreferences}
     */
    public void createChartPreferences(final StringBuilder xml, final DashboardPanelPreferences pref) {
        // All chart settings go into a single self-contained ChartPreferences element; attribute
        // keys are written exactly as spelled here, including Y_AXIS_TILTLE.
        Map<String, String> attr = new LinkedHashMap<String, String>();
        // The chart is sent smaller than the panel: 55 off the height and 20 off the width, e.g. a
        // 400 by 600 panel gives HEIGHT 345 and WIDTH 580. validateOptimalPanelExportForPdf
        // subtracts the same amounts, so both must change together.
        int chartHeight = pref.getHeight() - 55;
        int chartWidth = pref.getWidth() - 20;
        // The chart type travels as its enum ordinal, so reordering the enum constants changes the
        // number the engine receives.
        attr.put("CHART_TYPE", String.valueOf(pref.getChartType().ordinal()));
        attr.put("CHART_HEADER", pref.getHeader());
        attr.put("CHART_FOOTER", pref.getFooter());
        attr.put("X_AXIS_TITLE", pref.getXtitle());
        attr.put("Y_AXIS_TILTLE", pref.getYtitle());
        // Legend position is sent as its getILogName value rather than the enum name.
        attr.put("LEGEND_POSITION", pref.getLegendPosition().getILogName());
        attr.put("HEIGHT", String.valueOf(chartHeight));
        attr.put("WIDTH", String.valueOf(chartWidth));
        attr.put("CHART_COLOR", String.valueOf(pref.getChartColor()));
        attr.put("SHOW_X_GRID", String.valueOf(pref.isXgrid()));
        attr.put("SHOW_Y_GRID", String.valueOf(pref.isYgrid()));
        attr.put("SHOW_LEGEND", String.valueOf(pref.isLegendVisible()));
        attr.put("ROTATION", String.valueOf(pref.getRotation()));
        attr.put("ELEVATION", String.valueOf(pref.getElevation()));
        attr.put("DEPTH", String.valueOf(pref.getDepth()));
        attr.put("DEPTH_GAP", String.valueOf(pref.getDepthGap()));
        attr.put("PROJECTION", String.valueOf(pref.getProjection()));
        attr.put("FONT_SIZE", String.valueOf(pref.getFontSize()));
        attr.put("FONT_STYLE", String.valueOf(pref.getFontStyle()));
        attr.put("FONT_NAME", pref.getFontName());
        attr.put("NUM_OF_CHARS", String.valueOf(pref.getNumOfChars()));
        attr.put("SHOW_DATA_POINTS", String.valueOf(pref.isShowDataPoints()));
        attr.put("ENABLE_SCALING", String.valueOf(pref.isEnableScaling()));
        // The Y-axis bounds are written even when ENABLE_SCALING is false; the flag and the bounds
        // are independent attributes.
        attr.put("Y_AXIS_MIN_VALUE", String.valueOf(pref.getyScaleMinValue()));
        attr.put("Y_AXIS_MAX_VALUE", String.valueOf(pref.getyScaleMaxValue()));
        xml.append(XMLTagWriter.writeSimpleTag("ChartPreferences", attr));
    }
    
    /**
     * Returns sort by attribute based on the preferences.
     * @param dimPrefs {@link EMDimensionPreferences}
     * 
     * @return SortAttribute, returns SortAttribute object.
     */
    private SortAttribute getSortAttribute(final EMDimensionPreferences dimPrefs) {
        // A sort column takes precedence over a sort measure; only when no column is set is the
        // measure used, so one of the two must be present.
        SortAttribute sortAttribute = new SortAttribute();
        ColumnMeta sortMeColumn = dimPrefs.getSortByColumn();
        MeasureMeta sortMeMeasure = dimPrefs.getSortByMeasure();
        boolean sortDescending = dimPrefs.isSortDescending();

        // IsMeasure false tells the engine the sort name is a dimension column rather than a
        // measure.
        if (sortMeColumn != null) {
            sortAttribute.setMeasure(false);
            sortAttribute.setSortColumnName(sortMeColumn.getName());
        } else {
            sortAttribute.setMeasure(true);
            sortAttribute.setSortColumnName(sortMeMeasure.getName());
        }
        
        // The stored descending flag is inverted into an ascending flag; processBookmarkPanel
        // inverts it back when it writes sortDescending, so the emitted value equals the
        // preference.
        sortAttribute.setAscendingSort(!sortDescending);
        return sortAttribute;
    }

    /**
     * Processes DashboardPanel of type Analytics, it sets the required parameters
     * which in turn used by reporting engine
     * 
     * @param viewType {@link ReportViewType}
     * @param panel {@link DashboardPanel}
     * @param xml {@link StringBuilder}
     * 
     * @throws DashboardBusinessException - when service call fails.
     */
    public boolean processAnalyticsPanel(final ReportViewType viewType, final DashboardPanel panel, final StringBuilder xml) throws DashboardBusinessException {
        // The cube DAO is only needed for the trend and top-N conditions fetched below.
        CubeDAO cubeDao = null;

        try {
            String reportId = panel.getPanelContent().getAnalyticsReportId();
            AnalyticsFacade facade = AnalyticsServiceFactory.getAnalyticsService();
            // The report header supplies the report type, which chooses the column builder below,
            // and the eri id written into the request.
            AnalyticReportHeaderVO reportHeader = facade.getAnalyticReportHeaderVO(getCubeId(), reportId, zsession.getUser());
            // Conditions arrive with display names, localized operators and currency-converted
            // limits from getAnalyticsConditions; the column builders load them again separately.
            List<AnalyticCondition> conditions = getAnalyticsConditions(reportId);
            cubeDao = CubeDAOFactory.getCubeDAO(zsession.getCubeMeta().getId());
            TrendAnalyticCondition trendCondition = null;
            TopnAnalyticCondition topnCondition = null;
            // The error element is opened inside the try, so a failure in either permission check
            // is wrapped below along with everything else.
            xml.append(XMLTagWriter.writeOpenTag("error"));
            // Check for application level permissions
            boolean canViewAnalytics = ACManager.getManager().hasPermission(zsession.getUser(), "ViewAnalytics", zsession.getDataSet().getACObject());
            
            // The first check is application level: the ViewAnalytics permission on the session
            // data set's access-control object.
            if (!canViewAnalytics) {
                EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", zsession.getUser().getLocale());
                xml.append(bundle.getValue("ui.dashboard.panel.view.analytics.permission"));
                xml.append(XMLTagWriter.writeCloseTag("error"));
                return false;
            }
            
            // Check for dimension level permissions.
            if (!AnalyticUtil.canViewAnalytics(zsession.getUser(), zsession.getCubeMeta(), conditions)) {
                // The second check runs AnalyticUtil.canViewAnalytics over the user, the cube and
                // this report's conditions; a refusal is reported with its own message key.
                EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", zsession.getUser().getLocale());
                xml.append(bundle.getValue("error.com.melnenix.analytics.cannotview"));
                xml.append(XMLTagWriter.writeCloseTag("error"));
                return false;
            }
            
            // Both checks passed, so the error element closes empty before any report data is
            // written.
            xml.append(XMLTagWriter.writeCloseTag("error"));
            // All measures of the cube are fetched and later written in full under Measures.
            MeasureVO[] measures = facade.getMeasures(getCubeId());
            
            // reportId, eriId and reportType are written as plain element text without CDATA.
            xml.append(XMLTagWriter.writeOpenTag("reportId"));
            xml.append(reportId);
            xml.append(XMLTagWriter.writeCloseTag("reportId"));
            xml.append(XMLTagWriter.writeOpenTag("eriId"));
            xml.append(reportHeader.getEriId());
            xml.append(XMLTagWriter.writeCloseTag("eriId"));
            xml.append(XMLTagWriter.writeOpenTag("reportType"));
            xml.append(reportHeader.getType());
            xml.append(XMLTagWriter.writeCloseTag("reportType"));

            String baseDimension = "";
            ColumnVO[] displayColumns = null;

            // Dimension, trend and top-N reports take the first condition's category as base
            // dimension and need at least one condition; a transaction report uses a fixed prefix
            // plus the eri id, e.g. eri id 42 gives "analytics_transaction_42".
            if (reportHeader.getType().equals(ReportType.DIMENSION)) {
                baseDimension = conditions.get(0).getCategory();
                displayColumns = getDimensionalAnalyticsDisplayColumns(reportId);
            } else if (reportHeader.getType().equals(ReportType.TRANSACTION)) {
                // Transaction columns come from the user's saved transaction preferences rather
                // than from the conditions.
                displayColumns = getTransactionAnalyticsDisplayColumns();
                baseDimension = "analytics_transaction_" + reportHeader.getEriId();
            } else if (reportHeader.getType().equals(ReportType.TREND)) {
                baseDimension = conditions.get(0).getCategory();
                displayColumns = getTrendAnalyticsDisplayColumns(reportId, reportHeader.getEriId(), viewType);
                // Only trend reports fetch a trend condition and only top-N reports a top-N
                // condition; the other stays null, which tells the criteria builder which clauses
                // to add.
                trendCondition = cubeDao.getTrendAnalyticCondition(reportId, zsession.getUser().getLocale());
            } else if (reportHeader.getType().equals(ReportType.TOPN)) {
                baseDimension = conditions.get(0).getCategory();
                displayColumns = getTopnAnalyticsDisplayColumns(reportId);
                topnCondition = cubeDao.getTopNAnalyticCondition(reportId);
            }
            
            // The base dimension is written as plain text inside its element.
            xml.append(XMLTagWriter.writeOpenTag("baseDimension"));
            xml.append(baseDimension);
            xml.append(XMLTagWriter.writeCloseTag("baseDimension"));

            // The same map feeds the Columns, Conditions and Measures loops and is cleared after
            // each element.
            Map<String, String> attr = new LinkedHashMap<String, String>();
            xml.append(XMLTagWriter.writeOpenTag("Columns"));
            for (ColumnVO column : displayColumns) {
                attr.put("name", column.getName());
                attr.put("displayName", column.getDisplayName());
                // dbColumnNameForTrend is added only for trend reports, the only column builder
                // that sets it.
                if (reportHeader.getType().equals(ReportType.TREND)) {
                    attr.put("dbColumnNameForTrend", column.getDbColumnNameForTrend());
                }
                attr.put("tableName", column.getTableName());
                // Each column is written as an element named "Colum"; readers of this XML match
                // that exact tag name.
                xml.append(XMLTagWriter.writeSimpleTag("Colum", attr));
                attr.clear();
            }
            xml.append(XMLTagWriter.writeCloseTag("Columns"));
            attr.clear();

            xml.append(XMLTagWriter.writeOpenTag("Conditions"));
            // One Condition element per condition, hidden ones included; levels, limits and the
            // sequence number are passed through as stored, without the display adjustments used
            // in the criteria text.
            for (AnalyticCondition condition : conditions) {
                attr.put("Category", condition.getCategory());
                attr.put("ConditionType", condition.getType().toString());
                attr.put("Attribute", condition.getAttribute());
                attr.put("Operator", condition.getOperator());
                attr.put("HighLimit", condition.getHighLimit());
                attr.put("LowLimit", condition.getLowLimit());
                // The percent-of-total option is sent by its getName value.
                attr.put("percentTotalOption", condition.getPercentTotalOption().getName());
                attr.put("isCumulative", String.valueOf(condition.isCumulative()));
                attr.put("SequenceNo", String.valueOf(condition.getSequenceNo()));
                attr.put("Level", condition.getLevel());
                xml.append(XMLTagWriter.writeSimpleTag("Condition", attr));
                attr.clear();
            }
            xml.append(XMLTagWriter.writeCloseTag("Conditions"));
            attr.clear();

            xml.append(XMLTagWriter.writeOpenTag("Measures"));
            for (MeasureVO measure : measures) {
                attr.put("name", measure.getFieldName());
                // Analytics measure VOs are resolved to display names with the cube id, unlike the
                // MeasureMeta overload used elsewhere.
                attr.put("displayName", nameResolver.getMeasureDisplayName(measure, zsession.getCubeMeta().getId()));
                attr.put("currencySymbol", measure.getCurrencySymbol());
                attr.put("significantDigits", String.valueOf(measure.getSignificantDigits()));
                attr.put("percentageOfMeasure", String.valueOf(measure.getPercentageOfMeasure()));
                attr.put("type", measure.getType().toString());
                xml.append(XMLTagWriter.writeSimpleTag("Measure", attr));
                attr.clear();
            }
            xml.append(XMLTagWriter.writeCloseTag("Measures"));

            // The criteria is a localized sentence built from the conditions plus any trend or
            // top-N clause, wrapped in CDATA so commas, spaces and symbols pass through untouched.
            String conditionStr = getAnalyticsConsditionsAsString(conditions, trendCondition, topnCondition);
            xml.append(XMLTagWriter.writeOpenTag("Criteria"));
            xml.append("<![CDATA[").append(conditionStr).append("]]>");
            xml.append(XMLTagWriter.writeCloseTag("Criteria"));
        } catch (Exception ex) {
            // Every failure in this method, including the permission checks and service or DAO
            // calls, becomes one DashboardBusinessException with a generic message key; the buffer
            // keeps whatever was written before the failure.
            throw new DashboardBusinessException("error.com.melnenix.analytics.unknownError", ex);
        }
        // True means the whole analytics section, from error element through Criteria, was
        // written.
        return true;
    }

    /**
     * Gets DB specific Analytics conditions
     * @param reportId {@link String}
     * 
     * @return List of AnalyticCondition.
     */
    private List<AnalyticCondition> getAnalyticsConditions(final String reportId) throws Exception {
        // The conditions for the report are read through the analytics service using the session's
        // cube id.
        List<AnalyticCondition> conditions = AnalyticsServiceFactory.getAnalyticsService().getAnalyticsConditions(getCubeId(), reportId);
        // The cube's dimensions, as visible to the user, are gathered so each condition's category
        // and attribute can be given display names.
        Map<String, DimensionVO> dimensions = AnalyticUtility.getDimensions(AnalyticsServiceFactory.getAnalyticsService(), 
            zsession.getCubeMeta(), zsession.getUser()); 
        // Display names and localized operators are filled in only when the user may view the
        // report's conditions; otherwise the conditions keep the names they were loaded with.
        if (AnalyticUtil.canViewAnalytics(zsession.getUser(), zsession.getCubeMeta(), conditions)) {            
            for (AnalyticCondition condition : conditions) {
                AnalyticUtility.setConditionDisplayNames(dimensions, condition, zsession.getCubeMeta().getId(), zsession.getUser().getLocale());
                condition.setOperatorDisplayName(AnalyticUtility.getLoalizedOperator(
                        zsession.getUser().getLocale(), condition.getOperator()));
            }
        }
        // The currency conversion step runs on every condition regardless of the view check, using
        // the user's number format and the session's virtual conversion factor; the criteria text
        // reads the resulting virtual limits.
        AnalyticUtility.populateWithVirutualCurrencyConversion(conditions, zsession.getUser().getNumberFormat(), zsession.getCubeMeta(), zsession.getVirtualCurrencyConversionFactor());
        return conditions;
    }

    /**
     * Returns String version of Analytics conditions.
     * @param conditions {@link List}
     * @param trendCondition {@link TrendAnalyticCondition}
     * @param topnCondition {@link TopnAnalyticCondition}
     * 
     * @return String
     */
    private String getAnalyticsConsditionsAsString(final List<AnalyticCondition> conditions, final TrendAnalyticCondition trendCondition,
            final TopnAnalyticCondition topnCondition) {
        // Every connecting word in the sentence is a localized bundle value, so the wording
        // follows the user's locale.
        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", zsession.getUser().getLocale());
        StringBuffer result = new StringBuffer();
        // The opening phrase is written once, at the first condition, whether or not that
        // condition is hidden.
        boolean firstCondition = true;

        // Example without top-N: one condition on category Vendor with attribute Amount, operator
        // ">" and low limit 100 builds "<ShowAll> Vendor <whose> Amount > 100 , ", and the final
        // trim leaves "<ShowAll> Vendor <whose> Amount > 100 ".
        for (AnalyticCondition condition : conditions) {
            if (firstCondition) {
                // A report without a top-N condition opens with the "ShowAll" label, a top-N
                // report with the "show" label.
                if (topnCondition == null) {
                    result.append(bundle.getValue("ui.label.ShowAll"));
                } else {
                    result.append(bundle.getValue("button.show"));
                }
                // The first condition's category display name names the dimension the sentence is
                // about.
                result.append(SPACE).append(condition.getCategoryDisplayName());
                // Top-N sentences add a "by" clause naming the ranking attribute, taken from the
                // first condition flagged as hidden.
                if (topnCondition != null) {
                    result.append(SPACE).append(bundle.getValue("ui.ruleform.by.label")).append(SPACE);
                    for (AnalyticCondition hiddencondition : conditions) {
                        if (hiddencondition.isHiddenRule()) {
                            // Level "-1" is written as the leaf-level label; any other non-blank
                            // level is shown one lower, so a stored "3" reads "level 2"; a blank
                            // level adds nothing.
                            if (StringUtils.isNotBlank(hiddencondition.getLevel()) && (!hiddencondition.getLevel().equals("-1"))) {
                                result.append(bundle.getValue("ui.label.level")).append(SPACE);
                                // Shown level is one less than the stored level.
                                int level = Integer.parseInt(hiddencondition.getLevel()) - 1;
                                result.append(level).append(SPACE);
                            } else if (StringUtils.isNotBlank(hiddencondition.getLevel()) && hiddencondition.getLevel().equals("-1")) {
                                result.append(bundle.getValue("ui.label.leaf.level.node")).append(SPACE);
                            }
                            result.append(hiddencondition.getAttributeDisplayName()).append(SPACE);
                            // display the name only once.
                            break;
                        }
                    }

                    // With more than one condition a "whose" follows for the visible clauses; with
                    // a single condition two spaces are written instead, which is exactly what the
                    // trailing two-character trim then removes.
                    if (conditions.size() > 1) {
                        result.append(SPACE).append(bundle.getValue("ui.ruleform.whose.label")).append(SPACE);
                    } else {
                        result.append(SPACE).append(SPACE);
                    }
                } else {
                    // Without top-N every sentence continues with "whose" before the first visible
                    // clause.
                    result.append(SPACE).append(bundle.getValue("ui.ruleform.whose.label")).append(SPACE);
                }
                firstCondition = false;
            }
            // Hidden conditions add no clause of their own; they appear only in the "by" phrase
            // and the "percent of" phrase.
            if (!condition.isHiddenRule()) {
                if (condition.isCumulative()) {
                    result.append(bundle.getValue("ui.ruleform.cumulative.label")).append(SPACE);
                }
                // Levels use the same rule as in the "by" clause: "-1" is leaf level, other values
                // are shown one lower.
                if (StringUtils.isNotBlank(condition.getLevel()) && (!condition.getLevel().equals("-1"))) {
                    result.append(bundle.getValue("ui.label.level")).append(SPACE);
                    // Shown level is one less than the stored level.
                    int level = Integer.parseInt(condition.getLevel()) - 1;
                    result.append(level).append(SPACE);
                } else if (StringUtils.isNotBlank(condition.getLevel()) && condition.getLevel().equals("-1")) {
                    result.append(bundle.getValue("ui.label.leaf.level.node")).append(SPACE);
                }
                // Each clause is attribute, raw operator and converted low limit; e.g. Amount,
                // "Between", 100 and high limit 500 reads "Amount Between 100 <and> 500 ".
                result.append(condition.getAttributeDisplayName()).append(SPACE).append(condition.getOperator()).append(SPACE).append(
                    condition.getVirtualLowLimit()).append(SPACE);
                if (StringUtils.isNotBlank(condition.getVirtualHighLimit())) {
                    result.append(bundle.getValue("ui.ruleform.label.and")).append(SPACE).append(condition.getVirtualHighLimit()).append(SPACE);
                }
                // A percent-of-total option named NONE, in any case, adds nothing; any other
                // option adds the text under its resource key.
                if (!condition.getPercentTotalOption().name().equalsIgnoreCase("NONE")) {
                    result.append(bundle.getValue(condition.getPercentTotalOption().getResourceKey())).append(SPACE);
                }
                // Every visible clause ends with ", ", so the list always has a trailing separator
                // to strip.
                result.append(", ");
            }
        }
        // Two characters are cut from the end: the last ", " or the two spaces of a
        // single-condition top-N sentence. An empty condition list leaves an empty buffer, and
        // setLength(-2) then throws StringIndexOutOfBoundsException.
        result.setLength(result.length()- 2);
        // Trend reports append ", for <time dimension> " and then a discrete range or a continuous
        // period; other trend types get only that lead-in.
        if (trendCondition != null) {
            result.append(", ").append(bundle.getValue("ui.ruleform.for.label")).append(SPACE).append(trendCondition.getTimeDimensionDisplayName()).append(SPACE);
            // Discrete trends read "between <start period> and <end period>" using the hierarchy
            // strings stored on the trend condition.
            if (trendCondition.getTrendType().equalsIgnoreCase("discrete")) {
                result.append(bundle.getValue("ui.operator.Between")).append(SPACE).append(trendCondition.getStartPeriodHierarchyStr()).append(SPACE)
                    .append(bundle.getValue("ui.ruleform.label.and")).append(SPACE).append(trendCondition.getEndPeriodHierarchyStr());
            } else if (trendCondition.getTrendType().equalsIgnoreCase("continuous")) {
				// For the "dimtime" dimension, compared case-insensitively, the time-point level
				// is turned into a period name key through AnalyticUtility and localized; any
				// other time dimension gets "all level N".
				if (trendCondition.getTimeDimension().equalsIgnoreCase("dimtime")) {
					result.append(bundle.getValue("ui.ruleform.for.label")).append(SPACE).append(
							bundle.getValue(AnalyticUtility.getAllTimePeriodDisplayName(trendCondition.getTimePointLevel())));
				} else {
					// The time-point level is written as stored, without the minus-one shift
					// applied to condition levels.
					Integer level = new Integer(trendCondition.getTimePointLevel());
					result.append(bundle.getValue("ui.ruleform.all.label")).append(SPACE).append(bundle.getValue("ui.label.level")).append(SPACE).append(
							level);
				}
			}
        }
        // The option key is built from the lower-cased limit clause, so a clause "TOP" reads the
        // value under "ui.options.top".
        if (topnCondition != null) {
            result.append(", ").append(bundle.getValue("ui.label.display")).append(SPACE).append(bundle.getValue("ui.options." + topnCondition.getTopNLimitClause().toLowerCase()))
                .append(SPACE);
            // The limit value follows, e.g. "<display> <top> 10 ".
            result.append(topnCondition.getTopNLimitValue());
            result.append(SPACE);
            // A percent-measure top-N ends with "percent of" plus the first hidden condition's
            // attribute name; otherwise it ends with the rows label.
            if (topnCondition.isReportOnPercentMeasure()) {
                result.append(bundle.getValue("ui.label.percent.of")).append(SPACE);
                for (AnalyticCondition hiddencondition : conditions) {
                    if (hiddencondition.isHiddenRule()) {
                        result.append(hiddencondition.getAttributeDisplayName()).append(SPACE);
                        break;
                    }
                }
            } else {
                result.append(bundle.getValue("ui.label.export.to.excel.rows"));
            }
        }
        // The sentence is returned without a terminating period and may end with a space.
        return result.toString();
    }

    /**
     * Gets the Dimension related columns.
     * @param reportId {@link String}
     * 
     * @return ColumnVO array.
     */
    private ColumnVO[] getDimensionalAnalyticsDisplayColumns(final String reportId) throws Exception {
        // Conditions are loaded again here rather than passed in, so this method can also be used
        // on its own by the PDF validation.
        List<AnalyticCondition> conditions = getAnalyticsConditions(reportId);
        String baseDimension = conditions.get(0).getCategory();
        // Columns are keyed by name in insertion order: a later column with an existing name
        // replaces the stored one but keeps its original position.
        Map<String, ColumnVO> displayColumns = new LinkedHashMap<String, ColumnVO>();
        ColumnVO column = new ColumnVO();
        String baseDimensionDisplayName = conditions.get(0).getCategoryDisplayName();
        // The base name column always comes first, e.g. category VENDOR with display name Vendor
        // gives "VENDOR_NAME" shown as "Vendor_NAME".
        column.setName(baseDimension + "_NAME");
        column.setDisplayName(baseDimensionDisplayName + "_NAME");
        displayColumns.put(column.getName(), column);
        for (AnalyticCondition condition : conditions) {
            column = new ColumnVO();
            // A full_nm attribute condition on the base category maps to the same
            // "<category>_NAME" key and replaces the base column in place instead of adding a
            // second one.
            column.setName(getColumnName(condition));
            column.setDisplayName(getColumnDisplayName(condition));
            displayColumns.put(column.getName(), column);
            // A percent-of-node-total condition adds a companion "TOTAL_<attribute>" column
            // straight after its own column.
            if (PercentTotalOptions.PERCENT_OF_NODE_TOTAL.equals(condition.getPercentTotalOption())) {
                column = new ColumnVO();
                column.setName("TOTAL_" + condition.getAttribute());
                column.setDisplayName("TOTAL_" + condition.getAttributeDisplayName());
                displayColumns.put(column.getName(), column);
            }
        }
        // The user's default measures for the base dimension come last; a measure whose field name
        // equals an earlier column name replaces that column in place.
        for (MeasureMeta m : getDefaultMeasureForAnalytics(baseDimension)) {
            column = new ColumnVO();
            column.setName(m.getFieldName());
            column.setDisplayName(nameResolver.getMeasureDisplayName(m));
            displayColumns.put(column.getName(), column);
        }
        // The array follows the map's insertion order, which is the column order in the export.
        return displayColumns.values().toArray(new ColumnVO[displayColumns.values().size()]);
    }

    /**
     * Gets Topn Analytics related columns.
     * @param reportId {@link String}
     * 
     * @return ColumnVO array.
     */
    private ColumnVO[] getTopnAnalyticsDisplayColumns(final String reportId) throws Exception {
        // Top-N columns are ordered with the hidden ranking columns first, then the base name,
        // then visible condition columns, then default measures.
        List<AnalyticCondition> conditions = getAnalyticsConditions(reportId);
        String baseDimension = conditions.get(0).getCategory();
        Map<String, ColumnVO> displayColumns = new LinkedHashMap<String, ColumnVO>();
        ColumnVO column = null;
        // Hidden-rule columns are put into the map before anything else, which is what places them
        // ahead of the base name column.
        updateMapWithTopnSortByColumn(conditions, displayColumns);

        String baseDimensionDisplayName = conditions.get(0).getCategoryDisplayName();
        column = new ColumnVO();
        column.setName(baseDimension + "_NAME");
        column.setDisplayName(baseDimensionDisplayName + "_NAME");
        displayColumns.put(column.getName(), column);
        for (AnalyticCondition condition : conditions) {
            column = new ColumnVO();
            column.setName(getColumnName(condition));
            column.setDisplayName(getColumnDisplayName(condition));
            // Hidden conditions are skipped here because they are already in the map; the ColumnVO
            // built for them is discarded.
            if (!condition.isHiddenRule()) {
                displayColumns.put(column.getName(), column);
            }
        }

        // Default measures follow the same replace-in-place rule by field name as in the
        // dimensional builder.
        for (MeasureMeta m : getDefaultMeasureForAnalytics(baseDimension)) {
            column = new ColumnVO();
            column.setName(m.getFieldName());
            column.setDisplayName(nameResolver.getMeasureDisplayName(m));
            displayColumns.put(column.getName(), column);
        }

        return displayColumns.values().toArray(new ColumnVO[displayColumns.values().size()]);
    }

    /**
     * Sets Topn Columns
     * @param conditions {@link List}
     * @param displayColumns {@link Map}
     */
    private void updateMapWithTopnSortByColumn(final List<AnalyticCondition> conditions, final Map<String, ColumnVO> displayColumns) {
        ColumnVO column;
        // Each hidden-rule condition becomes a column named by getColumnName; two hidden
        // conditions with the same column name leave a single entry.
        for (AnalyticCondition condition : conditions) {
            if (condition.isHiddenRule()) {
                column = new ColumnVO();
                column.setName(getColumnName(condition));
                column.setDisplayName(getColumnDisplayName(condition));
                displayColumns.put(column.getName(), column);
            }
        }
    }
    
    /**
     * Gets Transaction Analytics related columns.
     * 
     * @return ColumnVO array.
     */
    private ColumnVO[] getTransactionAnalyticsDisplayColumns() throws Exception {
        // A fresh DAO is created per call for the session's cube, and the preferences are looked
        // up by user name and locale.
        SavServicesDAO savDao = new SavServicesDAOImpl(getCubeId());
        return savDao.getTransactionPreferences(zsession.getUser().getName(), zsession.getUser().getLocale());
    }

    /**
     * Gets default measures for Analytics table/graph
     * @param baseDimension {@link String} 
     * 
     * @return List of Measures
     */
    private List<MeasureMeta> getDefaultMeasureForAnalytics(final String baseDimension) throws Exception {
        // Default measures are read per user name and base dimension through a new DAO for the
        // session's cube.
        SavServicesDAO savDao = new SavServicesDAOImpl(getCubeId());
        return savDao.getDefaultMeasure(zsession.getUser().getName(), baseDimension);
    }

    /**
     * Returns the column name used for a condition.
     * 
     * @param condition
     * @return String
     */
    private String getColumnName(final AnalyticCondition condition) {
        // Count conditions get level-prefixed names with spaces turned into underscores: level
        // "-1" and attribute "Cost Center" gives "LEAF_Cost_Center", level "2" gives
        // "L2_Cost_Center"; a count condition must carry a non-null level.
        if (condition.getType().equals(ConditionType.DIMENSION_COUNT)) {
            if (condition.getLevel().equals("-1")) {
                return "LEAF_" + condition.getAttribute().replaceAll(SPACE, "_");
            } else {
                return "L" + condition.getLevel() + "_" + condition.getAttribute().replaceAll(SPACE, "_");
            }
        } else {
            // A dimension-attribute condition on "full_nm", in any case, is named
            // "<category>_NAME" so it lines up with the base name column; all other conditions use
            // the attribute unchanged.
            if (condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE) && condition.getAttribute().equalsIgnoreCase("full_nm")) {
                return condition.getCategory() + "_NAME";
            } else {
                return condition.getAttribute();
            }
        }
    }

    /**
     * Returns the column display name used for a condition.
     * 
     * @param condition
     * @return String
     */
    private String getColumnDisplayName(final AnalyticCondition condition) {
        // The display name follows the same rules as getColumnName but with the localized
        // attribute and category names, e.g. level "2" and display name "Cost Center" gives
        // "L2_Cost_Center".
        if (condition.getType().equals(ConditionType.DIMENSION_COUNT)) {
            if (condition.getLevel().equals("-1")) {
                return "LEAF_" + condition.getAttributeDisplayName().replaceAll(SPACE, "_");
            } else {
                return "L" + condition.getLevel() + "_" + condition.getAttributeDisplayName().replaceAll(SPACE, "_");
            }
        } else {
            // The full_nm test reads the raw attribute, not its display name, so the choice of
            // branch matches getColumnName exactly.
            if (condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE) && condition.getAttribute().equalsIgnoreCase("full_nm")) {
                return condition.getCategoryDisplayName() + "_NAME";
            } else {
                return condition.getAttributeDisplayName();
            }
        }
    }

    /**
     * Returns cubeID
     * 
     * @return String
     */
    private String getCubeId() {
        // The cube id is read from the session on every call rather than stored.
        return zsession.getCubeMeta().getId();
    }
    
    /**
     * Prepares dimension preference map.
     * @return Map, holding different dimension preferences.
     * 
     * @throws DashboardBusinessException {@link DashboardBusinessException}
     */
    public Map<String, EMDimensionPreferences> preparePrefList() throws DashboardBusinessException {
        
        // prepare preference map for all dimension for dashboards.
        Map<String,EMDimensionPreferences> dimPref = new HashMap<String, EMDimensionPreferences>();
      
        // Entries are keyed by dimension id, not name, and only dimensions with a table view in
        // the context view get one; createTablePreferences looks its panel's dimension up by that
        // id.
        for(DimensionMeta dimMeta : zsession.getCubeMeta().getDimensionMetas()) {
            TableView tv = zsession.getContextView().getTableView(dimMeta.getName());
            if(tv != null) {
                dimPref.put(dimMeta.getId(), tv.getDimensionPreferences());
            }          
        }            
    
       // The map is rebuilt on each call and holds the table views' preference objects as
       // returned.
       return dimPref;
    }

    /**
     * Gets Expiration date
     * @return {@link String}
     */
    public static String getExpirationDate() {
        // The result is the current time in milliseconds plus one day, written as a decimal
        // string.
        long nextDay = System.currentTimeMillis();
        // 1000*60*60*24 is 86,400,000, which fits in int arithmetic before being added to the
        // long.
        nextDay = nextDay + 1000*60*60*24;    
        return String.valueOf(nextDay);
    }
    /**
     * Returns table preferences for a panel.
     * @param xml {@link StringBuilder}
     * @param panel {@link DashboardPanel}
     * @param dimPrefs {@link Map}
     * @param collapseNodes {@link Map}
     * @param expandedNodes {@link Map}
     * @param nodeTrvInfo {@link Map}
     */
    public void createTablePreferences(final StringBuilder xml, final DashboardPanel panel,
                                final Map<String,EMDimensionPreferences> dimPrefs, final Map<String, String> collapseNodes,
                                final Map<String, String> expandedNodes, final Map<String, String> nodeTrvInfo) {
        
        Map<String, String> attr = new LinkedHashMap<String, String>();
        // The panel's dimension id must be present in dimPrefs, which preparePrefList fills for
        // every dimension that has a table view.
        DimensionMeta dimMeta = panel.getPanelContent().getDimensionMeta();
        EMDimensionPreferences emDimPref = dimPrefs.get(dimMeta.getId());
        
        // set the table preferences
        List<ColumnMeta> listColumnMeta = emDimPref.getViewableAttributes();
        // Viewable attribute names are joined with a trailing comma, e.g. "NAME,CODE,".
        StringBuffer sb = new StringBuffer();
        xml.append(XMLTagWriter.writeOpenTag("TableViewPreferences"));
        for (ColumnMeta columnMeta : listColumnMeta) {
            sb.append(columnMeta.getName()).append(",");
        }
        attr.put("attributes", sb.toString());
        xml.append(XMLTagWriter.writeSimpleTag("DisplayAttributes", attr));
        attr.clear();
        String collapseNode = null;
        
        // Each of the three node maps may be null and is read by the panel id; a missing map or
        // key leaves its element empty.
        if(collapseNodes != null) { 
        	collapseNode = collapseNodes.get(panel.getDashboardPanelId());
        	
        }
        
        String expandedNode = null;
        
        if(expandedNodes != null) {
            expandedNode = expandedNodes.get(panel.getDashboardPanelId());
        }
        
        // This starts as an empty string, but a map lookup can still set it to null, which the
        // later check covers.
        String nodeTrvInf = "";        
        
        if(nodeTrvInfo != null) {
        	nodeTrvInf = nodeTrvInfo.get(panel.getDashboardPanelId());
        }
        
        // UserExpandedNodes, UserCollapsedNodes and NodeTraversalInfo are always written, even
        // when empty, in this fixed order.
        xml.append(XMLTagWriter.writeOpenTag("UserExpandedNodes"));
        
        // The literal text "null", in any case, counts as absent, so a value stored through
        // String.valueOf(null) writes nothing; other values are appended raw, without CDATA or
        // escaping.
        if(expandedNode!= null && !"null".equalsIgnoreCase(expandedNode)) {
        	xml.append(expandedNode);
        }
        
        xml.append(XMLTagWriter.writeCloseTag("UserExpandedNodes"));
        
        xml.append(XMLTagWriter.writeOpenTag("UserCollapsedNodes"));
        
        if(collapseNode!= null && !"null".equalsIgnoreCase(collapseNode)) {
        	xml.append(collapseNode);
        }
        
        xml.append(XMLTagWriter.writeCloseTag("UserCollapsedNodes"));
        
        xml.append(XMLTagWriter.writeOpenTag("NodeTraversalInfo"));
        
        if(nodeTrvInf != null && !"null".equalsIgnoreCase(nodeTrvInf)) {
        	xml.append(nodeTrvInf);
        }
        
        xml.append(XMLTagWriter.writeCloseTag("NodeTraversalInfo"));
        
        // The closing tag wraps DisplayAttributes and the three node elements into one
        // TableViewPreferences block.
        xml.append(XMLTagWriter.writeCloseTag("TableViewPreferences"));
    }
    
    
    /**
     * Returns xml of the page.
     * @param exportType {@link String}
     * @param pageIndex {@link String}
     * @param panel {@link DashboardPanel}
     * @param xml {@link StringBuilder}
     * 
     * @return boolean
     */
    public boolean processBookmarkPanel(final String exportType, final String pageIndex, final DashboardPanel panel, final StringBuilder xml) {
        
        DashboardPanelContent panelContent = panel.getPanelContent();
        ACUser acuser = zsession.getUser();
        Map<String, String> attr = new LinkedHashMap<String, String>();
        
        // The exporting user's panel preferences are used, falling back to the dashboard owner's
        // when the user has none.
        DashboardPanelPreferences panelPrefs = panelContent.getPanelPreferencesByUser(acuser);

        // After the fallback the preferences are still read directly below, so the owner is
        // expected to have preferences for this panel.
        if (panelPrefs == null) {
            panelPrefs = panelContent.getPanelPreferencesByUser(panel.getDashboard().getAcUser());

        }

        // The measures to display are chosen by ChartDataService from the user, the panel's
        // dimension and these preferences, and end up in DisplayMeasures.
        List<MeasureMeta> measuresToDisplay = new ChartDataService().getMeasuresToDisplay(acuser, panelContent.getDimensionMeta(),
                panelPrefs);
        
        DimensionMeta dimension = panel.getPanelContent().getDimensionMeta();
        
        // Only the View permission on the panel's dimension is checked; a refusal writes the
        // localized message and returns false with no data sections.
        xml.append(XMLTagWriter.writeOpenTag("error"));
        if (!checkDimensionPermission(dimension, acuser)) {
            EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", zsession.getUser().getLocale());
            xml.append(bundle.getValue("ui.bookmark.error.access.denied.for.dimension"));
            xml.append(XMLTagWriter.writeCloseTag("error"));
            return false;
        }
        xml.append(XMLTagWriter.writeCloseTag("error"));
        
        // The session's table view for this dimension, not the panel preferences, supplies row
        // count, sort and expand level.
        TableView tv = zsession.getContextView().getTableView(dimension.getName());        

        EMDimensionPreferences emDimPref = tv.getDimensionPreferences();
        DimensionMeta dimMeta = emDimPref.getDimensionMeta();
        // The table view's top-N setting becomes numRowsToDisplay.
        int rows = emDimPref.getTopN();
        
        // Booklets use the saved page index; otherwise the requested page, defaulting to 1.
        int rowOffset = 1;
        
        // exportType must be non-null; "booklet" in any case takes the page index saved on the
        // panel preferences.
        if (exportType.equalsIgnoreCase("booklet")) {
            rowOffset = panelPrefs.getPageIndex();
        } else {
            // A null or non-numeric page index makes Integer.parseInt throw NumberFormatException,
            // which falls back to page 1.
            try { 
               rowOffset = Integer.parseInt(pageIndex);
            } catch(NumberFormatException nfe) {
               rowOffset = 1;
            }
        }
        
        // Expand one level past the preference, capped at the dimension's depth.
        int defaultExpandLevel = emDimPref.getExpandLevels() + 1;
        // Example: expand level 2 on a 5-level dimension gives 3; expand level 5 gives 6, capped
        // to 5.
        int totalLevels = dimMeta.getLevels();
        if (defaultExpandLevel > totalLevels) {
        	defaultExpandLevel = totalLevels;
        }
        
        // The desired expand level is always the same value as the default one; both attributes
        // are written.
        int desiredExpandLevel = defaultExpandLevel;

        // The Dimension element carries name, display name and level count, with its Attribute
        // children written before it is closed.
        attr.put("name", dimMeta.getName());
        attr.put("displayName", nameResolver.getDimensionDisplayName(dimMeta));
        attr.put("dimensionLevels", String.valueOf(totalLevels));
        xml.append(XMLTagWriter.writeOpenTag("Dimension", attr));
        attr.clear();
        
        // All additional columns of the dimension are listed here, unlike the crosstab path, which
        // lists only the viewable attributes.
        Set<ColumnMeta> attributes = dimMeta.getAdditionalColumns();
        for (ColumnMeta columnMeta : attributes) {
            attr.put("name", columnMeta.getName());
            attr.put("type", formatType(columnMeta.getType()));
            attr.put("displayName", nameResolver.getAttributeDisplayName(columnMeta));
            xml.append(XMLTagWriter.writeSimpleTag("Attribute", attr));
            attr.clear();
        }   
        xml.append(XMLTagWriter.writeCloseTag("Dimension"));

        xml.append(XMLTagWriter.writeOpenTag("CubeMeasures"));
        // The measure catalogue comes from the table view's dimension's cube meta and is written
        // exactly as in the crosstab path.
        List<MeasureMeta> availableMeasure = tv.getDimension().getCubeMeta().getMeasureMetas();
        for (MeasureMeta measureMeta : availableMeasure) {
            attr.put("name", measureMeta.getName());
            attr.put("columnName", measureMeta.getFieldName());
            attr.put("displayName", nameResolver.getMeasureDisplayName(measureMeta));
            attr.put("type", measureMeta.getType());
            
            String formula = measureMeta.getFormula();
            if (measureMeta.isCubeMeasure()) {
                formula = "";
             
            }
            
            attr.put("formula", formula);
            attr.put("hybrid", String.valueOf(measureMeta.isHybridMeasure()));
            attr.put("calIncal", String.valueOf(measureMeta.isCalInCalMeasure()));
            attr.put("percentType", String.valueOf(measureMeta.getPercentageOfMeasure()));
            attr.put("unitOfMeasureSymbol", measureMeta.getCurrencySymbol());
            attr.put("unitOfMeasureSymbolPosition", measureMeta.getCurrencySymbolPosition());
            attr.put("significantDigits", String.valueOf(measureMeta.getSignificantDigits()));
            xml.append(XMLTagWriter.writeSimpleTag("Measure", attr));
            attr.clear();
        }
        xml.append(XMLTagWriter.writeCloseTag("CubeMeasures"));
        
     // Get Dimension preferences such as sorting and rows to be exported etc.
        SortAttribute sortAttribute = getSortAttribute(emDimPref);
        // RollupPreferences combines the row count, sort settings, page offset and expand levels
        // into one element.
        attr.put("numRowsToDisplay", String.valueOf(rows));
        attr.put("sortByCol", sortAttribute.getSortColumnName());
        attr.put("IsMeasure", String.valueOf(sortAttribute.isMeasure()));
        // sortDescending is the negation of the ascending flag, which getSortAttribute had already
        // negated, so it equals the stored preference.
        attr.put("sortDescending", String.valueOf(!sortAttribute.isAscendingSort()));
        // rowOffset is the resolved page number: the saved index, the parsed request value or 1.
        attr.put("rowOffset", String.valueOf(rowOffset));
        attr.put("defaultExpandLevel", String.valueOf(defaultExpandLevel));
        attr.put("desiredExpandLevel", String.valueOf(desiredExpandLevel));
        xml.append(XMLTagWriter.writeSimpleTag("RollupPreferences", attr));
        attr.clear();

        StringBuffer measures = new StringBuffer();
        // Displayed measure names are joined with a trailing comma, e.g. "Amount,Count,".
        for (MeasureMeta measureMeta : measuresToDisplay) {
            measures.append(measureMeta.getName()).append(",");
        }
        attr.put("Measures", measures.toString());
        xml.append(XMLTagWriter.writeSimpleTag("DisplayMeasures", attr));
        attr.clear();

        // True means the bookmark section was written in full; false is returned only for the
        // permission refusal.
        return true;
    }
    
    /**
	 * This method check whether the 'acuser' has the following permission.
	 * OBJECT LEVEL : View To View the Dimension.
	 * @param dimension - {@link DimensionMeta}
	 * @param acuser - {@link ACUser}
	 * @return true if the user may view the dimension.
	 */
	private final boolean checkDimensionPermission(final DimensionMeta dimension, final ACUser acuser) {
        
		// Only the View permission on the dimension's access-control object is asked for.
		if (ACManager.getManager().hasPermission(acuser, "View", dimension.getACObject())) {
			return true;
		}
		return false;
		
	}
    
    /**
     * Maps an attribute type code to its type name.
     * 
     * @param intType int
     * @return String
     */
    public String formatType(final int intType) {
        // Codes 1 to 6 map to names, e.g. 5 gives "INT" and 3 gives "DATE"; any other code gives
        // an empty string.
        String type = "";
        if (3 == intType) {
            type = "DATE";
        } else if (1 == intType) {
            type = "DECIMAL";
        } else if (2 == intType) {
            type = "NUMBER";
        } else if (4 == intType) {
            type = "STRING";
        } else if (5 == intType) {
            type = "INT";
        } else if (6 == intType) {
            type = "DATETIME";
        }
        return type;
    }
    
    /**
     * Returns all the filters applied for a dashboard panel.
     * @param filterMap {@link Map}
     * @param exportType {@link String}
     * @param panel {@link DashboardPanel}
     * @param xml {@link StringBuilder}
     */
    public void createFilters(final Map<String, String> filterMap, final String exportType,
            final DashboardPanel panel, final StringBuilder xml) {

        // Constraints always holds three sections in fixed order, SecurityFilter, BookmarkFilter
        // and PanelFilter, each written even when empty.
        Map<String, String> attr = new LinkedHashMap<String, String>();
        CubeMeta cubeMeta = zsession.getCubeMeta();
        xml.append(XMLTagWriter.writeOpenTag("Constraints"));
        xml.append(XMLTagWriter.writeOpenTag("SecurityFilter"));

        ACUser user = zsession.getUser();
        DataSet ds = zsession.getDataSet();
        // Panel preferences fall back to the dashboard owner's and are used only for booklet
        // exports.
        DashboardPanelPreferences panelPrefs = panel.getPanelContent().getPanelPreferencesByUser(user);
        if (panelPrefs == null) {
            panelPrefs = panel.getPanelContent().getPanelPreferencesByUser(panel.getDashboard().getAcUser());
        }

        // If any security filter the user may view has no members, the user counts as unrestricted
        // and no nodes are collected from the data set's filters.
        boolean hasAll = false;
        List<SecurityFilter> securityFilters = ds.getSecurityFilters();
        HashMap<String, String> securityMap = new HashMap<String, String>();
        HashMap<String, String> contextMap = new HashMap<String, String>();

        // The scan stops at the first viewable filter with no members.
        for (SecurityFilter filter : securityFilters) {
            if (ACManager.getManager().hasPermission(user, "View", filter.getACObject())) {
                if (filter.getFilterMembers().size() == 0) {
                    hasAll = true;
                    break;
                }
            }
        }

        // Otherwise node ids from every viewable filter are merged per dimension table token; e.g.
        // one filter with Region nodes 10 and 11 and another with Region 12 gives "10,11,12".
        // Duplicate ids are kept.
        if (!hasAll) {
            for (SecurityFilter filter : securityFilters) {
                if (ACManager.getManager().hasPermission(user, "View", filter.getACObject())) {
                    for (FilterMember fm : filter.getFilterMembers()) {
                        String dimName = fm.getDimensionMeta().getTableToken();
                        // An empty stored string is treated like no entry, so the list never
                        // starts with a comma.
                        if ((securityMap.get(dimName) != null) && (securityMap.get(dimName).length() != 0)) {
                            StringBuffer sb = new StringBuffer(securityMap.get(dimName));

                            sb.append(",").append(fm.getNode());
                            securityMap.put(dimName, sb.toString());
                        } else {
                            securityMap.put(dimName, "" + fm.getNode());
                        }
                    }
                }
            }
        }

        // Override nodes are added even when the user is unrestricted, so overrides alone can
        // produce security filters; the override map's keys are used as dimension keys directly.
        if (zsession.getOverrideSecurityFilters()) {
            List<DimensionNode> dimNodeList = null;
            String dimSecList = null;

            Map<String, List<DimensionNode>> secFilterOverride = zsession.getOverrideSecurityFilterMap();
            Set<String> keySet = secFilterOverride.keySet();
            Iterator<String> itor = keySet.iterator();
            String dimStr = null;
            while (itor.hasNext()) {
                dimStr = itor.next();
                dimNodeList = secFilterOverride.get(dimStr);
                // dimSecList is read once per key; after the first node creates an entry it is
                // set, so later nodes take the append branch, e.g. nodes 5 and 6 on a new key give
                // "5" then "5,6".
                dimSecList = securityMap.get(dimStr);
                if (dimNodeList != null) {
                    for (DimensionNode node : dimNodeList) {
                        if (dimSecList != null) {
                            StringBuffer sb = new StringBuffer(securityMap.get(dimStr));
                            sb.append(",").append(node.getId());
                            securityMap.put(dimStr, sb.toString());
                        } else {
                            dimSecList = "" + node.getId();
                            securityMap.put(dimStr, dimSecList);
                        }
                    }
                }
            }
        }

        // One Filter per dimension key; the map is a HashMap, so the order of Filter elements is
        // not fixed.
        if (!securityMap.isEmpty()) 
        {
            Set<String> securitySet = securityMap.keySet();
            Iterator<String> it = securitySet.iterator();
            while (it.hasNext()) 
            {
                String dimName = it.next();
                String nodeIds = securityMap.get(dimName);
                // The key is passed to getDimensionByName to find the dimension whose localized
                // name becomes dimDisplayName.
                DimensionMeta dimMeta = cubeMeta.getDimensionByName(dimName);
                String displayName = nameResolver.getDimensionDisplayName(dimMeta);
                attr.put("dimName", dimName);
                attr.put("dimDisplayName", displayName);
                attr.put("nodes", nodeIds);
                xml.append(XMLTagWriter.writeSimpleTag("Filter", attr));
                attr.clear();
            }
        }
        xml.append(XMLTagWriter.writeCloseTag("SecurityFilter"));

        xml.append(XMLTagWriter.writeOpenTag("BookmarkFilter"));
        // Bookmark filters are written only for panels with a bookmark; without one the
        // BookmarkFilter element stays empty.
        EMBookmark bk = panel.getPanelContent().getBookmark();
        if (bk != null) {
            List<FilterMember> filterMembers = bk.getFilter().getFilterMembers();
            for (FilterMember filter : filterMembers) {
                String dimName = filter.getDimensionMeta().getTableToken();
                // The bookmark's filter members are merged per table token in the same
                // comma-joined way as security nodes.
                if ((contextMap.get(dimName) != null) && (contextMap.get(dimName).length() != 0)) {
                    StringBuffer sb = new StringBuffer(contextMap.get(dimName));

                    sb.append(",").append(String.valueOf(filter.getNode()));
                    contextMap.put(dimName, sb.toString());
                } else {
                    contextMap.put(dimName, String.valueOf(filter.getNode()));
                }
            }

            Set<String> contextSet = contextMap.keySet();
            Iterator<String> it = contextSet.iterator();

            while (it.hasNext()) {
                String dimName = it.next();
                String nodeIds = contextMap.get(dimName);
                DimensionMeta dimMeta = cubeMeta.getDimensionByName(dimName);
                String displayName = nameResolver.getDimensionDisplayName(dimMeta);
                attr.put("dimName", dimName);
                attr.put("dimDisplayName", displayName);
                attr.put("nodes", nodeIds);
                xml.append(XMLTagWriter.writeSimpleTag("Filter", attr));
                attr.clear();
            }
        }

        xml.append(XMLTagWriter.writeCloseTag("BookmarkFilter"));

        // Setting panel filters Export type booklet or dashboard.
        xml.append(XMLTagWriter.writeOpenTag("PanelFilter"));

        // Booklet exports, matched in any case, take filters saved on the panel preferences; other
        // exports take the panel's entry in filterMap.
        if (exportType.equalsIgnoreCase("booklet")) {
            // Filters are set using DashboardPanelFilters.
            processFiltersForBooklet(panelPrefs, xml);
        } else {
            // Filters are set using filterMap info.
            String panelFilterStr = "";

            // A panel with no entry in filterMap, or a blank entry, writes an empty PanelFilter.
            if (filterMap.containsKey(panel.getDashboardPanelId())) {
                panelFilterStr = filterMap.get(panel.getDashboardPanelId());
            }

            if (StringUtils.isNotBlank(panelFilterStr)) {
                processFiltersForDashboardAndPanel(panelFilterStr, xml);
            }
        }

        xml.append(XMLTagWriter.writeCloseTag("PanelFilter"));

        xml.append(XMLTagWriter.writeCloseTag("Constraints"));
    }
    
    /**
     * Invoked if dashboard export type is booklet.
     * @param panelPrefs {@link DashboardPanelPreferences}
     * @param xml {@link StringBuilder}
     */
    private void processFiltersForBooklet(final DashboardPanelPreferences panelPrefs, final StringBuilder xml) {
        // The panel preferences must be non-null here; their saved filters are merged per
        // dimension table token into comma-joined node lists.
        List<DashboardPanelFilters> panelFilters = panelPrefs.getDashboardPanelFilters();
        HashMap<String, String> panelMap = new HashMap<String, String>();
        Map<String, String> attr = new LinkedHashMap<String, String>();
        CubeMeta cubeMeta = zsession.getCubeMeta();
        for (DashboardPanelFilters panelFilter : panelFilters) {
            String dimName = panelFilter.getDimensionMeta().getTableToken();
            if ((panelMap.get(dimName) != null) && (panelMap.get(dimName).length() != 0)) {
                StringBuffer sb = new StringBuffer(panelMap.get(dimName));
                sb.append(",").append(String.valueOf(panelFilter.getFilterNodeId()));
                panelMap.put(dimName, sb.toString());
            } else {
                panelMap.put(dimName, String.valueOf(panelFilter.getFilterNodeId()));
            }
        }
        // One Filter element per dimension, in HashMap order, with the dimension looked up by its
        // key for the display name.
        Set<String> panelSet = panelMap.keySet();
        Iterator<String> it = panelSet.iterator();
        while (it.hasNext()) {
            String dimName = it.next();
            String nodeIds = panelMap.get(dimName);
            DimensionMeta dimMeta = cubeMeta.getDimensionByName(dimName);
            String displayName = nameResolver.getDimensionDisplayName(dimMeta);
            attr.put("dimName", dimName);
            attr.put("dimDisplayName", displayName);
            attr.put("nodes", nodeIds);
            xml.append(XMLTagWriter.writeSimpleTag("Filter", attr));
            attr.clear();
        }

    }

    /**
     * Invoked if dashboard export type is dashboard.
     * @param panelFilterStr {@link String}
     * @param xml {@link StringBuilder}
     */
    private void processFiltersForDashboardAndPanel(final String panelFilterStr, final StringBuilder xml) {
        CubeMeta cubeMeta = zsession.getCubeMeta();
        Map<String, String> attr = new LinkedHashMap<String, String>();
        // The string is split on commas first and each part on a colon, e.g. "Region:10,Dept:7"
        // gives two Filter elements. Each entry holds one node id, and any entry with a non-blank
        // name must contain a colon.
        String[] arr = panelFilterStr.split(",");

        for (int i = 0; i < arr.length; i++) {
            String nodeStr = arr[i];
            String[] nodeArray = nodeStr.split(":");

            // An entry whose name part is blank is skipped.
            if (!nodeArray[0].trim().equals("")) {
                DimensionMeta dimMeta = cubeMeta.getDimensionByName(nodeArray[0].trim());
                attr.put("dimName", dimMeta.getTableToken());
                attr.put("dimDisplayName", nameResolver.getDimensionDisplayName(dimMeta));
                // The name is looked up as a dimension name, but the emitted dimName is that
                // dimension's table token; the node part is trimmed and written as is.
                attr.put("nodes", nodeArray[1].trim());
                xml.append(XMLTagWriter.writeSimpleTag("Filter", attr));
                attr.clear();
            }
        }
    }

    /**
     * Validates Optimum export for a dashboard panel.
     * @param dashboardPanel {@link DashboardPanel}
     * @param exportType {@link String}
     * @param pdfNonOptimalPanels {@link Map}
     * @throws DashboardBusinessException {@link DashboardBusinessException}
     */
    public void validateOptimalPanelExportForPdf(final DashboardPanel dashboardPanel, final String exportType,
                                                 final Map<String, Set<String>> pdfNonOptimalPanels) throws DashboardBusinessException {
        // Results are collected in two sets, "More_Columns" and "Large_Image", which must already
        // be present in the map. Entries read "panelId,dashboard:panel" for dashboard exports and
        // "dashboard:panel" otherwise, e.g. "p7,Spend:Top Vendors".
        try {
            // The column count stays 0 wherever no count is computed, so those branches never
            // reach the column threshold.
            int columnCount = 0;
            // Panel types are compared case-insensitively; a type matching none of the three
            // branches adds nothing.
            if ("ANALYTICS".equalsIgnoreCase(dashboardPanel.getPanelContent().getPanelType())) {
                AnalyticReportHeaderVO reportHeader = AnalyticsServiceFactory.getAnalyticsService().getAnalyticReportHeaderVO(getCubeId(),
                    dashboardPanel.getPanelContent().getAnalyticsReportId(), zsession.getUser());
                
                // Dimensional reports count their display columns plus 1 when the base name column
                // is present and plus 2 otherwise; e.g. 6 columns including VENDOR_NAME give 7.
                if (reportHeader.getType().equals(ReportType.DIMENSION)) {
                    ColumnVO[] columns = getDimensionalAnalyticsDisplayColumns(reportHeader.getId());
                    List<AnalyticCondition> conditions = getAnalyticsConditions(reportHeader.getId());
                    boolean conditionOnNameColumn = false;
                    for (ColumnVO column : columns) {
                        if (column.getName().equals((conditions.get(0).getCategory() + "_NAME"))) {
                            conditionOnNameColumn = true;
                            break;
                        }
                    }
                    
                    if (conditionOnNameColumn) {
                        columnCount = columns.length + 1;
                    } else {
                        columnCount = columns.length + 2;
                    }
                } else if (reportHeader.getType().equals(ReportType.TRANSACTION)) {
                    // Transaction reports count their saved transaction preference columns with
                    // nothing added.
                    columnCount = getTransactionAnalyticsDisplayColumns().length;
                } else if (reportHeader.getType().equals(ReportType.TREND)) {
                    // Trend reports read the exporting user's preferences, falling back to the
                    // dashboard owner's, to decide between the table and graph checks.
                    DashboardPanelPreferences panelPrefs = dashboardPanel.getPanelContent().getPanelPreferencesByUser(zsession.getUser());
                    if (panelPrefs == null) {
                        panelPrefs = dashboardPanel.getPanelContent().getPanelPreferencesByUser(dashboardPanel.getDashboard().getAcUser());
                    }
                                   
                    // A trend table counts its trend columns plus 2; a trend graph is checked only
                    // for size.
                    if (panelPrefs.getViewType() == ReportViewType.TABLE) {
                        ColumnVO[] columns = getTrendAnalyticsDisplayColumns(reportHeader.getId(), reportHeader.getEriId(), panelPrefs.getViewType());
                        columnCount = columns.length + 2;
                    } else if (panelPrefs.getViewType() == ReportViewType.GRAPH) {
                        // The size test uses the same 55 and 20 offsets as createChartPreferences,
                        // so it compares the chart size actually sent; e.g. height 500 gives 445,
                        // which is flagged against a recommended 400.
                        if ((panelPrefs.getHeight() - 55) > ExpenseMapAppProperties.getDashboardPdfExportRecommendedImageHight()
                            || (panelPrefs.getWidth() - 20) > ExpenseMapAppProperties.getDashboardPdfExportRecommendedImageWidth()) {
                            if ("dashboard".equalsIgnoreCase(exportType)) {
                                pdfNonOptimalPanels.get("Large_Image").add(dashboardPanel.getDashboardPanelId() + "," + dashboardPanel.getDashboard().getName() + ":"
                                        + dashboardPanel.getPanelName());
                            } else {
                                pdfNonOptimalPanels.get("Large_Image").add(dashboardPanel.getDashboard().getName() + ":" + dashboardPanel.getPanelName());
                            }
                        }
                    }
                } 

                // The column threshold applies to every analytics report type; a trend graph keeps
                // a count of 0 and so is judged by size alone.
                if (columnCount > ExpenseMapAppProperties.getDashboardPdfExportRecommendedColumnCount()) {
                    if ("dashboard".equalsIgnoreCase(exportType)) {
                        pdfNonOptimalPanels.get("More_Columns").add(
                            dashboardPanel.getDashboardPanelId() + "," + dashboardPanel.getDashboard().getName() + ":" + dashboardPanel.getPanelName());
                    } else {
                        pdfNonOptimalPanels.get("More_Columns").add(dashboardPanel.getDashboard().getName() + ":" + dashboardPanel.getPanelName());
                    }
                }                
            } else if ("BOOKMARK".equalsIgnoreCase(dashboardPanel.getPanelContent().getPanelType())) {
                DashboardPanelPreferences panelPrefs = dashboardPanel.getPanelContent().getPanelPreferencesByUser(zsession.getUser());
                if (panelPrefs == null) {
                    panelPrefs = dashboardPanel.getPanelContent().getPanelPreferencesByUser(dashboardPanel.getDashboard().getAcUser());
                }
                
                // A bookmark table counts its displayed measures plus the viewable attributes from
                // the user preferences service, e.g. 4 measures and 3 attributes make 7.
                if (panelPrefs.getViewType() == ReportViewType.TABLE) {
                    List<MeasureMeta> measuresToDisplay = new ChartDataService().getMeasuresToDisplay(zsession.getUser(), dashboardPanel.getPanelContent().getDimensionMeta(), panelPrefs);
                    columnCount = measuresToDisplay.size();
                    EMDimensionPreferences dimPref = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class)
                    .getDimensionPreferences(zsession.getUser(), dashboardPanel.getPanelContent().getDimensionMeta());
                    columnCount += dimPref.getViewableAttributes().size();
                    
                    if(columnCount > ExpenseMapAppProperties.getDashboardPdfExportRecommendedColumnCount()) {
                        if("dashboard".equalsIgnoreCase(exportType)) {
                            pdfNonOptimalPanels.get("More_Columns").add(dashboardPanel.getDashboardPanelId() + "," + dashboardPanel.getDashboard().getName() + ":" + dashboardPanel.getPanelName());
                        } else {
                            pdfNonOptimalPanels.get("More_Columns").add(dashboardPanel.getDashboard().getName()  + ":" + dashboardPanel.getPanelName());
                        }   
                    }
                } else if (panelPrefs.getViewType() == ReportViewType.GRAPH) {
                    if((panelPrefs.getHeight() - 55) > ExpenseMapAppProperties.getDashboardPdfExportRecommendedImageHight() || 
                       (panelPrefs.getWidth() - 20) > ExpenseMapAppProperties.getDashboardPdfExportRecommendedImageWidth()) {
                        if("dashboard".equalsIgnoreCase(exportType)) {
                            pdfNonOptimalPanels.get("Large_Image").add(dashboardPanel.getDashboardPanelId() + "," + dashboardPanel.getDashboard().getName() + ":" + dashboardPanel.getPanelName());
                        } else {
                            pdfNonOptimalPanels.get("Large_Image").add(dashboardPanel.getDashboard().getName()  + ":" + dashboardPanel.getPanelName());
                        }
                    }
                }                 
            } else if ("CROSSTAB".equalsIgnoreCase(dashboardPanel.getPanelContent().getPanelType())) {
                // Crosstab panels are checked only as graphs; a crosstab table is never flagged.
                DashboardPanelPreferences panelPrefs = dashboardPanel.getPanelContent().getPanelPreferencesByUser(zsession.getUser());
                if (panelPrefs == null) {
                    panelPrefs = dashboardPanel.getPanelContent().getPanelPreferencesByUser(dashboardPanel.getDashboard().getAcUser());
                }
                
                if (panelPrefs.getViewType() == ReportViewType.GRAPH) {
                    if ((panelPrefs.getHeight() - 55) > ExpenseMapAppProperties.getDashboardPdfExportRecommendedImageHight() || 
                       (panelPrefs.getWidth() - 20) > ExpenseMapAppProperties.getDashboardPdfExportRecommendedImageWidth()) {
                        if ("dashboard".equalsIgnoreCase(exportType)) {
                            pdfNonOptimalPanels.get("Large_Image").add(dashboardPanel.getDashboardPanelId() + "," + dashboardPanel.getDashboard().getName() + ":" + dashboardPanel.getPanelName());
                        } else {
                            pdfNonOptimalPanels.get("Large_Image").add(dashboardPanel.getDashboard().getName()  + ":" + dashboardPanel.getPanelName());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including a missing map key or missing preferences, becomes a
            // DashboardBusinessException with the generic analytics message key.
            throw new DashboardBusinessException("error.com.melnenix.analytics.unknownError", ex);        
        }
    }

    /**
     * Gets Trend Analytics related columns, one per data point for counts and measures.
     * @param reportId
     * @param eriId
     * @param viewType
     * @return ColumnVO array.
     * @throws Exception
     */
    private ColumnVO[] getTrendAnalyticsDisplayColumns(final String reportId, final String eriId, final ReportViewType viewType) throws Exception {
        // Trend columns start with the base name column and then add attribute columns, count
        // columns per data point, measure-condition columns per data point and finally default
        // measures per data point.
        List<AnalyticCondition> conditions = getAnalyticsConditions(reportId);

        String baseDimension = conditions.get(0).getCategory();

        Map<String, ColumnVO> displayColumns = new LinkedHashMap<String, ColumnVO>();

        ColumnVO column = new ColumnVO();
        String baseDimensionDisplayName = conditions.get(0).getCategoryDisplayName();
        column.setName(baseDimension + "_NAME");
        column.setDisplayName(baseDimensionDisplayName + "_NAME");
        displayColumns.put(column.getName(), column);
        // The trend report DAO lists the report's data points and is closed in the finally block
        // once the columns are built.
        AnalyticReportDAO dao = AnalyticReportFactory.getInstance().getReportDAO(ReportType.TREND, zsession.getCubeMeta().getId());
        // Each data point label yields one column per count condition, conditioned measure and
        // default measure.
        List<AnalyticsDataPointsLabel> dataPointLabels = dao.getTrendReportDataPoints(eriId);

        // get the default measures.
        List<MeasureMeta> analyticsMeasures = getDefaultMeasureForAnalytics(baseDimension);
        
        // Display names combine a data point label with a condition or measure name, spaces turned
        // into underscores.
        String displayName = "";

        try {
            // adding level attributes in the conditions as a column.
            for (AnalyticCondition condition : conditions) {
                // Attribute conditions are keyed by display name rather than column name, so two
                // with the same display name leave one column.
                if (condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE)) {
                    String condColumnName = getColumnName(condition);
                    column = new ColumnVO();
                    column.setName(condColumnName);
                    column.setDisplayName(getColumnDisplayName(condition));
                    displayColumns.put(column.getDisplayName(), column);
                }
            }

            for (AnalyticCondition condition : conditions) {
                // Count condition names come from AnalyticUtil; e.g. data point node "17" and
                // label "Q1 2020" on a count shown as "Vendor Count" gives display
                // "Q1_2020_Vendor_Count".
                if (condition.getType().equals(ConditionType.DIMENSION_COUNT)) {
                    String condColumnName = AnalyticUtil.getNameForTrendDimCountCondition(condition);
                    String condDisplayName = AnalyticUtil.getDisplayNameForTrendDimCountCondition(condition);
                    for (AnalyticsDataPointsLabel datapointLabel : dataPointLabels) {
                        column = new ColumnVO();
                        // The column name is the SUM expression and the DB name is its alias, both
                        // built from the data point node id.
                        column.setName(getSelectClauseConditionForTrendTable(datapointLabel, condColumnName));
                        column.setDbColumnNameForTrend(getConstructedDBColumnNameForTrend(datapointLabel, condColumnName));
                        displayName = datapointLabel.getDataPointLabel() + "_" + condDisplayName;
                        displayName = displayName.replaceAll(SPACE, "_");
                        column.setDisplayName(displayName);
                        displayColumns.put(column.getDisplayName(), column);
                    }
                }
            }
            // One time processing for Conditions on measures.
            for (AnalyticCondition condition : conditions) {
                // Measure conditions are matched to a cube measure by field name, and their
                // columns are keyed by the SUM expression so the default-measure loop can detect
                // them.
                if (condition.getType().equals(ConditionType.DIMENSION_MEASURE)) {
                	MeasureMeta measure = getMeasureMetaByName(zsession.getUser(), condition.getAttribute());
                    for (AnalyticsDataPointsLabel datapointLabel : dataPointLabels) {
                        column = new ColumnVO();
                        column.setName(getSelectClauseConditionForTrendTable(datapointLabel, measure.getFieldName()));
                        column.setDbColumnNameForTrend(getConstructedDBColumnNameForTrend(datapointLabel, measure.getFieldName()));
                        displayName = datapointLabel.getDataPointLabel() + "_" + nameResolver.getMeasureDisplayName(measure);
                        displayName = displayName.replaceAll(SPACE, "_");
                        column.setDisplayName(displayName);
                        displayColumns.put(column.getName(), column);
                    }
                }
            }
            // Added Measures that are not having Conditions on them.
            for (MeasureMeta measure : analyticsMeasures) {
                // A default measure whose expression is already a key is skipped, so a measure
                // with a condition is not listed twice. Example: 2 data points, one count
                // condition, one conditioned measure and 2 default measures including that one
                // give 1 + 2 + 2 + 2 = 7 columns.
                for (AnalyticsDataPointsLabel datapointLabel : dataPointLabels) {
                    column = new ColumnVO();
                    String measureColumnName = getSelectClauseConditionForTrendTable(datapointLabel, measure.getFieldName());
                    if (!displayColumns.containsKey(measureColumnName)) {
                        column.setName(measureColumnName);
                        column.setDbColumnNameForTrend(getConstructedDBColumnNameForTrend(datapointLabel, measure.getFieldName()));
                        displayName = datapointLabel.getDataPointLabel() + "_" + nameResolver.getMeasureDisplayName(measure);
                        displayName = displayName.replaceAll(SPACE, "_");
                        column.setDisplayName(displayName);
                        displayColumns.put(measureColumnName, column);
                    }
                }
            }
            // The array keeps the map's insertion order, which is the column order sent to the
            // engine.
            return displayColumns.values().toArray(new ColumnVO[displayColumns.values().size()]);
        } finally {
            dao.close();
        }
    }

    /**
     * Builds the select expression that sums a column for one data point.
     * @param datapoint
     * @param columnName
     * @return String
     */
    private String getSelectClauseConditionForTrendTable(final AnalyticsDataPointsLabel datapoint, final String columnName) {
        // Example: node id "17" and column "amount" give
        // "SUM(IF(datapoint=17,amount,0))17_amount", the sum expression followed directly by its
        // alias.
        String datapointNodeId = datapoint.getDataPointNodeId();
        return "SUM(IF(datapoint=" + datapointNodeId + "," + columnName + ",0))" + datapointNodeId + "_" + columnName;
    }
    
    /**
     * Returns just the alias part, "<node id>_<column>", matching the end of the select expression
     * for the same data point and column.
     */
    private String getConstructedDBColumnNameForTrend(final AnalyticsDataPointsLabel datapoint, final String columnName) {
        return datapoint.getDataPointNodeId() + "_" + columnName;
    }
    
    /**
     * Scans a freshly loaded cube meta for the first cube measure whose field name matches
     * case-insensitively and that the user may view; returns null when none matches or the cube is
     * not found.
     */
    private MeasureMeta getMeasureMetaByName(final ACUser acUser, final String measureName) {
		CubeMeta cubeMeta = null;
		try
		{
		    // The cube meta is loaded again by primary key through the cube meta home rather than
		    // taken from the session object.
		    cubeMeta = ModelUtil.getCubeMetaHome().findByPrimaryKey(zsession.getCubeMeta().getId());
		}
		catch (ObjectNotFoundException onfe)
		{
			// A missing cube is logged at debug level and leaves cubeMeta null, so the method
			// returns null.
			LOGGER.debug("getMeasureMetaByName", " ignoring object not found");
		}

		if (cubeMeta != null)
        {
		    for (MeasureMeta measureMeta : cubeMeta.getMeasureMetas())
		    {
			if (measureMeta.isCubeMeasure() && measureMeta.getFieldName().equalsIgnoreCase(measureName) && canViewThisMeasure(acUser, measureMeta))
			{
			    return measureMeta;
			}
		    }
	    }

        return null;
    }
    
    /**
     * Returns the first cube measure of the reloaded cube meta that the user may view, or null
     * when the cube is missing or none qualify.
     */
    private MeasureMeta getFirstVisibleMeasure(final ACUser acUser) {
        CubeMeta cubeMeta = null;
        try {
            cubeMeta = ModelUtil.getCubeMetaHome().findByPrimaryKey(zsession.getCubeMeta().getId());
        } catch (ObjectNotFoundException onfe) {
            LOGGER.debug("getMeasureMetaByName", " ignoring object not found");
        }

        if (cubeMeta != null) {
            for (MeasureMeta measureMeta : cubeMeta.getMeasureMetas()) {
                if (measureMeta.isCubeMeasure() && canViewThisMeasure(acUser, measureMeta)) {
                    return measureMeta;
                }
            }
        }

        return null;
    }  
    
    /**
     * This method will check for both view and viewdata
     * 
     * @param acUser
     * @param measureMeta
     * @return boolean
     */
    private static boolean canViewThisMeasure(final ACUser acUser, final MeasureMeta measureMeta) {
        // Both the view-data and the view permission on the measure must be granted.
        return CubemACLUtil.hasViewDataPermission(acUser, measureMeta) && CubemACLUtil.hasViewPermission(acUser, measureMeta);
    }
    
    /**
     * Returns analytic chart states.
     * @param xml {@link StringBuilder}
     * @param analyticChartState {@link AnalyticChartState}
     */
    public void createAnalyticsChartState(final StringBuilder xml, final AnalyticChartState analyticChartState) {
        // The four chart state values are written as attributes of one AnalyticChartState element.
        Map<String, String> attr = new LinkedHashMap<String, String>();
        attr.put("Level", analyticChartState.getLevel());
        attr.put("SORTBY", analyticChartState.getSortBy());
        attr.put("SORTORDER", analyticChartState.getSortOrder());
        attr.put("LIMITBY", analyticChartState.getLimitBy());
        xml.append(XMLTagWriter.writeSimpleTag("AnalyticChartState", attr));        
    }

    /**
     * Constructs chart column.
     * @param panel {@link DashboardPanel}
     * @param xml {@link StringBuilder}
     * 
     * @throws DashboardBusinessException {@link DashboardBusinessException}
     */
    public void createChartColumn(final DashboardPanel panel, final StringBuilder xml) throws DashboardBusinessException {
        // Nothing is written when no chart column is found; any failure is wrapped in a
        // DashboardBusinessException.
        try {
            ColumnVO column = populateChartColumn(panel);
            
            if (column != null) {
                Map<String, String> attr = new LinkedHashMap<String, String>();
                attr.put("name", column.getName());
                attr.put("displayName", column.getDisplayName());
                xml.append(XMLTagWriter.writeSimpleTag("AnalyticChartColumn", attr));
            }            
        } catch (Exception ex) {
            throw new DashboardBusinessException("error.com.melnenix.analytics.unknownError", ex);
        }
    }

    /**
     * Populates chart column based on the type of conditions.
     * @param panel {@link DashboardPanel}
     * @return ColumnVO object
     */
    private ColumnVO populateChartColumn(final DashboardPanel panel) throws Exception {
        String reportId = panel.getPanelContent().getAnalyticsReportId();

        // A trend condition is read for the panel's report and must be non-null, which limits this
        // path to trend reports.
        CubeDAO cubeDao = CubeDAOFactory.getCubeDAO(zsession.getCubeMeta().getId());
        TrendAnalyticCondition trendCondition = cubeDao.getTrendAnalyticCondition(reportId, zsession.getUser().getLocale());

        List<AnalyticCondition> conditions = getAnalyticsConditions(reportId);
        ACUser acUser = zsession.getUser();
        String baseDimension = conditions.get(0).getCategory();
        // The user's default measures for the base dimension serve as the continuous-trend
        // fallback.
        List<MeasureMeta> analyticsMeasures = getDefaultMeasureForAnalytics(baseDimension);

        // Discrete trends chart the first increase/decrease condition; continuous
        // trends chart the first non-attribute condition, else a default measure.
        if (trendCondition.getTrendType().equalsIgnoreCase("discrete")) {
            AnalyticCondition conditionFound = null;

            for (AnalyticCondition condition : conditions) {
                // Operators are matched case-insensitively against the raw operator strings
                // "Increased By" and "Decreased By", not their localized display names.
                if ((condition.getOperator().equalsIgnoreCase("Increased By") || condition.getOperator().equalsIgnoreCase("Decreased By"))
                        && (!condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE))) {
                    conditionFound = condition;
                    break;
                }
            }

            if (conditionFound != null) {
                // A count condition yields the column name and display name from AnalyticUtil,
                // with no data point prefix.
                if (conditionFound.getType().equals(ConditionType.DIMENSION_COUNT)) {
                    String condColumnName = AnalyticUtil.getNameForTrendDimCountCondition(conditionFound);
                    String condDisplayName = AnalyticUtil.getDisplayNameForTrendDimCountCondition(conditionFound);
                    ColumnVO temp = new ColumnVO();
                    temp.setName(condColumnName);
                    temp.setDisplayName(condDisplayName);
                    return temp;
                }

                // A measure condition yields the measure's field name, with its stored name, not
                // the localized one, as display name.
                if (conditionFound.getType().equals(ConditionType.DIMENSION_MEASURE)) {
                	MeasureMeta measure = getMeasureMetaByName(acUser, conditionFound.getAttribute());
                	ColumnVO temp = new ColumnVO();
                    temp.setName(measure.getFieldName());
                    temp.setDisplayName(measure.getName());
                    return temp;
                }
            }
            // A discrete trend with no increase or decrease condition, or whose matching condition
            // is neither count nor measure, charts nothing.
            return null;
        } else if (trendCondition.getTrendType().equalsIgnoreCase("continuous")) {
            AnalyticCondition conditionFound = null;

            for (AnalyticCondition condition : conditions) {
                // A continuous trend charts the first condition that is not a dimension attribute.
                if (!condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE)) {
                    conditionFound = condition;
                    break;
                }
            }

            if (conditionFound != null) {
                if (conditionFound.getType().equals(ConditionType.DIMENSION_COUNT)) {
                    String condColumnName = AnalyticUtil.getNameForTrendDimCountCondition(conditionFound);
                    String condDisplayName = AnalyticUtil.getDisplayNameForTrendDimCountCondition(conditionFound);
                    ColumnVO temp = new ColumnVO();
                    temp.setName(condColumnName);
                    temp.setDisplayName(condDisplayName);
                    return temp;
                }

                if (conditionFound.getType().equals(ConditionType.DIMENSION_MEASURE)) {
                	MeasureMeta measure = getMeasureMetaByName(acUser, conditionFound.getAttribute());
                    ColumnVO temp = new ColumnVO();
                    temp.setName(measure.getFieldName());
                    temp.setDisplayName(measure.getName());
                    return temp;
                }
            }

            // With no such condition the first default measure is charted, then the first visible
            // cube measure; with neither, nothing is charted.
            if (conditionFound == null) {
            	MeasureMeta measure = null;
                if (!analyticsMeasures.isEmpty()) {
                    measure = analyticsMeasures.get(0);
                }

                if(measure == null) {
                    measure = getFirstVisibleMeasure(acUser);
                }
                
                if(measure != null) {
                    ColumnVO temp = new ColumnVO();
                    temp.setName(measure.getFieldName());
                    temp.setDisplayName(measure.getName());
                    return temp; 
                }
            }
            // A continuous trend whose found condition is neither count nor measure also returns
            // null.
            return null;
        }
        // Any trend type other than discrete or continuous yields no chart column.
        return null;
    }
}
