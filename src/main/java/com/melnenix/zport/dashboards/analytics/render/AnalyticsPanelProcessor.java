/*
 * Turns analytics dashboard panels into LaTeX content for a PDF export. Each panel's report type
 * picks a path that builds a SQL query against an analytics table named after the panel's id,
 * reads the rows over the inherited connection, and formats them with the request's number, date
 * and currency settings. The result is added to the document either as a shaded multi-page table
 * or as a JPEG chart figure. executeRequest is the entry point and loads the message bundle into a
 * field that the report methods reuse. Trend charts first read the datapoint label table, then
 * pivot the result rows into one chart dataset per dimension node.
 */
package com.melnenix.zport.dashboards.analytics.render;

import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.ZPortErrorCodes;
import com.melnenix.zport.dashboards.AbstractPanelProcessor;
import com.melnenix.zport.dashboards.helper.PDFGenerator;
import com.melnenix.zport.dashboards.request.AnalyticsChartPanel;
import com.melnenix.zport.dashboards.request.AnalyticsTablePanel;
import com.melnenix.zport.dashboards.request.ChartPreferences;
import com.melnenix.zport.dashboards.request.DashboardExportRequest;
import com.melnenix.zport.dashboards.request.DashboardPanel;
import com.melnenix.zport.dashboards.util.DashboardUtil;
import com.melnenix.zport.dashboards.util.il8n.EmLocalizationManager;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;

import ilog.views.chart.IlvChart;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.java2tex.core.ColumnMeta;
import org.java2tex.core.LatexDocument;
import org.java2tex.core.LatexGraphics;
import org.java2tex.custom.MultiPageTable;

/**
 *         <p>
 *         The AnalyticsPanelProcessor.java is use to process the analytics
 *         panels and creates final latex document.
 *         </p>
 */
public class AnalyticsPanelProcessor extends AbstractPanelProcessor {

    // data members
    private final static Logger log = Logger.getLogger(AnalyticsPanelProcessor.class);
    /**
     * Supplies the locale, the number and date patterns, the currency conversion factor and
     * symbol, and the export file name used throughout the processor's life.
     */
    private DashboardExportRequest request;

    private String sqlComment = "";

    /**
     * Null until executeRequest runs; each report method reloads it when it is still null before
     * reading the criteria and level labels.
     */
    private ResourceBundle bundle = null;

    /**
     * Built once from the request's number pattern and handed to FormatUtil for every table this
     * processor renders.
     */
    protected DecimalFormat decimalFormat;
    /**
     * Built once from the request's date pattern and handed to FormatUtil to render date columns
     * in tables.
     */
    protected DateFormat dateFormat;

    /**
     * 
     * @param request
     */
    public AnalyticsPanelProcessor(DashboardExportRequest request) {
        this.request = request;

        // Built here once so that every generated select shares the same job tag.
        sqlComment = "/* PDF_EXPORT_JOB_ID:" + request.getRequestId() + " */ ";

        decimalFormat = com.melnenix.zport.dashboards.util.FormatUtil.getDecimalFormat(request
            .getNumberFormat());

        // SimpleDateFormat throws IllegalArgumentException on a malformed pattern, so a bad
        // request date format fails at construction rather than mid-export.
        dateFormat = new SimpleDateFormat(request.getDateFormat());
    }

    /**
     * Creates the latex document.
     * 
     * @param doc
     * @param panel
     * @throws ZPortException
     */
    public void executeRequest(PDFGenerator manager, LatexDocument doc, DashboardPanel panel)
        throws ZPortException {

        // Reloaded on every call so the bundle always follows the locale of this processor's
        // request.
        bundle = getBundle("ExpensemapMessagesBundle");

        // Every panel must be an AnalyticsTablePanel or this cast throws ClassCastException; a
        // trend graph panel must additionally be an AnalyticsChartPanel for the cast in the graph
        // branch.
        AnalyticsTablePanel analyticsPanel = (AnalyticsTablePanel) panel;

        // Matched case-insensitively below; a null type throws NullPointerException at the first
        // comparison unless an error message short-circuits it, and an unknown type adds nothing
        // to the document.
        String reportType = analyticsPanel.getReportType();

        // A non-empty error message replaces the whole report, so no query runs for that panel.
        if (panel.getErrorMessage() != null && !panel.getErrorMessage().equals("")) {
            doc.add(panel.getErrorMessage());
        } else if (reportType.equalsIgnoreCase("DIMENSION")) {
            processDimensionalReport(doc, analyticsPanel);
        } else if (reportType.equalsIgnoreCase("TRANSACTION")) {
            processTransactionReport(doc, analyticsPanel);
        } else if (reportType.equalsIgnoreCase("TREND")) {
            // Trend panels are split by view type; any other view type leaves the document
            // unchanged.
            if (panel.getViewType().equalsIgnoreCase("analyticstable")) {
                processTrendTableReport(doc, (AnalyticsTablePanel) panel);
            } else if (panel.getViewType().equalsIgnoreCase("analyticsgraph")) {
                processTrendChartReport(manager.getLatexRootDir(), doc, (AnalyticsChartPanel) panel);
            }
        } else if (reportType.equalsIgnoreCase("TOPN")) {
            // Top-N shares the dimension path; getSelectQueryForDimReport switches its sort to the
            // first column descending for this type.
            processDimensionalReport(doc, analyticsPanel);
        }
    }

    /**
     * Processes the transaction report and creates latex table. Latex table is
     * added to the latex document.
     * 
     * @param doc
     * @param panel
     * @throws ZPortException
     */
    private void processTransactionReport(LatexDocument doc, AnalyticsTablePanel panel)
        throws ZPortException {

        Statement stmt = null;
        ResultSet rs = null;
        List<String[]> data = new ArrayList<String[]>();

        if (bundle == null) {
            bundle = getBundle("ExpensemapMessagesBundle");
        }

        // With no selected columns there is nothing to select, so a localized error line is
        // written instead of a table.
        if (panel.getColumns().size() == 0) {
            ResourceBundle resourceBundle = getBundle("ExpensemapMessagesBundle");
            doc.add(resourceBundle.getString("errkey.txn.prefernces.error"));
            return;
        }

        try {
            stmt = connection.createStatement();

            // Filled by the query builder with column name to display name, then read by
            // getColumnMeta to pick table headers.
            Map<String, String> columnMap = new HashMap<String, String>(0);

            rs = stmt.executeQuery(getSelectQueryForTxnReport(panel, columnMap));

            ResultSetMetaData rsmd = rs.getMetaData();

            int colCount = rsmd.getColumnCount();

            // Each cell is escaped for LaTeX as it is read, so the rows hold only strings from
            // here on.
            while (rs.next()) {
                String[] row = new String[colCount];
                for (int i = 0; i < colCount; i++) {
                    row[i] = DashboardUtil.escapeMathAndSpecialCharacter(rs.getString(i + 1));
                }
                data.add(row);
            }

            // Both flags false: LEVEL_NUM is not renamed, and headers come from columnMap or fall
            // back to the raw column name.
            List<AnalyticColumnMetaData> columnLabels = Arrays.asList(getColumnMeta(rsmd, false,
                false, columnMap));

            // Measure settings must be applied before formatting, since the formatter needs the
            // currency symbol, digits and type they set.
            setMeasureColumns(columnLabels, panel.getMeasures());

            // The rows printed below are whatever data holds after this call.
            FormatUtil.formatColumnsAndRows(columnLabels, data, decimalFormat, request
                .getVirtualCurrencyConversionFactor(), request.getVirtualCurrencySymbol(),
                dateFormat);

            // Bold localized criteria label followed by the escaped condition text, placed above
            // the table.
            StringBuilder sb = new StringBuilder("{\\textbf{");
            sb.append(bundle.getString("ui.analyticsReport.criteria"));
            sb.append(": }}");
            sb.append(DashboardUtil.escapeMathAndSpecialCharacter(panel.getConditionString()));
            doc.add(sb.toString());

            MultiPageTable table = new MultiPageTable(DashboardUtil
                .escapeMathAndSpecialCharacter(panel.getPanelName()));
            table.setId(doc.getNewTableId());
            table.hasShading(true);

            // Splits 15 cm evenly across all columns, e.g. 6 columns give 2.5 cm each.
            float perColumnWidth = 15f / columnLabels.size();

            String align = "";

            for (int i = 0; i < columnLabels.size(); i++) {
                AnalyticColumnMetaData columnMeta = columnLabels.get(i);
                // Only the last column adds the closing vertical rule, so the borders form one
                // line between columns.
                if (i == columnLabels.size() - 1) {
                    align = "|p{" + perColumnWidth + "cm}|";
                } else {
                    align = "|p{" + perColumnWidth + "cm}";
                }
                ColumnMeta column = new ColumnMeta(1, align, true);
                column.setHeader(DashboardUtil.escapeMathAndSpecialCharacter(columnMeta
                    .getDisplayName()));
                table.addColumn(column);
            }

            StringBuilder row = null;
            // Cells are joined with " & "; the trailing separator is cut at its last ampersand,
            // e.g. {"a","b"} gives "a & b & " and then "a & b ".
            for (String[] rw : data) {
                row = new StringBuilder();
                for (String content : rw) {
                    row.append(content);
                    row.append(" & ");
                }
                if (row.toString().trim().endsWith("&")) {
                    row = new StringBuilder(row.substring(0, row.lastIndexOf("&")));
                }
                table.addRow(row.toString());
            }
            doc.addTable(table);

        } catch (SQLException sqe) {
            // Logged and rethrown under the SQL error code; the other report methods rethrow
            // without logging.
            log.error("SQLException in processTransactionReport : " + sqe);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, sqe);
        }
    }

    /**
     * Processes the dimensional report and creates latex table. Latex table is
     * added to the latex document.
     * 
     * @param doc
     * @param panel
     * @throws ZPortException
     */
    private void processDimensionalReport(LatexDocument doc, AnalyticsTablePanel panel)
        throws ZPortException {

        Statement stmt = null;
        ResultSet rs = null;
        List<String[]> data = new ArrayList<String[]>();

        if (bundle == null) {
            bundle = getBundle("ExpensemapMessagesBundle");
        }

        try {
            stmt = connection.createStatement();

            Map<String, String> columnMap = new HashMap<String, String>(0);

            // Unlike the transaction path there is no empty-column check here, so an empty column
            // list still builds a query with the level and base name.
            rs = stmt.executeQuery(getSelectQueryForDimReport(panel, columnMap));

            ResultSetMetaData rsmd = rs.getMetaData();

            int colCount = rsmd.getColumnCount();

            while (rs.next()) {
                String[] row = new String[colCount];
                for (int i = 0; i < colCount; i++) {
                    // LEVEL_NUM is printed one lower than stored, e.g. 1 becomes 0, which matches
                    // the level shown above trend charts.
                    if (rsmd.getColumnName(i + 1).equalsIgnoreCase("LEVEL_NUM")) {
                        row[i] = String.valueOf(rs.getInt(i + 1) - 1);
                    } else {
                        row[i] = DashboardUtil.escapeMathAndSpecialCharacter(rs.getString(i + 1));
                    }
                }
                data.add(row);
            }

            // for dimension report we have to exclude Level column while
            // setting currency symbols
            List<AnalyticColumnMetaData> columnLabels = Arrays.asList(getColumnMeta(rsmd, true,
                false, columnMap));

            setMeasureColumns(columnLabels, panel.getMeasures());

            FormatUtil.formatColumnsAndRows(columnLabels, data, decimalFormat, request
                .getVirtualCurrencyConversionFactor(), request.getVirtualCurrencySymbol(),
                dateFormat);

            StringBuilder sb = new StringBuilder("{\\textbf{");
            sb.append(bundle.getString("ui.analyticsReport.criteria"));
            sb.append(": }}");
            sb.append(DashboardUtil.escapeMathAndSpecialCharacter(panel.getConditionString()));
            doc.add(sb.toString());

            MultiPageTable table = new MultiPageTable(DashboardUtil
                .escapeMathAndSpecialCharacter(panel.getPanelName()));
            table.setId(doc.getNewTableId());
            table.hasShading(true);

            // The first column gets a fixed 1 cm and the rest share 14 cm, e.g. 5 columns give
            // 14/4 = 3.5 cm each. The query always selects LEVEL_NUM and the base name, so the
            // divisor is at least one.
            float perColumnWidth = 14f / (columnLabels.size() - 1);

            // Column 0 is LEVEL_NUM because the dimension query lists it first.
            AnalyticColumnMetaData columnMeta = columnLabels.get(0);

            String align = "|p{1cm}";

            ColumnMeta column = new ColumnMeta(1, align, true);

            column.setHeader(DashboardUtil.escapeMathAndSpecialCharacter(columnMeta.getDisplayName()));

            table.addColumn(column);

            for (int i = 1; i < columnLabels.size(); i++) {
                columnMeta = columnLabels.get(i);
                if (i == columnLabels.size() - 1) {
                    align = "|p{" + perColumnWidth + "cm}|";
                } else {
                    align = "|p{" + perColumnWidth + "cm}";
                }

                column = new ColumnMeta(1, align, true);
                column.setHeader(DashboardUtil
                    .escapeMathAndSpecialCharacter(columnMeta.getDisplayName()));
                table.addColumn(column);
            }

            StringBuilder row = null;
            for (String[] rw : data) {
                row = new StringBuilder();
                for (String content : rw) {
                    row.append(content);
                    row.append(" & ");
                }
                if (row.toString().trim().endsWith("&")) {
                    row = new StringBuilder(row.substring(0, row.lastIndexOf("&")));
                }
                table.addRow(row.toString());
            }
            doc.addTable(table);

        } catch (SQLException sqe) {
            // Wrapped under the SQL error code without logging.
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, sqe);
        }
    }

    /**
     * Processes the trend chart report and creates latex image. Latex image is
     * added to the latex document.
     * 
     * @param doc
     * @param panel
     * @throws ZPortException
     */
    private void processTrendChartReport(String rootDir, LatexDocument doc,
        AnalyticsChartPanel panel) throws ZPortException {

        Statement stmt = null;
        ResultSet rs = null;
        // Maps node name to (datapoint label to [node name, label, y value]). Linked maps keep the
        // row order and then the label order, which become the dataset order and the x-axis order.
        Map<String, Map<String, List<String>>> chartData = new LinkedHashMap<String, Map<String, List<String>>>();

        if (bundle == null) {
            bundle = getBundle("ExpensemapMessagesBundle");
        }

        // Plain criteria line followed by a line break; the table reports use a bold label
        // instead.
        StringBuilder sb = new StringBuilder(bundle.getString("ui.analyticsReport.criteria"));
        sb.append(": ").append(
            DashboardUtil.escapeMathAndSpecialCharacter(panel.getConditionString()));
        doc.add(sb.toString());
        doc.newLine();

        // A panel exported with no chart state still has one, with no level or the text "null"
        // (the parser never gives null): only a numeric level counts as a chart state.
        if (panel.getChartState() != null && String.valueOf(panel.getChartState().getLevel()).matches("\\d+")) {
            // Shown one lower than stored, e.g. "3" prints as 2, matching LEVEL_NUM in tables. A
            // digit string too long for an int makes parseInt throw NumberFormatException, which
            // is not caught here.
            int level = Integer.parseInt(panel.getChartState().getLevel()) - 1;
            StringBuilder levelString = new StringBuilder(bundle.getString("ui.label.level"));
            levelString.append(": ").append(level);
            doc.add(levelString.toString());
        }

        try {
            // Labels are read first because both the select list and the column aliases below are
            // derived from them.
            List<AnalyticsDataPointsLabel> dataPointLabels = getTrendReportDataPoints(panel
                .getEriId());

            // A scrollable result set is required because rs.beforeFirst is called to reread the
            // rows once per node name.
            stmt = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
                ResultSet.CONCUR_READ_ONLY);

            rs = stmt.executeQuery(getSelectQueryForTrendChartReport(panel, dataPointLabels));

            List<String> columns = new ArrayList<String>();
            Map<String, String> dataPointLableForColumns = new HashMap<String, String>();
            ColumnVO chartColumn = panel.getChartColumn();

            // Rebuilds the alias each label's SUM column gets, e.g. node 7 with chart column
            // AMOUNT gives "7_AMOUNT". It must match the alias produced by
            // getSelectClauseConditionForTrendTable, including the space to underscore swap.
            for (AnalyticsDataPointsLabel label : dataPointLabels) {
                String name = label.getDataPointNodeId() + "_" + chartColumn.getName();
                name = name.replaceAll(" ", "_");
                dataPointLableForColumns.put(label.getDataPointLabel(), name);
            }

            // First pass only collects node names in row order; a name on two rows appears twice
            // in the list.
            while (rs.next()) {
                columns.add(rs.getString(panel.getBaseDimension() + "_NODE_NAME"));
            }

            // Rewinds so the per-name passes below start at the first row.
            rs.beforeFirst();

            List<String> value = null;

            // For each name the whole result is rescanned, so the work is rows × rows × labels. A
            // repeated name rebuilds the same entry, and for any label a later matching row
            // overwrites an earlier one.
            for (String column : columns) {
                Map<String, List<String>> chartRowData = new LinkedHashMap<String, List<String>>();
                while (rs.next()) {
                    for (AnalyticsDataPointsLabel label : dataPointLabels) {
                        if (column.equalsIgnoreCase(rs
                            .getString(panel.getBaseDimension() + "_NODE_NAME"))) {

                            value = new ArrayList<String>();

                            // value.get(0) is the dimension node name
                            value.add(0, column);
                            // value.get(1) is the datapoint label, used as X label
                            value.add(1, label.getDataPointLabel());
                            // value.get(2) is used as Y value
                            value.add(2, String.valueOf(rs.getDouble(dataPointLableForColumns
                                .get(label.getDataPointLabel()))));

                            // Keyed by label, so each node holds at most one point per datapoint.
                            chartRowData.put(label.getDataPointLabel(), value);
                        }
                    }
                }

                // Rewinds again so the next name scans from the first row.
                rs.beforeFirst();

                // Stays empty when there are no datapoint labels, and then no dataset is made for
                // that node.
                if (!chartRowData.isEmpty()) {
                    chartData.put(column, chartRowData);
                }
            }

            IlvDefaultDataSource dataSource = new IlvDefaultDataSource();
            if (dataSource.getDataSetCount() > 0) {
                for (int i = 0; i < dataSource.getDataSetCount(); i++) {
                    dataSource.setDataSet(i, null);
                }
            }

            // define a dataset for each entry in chartData
            Iterator<Map.Entry<String, Map<String, List<String>>>> itr = chartData.entrySet()
                .iterator();

            while (itr.hasNext()) {
                Map.Entry<String, Map<String, List<String>>> entry = itr.next();
                // One dataset per node, named by the node name; numOfChars bounds the length of
                // the x labels.
                dataSource.addDataSet(createDataSet(entry.getKey(), entry.getValue(), request
                    .getNumberFormat(), panel.getChartPreferences().getNumOfChars()));
            }

            AnalyticsChartUtil chartUtil = new AnalyticsChartUtil();
            ChartPreferences chartPreferences = panel.getChartPreferences();
            IlvChart chart = chartUtil.getChart(dataSource, chartPreferences, request
                .getNumberFormat());

            // The same pixel sizes are used to render the image and, converted to centimetres, to
            // size the figure, so the aspect ratio is kept.
            int width = DashboardUtil.getDesiredChartWidth(chartPreferences.getWidth());
            int height = DashboardUtil.getDesiredChartHeight(chartPreferences.getHeight());

            BufferedImage image = chart.toImage(width, height, null);

            // File name comes from the decoded export name with spaces, slashes and backslashes
            // turned into hyphens plus the current millisecond, e.g. "Q1 Report" becomes
            // "Q1-Report-<millis>.jpg", so charts written in different milliseconds get distinct
            // files.
            StringBuffer title = new StringBuffer(DashboardUtil.decode(request.getFileName())
                .replaceAll(" ", "-").replaceAll("[/\\\\]", "-"));
            title.append("-").append(System.currentTimeMillis()).append(".jpg");

            log.debug("ANALYTICS CHART : image location = " + rootDir
                + System.getProperty("file.separator") + title.toString());

            // Written under the LaTeX root directory, while the figure below names only the bare
            // file, so it resolves relative to that directory.
            ImageIO.write(image, "JPEG", new File(rootDir + System.getProperty("file.separator")
                + title.toString()));

            LatexGraphics aeJpeg = new LatexGraphics(title.toString());

            aeJpeg.setWidth(DashboardUtil.convertPixelToCentimeters(width) + "cm");
            aeJpeg.setHeight(DashboardUtil.convertPixelToCentimeters(height) + "cm");
            aeJpeg.setCaption(DashboardUtil.escapeMathAndSpecialCharacter(panel.getPanelName()));

            doc.addFigure(aeJpeg);

        } catch (SQLException sqe) {
            log.error("\n SQL_EXCEPTION in processTrendChartReport() ", sqe);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, sqe);
        } catch (IOException e) {
            log.error("\n IOException in processTrendChartReport() ", e);
            // Image writing failures are reported under the IO error code, separate from query
            // failures.
            throw new ZPortException(ZPortErrorCodes.IO_EXCEPTION, e);
        }
    }

    /**
     * Processes the trend table report and creates latex table. Latex table is
     * added to the latex document.
     * 
     * @param doc
     * @param panel
     * @throws ZPortException
     */
    private void processTrendTableReport(LatexDocument doc, AnalyticsTablePanel panel)
        throws ZPortException {

        Statement stmt = null;
        ResultSet rs = null;
        List<String[]> data = new ArrayList<String[]>();

        Map<String, String> columnMap = new HashMap<String, String>(0);

        if (bundle == null) {
            bundle = getBundle("ExpensemapMessagesBundle");
        }

        try {
            stmt = connection.createStatement();

            // The trend query groups by the base dimension id and orders by LEVEL_NUM.
            rs = stmt.executeQuery(getSelectQueryForTrendTableReport(panel, columnMap));

            ResultSetMetaData rsmd = rs.getMetaData();

            int colCount = rsmd.getColumnCount();

            while (rs.next()) {
                String[] row = new String[colCount];
                for (int i = 0; i < colCount; i++) {
                    if (rsmd.getColumnName(i + 1).equalsIgnoreCase("LEVEL_NUM")) {
                        // Same one-lower level display as the dimension table.
                        row[i] = String.valueOf(rs.getInt(i + 1) - 1);
                    } else {
                        row[i] = DashboardUtil.escapeMathAndSpecialCharacter(rs.getString(i + 1));
                    }
                }
                data.add(row);
            }

            // for dimension report we have to exclude Level column while
            // setting currency symbols
            List<AnalyticColumnMetaData> columnLabels = Arrays.asList(getColumnMeta(rsmd, true,
                true, columnMap));

            // The trend variant also matches pivoted columns named like "7_AMOUNT" to their
            // measure.
            setMeasureColumnsForTrend(columnLabels, panel.getMeasures());

            FormatUtil.formatColumnsAndRows(columnLabels, data, decimalFormat, request
                .getVirtualCurrencyConversionFactor(), request.getVirtualCurrencySymbol(),
                dateFormat);

            StringBuilder sb = new StringBuilder("{\\textbf{");
            sb.append(bundle.getString("ui.analyticsReport.criteria"));
            sb.append(": }}");
            sb.append(DashboardUtil.escapeMathAndSpecialCharacter(panel.getConditionString()));
            doc.add(sb.toString());

            MultiPageTable table = new MultiPageTable(DashboardUtil
                .escapeMathAndSpecialCharacter(panel.getPanelName()));
            table.setId(doc.getNewTableId());
            table.hasShading(true);

            // Same layout as the dimension table: 1 cm for the level column, and the remaining 14
            // cm split over the others.
            float perColumnWidth = 14f / (columnLabels.size() - 1);

            AnalyticColumnMetaData columnMeta = columnLabels.get(0);

            String align = "|p{1cm}";

            ColumnMeta column = new ColumnMeta(1, align, true);

            column.setHeader(DashboardUtil.escapeMathAndSpecialCharacter(columnMeta.getDisplayName()));

            table.addColumn(column);

            for (int i = 1; i < columnLabels.size(); i++) {
                columnMeta = columnLabels.get(i);
                if (i == columnLabels.size() - 1) {
                    align = "|p{" + perColumnWidth + "cm}|";
                } else {
                    align = "|p{" + perColumnWidth + "cm}";
                }
                column = new ColumnMeta(1, align, true);
                column.setHeader(DashboardUtil
                    .escapeMathAndSpecialCharacter(columnMeta.getDisplayName()));
                table.addColumn(column);
            }

            StringBuilder row = null;
            for (String[] rw : data) {
                row = new StringBuilder();
                for (String content : rw) {
                    row.append(content);
                    row.append(" & ");
                }
                if (row.toString().trim().endsWith("&")) {
                    row = new StringBuilder(row.substring(0, row.lastIndexOf("&")));
                }
                table.addRow(row.toString());
            }
            doc.addTable(table);

        } catch (SQLException sqe) {
            // Wrapped under the SQL error code without logging.
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, sqe);
        }
    }

    /**
     * Creates sql query for dimension report.
     * 
     * @param panel
     * @param displayMap
     * @return query
     */
    private String getSelectQueryForDimReport(AnalyticsTablePanel panel,
        Map<String, String> displayMap) {
        // Selects LEVEL_NUM and the base name first, then the panel columns, skipping a repeat of
        // the base name, e.g. base REGION with columns [REGION_NAME, AMOUNT], type DIMENSION and
        // id 12 gives "select LEVEL_NUM, REGION_NAME, AMOUNT from analytics_DIMENSION_12 ORDER BY
        // 1 ".
        StringBuilder query = new StringBuilder(sqlComment).append("select LEVEL_NUM, ");

        query.append(panel.getBaseDimension() + "_NAME").append(", ");

        for (ColumnVO column : panel.getColumns()) {
            if (!column.getName().equals(panel.getBaseDimension() + "_NAME")) {
                query.append(column.getName()).append(", ");
            }
            // Every column, including a skipped base name, gets a display name so its header can
            // be resolved.
            displayMap.put(column.getName(), column.getDisplayName());
        }
        // Drops the trailing ", " left by the last appended column.
        query.setLength(query.length() - 2);
        query.append(" from analytics_").append(panel.getReportType()).append("_").append(
            panel.getEriId());

        // Top-N sorts by the first panel column descending; a panel with no columns makes get(0)
        // throw IndexOutOfBoundsException.
        if ("TOPN".equalsIgnoreCase(panel.getReportType())) {
            query.append(" ORDER BY ").append(panel.getColumns().get(0).getName()).append(" DESC");
        } else {
            // Position 1 is LEVEL_NUM, so rows come out by level.
            query.append(" ORDER BY 1 ");
        }
        log.debug("\ngetSelectQueryForDimReport : " + query.toString() + "\n");
        return query.toString();

    }

    /**
     * Creates sql query for transaction report.
     * 
     * @param panel
     * @param displayMap
     * @return query
     */
    private String getSelectQueryForTxnReport(AnalyticsTablePanel panel,
        Map<String, String> displayMap) {
        StringBuilder query = new StringBuilder(sqlComment);

        // The select list and filters are assembled by QueryBuilder from the panel's conditions
        // and base dimension; the ORDER BY 1 added below sorts by its first selected column.
        QueryBuilder builder = new QueryBuilder(panel.getConditions(), panel.getBaseDimension());

        for (ColumnVO column : panel.getColumns()) {
            builder.select(column);
            displayMap.put(column.getName(), column.getDisplayName());
        }
        query.append(builder.getQuery()).append(" ORDER BY 1 ");
        log.debug("\ngetSelectQueryForTxnReport : " + query.toString() + "\n");
        return query.toString();
    }

    /**
     * Creates sql query for trend table report.
     * 
     * @param panel
     * @param displayManeMap
     * @return query
     */
    private String getSelectQueryForTrendTableReport(AnalyticsTablePanel panel,
        Map<String, String> displayManeMap) {
        // Always selects LEVEL_NUM and the base name first, so the level column's fixed width in
        // the table applies to LEVEL_NUM.
        StringBuilder query = new StringBuilder(sqlComment).append(" SELECT ");
        query.append(" LEVEL_NUM, ").append(panel.getBaseDimension() + "_NAME").append(", ");

        for (ColumnVO column : panel.getColumns()) {
            if (!column.getName().equals(panel.getBaseDimension() + "_NAME")) {
                query.append(column.getName()).append(", ");
            }
            // Trend columns may appear in the result under a separate database name; the map is
            // keyed by that name, unless it is null or the text "null", so getColumnMeta finds the
            // header.
            if (column.getDbColumnNameForTrend() != null &&
                !column.getDbColumnNameForTrend().equalsIgnoreCase("null")) {
                displayManeMap.put(column.getDbColumnNameForTrend(), column.getDisplayName());
            } else {
                displayManeMap.put(column.getName(), column.getDisplayName());
            }
        }
        // Drops the trailing ", " left by the last appended column.
        query.setLength(query.length() - 2);
        query.append(" from analytics_trend_").append(panel.getEriId());

        // One row per base dimension id, ordered by LEVEL_NUM.
        query.append(" group by " + panel.getBaseDimension() + "_ID");

        query.append(" order by 1 ");

        log.debug("\ngetSelectQueryForTrendTableReport : " + query.toString() + "\n");

        return query.toString();
    }

    /**
     * Creates sql query for trend chart report.
     * 
     * @param panel
     * @return query
     */
    private String getSelectQueryForTrendChartReport(AnalyticsChartPanel panel,
        List<AnalyticsDataPointsLabel> dataPointLabels) {

        StringBuilder query = new StringBuilder(sqlComment).append(" SELECT ");
        // Selects id and name first, then the generated columns, and the node name last, which the
        // chart loop reads by label.
        query.append(panel.getBaseDimension() + "_ID").append(", ").append(
            panel.getBaseDimension() + "_NAME").append(", ");

        // the names of the selected columns (an expression's alias), which the sort may name
        Set<String> columnNames = new HashSet<String>();
        columnNames.add((panel.getBaseDimension() + "_ID").toUpperCase());
        columnNames.add((panel.getBaseDimension() + "_NAME").toUpperCase());
        columnNames.add((panel.getBaseDimension() + "_NODE_NAME").toUpperCase());
        for (String column : getColumnsForSelectQueryForChart(panel, dataPointLabels)) {
            if (!column.equals(panel.getBaseDimension() + "_NAME")) {
                query.append(column).append(", ");
            }
            // Keeps the alias after the later of the last ')' or last space, e.g.
            // "SUM(IF(datapoint=7,AMOUNT,0))7_AMOUNT" gives "7_AMOUNT", "...0))*1.5 7_AMOUNT"
            // gives "7_AMOUNT", and a plain "AMOUNT" (both -1) stays whole. It is uppercased so
            // the sort check is case-insensitive.
            columnNames.add(column.substring(Math.max(column.lastIndexOf(')'), column.lastIndexOf(' ')) + 1).toUpperCase());
        }

        query.append(panel.getBaseDimension() + "_NODE_NAME");

        query.append(" from analytics_trend_").append(panel.getEriId());
        // Same numeric-level test as the level line in the chart, so the level is appended only as
        // digits.
        if (panel.getChartState() != null && String.valueOf(panel.getChartState().getLevel()).matches("\\d+")) {
            query.append(" where level_num = ").append(panel.getChartState().getLevel());
            query.append(" group by " + panel.getBaseDimension() + "_ID");
            // The chart state's sort and limit are taken only in their SQL forms: a selected
            // column by name or position, ASC or DESC, and "limit n" or "limit m, n".
            String sortBy = String.valueOf(panel.getChartState().getSortBy()).trim();
            // A sort is accepted only as a column position or a selected name; the order is DESC
            // only for the exact word DESC, ignoring case and spaces, and anything else, including
            // null, gives ASC.
            if (sortBy.matches("\\d+") || columnNames.contains(sortBy.toUpperCase())) {
                query.append(" ORDER BY ").append(sortBy);
                query.append(" ").append("DESC".equalsIgnoreCase(String.valueOf(panel.getChartState().getSortOrder()).trim()) ? "DESC" : "ASC");
            }
            String limitBy = String.valueOf(panel.getChartState().getLimitBy()).trim();
            // Accepts forms such as "LIMIT 10" or "limit 5, 10"; anything else is dropped and all
            // rows are returned.
            if (limitBy.matches("(?i)limit\\s+\\d+(\\s*,\\s*\\d+)?")) {
                query.append(" ").append(limitBy);
            }
        } else {
            // Without a valid level, rows from every level are grouped together.
            query.append(" group by " + panel.getBaseDimension() + "_ID");
        }
        log.debug("\ngetSelectQueryForTrendChartReport : " + query.toString() + "\n");

        return query.toString();
    }

    /**
     * Used for Trend chart only. Creates a columns list used in select query for
     * trend chart.
     * 
     * @param panel
     * @param dataPointLabels
     * @return columns
     */
    private Set<String> getColumnsForSelectQueryForChart(AnalyticsChartPanel panel,
        List<AnalyticsDataPointsLabel> dataPointLabels) {

        // Linked set keeps the display columns first in their panel order, followed by the
        // datapoint expressions, and drops duplicates.
        Set<String> columns = new LinkedHashSet<String>();

        // add all the displayed columns
        for (ColumnVO column : panel.getColumns()) {
            columns.add(column.getName());
        }

        boolean doMultiCurrencyConversion = false;
        // Conversion applies only when the factor is non-zero and the chart column is an AMOUNT
        // measure; 0.0 means no conversion.
        if (request.getVirtualCurrencyConversionFactor() != 0.0d) {
            for (MeasureVO measureVO : panel.getMeasures()) {
                if (ColumnType.AMOUNT.equals(measureVO.getType()) &&
                    measureVO.getFieldName().equalsIgnoreCase(panel.getChartColumn().getName())) {
                    doMultiCurrencyConversion = true;
                    break;
                }
            }
        }

        // add sql for plotting datapoints
        ColumnVO chartColumn = panel.getChartColumn();

        for (AnalyticsDataPointsLabel label : dataPointLabels) {
            String columnName;
            if (doMultiCurrencyConversion) {
                columnName = getSelectClauseConditionForTrendTable(label, request
                    .getVirtualCurrencyConversionFactor(), chartColumn.getName());
            } else {
                columnName = getSelectClauseConditionForTrendTable(label, 0d, chartColumn.getName());
                // Only the unconverted form has its spaces replaced; the converted form needs its
                // space to separate the expression from its alias.
                columnName = columnName.replaceAll(" ", "_");
            }

            columns.add(columnName);
        }

        return columns;
    }

    /**
     * Creates select clause for trend report table.
     * 
     * @param datapoint
     * @param virtualCurrencyConversionFactor
     * @param columnName
     * @return selectClause
     */
    private String getSelectClauseConditionForTrendTable(AnalyticsDataPointsLabel datapoint,
        double virtualCurrencyConversionFactor, String columnName) {
        // Sums the column only on rows whose datapoint equals the node id. For node 7 and AMOUNT,
        // factor 0 gives "SUM(IF(datapoint=7,AMOUNT,0))7_AMOUNT", and factor 1.5 gives
        // "SUM(IF(datapoint=7,AMOUNT,0))*1.5 7_AMOUNT".
        String datapointNodeId = datapoint.getDataPointNodeId();
        if (virtualCurrencyConversionFactor == 0.0d) {
            return "SUM(IF(datapoint=" + datapointNodeId + "," + columnName + ",0))" +
                    datapointNodeId + "_" + columnName;
        } else {
            return "SUM(IF(datapoint=" + datapointNodeId + "," + columnName + ",0))*" +
                    virtualCurrencyConversionFactor + " " + datapointNodeId + "_" + columnName;
        }
    }

    /**
     * Creates an AnalyticColumnMetaData for each column of the table.
     * 
     * @param rsmd
     * @param isDimensionReport
     * @param isTrendReport
     * @param columnMap
     * @return AnalyticsColumnMetaData[]
     * @throws ZPortException
     */
    private AnalyticColumnMetaData[] getColumnMeta(ResultSetMetaData rsmd,
        boolean isDimensionReport, boolean isTrendReport, Map<String, String> columnMap)
        throws ZPortException {
        try {
            // One entry per result column in result order; the display name is "LEVEL" for
            // LEVEL_NUM in dimension mode, otherwise the exact, case-sensitive map entry,
            // otherwise the raw column name.
            AnalyticColumnMetaData[] columnMeta = new AnalyticColumnMetaData[rsmd.getColumnCount()];

            for (int i = 0; i < columnMeta.length; i++) {
                columnMeta[i] = new AnalyticColumnMetaData();
                columnMeta[i].setName(rsmd.getColumnName(i + 1));
                if (isDimensionReport && rsmd.getColumnName(i + 1).equalsIgnoreCase("LEVEL_NUM")) {
                    columnMeta[i].setDisplayName("LEVEL");
                } else if (columnMap != null) {
                    columnMeta[i].setDisplayName(columnMap.containsKey(rsmd.getColumnName(i + 1)) ?
                        columnMap.get(rsmd.getColumnName(i + 1)) : rsmd.getColumnName(i + 1));
                } else {
                    columnMeta[i].setDisplayName(rsmd.getColumnName(i + 1));
                }
                // Type comes from the JDBC class name of the column and may later be overridden by
                // a matching measure.
                columnMeta[i].setType(getColumnType(rsmd.getColumnClassName(i + 1)));
            }
            return columnMeta;
        } catch (SQLException e) {
            log.error("getColumnMeta()", e);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
        }
    }

    /**
     * Returns the column type which is stored in AnalyticsColumnMetaData class.
     * 
     * @param className
     * @return ColumnType
     */
    private ColumnType getColumnType(String className) {
        try {
            // Subclasses count too, e.g. BigDecimal maps to NUMERIC and java.sql.Timestamp to
            // DATE; an unmatched or unloadable class falls through to STRING.
            Class target = Class.forName(className);
            if (String.class.isAssignableFrom(target))
                return ColumnType.STRING;
            else if (Number.class.isAssignableFrom(target))
                return ColumnType.NUMERIC;
            else if (Date.class.isAssignableFrom(target))
                return ColumnType.DATE;
        } catch (ClassNotFoundException ignore) {
        }
        return ColumnType.STRING;
    }

    /**
     * Overrides the AnalyticsColumnMetaData class members (currency symbol,
     * significant digits etc.) with the values obtain from the MeasureVO class.
     * 
     * @param columns
     * @param measures
     * @return void
     */
    public static void setMeasureColumns(List<AnalyticColumnMetaData> columns,
        List<MeasureVO> measures) {
        // For each column the first measure whose field name equals the column name minus its
        // first "TOTAL_", ignoring case, wins. E.g. TOTAL_AMOUNT with a measure AMOUNT shown as
        // "Amount" becomes "Total Amount" and is renamed AMOUNT. Columns with no match keep their
        // JDBC metadata.
        for (AnalyticColumnMetaData columnMetaData : columns) {
            for (MeasureVO measure : measures) {
                if (measure.getFieldName().equalsIgnoreCase(
                    columnMetaData.getName().replaceFirst("TOTAL_", ""))) {
                    // The prefix test here is case-sensitive, unlike the field-name match above.
                    if (columnMetaData.getName().startsWith("TOTAL_")) {
                        columnMetaData.setDisplayName("Total " + measure.getDisplayName());
                    } else {
                        columnMetaData.setDisplayName(measure.getDisplayName());
                    }
                    columnMetaData.setName(measure.getFieldName());
                    columnMetaData.setCurrencySymbol(measure.getCurrencySymbol());
                    columnMetaData.setSignificantDigits(measure.getSignificantDigits());
                    columnMetaData.setType(measure.getType());
                    columnMetaData.setPercentageOfMeasure(measure.getPercentageOfMeasure());
                    break;
                }
            }
        }
    }

    /**
     * Version of setMeasureColumn() used for trend report.
     * 
     * @param columns
     */
    private static void setMeasureColumnsForTrend(List<AnalyticColumnMetaData> columns,
        List<MeasureVO> measures) {
        // Same direct match as setMeasureColumns, without the percentage setting; pivoted trend
        // columns fall through to the else branch.
        for (AnalyticColumnMetaData columnMetaData : columns) {
            String columnName = columnMetaData.getName();
            for (MeasureVO measure : measures) {
                if (measure.getFieldName().equalsIgnoreCase(
                    columnName.replaceFirst("TOTAL_", ""))) {
                    if (columnMetaData.getName().startsWith("TOTAL_")) {
                        columnMetaData.setDisplayName("Total " + measure.getDisplayName());
                    } else {
                        columnMetaData.setDisplayName(measure.getDisplayName());
                    }
                    columnMetaData.setName(measure.getFieldName());
                    columnMetaData.setCurrencySymbol(measure.getCurrencySymbol());
                    columnMetaData.setSignificantDigits(measure.getSignificantDigits());
                    columnMetaData.setType(measure.getType());
                    break;
                } else {
                    // A pivoted name such as "7_NET_AMOUNT" splits into a numeric node part and
                    // the measure part; a name whose first part does not parse as a number skips
                    // to the next measure.
                    String[] arr = columnName.split("_");
                    try {
                        NumberFormat.getNumberInstance().parse(arr[0]);
                    } catch (ParseException e) {
                        continue;
                    }

                    // Rejoins the rest with underscores so measures whose names contain
                    // underscores still match, e.g. "NET_AMOUNT".
                    StringBuilder measureName = new StringBuilder();
                    for (int i = 1; i < arr.length; i++) {
                        if (i == 1) {
                            measureName.append(arr[i]);
                        } else {
                            measureName.append("_").append(arr[i]);
                        }
                    }
                    // For a pivoted match only the formatting settings are copied; the name and
                    // header stay as read.
                    if (measureName.toString().equalsIgnoreCase(measure.getFieldName())) {
                        columnMetaData.setCurrencySymbol(measure.getCurrencySymbol());
                        columnMetaData.setSignificantDigits(measure.getSignificantDigits());
                        columnMetaData.setType(measure.getType());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the resource bundle according to the locale.
     * 
     * @param name
     * @return bundle
     */
    private ResourceBundle getBundle(String name) {
        // Looked up for the request's locale, so labels follow the export's language.
        return EmLocalizationManager.getBundle(name, request.getLocale());
    }

    /**
     * Creates a dataset used for plotting the graph.
     * 
     * @param nodeId
     * @param chartRowData
     * @param numberFormat
     * @param numOfChars
     * @return
     */
    private IlvDefaultDataSet createDataSet(String nodeId,
        Map<String, List<String>> chartRowData, String numberFormat, int numOfChars) {
        // Arrays are sized to the node's point count; y values are parsed back from the text
        // stored by the chart loop.
        double[] yValues = new double[chartRowData.size()];
        String[] xLables = new String[chartRowData.size()];
        List<String> labelVals = new ArrayList<String>();
        int count = 0;
        String dimName;
        String timeDimension;
        for (Map.Entry<String, List<String>> rowEntry : chartRowData.entrySet()) {
            List<String> value = rowEntry.getValue();
            dimName = value.get(0);
            xLables[count] = getTrimmedString(value.get(1), numOfChars);
            yValues[count] = Double.parseDouble(value.get(2));
            timeDimension = value.get(1);
            // Each point also gets a "label : node : value" text, with the value formatted in the
            // request's number pattern.
            labelVals.add(timeDimension + " : " + dimName + " : " +
                com.melnenix.zport.dashboards.util.FormatUtil.formatNumber(yValues[count],
                    numberFormat));
            count++;
        }

        IlvDefaultDataSet dataset = new IlvDefaultDataSet(nodeId, yValues);
        String[] labelValsArr = labelVals.toArray(new String[] {});

        dataset.setDataLabels(xLables);
        dataset.putProperty("labelValues", labelValsArr, false);

        return dataset;
    }

    /**
     * Formats a number in the generic format.
     * 
     * @param dataValue
     * @param locale
     * @return number
     */
    private static String formatNumber(Object dataValue, Locale locale) {

        // No fraction digits with locale grouping, e.g. 1234.6 under Locale.US gives "1,235"; null
        // gives "" and non-numeric text is returned unchanged.
        NumberFormat nf = DecimalFormat.getInstance(locale);
        if (dataValue == null) {
            return "";
        }
        String value = null;
        try {
            nf.setMaximumFractionDigits(0);
            value = nf.format(new Double(dataValue.toString()));
        } catch (NumberFormatException nfe) {
            value = dataValue.toString();
        }

        return value;
    }

    /**
     * Returns trim string.
     * 
     * @param value
     * @param numOfChars
     * @return string
     */
    private String getTrimmedString(String value, int numOfChars) {
        // Longer values are cut to numOfChars characters plus "..", e.g. "September" with 3 gives
        // "Sep.."; a negative numOfChars makes substring throw.
        if (value.length() <= numOfChars) {
            return value;
        } else {
            return value.substring(0, numOfChars) + "..";
        }
    }

    /**
     * Returns datapoints for trend report.
     * 
     * @param eriId
     * @return List<AnalyticsDataPointsLabel>
     * @throws SQLException
     */
    private List<AnalyticsDataPointsLabel> getTrendReportDataPoints(String eriId)
        throws SQLException {

        // Reads every label for the id in the order the database returns them, with no sort; that
        // order sets the chart's column and x-axis order. SQLException propagates to
        // processTrendChartReport, which wraps it.
        List<AnalyticsDataPointsLabel> labels = new ArrayList<AnalyticsDataPointsLabel>();
        Statement stmt = null;
        ResultSet rs = null;

        StringBuilder query = new StringBuilder("select * from analytics_datapoint_labels_").append(
            eriId);
        log.debug("\n getTrendReportDataPoints : " + query.toString());

        stmt = connection.createStatement();
        rs = stmt.executeQuery(query.toString());

        while (rs.next()) {
            AnalyticsDataPointsLabel label = new AnalyticsDataPointsLabel();
            label.setDataPointDimension(rs.getString("DATA_POINT_DIMENSION"));
            label.setDataPointNodeId(rs.getString("DATA_POINT_NODE_ID"));
            label.setDataPointLabel(rs.getString("DATA_POINT_LABEL"));
            labels.add(label);
        }
        return labels;
    }
}
