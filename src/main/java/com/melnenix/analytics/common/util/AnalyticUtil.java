package com.melnenix.analytics.common.util;

import com.melnenix.analytics.common.valueobjects.AnalyticReportVO;
import com.melnenix.analytics.common.valueobjects.AnalyticRequestContext;
import com.melnenix.analytics.common.valueobjects.AttributeVO;
import com.melnenix.analytics.common.valueobjects.ColumnVO;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.ibm.icu.text.NumberFormat;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.CubemACLUtil;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.FactMeta;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.ConditionType;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.TableViewUtil;

import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class AnalyticUtil {

    public static final String US_DATE_FORMAT = "DD/MM/yyyy";

    /**
     * Returns Expiration Date.
     * @return
     */
    public static String getExpirationDate() {
        // One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000; the product fits in an int.
        long oneDay = 24 * 60 * 60 * 1000;

        return String.valueOf(System.currentTimeMillis() + oneDay);

    }

    /**
     * Checks whether a the user has the permission to view the dimension.
     * @param acUser
     * @param dimension
     * @param cubeMeta
     * @return
     * @throws Exception
     */
    private static boolean canViewThisDimensions(ACUser acUser, String dimension, CubeMeta cubeMeta) throws Exception {
        for (DimensionMeta dimMeta : cubeMeta.getDimensionMetas()) {
            if (dimMeta.getName().equals(dimension)) {
                return CubemACLUtil.hasViewDataPermission(acUser, dimMeta)
                        && CubemACLUtil.hasViewPermission(acUser, dimMeta);
            }
        }
        // A dimension name that is absent from the cube is an error rather than a silent allow or
        // deny.
        throw new IllegalArgumentException("Unknown dimension " + dimension + " encountered while checking permissions" +
                " for user " + acUser.getName() + " for cube " + cubeMeta.getId());
    }

    /**
     * Check whether the user has the view permission 
     *   for the dimension or transaction attribute of the condition
     * @param acUser
     * @param condition
     * @param txnAttributes
     * @param attrMap
     * @return
     * @throws Exception
     */
    private static boolean canViewThisAttribute(ACUser acUser,
            AnalyticCondition condition, List<ColumnMeta> txnAttributes,
            Map<String, Collection<ColumnMeta>> attrMap) throws Exception {

        //check for dim attributes
        if (condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE)) {
            // Throws if the condition's category is not a dimension of the cube, because the
            // lookup then returns null.
            Collection<ColumnMeta> cols = attrMap.get(condition.getCategory());
            for (ColumnMeta col : cols) {
                if (condition.getAttribute().equalsIgnoreCase(col.getName())) {
                    return CubemACLUtil.hasViewDataPermission(acUser, col)
                            && CubemACLUtil.hasViewPermission(acUser, col);
                }
            }
        } else
        //check for transaction attributes
        if (condition.getType().equals(ConditionType.TRANSACTION_ATTRIBUTE)) {
            for (ColumnMeta col : txnAttributes) {
                if (condition.getAttribute().equalsIgnoreCase(col.getName())) {
                    return CubemACLUtil.hasViewDataPermission(acUser, col)
                            && CubemACLUtil.hasViewPermission(acUser, col);
                }
            }
        }
        // Conditions of other types, or attributes with no matching column, are allowed; only a
        // matching column can deny access.
        return true;
    }

    /**
     * Checks whether the user has permission for this measure
     * @param acUser
     * @param measure
     * @param cubeMeta
     * @return
     * @throws Exception
     */
    private static boolean canViewThisMeasure(ACUser acUser, String measure, CubeMeta cubeMeta) throws Exception {
        // Measure names are compared case-insensitively here, as in
        // checkIfMeasureIsVisible.
        for (MeasureMeta measureMeta : cubeMeta.getMeasureMetas()) {
            if (measure.equalsIgnoreCase(measureMeta.getFieldName())) {
                return CubemACLUtil.hasViewDataPermission(acUser, measureMeta)
                        && CubemACLUtil.hasViewPermission(acUser, measureMeta);
            }
        }
        // A measure not found in the cube is allowed, unlike an unknown dimension, which throws.
        return true;
    }

    /**
     * Check if a measure is visible for the dimension
     * It checks if the measure belongs to the dimension.
     * @param conditions
     * @param cubeMeta
     * @return
     */
    public static boolean isMeasureVisibleForDimension(List<AnalyticCondition> conditions, CubeMeta cubeMeta) {
        // Only dimension-measure conditions are tested; any one measure missing from its dimension
        // makes the whole list invisible.
        DimensionMeta dimensionMeta = null;
        for (AnalyticCondition condition : conditions) {
            if (condition.getType().equals(ConditionType.DIMENSION_MEASURE)) {
                // A category naming no dimension leaves dimensionMeta null and the visibility
                // check below then fails.
                dimensionMeta = cubeMeta.getDimensionByName(condition.getCategory());
                if (!checkIfMeasureIsVisible(condition.getAttribute(), dimensionMeta)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Check the measure belongs to the dimMeta
     * @param measurename
     * @param dimensionMeta
     * @return
     */
    private static boolean checkIfMeasureIsVisible(String measurename, DimensionMeta dimensionMeta) {
        for (MeasureMeta measureMeta : dimensionMeta.getMeasureMetas()) {
            if (measurename.equalsIgnoreCase(measureMeta.getFieldName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns base dimension
     * @param conditions
     * @return
     */
    private static Set<String> getBaseDimensions(List<AnalyticCondition> conditions) {
        Set<String> dimensions = new LinkedHashSet<String>();
        // Only dimension-based condition types add a dimension; the linked set keeps first-seen
        // order and drops duplicates so each dimension is checked once.
        for (AnalyticCondition condition : conditions) {
            if (condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE) ||
                    condition.getType().equals(ConditionType.DIMENSION_COUNT) ||
                    condition.getType().equals(ConditionType.DIMENSION_MEASURE)) {
                dimensions.add(condition.getCategory());
            }

            if (condition.getType().equals(ConditionType.DIMENSION_COUNT)) {
                // A dimension count condition names its counted dimension in the attribute with a
                // " Count" suffix; that dimension is checked as well as the category. Example:
                // "Supplier Count" gives "Supplier".
                dimensions.add(condition.getAttribute().replaceAll(" Count", ""));
            }
        }
        return dimensions;
    }

    /**
     * Returns the base measures
     * @param conditions
     * @return
     */
    private static Set<String> getBaseMeasrues(List<AnalyticCondition> conditions) {
        Set<String> measures = new LinkedHashSet<String>();
        for (AnalyticCondition condition : conditions) {
            if (condition.getType().equals(ConditionType.DIMENSION_MEASURE)) {
                measures.add(condition.getAttribute());
            }
        }
        return measures;
    }

    /**
     * Method to check the access to the dimension and its attributes
     * @param acUser
     * @param cubeMeta
     * @param conditions
     * @return
     * @throws Exception
     */
    public static boolean canViewAnalytics(ACUser acUser, CubeMeta cubeMeta, List<AnalyticCondition> conditions)
            throws Exception {
        Set<String> dimensions = getBaseDimensions(conditions);
        boolean viewFlag = true;
        //for each dimension check permissions
        for (String dimension : dimensions) {
            if (!canViewThisDimensions(acUser, dimension, cubeMeta)) {
                viewFlag = false;
                return viewFlag;
            }
        }

        // Transaction attributes from every fact are pooled, so a name shared by several facts
        // matches the first one found.
        List<ColumnMeta> txnAttributes = new ArrayList<ColumnMeta>();

        for (FactMeta fact : cubeMeta.getFactMetas()) {
            txnAttributes.addAll(fact.getAdditionalColumns());
        }

        Map<String, Collection<ColumnMeta>> attrMap = new HashMap<String, Collection<ColumnMeta>>();
        for (DimensionMeta dimMeta : cubeMeta.getDimensionMetas()) {
            // Attribute lists are keyed by exact dimension name; a condition category in another
            // case will not be found.
            List<ColumnMeta> availableAttributes = new ArrayList<ColumnMeta>(dimMeta.getAdditionalColumns());
            attrMap.put(dimMeta.getName(), availableAttributes);
        }

        for (AnalyticCondition condition : conditions) {
            if (!canViewThisAttribute(acUser, condition, txnAttributes, attrMap)) {
                viewFlag = false;
                return viewFlag;
            }
        }

        //do for all measures
        Set<String> attributes = getBaseMeasrues(conditions);
        if (attributes.isEmpty())
            return viewFlag;
        for (String attribute : attributes) {
            if (!canViewThisMeasure(acUser, attribute, cubeMeta)) {
                viewFlag = false;
                return viewFlag;
            }
        }

        return viewFlag;
    }

    /**
     * Returns a SQL string to impose limit clause on a query
     * @param context
     * @return
     */
    public static String getLimit(AnalyticRequestContext context) {
        long start = 0;
        long limit = context.getPageSize();

        // With no paging action the first page is used, and its bounds are stored on the context.
        // A page size of zero or less returns no limit clause and leaves the context unchanged.
        if (context.getPaginateAction() == null || context.getPaginateAction().trim().equals("")) {
            if (limit > 0) {
                context.setStartRec(start + 1);
                context.setLimitRec(start + limit);
                context.setLastRecordNumber(limit);
                return " limit " + start + ", " + limit;
            } else {
                return "";
            }
        }
        String action = context.getPaginateAction();

        // An unrecognised action leaves the offset at 0, the same as getFirst.
        if (action.equals("getFirst")) {
            start = 0;
        } else if (action.equals("getPrev")) {
            start = (context.getStartRec() - limit);
            // Start record is 1-based and the SQL offset is zero-based, so one is taken off.
            // Example: startRec 21, limit 10 gives offset 10; from the first page the result is
            // negative and is clamped to 0 below.
            start = start - 1;
        } else if (action.equals("getNext")) {
            start = (context.getStartRec() + limit);
            // Moves forward one page from the current 1-based start record; the minus one turns it
            // back into a zero-based offset. Example: startRec 11, limit 10 gives offset 20.
            start = start - 1;
        } else if (action.equals("getLast")) {
            int pageSize = context.getPageSize();
            long totalRecs = context.getTotalRec();
            long numPages;
            // Page count is rounded up so that a partial last page counts. Example: 45 records at
            // 10 per page gives 5 pages and offset 40; 40 records gives 4 pages and offset 30. A
            // page size of zero makes the division throw.
            if (totalRecs % pageSize == 0) {
                numPages = totalRecs / pageSize;
            } else {
                numPages = totalRecs / pageSize + 1;
            }
            start = (numPages - 1) * pageSize;
        } else if (action.equals("getCurrent")) {
            start = context.getStartRec();
            start = start - 1;
        }
        // getPrev from the first page, or getLast with no records, yields a negative offset, which
        // would make an invalid limit clause.
        if (start < 0) {
            start = 0;
        }
        // Start record is one more than the zero-based offset.
        context.setStartRec(start + 1);
        // This is the 1-based number of the last record on the page: zero-based offset plus page
        // size.
        long limitRec = (start + limit);
        // The last shown record number is capped at the total, so a short final page reports its
        // real end rather than start plus page size.
        if (limitRec > (context.getTotalRec())) {
            context.setLimitRec(context.getTotalRec());
        } else {
            context.setLimitRec(limitRec);
        }
        return " limit " + start + ", " + limit;
    }

    /**
     * Utility function to gets the name of output column name for the CUBEM SQL query for trend analysis.
     *
     * @param condition
     * @return
     */
    public static String getNameForTrendDimCountCondition(AnalyticCondition condition) {
        // Level "-1" marks the leaf level. Example: level "2" with attribute "Cost Center" gives
        // "L2_Cost_Center".
        if (!condition.getLevel().equals("-1"))
            return "L" + condition.getLevel()
                    + "_" + condition.getAttribute().replaceAll(" ", "_");

        return "LEAF_" + condition.getAttribute().replaceAll(" ", "_");
    }

    /**
     * Returns the column name for a trend dimension count condition, built from its attribute display name.
     *
     * @param condition
     * @return
     */
    public static String getDisplayNameForTrendDimCountCondition(AnalyticCondition condition) {
        return getDisplayNameForTrendDimCount(condition.getLevel(), condition.getAttributeDisplayName());
    }

    /**
     * Returns the internal name for a column with the level and attribute names.
     *
     * @param levelStr
     * @param attribute
     * @return
     */
    public static String getDisplayNameForTrendDimCount(String levelStr, String attribute) {
        if (levelStr.equals("-1"))
            return "LEAF_" + attribute.replaceAll(" ", "_");

        // The level is taken down by one, so the display name differs from the output column name
        // for the same condition. Example: level "3" with "Cost Center" gives "L2_Cost_Center". A
        // non-numeric level throws NumberFormatException.
        int level = Integer.parseInt(levelStr);
        level--;   //decrementing level count to match the number of parents as level

        return "L" + level + "_" + attribute.replaceAll(" ", "_");
    }

    /**
     * Returns {@link IlvDefaultDataSource} from analytic query result
     *
     * @param reportVO
     * @param context
     * @param locale
     * @param virtualCurrencySymbol
     * @param numberFormat
     * @return
     */
    public static IlvDefaultDataSource getDefaultDataSourceForChart(AnalyticReportVO reportVO,
                                                                    AnalyticRequestContext context, Locale locale, String virtualCurrencySymbol,
                                                                    String numberFormat) {
        MeasureMeta chartMeasure = reportVO.getChartMeasure();
        ColumnVO columnForChart = reportVO.getColumnForChart();
        IlvDefaultDataSource dataSource = new IlvDefaultDataSource();
        // A new data source has no data sets, so this clearing loop has nothing to act on.
        if (dataSource.getDataSetCount() > 0) {
            for (int i = 0; i < dataSource.getDataSetCount(); i++)
                dataSource.setDataSet(i, null);
        }
        Map<String, Map<String, List<String>>> chartData = reportVO.getChartData();
        Iterator<Map.Entry<String, Map<String, List<String>>>> itr = chartData.entrySet().iterator();

        // One data set is added for each chart data entry, in the map's own iteration order.
        while (itr.hasNext()) {
            Map.Entry<String, Map<String, List<String>>> entry = itr.next();
            dataSource.addDataSet(createDataSet(entry.getKey(), entry.getValue(), chartMeasure, columnForChart, locale, context, virtualCurrencySymbol, numberFormat));
        }

        return dataSource;
    }

    /**
     * Creates Dataset from the chart results for Trend analysis.
     * One dataset with node calues for each category and the trend dimension value
     * @param nodeId
     * @param chartRowData
     * @param chartMeasure
     * @param columnForChart
     * @param locale
     * @param context
     * @param virtualCurrencySymbol
     * @param numberFormat
     * @return
     */
    private static IlvDefaultDataSet createDataSet(String nodeId, Map<String, List<String>> chartRowData,
                                                   MeasureMeta chartMeasure, ColumnVO columnForChart, Locale locale,
                                                   AnalyticRequestContext context, String virtualCurrencySymbol, String numberFormat) {
        // Each row list is expected to hold the category node at 0, the trend value at 1 and the
        // numeric measure at 2; a value that does not parse throws NumberFormatException.
        double[] yValues = new double[chartRowData.size()];
        // data labels are the trimmed trend dimension values
        String[] xLables = new String[chartRowData.size()];
        List<String> labelVals = new ArrayList<String>();
        MeasureInfo measureInfo = null;
        int numOfChars = context.getMaxNoOfChars();
        // A chart measure takes precedence over a chart column. If neither is set, the arrays stay
        // unfilled (null labels, zero values) and no label values are added.
        if (chartMeasure != null) {
            measureInfo = CubeUtil.genMeasureInfo(chartMeasure, virtualCurrencySymbol);
            MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
            int count = 0;
            for (Map.Entry<String, List<String>> rowEntry : chartRowData.entrySet()) {
                List<String> value = rowEntry.getValue();
                String dimName = value.get(0);
                xLables[count] = getTrimmedString(value.get(1), numOfChars);
                yValues[count] = Double.parseDouble(value.get(2));
                String timeDimension = value.get(1);
                if (measureInfo != null) {
                    // Tooltip labels use the category display name of the first analytic
                    // condition, so that list must not be empty.
                    labelVals.add(getFormattedLabel(timeDimension,
                            context.getTrendAnalyticCondition().getTimeDimensionDisplayName(),
                            context.getAnalyticConditions().get(0).getCategoryDisplayName(),
                            dimName, nameResolver.getMeasureDisplayName(chartMeasure), com.dorsavik.expensemap.view.FormatUtil.formatMeasure(measureInfo, Double.parseDouble(value.get(2)),
                            numberFormat)));
                } else {
                    labelVals.add(getFormattedLabel(timeDimension,
                            context.getTrendAnalyticCondition().getTimeDimensionDisplayName(),
                            context.getAnalyticConditions().get(0).getCategoryDisplayName(),
                            dimName, "", formatNumber(Double.valueOf(Double.parseDouble(value.get(2))),
                            numberFormat)));
                }
                count++;
            }
        } else if (columnForChart != null) {
            int count = 0;
            for (Map.Entry<String, List<String>> rowEntry : chartRowData.entrySet()) {
                List<String> value = rowEntry.getValue();
                String dimName = value.get(0);
                xLables[count] = getTrimmedString(value.get(1), numOfChars);
                yValues[count] = Double.parseDouble(value.get(2));
                String timeDimension = value.get(1);
                labelVals.add(getFormattedLabel(timeDimension,
                        context.getTrendAnalyticCondition().getTimeDimensionDisplayName(),
                        context.getAnalyticConditions().get(0).getCategoryDisplayName(),
                        dimName, columnForChart.getDisplayName(), formatNumber(Double.valueOf(Double.parseDouble(value.get(2))),
                        numberFormat)));
                count++;
            }
        }
        IlvDefaultDataSet dataset = new IlvDefaultDataSet(nodeId, yValues);
        String[] labelValsArr = labelVals.toArray(new String[labelVals.size()]);
        dataset.setDataLabels(xLables);
        // Label values are stored as a data set property alongside the truncated x labels, one
        // entry for each point in the same order.
        dataset.putProperty("labelValues", labelValsArr, false);
        return dataset;
    }

    /**
     * Builds a three-line label of the trend dimension, the category and the measure with their values.
     * @param nodeId
     * @param dimTimeName
     * @param dimName
     * @param dimNode
     * @param meaureName
     * @param value
     * @return
     */
    private static String getFormattedLabel(String nodeId, String dimTimeName, String dimName, String dimNode,
                                            String meaureName, String value) {
        StringBuilder formatedLabelValue = new StringBuilder("");
        final String COLUMN = " : ";
        final String RETURN_CHAR = "\n";
        String tempNodeId = nodeId;
        formatedLabelValue.append(TableViewUtil.decode(dimTimeName)).append(COLUMN).append(tempNodeId).append(
                RETURN_CHAR);
        formatedLabelValue.append(TableViewUtil.decode(dimName)).append(COLUMN).append(dimNode).append(RETURN_CHAR);
        formatedLabelValue.append(TableViewUtil.decode(meaureName)).append(COLUMN).append(value);
        return formatedLabelValue.toString();
    }

    /**
     * Formats the numbers obtained from analytic query table
     * @param dataValue
     * @return
     */
    private static String formatNumber(Object dataValue, String numberFormat) {
        NumberFormat nf = com.dorsavik.expensemap.view.FormatUtil.getDecimalFormat(numberFormat);
        if (dataValue == null) {
            return "";
        } else {
            String value = null;
            try {
                // Fraction digits are set to zero, so values are rounded to whole numbers.
                // Example: 1234.56 is shown as 1,235 under a grouping format.
                nf.setMaximumFractionDigits(0);
                value = nf.format(new Double(dataValue.toString()));
            } catch (NumberFormatException nfe) {
                value = dataValue.toString();
            }
            return value;
        }
    }

    /**
     * Cuts the value to numOfChars characters and appends ".." when it is longer.
     * @param value
     * @param numOfChars
     * @return
     */
    private static String getTrimmedString(String value, int numOfChars) {
        // Example: "January 2020" with a limit of 7 gives "January..". A limit that is negative
        // makes substring throw.
        if (value.length() <= numOfChars) {
            return value;
        } else {
            return value.substring(0, numOfChars) + "..";
        }
    }

    public static String getConditionAttributeDisplayName(AnalyticCondition condition, Locale locale,
                                                          AnalyticRequestContext context) {
        // The display name is resolved once and cached on the condition, so later calls return the
        // stored value without a lookup.
        if (StringUtils.isEmpty(condition.getAttributeDisplayName())) {
            // The attribute name serves as its own display name, and the resolver may replace it
            // with a localised one.
            AttributeVO attrVo = new AttributeVO();
            String attrName = condition.getAttribute();
            attrVo.setName(attrName);
            attrVo.setDisplayName(attrName);
            condition.setAttributeDisplayName(
                    CustomLocalizationFactory
                            .getInstance(locale).getAttributeDisplayName(attrVo, context.getBaseDimension(),
                            context.getCubeId()));
        }
        return condition.getAttributeDisplayName();
    }
}
