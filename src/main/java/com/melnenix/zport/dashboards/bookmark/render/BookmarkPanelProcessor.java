/*
 * Renders a bookmarked dashboard panel into a LaTeX document, either as a chart image or as a
 * multi-page table, with a table of the applied filters placed before it. executeRequest picks the
 * path. Both paths build a rollup request through initializeRollupContext, whose SQL WHERE clause
 * comes from calculateFilterWhereClause merging bookmark, panel and security filters into lists of
 * leaf node ids. The OLAP service returns a TreeNode tree: the chart path turns it into one data
 * set per display measure and writes a JPEG into the LaTeX root directory, while the table path
 * flattens it depth-first into rows of formatted strings. The olapService field is assigned in
 * executeRequest, so the filter and total helpers depend on that call having run first.
 */
package com.melnenix.zport.dashboards.bookmark.render;

import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.ZPortErrorCodes;
import com.melnenix.zport.dashboards.AbstractPanelProcessor;
import com.melnenix.zport.dashboards.helper.PDFGenerator;
import com.melnenix.zport.dashboards.request.BookmarkChartPanel;
import com.melnenix.zport.dashboards.request.BookmarkPanel;
import com.melnenix.zport.dashboards.request.BookmarkTablePanel;
import com.melnenix.zport.dashboards.request.ChartPreferences;
import com.melnenix.zport.dashboards.request.DashboardExportRequest;
import com.melnenix.zport.dashboards.request.DashboardPanel;
import com.melnenix.zport.dashboards.request.Filter;
import com.melnenix.zport.dashboards.request.MeasureInfo;
import com.melnenix.zport.dashboards.service.olap.ChartDataService;
import com.melnenix.zport.dashboards.service.olap.DetailColumn;
import com.melnenix.zport.dashboards.service.olap.Dimension;
import com.melnenix.zport.dashboards.service.olap.DimensionNode;
import com.melnenix.zport.dashboards.service.olap.Measure;
import com.melnenix.zport.dashboards.service.olap.OlapException;
import com.melnenix.zport.dashboards.service.olap.OlapService;
import com.melnenix.zport.dashboards.service.olap.TreeNode;
import com.melnenix.zport.dashboards.service.olap.impl.DetailColumnImpl;
import com.melnenix.zport.dashboards.service.olap.impl.OlapServiceImpl;
import com.melnenix.zport.dashboards.service.olap.impl.RollupRequestContextImpl;
import com.melnenix.zport.dashboards.service.olap.impl.SortAttributeImpl;
import com.melnenix.zport.dashboards.util.DashboardUtil;
import com.melnenix.zport.dashboards.util.FormatUtil;
import com.melnenix.zport.dashboards.util.il8n.EmLocalizationManager;
import com.ibm.icu.text.DecimalFormat;

import ilog.views.chart.IlvChart;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.java2tex.core.ColumnMeta;
import org.java2tex.core.LatexDocument;
import org.java2tex.core.LatexGraphics;
import org.java2tex.custom.MultiPageTable;

/**
 * This {@link BookmarkPanelProcessor} is used to generate latex output for both
 * Bookmark Chart and Bookmark Table
 */
public class BookmarkPanelProcessor extends AbstractPanelProcessor {

    private static final Logger log = Logger.getLogger(BookmarkPanelProcessor.class);

    /**
     * Character cap on the comma-joined node hierarchy text shown for one filter; getFilterStr
     * cuts the text once it reaches this length.
     */
    private static final int MAX_FILTER_DISPLAY_LIMIT = 100;

    /**
     * Supplies the locale, number and date formats, virtual currency settings and the file name
     * used for the chart image.
     */
    private DashboardExportRequest request;

    /**
     * Built from the inherited connection in executeRequest; calculateFilterWhereClause and the
     * percent-of-total lookups read it, so they need executeRequest to have run first.
     */
    private OlapService olapService = null;

    /**
     * Localized labels for the filter table; loaded in the constructor and loaded again in
     * addFilterDisplay if still null.
     */
    private ResourceBundle bundle = null;

    /**
     * Built once from the request's number format and used for every measure cell in the table.
     */
    protected DecimalFormat decimalFormat;

    /**
     * Target format for date attribute cells; standardDateFormat below is passed to
     * FormatUtil.formatDate alongside it as the yyyy-MM-dd form.
     */
    protected DateFormat dateFormat;
    private SimpleDateFormat standardDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Reads every format setting from the request up front; the OLAP service is not created here
     * but on each executeRequest call.
     */
    public BookmarkPanelProcessor(DashboardExportRequest request) {
        this.request = request;
        bundle = getBundle();
        decimalFormat = FormatUtil.getDecimalFormat(request.getNumberFormat());
        dateFormat = new SimpleDateFormat(request.getDateFormat());
    }

    /**
     * A non-empty panel error message is written as plain text in place of any chart or table.
     * Otherwise the view type "bookmarkgraph", in any case, selects the chart path and the panel
     * must be a BookmarkChartPanel; every other view type is cast to BookmarkTablePanel, so a
     * mismatched panel class fails with ClassCastException.
     */
    @Override
    public void executeRequest(PDFGenerator manager, LatexDocument doc, DashboardPanel panel) throws ZPortException {
        // Created first because the filter and percent-of-total helpers called below read this
        // field.
        olapService = new OlapServiceImpl(connection);
        if (panel.getErrorMessage() != null && !panel.getErrorMessage().equals("")) {
            doc.add(panel.getErrorMessage());
        }

        else if (panel.getViewType().equalsIgnoreCase("bookmarkgraph")) {
            createBookMarkChart(manager.getLatexRootDir(), doc, (BookmarkChartPanel) panel);
        }

        else {
            createBookmarkTable(doc, (BookmarkTablePanel) panel);
        }
    }

    /**
     * Adds the filter table first, then fetches the rollup tree, builds one chart data set per
     * display measure, renders the chart to a JPEG in rootDir and references it from a LaTeX
     * figure. An empty result set, whether from the rollup or from the security filter
     * intersection, is reported as a localized message instead of a chart; other OLAP and IO
     * failures become ZPortException.
     */
    private void createBookMarkChart(String rootDir, LatexDocument doc, BookmarkChartPanel panel) throws ZPortException {
        try {
            ChartDataService chartDataService = new ChartDataService();
            IlvDefaultDataSource dataSource = new IlvDefaultDataSource();
            TreeNode node;
            List<String> sumNodeList = new ArrayList<String>();

            /* First render all the filters that have been applied to this chart */
            addFilterDisplay(doc, panel);

            // get the data from the service
            try {
                node = calculateNodesForBookMarkChart(panel);
            } catch (OlapException e) {
                if (e.isEmptyResultSetException()) {
                    doc.add(e.getLocalizedMessage(request.getLocale()));
                    return;
                }

                throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, e);
            }

            /* Removing all previous datasets from datasource. */
            if (dataSource.getDataSetCount() > 0) {
                for (int i = 0; i < dataSource.getDataSetCount(); i++) {
                    dataSource.setDataSet(i, null);
                }
            }

            /* % Of Drill Point */
            Map<String, Double> drillPointMeasures = null;
            // Percent of drill point uses the non-calculated measure values at the root of this
            // rollup, the node the chart starts from; the map stays null when the option is off.
            if (panel.isDisplayPercentOfDrillPoint()) {
                drillPointMeasures = new HashMap<String, Double>();
                for (Measure measure : panel.getCubeMeasures()) {
                    if (!measure.isCalculatedMeasure())
                        drillPointMeasures.put(measure.getName(), node.getMeasureValue(measure.getName()).doubleValue());
                }
            }

            // Percent of total needs a separate cube root fetched with includeContext false, so
            // only security filters apply; when the option is off the map is left empty rather
            // than null.
            Map<String, Double> topOfCubeMeasures = new HashMap<String, Double>();
            if (panel.isDisplayPercentOfTotal()) {
                RollupRequestContextImpl context = new RollupRequestContextImpl();
                context.setDimension(panel.getDimension());
                context.setAllMeasures(panel.getCubeMeasures());
                context.setFilterSqlWhereClause(calculateFilterWhereClause(panel, false));
                context.setVirtualCurrencyConversionFactor(request.getVirtualCurrencyConversionFactor());

                TreeNode topTotalNode = olapService.getRootNode(context);

                topOfCubeMeasures = new HashMap<String, Double>();
                for (Measure measure : panel.getCubeMeasures()) {
                    if (!measure.isCalculatedMeasure())
                        topOfCubeMeasures.put(measure.getName(), topTotalNode.getMeasureValue(measure.getName()).doubleValue());
                }
            }

            /* Created and add datasets for each measure in Measure List */
            IlvDefaultDataSet ds = null;
            List<Measure> measureList = panel.getDisplayMeasures();
            // Each display measure becomes its own data set in display order, with labels limited
            // to the configured number of characters and both percentage maps passed along.
            for (int i = 0; i < measureList.size(); i++) {
                MeasureInfo measure = (MeasureInfo) measureList.get(i);

                ds = chartDataService.createDataset(node, measure, panel.getChartPreferences().getNumOfChars(), request.getLocale(),
                        topOfCubeMeasures, drillPointMeasures, panel.getCubeMeasures());
                dataSource.addDataSet(ds);

                // populate list of sumOfRestMap nodes within the dataset
                sumNodeList.add(getSumNodeString(ds.getProperty("sumOfRestMap"), measure));

            }

            BookMarkChartUtil chartUtil = new BookMarkChartUtil();
            ChartPreferences chartPreferences = panel.getChartPreferences();

            IlvChart chart = chartUtil.getChart(dataSource, chartPreferences, request.getLocale());
            // Paint the chart and create a buffered image
            int width = DashboardUtil.getDesiredChartWidth(chartPreferences.getWidth());
            int height = DashboardUtil.getDesiredChartHeight(chartPreferences.getHeight());

            BufferedImage image = chart.toImage(width, height, null);
            // The image name is the decoded request file name with spaces turned into hyphens,
            // plus a millisecond timestamp: "Q1 Sales" becomes "Q1-Sales-<millis>.jpg", so exports
            // made in different milliseconds get different names.
            StringBuffer title = new StringBuffer(DashboardUtil.decode(request.getFileName()).replaceAll(" ", "-"));
            /*
             * Adding the timestamp to the image file name
             */
            title.append("-").append(System.currentTimeMillis()).append(".jpg");
            log.debug("BOOKMARKCHART : image location = " + rootDir + System.getProperty("file.separator") + title.toString());
            File imageFile = new File(rootDir + System.getProperty("file.separator") + title.toString());
            // The decoded file name can contain path parts such as "..", so the canonical path
            // check rejects any name that lands outside rootDir before the image is written.
            if (!isInsideDirectory(new File(rootDir + System.getProperty("file.separator")), imageFile)) {
                throw new IOException("Image file name resolves outside of the output directory: " + title.toString());
            }
            ImageIO.write(image, "JPEG", imageFile);

            // Now add to book the image path
            LatexGraphics aeJpeg = new LatexGraphics(title.toString());
            // The figure refers to the bare file name, relative to the LaTeX root directory, and
            // is sized in centimetres converted from the same pixel size used to render the image.
            aeJpeg.setWidth(DashboardUtil.convertPixelToCentimeters(width) + "cm");
            aeJpeg.setHeight(DashboardUtil.convertPixelToCentimeters(height) + "cm");
            aeJpeg.setCaption(DashboardUtil.escapeMathAndSpecialCharacter(panel.getPanelName()));

            doc.addFigure(aeJpeg);

        } catch (IOException e) {
            log.error("\n IOException in createBookMarkChart() ", e);
            throw new ZPortException(ZPortErrorCodes.IO_EXCEPTION, e);
        } catch (OlapException e) {

            throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, e);
        }
    }

    /**
     * Compares canonical paths, so ".." segments are resolved before the check. The appended
     * separator stops a sibling such as /out2/x.jpg from matching base /out: the base becomes
     * "/out/", and /out/../etc/x resolves to /etc/x, which fails.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Standalone entry point that prints the image formats ImageIO can write, such as the JPEG
     * format used for the chart; nothing in this class calls it.
     */
    public static void main(String[] args) {
        for (String s : ImageIO.getWriterFormatNames())
            System.out.println(s);
    }

    /**
     * Walks the rollup tree depth-first in pre-order and adds one row per node, so each parent row
     * comes before its children. A row holds the dimension attribute values first and then the
     * display measure values, all as escaped strings; numCols must equal attributes plus display
     * measures, or the array index overflows.
     */
    private void populateDisplayNodes(TreeNode root, BookmarkTablePanel panel, List<String[]> displayNodes, int numCols,
            Map<String, Double> drillPointMeasures, Map<String, Double> topOfCubeMeasures) {
        String[] nodeDisplayValues = new String[numCols];

        int i = 0;
        for (DetailColumn attr : panel.getDimension().getDimensionAttributes()) {
            // Only the first attribute column of non-root nodes is indented; the root at level 0
            // and all other columns are printed flat.
            if (i == 0 && root.getLevel() > 0) { // first column is dimension
                // column
                // add spaces for level
                if (root.getActualChildCount() == 0 && root.getNodeType() != TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN && root.getNodeType() != TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN
                        && root.getLevel() != 1) {
                    // Real leaves below level 1 get a "--" marker after the indent, while virtual
                    // sum rows and level 1 nodes never do; for example, a leaf at level 3 named
                    // Paris shows as "$~~~~~~$--Paris".
                    nodeDisplayValues[i] = addLevels(root.getLevel()) + "--"
                            + DashboardUtil.replaceSpecialCharacters(root.getAtributeValue(attr.getName()));
                } else {
                    nodeDisplayValues[i] = addLevels(root.getLevel()) + DashboardUtil.replaceSpecialCharacters(root.getAtributeValue(attr.getName()));
                }
            } else {
                nodeDisplayValues[i] = DashboardUtil.replaceSpecialCharacters(root.getAtributeValue(attr.getName()));
                // Date attribute values are reformatted from the yyyy-MM-dd form into the
                // request's date format; blank values are left as they are.
                if (StringUtils.isNotBlank(nodeDisplayValues[i]) && attr.getColumnType().equalsIgnoreCase("date")) {
                    nodeDisplayValues[i] = FormatUtil.formatDate(nodeDisplayValues[i], standardDateFormat, dateFormat);
                }
            }
            i++;
        }

        // i continues from the attribute count, so measures fill the columns after the attributes,
        // in display order.
        for (Measure measure : panel.getDisplayMeasures()) {
            double mValue = 0.0;
            if (measure.isCalculatedInCalculated()) {
                root.addMeasureValueToTreeNodeIfRequired(measure, panel.getCubeMeasures());
            }

            // A non-hybrid calculated measure missing from the node's map is evaluated from the
            // node's measures and the two percentage maps, then passed to sumMeasure on the node;
            // if the map already holds it, the stored value is used.
            if (measure.isCalculatedMeasure() && !measure.isHybrid()) {
                if (!root.getMeasuresMap().containsKey(measure.getName())) {
                    mValue = measure.evaluate(root.getMeasuresMap(), topOfCubeMeasures, drillPointMeasures);
                    root.sumMeasure(measure.getName(), mValue);
                } else {
                    mValue = root.getMeasureValue(measure.getName()).doubleValue();
                }
            } else {
                mValue = root.getMeasureValue(measure.getName()).doubleValue();
            }

            // A non-zero conversion factor means virtual currency is active, so values are
            // formatted with the request's currency symbol; zero means plain formatting.
            if (request.getVirtualCurrencyConversionFactor() != 0.0) {
                nodeDisplayValues[i] = DashboardUtil.escapeMathAndSpecialCharacter(measure.formatMeasureValue(mValue, decimalFormat,
                        request.getVirtualCurrencySymbol()));
            } else {
                nodeDisplayValues[i] = DashboardUtil.escapeMathAndSpecialCharacter(measure.formatMeasureValue(mValue, decimalFormat));
            }
            i++;
        }
        displayNodes.add(nodeDisplayValues);

        // Children may be null for leaves; the recursion shares the same displayNodes list, so
        // rows accumulate in traversal order.
        TreeNode[] children = root.getChildren();
        if (children != null) {
            for (TreeNode childNode : children) {
                populateDisplayNodes(childNode, panel, displayNodes, numCols, drillPointMeasures, topOfCubeMeasures);
            }
        }
    }

    /**
     * Builds an indent of two "~" per level inside "$...$" math mode, so level 2 gives "$~~~~$"
     * and level 0 gives "$$".
     */
    private static String addLevels(int level) {
        StringBuilder sb = new StringBuilder("$");
        for (int i = 1; i <= level; i++) {
            sb.append("~~");
        }
        sb.append("$"); // adding math mode characters
        return sb.toString();
    }

    /**
     * Builds headers from attributes first and then display measures, matching the column order
     * populateDisplayNodes fills. It then adds the filter table, fetches the rollup tree, computes
     * the percentage maps, builds the rows and adds the multi-page table to doc. An empty rollup
     * result is reported as a localized message after the filter table.
     */
    private void createBookmarkTable(LatexDocument doc, BookmarkTablePanel panel) throws ZPortException {

        List<String[]> data = new ArrayList<String[]>();

        // prepare headers based on columns whose will be displayed to user.
        int numCols = panel.getDimension().getDimensionAttributes().size() + panel.getDisplayMeasures().size();
        String[] headers = new String[numCols];
        char[] alignments = new char[numCols];
        int i = 0;
        for (DetailColumn dc : panel.getDimension().getDimensionAttributes()) {
            headers[i] = DashboardUtil.replaceSpecialCharacters(dc.getDisplayName());
            alignments[i] = 'l';
            i++;
        }
        for (Measure measure : panel.getDisplayMeasures()) {
            headers[i] = DashboardUtil.replaceSpecialCharacters(measure.getDisplayName());
            alignments[i] = 'r';
            i++;
        }

        addFilterDisplay(doc, panel);
        TreeNode node;
        try {
            node = calculateNodesForBookMarkTable(panel);
        } catch (OlapException e) {
            if (e.isEmptyResultSetException()) {
                doc.add(e.getLocalizedMessage(request.getLocale()));
                return;
            }
            throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, e);
        }
        /* % Of Drill Point */
        Map<String, Double> drillPointMeasures = null;
        // As in the chart path, drill-point values come from the rollup root and stay null when
        // the option is disabled.
        if (panel.isDisplayPercentOfDrillPoint()) {
            drillPointMeasures = new HashMap<String, Double>();
            for (Measure measure : panel.getCubeMeasures()) {
                if (!measure.isCalculatedMeasure())
                    drillPointMeasures.put(measure.getName(), node.getMeasureValue(measure.getName()).doubleValue());
            }
        }

        Map<String, Double> topOfCubeMeasures = new HashMap<String, Double>();
        // Cube totals use only security filters, because includeContext is false; the
        // OlapException from building that clause is wrapped here because this method has no outer
        // catch for it.
        if (panel.isDisplayPercentOfTotal()) {
            RollupRequestContextImpl context = new RollupRequestContextImpl();
            context.setDimension(panel.getDimension());
            context.setAllMeasures(panel.getCubeMeasures());
            try {
                context.setFilterSqlWhereClause(calculateFilterWhereClause(panel, false));
            } catch (OlapException e) {
                throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, e);
            }
            context.setVirtualCurrencyConversionFactor(request.getVirtualCurrencyConversionFactor());
            TreeNode topTotalNode = olapService.getRootNode(context);

            topOfCubeMeasures = new HashMap<String, Double>();

            for (Measure measure : panel.getCubeMeasures()) {
                if (!measure.isCalculatedMeasure())
                    topOfCubeMeasures.put(measure.getName(), topTotalNode.getMeasureValue(measure.getName()).doubleValue());
            }
        }

        populateDisplayNodes(node, panel, data, numCols, drillPointMeasures, topOfCubeMeasures);

        // The 15 cm table width is split evenly across the columns: 4 columns give 3.75 cm each.
        float perColumnWidth = 15f / headers.length;

        MultiPageTable bigTable = new MultiPageTable(DashboardUtil.escapeMathAndSpecialCharacter(panel.getPanelName()));
        bigTable.setId(doc.getNewTableId());
        bigTable.hasShading(true);
        String align = StringUtils.EMPTY;

        // Every column gets a left rule and only the last adds the closing right rule: with 4
        // columns the specs are "|p{3.75cm}" three times, then "|p{3.75cm}|".
        for (int index = 0; index < headers.length; index++) {
            if (index == headers.length - 1) {
                align = "|p{" + perColumnWidth + "cm}|";
            } else {
                align = "|p{" + perColumnWidth + "cm}";
            }
            ColumnMeta column = new ColumnMeta(1, align, true);
            column.setHeader(headers[index]);
            bigTable.addColumn(column);
        }

        StringBuilder row = null;
        // Cells are joined with " & " and the trailing separator is cut: ["A","12"] builds "A & 12
        // & ", which is cut at its last "&" to "A & 12 ".
        for (String[] rw : data) {
            row = new StringBuilder();

            for (String content : rw) {
                row.append(content);
                row.append(" & ");
            }
            if (row.toString().trim().endsWith("&"))
                row = new StringBuilder(row.substring(0, row.lastIndexOf("&")));
            bigTable.addRow(row.toString());
        }
        doc.addTable(bigTable);
    }

    /**
     * Rolls up one level below the node chosen by the panel filter on the chart's own dimension,
     * or below the dimension root, id 0, when there is no such filter. If several panel filters
     * name that dimension the last one wins, and only its first node is used.
     */
    private TreeNode calculateNodesForBookMarkChart(BookmarkChartPanel panel) throws OlapException {
        OlapService olapService = new OlapServiceImpl(connection);
        RollupRequestContextImpl context = new RollupRequestContextImpl();
        initializeRollupContext(context, panel);

        List<Filter> panelFilters = panel.getPanelFilters();
        int nodeId = 0;
        for (Filter filter : panelFilters) {
            if (filter.getDimName().equalsIgnoreCase(panel.getDimension().getName())) {
                nodeId = filter.getNodes().get(0);
            }
        }

        context.setRootNodeId(nodeId);
        context.setRootLevel(olapService.getNodeLevel(panel.getDimension().getName(), nodeId));

        // Replaces the desired level set by initializeRollupContext, and the chart starts from
        // empty expanded and collapsed sets instead of the user's tree state.
        context.setDesiredLevel(1);
        context.setCollapsedNodes(new HashSet<Integer>());
        Set<Integer> expandedSet = new HashSet<Integer>();
        context.setExpandedNodes(expandedSet);
        context.setNodeTraversalInfo(new HashMap<Integer, Integer>());

        // With hybrid measures the root itself is marked expanded and the desired level moves one
        // below the root level; the traversal info records the row offset already set by
        // initializeRollupContext.
        if (!context.getHybridMeasures().isEmpty()) {
            // expand next level if there are hybrid measures
            context.setDesiredLevel(context.getRootLevel() + 1);
            expandedSet.add(nodeId);
            context.getNodeTraversalInfo().put(nodeId, context.getBeginIndex());
        }
        context.setBeginIndex(panel.getRollupPreferences().getRowOffset());
        context.setVirtualCurrencyConversionFactor(request.getVirtualCurrencyConversionFactor());
        /* Now proper rollup request is created. execute rollup to get data. */
        TreeNode rootNode = olapService.getDimensionRollup(context);

        // A filtered node whose rollup has no children is re-rooted at its parent, with the parent
        // marked expanded, and the rollup is run again from there.
        if (nodeId > 0 && rootNode.getChildren() == null) {
            DimensionNode dimensionNode = null;
            if (nodeId > 0) {
                dimensionNode = olapService.getNode(panel.getDimension().getName(), nodeId, this.getAttributeAsString(panel.getDimension().getDimensionAttributes()));
                nodeId = dimensionNode.getParentId();
                expandedSet.add(nodeId);
                context.setRootNodeId(nodeId);
                context.setRootLevel(olapService.getNodeLevel(panel.getDimension().getName(), nodeId));
                rootNode = olapService.getDimensionRollup(context);
            }
        }

        return rootNode;
    }

    /**
     * Null input gives an empty list rather than null.
     */
    private List<String> getAttributeAsString(List<DetailColumn> attributes) {
        List<String> stringList = new ArrayList<String>();
        if (attributes == null)
            return stringList;
        for (DetailColumn column : attributes) {
            stringList.add(column.getName());
        }
        return stringList;
    }

    /**
     * Tables always start at the dimension root and follow the user's expanded and collapsed nodes
     * and the traversal positions saved with the panel.
     */
    private TreeNode calculateNodesForBookMarkTable(BookmarkTablePanel panel) throws OlapException {
        RollupRequestContextImpl context = new RollupRequestContextImpl();
        initializeRollupContext(context, panel);
        context.setRootNodeId(0);
        context.setRootLevel(0);
        context.setCollapsedNodes(panel.getUserCollapsedNodes());
        context.setExpandedNodes(panel.getUserExpandedNodes());
        context.setNodeTraversalInfo(panel.getNodeTraversalInfo());

        /* Now proper rollup request is created. execute rollup to get data. */
        OlapService olapService = new OlapServiceImpl(connection);
        return olapService.getDimensionRollup(context);
    }

    /**
     * Fills the context fields shared by both paths: dimension, locale, a WHERE clause that
     * includes context filters, measures, paging and expand levels from the rollup preferences,
     * and sorting. Callers then override the root, the levels and the node state as they need.
     */
    private void initializeRollupContext(RollupRequestContextImpl context, BookmarkPanel panel) throws OlapException {
        Dimension dimension = panel.getDimension();
        context.setDimension(dimension);
        context.setLocale(request.getLocale());
        // Can throw the empty-resultset OlapException when a security filter and a context filter
        // share no leaf nodes; both callers turn that into a message.
        context.setFilterSqlWhereClause(calculateFilterWhereClause(panel, true));
        context.setDisplayMeasures(panel.getDisplayMeasures());
        context.setAllMeasures(panel.getCubeMeasures());
        context.setBeginIndex(panel.getRollupPreferences().getRowOffset());
        context.setDefaultExpandLevel(panel.getRollupPreferences().getDefaultExpandLevel());
        context.setDesiredLevel(panel.getRollupPreferences().getDesiredExpandLevel());
        context.setLimit(panel.getRollupPreferences().getNumRowsToDisplay());
        context.setDisplayAttributes(panel.getDimension().getDimensionAttributes());
        // A fresh list copied from the display attributes, so adding a sort column below does not
        // change the display attribute list.
        context.setAttributesToPopulate(new ArrayList<DetailColumn>());
        context.getAttributesToPopulate().addAll(panel.getDimension().getDimensionAttributes());
        context.setVirtualCurrencyConversionFactor(request.getVirtualCurrencyConversionFactor());

        SortAttributeImpl sortAttribute = new SortAttributeImpl();
        sortAttribute.setDescendingSort(panel.getRollupPreferences().isSortDescending());
        sortAttribute.setMeasure(panel.getRollupPreferences().isMeasure());
        sortAttribute.setSortAttributeName(panel.getRollupPreferences().getSortByCol());
        // When sorting by an attribute that is not shown, an extra column with that name is
        // requested so the rollup has values to sort on. The check compares the sort name against
        // display names, while the added column uses it as a column name.
        if (!panel.getRollupPreferences().isMeasure()) {
            boolean viewAttributeContainsSortColumn = false;
            DetailColumn detailColumn = null;
            for (Iterator<DetailColumn> iterator = context.getDisplayAttributes().iterator(); iterator.hasNext();) {
                detailColumn = iterator.next();
                if (detailColumn.getDisplayName().equalsIgnoreCase(sortAttribute.getSortAttributeName())) {
                    viewAttributeContainsSortColumn = true;
                }
            }

            if (!viewAttributeContainsSortColumn) {
                DetailColumnImpl sortColumn = new DetailColumnImpl();
                sortColumn.setName(panel.getRollupPreferences().getSortByCol());
                context.getAttributesToPopulate().add(sortColumn);
            }
        }

        context.setSortAttribute(sortAttribute);
    }

    /**
     * Treats the data set's sumOfRestMap property as a map from key to value list and appends
     * "measure:key:firstValue" for each entry with no separator between entries; for measure Cost
     * and entry Other->[120.0] the result is "Cost:Other:120.0".
     */
    private String getSumNodeString(Object property, MeasureInfo measure) {
        StringBuilder sumNodeString = new StringBuilder();
        Map<String, List<Object>> sumNodeMap = (Map<String, List<Object>>) property;
        Iterator<Map.Entry<String, List<Object>>> itr = sumNodeMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, List<Object>> entry = itr.next();
            sumNodeString.append(measure.getName()).append(":").append(entry.getKey()).append(":")
                    .append(String.valueOf(entry.getValue().get(0)));
        }

        return sumNodeString.toString();
    }

    /**
     * Turns filters into a WHERE clause over leaf node ids, or returns null when no filter
     * applies. With includeContext, bookmark filters are taken first and panel filters replace
     * them per dimension unless the bookmark filter is a multi-select. Security filters always
     * apply and are intersected with any context filter on the same dimension; an empty
     * intersection throws the empty-resultset OlapException.
     */
    private String calculateFilterWhereClause(BookmarkPanel panel, boolean includeContext) throws OlapException {
        // Calculate all context filters and create a map. If there is multiselect,
        // exclude the filter from here.
        Map<String, Filter> contextMap = new LinkedHashMap<String, Filter>();
        if (includeContext) {
            for (Filter f : panel.getBookmarkFilters()) {
                contextMap.put(f.getDimName(), f);
            }

            for (Filter f : panel.getPanelFilters()) {
                if (!isBookmarkMultiKeep(panel, f.getDimName()))
                    contextMap.put(f.getDimName(), f);
            }
        }

        Map<String, Set<Integer>> finalFilters = new HashMap<String, Set<Integer>>();
        /*
         * Take intersection of leaf nodes for same dimension attribute and see if result
         * set is empty.
         */
        for (Filter f : panel.getSecurityFilters()) {
            Filter contextFilter = contextMap.get(f.getDimName());

            Set<Integer> securityFilterLeafNodes = olapService.getLeafNodes(f.getDimName(), f.getNodesAsString());

            if (contextFilter != null) {
                Set<Integer> contextFilterLeafNodes = olapService.getLeafNodes(contextFilter.getDimName(), contextFilter.getNodesAsString());

                // Find intersection.
                securityFilterLeafNodes.retainAll(contextFilterLeafNodes);
                if (securityFilterLeafNodes.isEmpty()) {
                    throw new OlapException("errkey.lmyra.empty.resultset", " Empty resultset!!", null);
                }
                // The context filter is removed here so the loop below does not add it again
                // without the intersection.
                finalFilters.put(f.getDimName(), securityFilterLeafNodes);
                contextMap.remove(f.getDimName());
            } else {
                finalFilters.put(f.getDimName(), securityFilterLeafNodes);
            }
        }

        for (Filter f : contextMap.values()) {
            Set<Integer> contextFilterLeafNodes = olapService.getLeafNodes(f.getDimName(), f.getNodesAsString());
            finalFilters.put(f.getDimName(), contextFilterLeafNodes);
        }

        if (finalFilters.isEmpty()) {
            return null;
        }

        // Example: REGION with leaves {4,7} and YEAR with {2} give "WHERE ( REGION_ID IN (4,7) AND
        // YEAR_ID IN (2))"; dimension order follows HashMap iteration, which leaves the result
        // unchanged because the parts are ANDed.
        StringBuilder sb = new StringBuilder("WHERE (");
        Iterator<String> dimKeys = finalFilters.keySet().iterator();
        while (dimKeys.hasNext()) { // dimension loop
            String dimName = dimKeys.next();
            sb.append(" ").append(dimName).append("_ID IN (");
            Iterator<Integer> nodeIds = finalFilters.get(dimName).iterator();
            while (nodeIds.hasNext()) {
                sb.append(nodeIds.next());
                if (nodeIds.hasNext()) {
                    sb.append(",");
                }
            }
            sb.append(")");
            if (dimKeys.hasNext())
                sb.append(" AND ");
        }
        sb.append(")");

        log.debug("calculateFilterWhereClause() : returning querry - " + sb.toString());

        return sb.toString();
    }

    /**
     * True when a bookmark filter on dimName selects more than one node; the panel filter for that
     * dimension is then skipped in both the WHERE clause and the filter display, so the bookmark's
     * multi-selection stays in force.
     */
    private boolean isBookmarkMultiKeep(BookmarkPanel panel, String dimName) {
        for (Filter f : panel.getBookmarkFilters()) {
            if (f.getDimName().equals(dimName) && f.getNodes().size() > 1)
                return true;
        }
        return false;
    }

    /**
     * Joins the hierarchy text of each node with commas and stores "displayName^text" under
     * dimName, so a later filter on the same dimension replaces the earlier entry.
     */
    private void getFilterStr(String dimName, String dimDisplayName, List<Integer> nodeIds, Map<String, String> filterMap) {

        StringBuilder filterString = new StringBuilder();
        OlapServiceImpl olapServiceImpl = new OlapServiceImpl(connection);
        for (Integer nodeId : nodeIds) {

            filterString.append(olapServiceImpl.getNodeHierarchy(dimName, nodeId));
            filterString.append(",");
            // Once the text reaches 100 characters it is cut to 99 and "..." is appended, and the
            // remaining nodes are skipped: a 112-character string becomes its first 99 characters
            // followed by "...".
            if (filterString.length() >= MAX_FILTER_DISPLAY_LIMIT) {
                filterString = new StringBuilder(filterString.substring(0, 99));
                filterString.append("...");
                break;
            }
        }
        // Drops the trailing comma left by the last node when no truncation happened.
        if (filterString.toString().endsWith(","))
            filterString.setLength(filterString.length() - 1);

        filterMap.put(dimName, dimDisplayName + "^" + filterString.toString());
    }

    /**
     * Adds a two-column Dimension/Filter table titled with the panel name, built from bookmark
     * filters and then panel filters. A panel filter replaces the bookmark entry for its dimension
     * unless that bookmark filter is a multi-select. The table is added only when at least one
     * filter exists.
     */
    private void addFilterDisplay(LatexDocument doc, BookmarkPanel panel) {
        if (bundle == null) {
            bundle = getBundle();
        }

        String filterTextSize = "\\scriptsize ";
        Map<String, String> panelFilters = new HashMap<String, String>();
        for (Filter bkFilter : panel.getBookmarkFilters()) {
            getFilterStr(bkFilter.getDimName(), bkFilter.getDimDisplayName(), bkFilter.getNodes(), panelFilters);
        }
        for (Filter pnlFilter : panel.getPanelFilters()) {
            if (!isBookmarkMultiKeep(panel, pnlFilter.getDimName())) {
                getFilterStr(pnlFilter.getDimName(), pnlFilter.getDimDisplayName(), pnlFilter.getNodes(), panelFilters);
            }
        }
        int numOfRows = panelFilters.size() + 1;
        int cursor = 0;
        String filterTableTitle = filterTextSize + bundle.getString("ui.pdf.label.filters.applied.on") + " "
                + DashboardUtil.escapeMathAndSpecialCharacter(panel.getPanelName());

        MultiPageTable filterTable = new MultiPageTable(filterTableTitle);
        filterTable.setId(doc.getNewTableId());
        filterTable.hasShading(true);

        ColumnMeta col1 = new ColumnMeta(1, "|p{5cm}", true);
        col1.setHeader(bundle.getString("ui.label.Dimension"));
        filterTable.addColumn(col1);

        ColumnMeta col2 = new ColumnMeta(1, "|p{10cm}|", true);
        col2.setHeader(bundle.getString("ui.label.Filter"));
        filterTable.addColumn(col2);
        
        // numOfRows is the filter count plus one, so this holds exactly when some filter exists.
        if (numOfRows >= 2) {
            if (!panelFilters.isEmpty()) {
                for (String str : panelFilters.values()) {
                    if (str != null) {
                        cursor++;
                        // Each value is split at the first "^" back into the display name and the
                        // filter text stored by getFilterStr.
                        String dimName = filterTextSize + DashboardUtil.replaceSpecialCharacters(DashboardUtil.decode(str.substring(0, str.indexOf('^'))));
                        String filter = filterTextSize + DashboardUtil.escapeMathAndSpecialCharacter(str.substring(str.indexOf('^') + 1, str.length()));
                        filterTable.addRow(dimName + " & " + filter);
                    }
                }
            }

            doc.addTable(filterTable);
        }
    }

    /**
     * The bundle is looked up with the request locale, so the labels follow the export's language.
     */
    private ResourceBundle getBundle() {
        return EmLocalizationManager.getBundle("ExpensemapMessagesBundle", request.getLocale());
    }

}
