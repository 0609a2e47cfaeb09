/*
 * Static helpers that prepare analytics report output. They rewrite column headers by parsing
 * encoded names such as "VENDOR_NAME" or "2011_Q4_L0_VENDOR_COUNT" and swapping in dimension
 * display names. They also copy measure formatting and localized names onto columns and fill
 * localized labels into filter conditions. getDimensions builds the name-keyed dimension map, with
 * an added Transactions entry, that the header and condition methods take as input. Other helpers
 * replace row cells with hierarchy paths from the cube service, join filter labels, URL-encode
 * names, look up localized operators and scale condition limits by a currency factor. The only
 * fields are the final compiled patterns; the methods work by changing the lists, arrays and value
 * objects they are given.
 */
package com.melnenix.analytics.common.util;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.valueobjects.AnalyticColumnMetaData;
import com.melnenix.analytics.common.valueobjects.AnalyticReportVO;
import com.melnenix.analytics.common.valueobjects.AnalyticRequestContext;
import com.melnenix.analytics.common.valueobjects.AttributeVO;
import com.melnenix.analytics.common.valueobjects.ColumnVO;
import com.melnenix.analytics.common.valueobjects.DimensionFilter;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.common.valueobjects.MeasureVO;
import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.ICubeService;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.ibm.icu.text.NumberFormat;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.ConditionType;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Holds only static members; the sole fields are the compiled patterns below, which
 * setlevelDimCountDisplayName reads.
 */
public class AnalyticUtility {
    /**
     * Every pattern is applied with matches(), so it must cover the whole display name, and all of
     * them ignore case. This one needs a letter, at least one more word character, then "_NAME",
     * as in "VENDOR_NAME". Since \w includes the underscore, the part before _NAME may itself
     * contain underscores.
     */
    public static final Pattern DIM_NAME_PATTERN = Pattern.compile("^[A-Za-z]\\w+_NAME", Pattern.CASE_INSENSITIVE);
    /**
     * Matches a level count such as "L1_VENDOR_COUNT". The next pattern covers the leaf form
     * "LEAF_VENDOR_COUNT", where "LEAF+" lets the final F repeat.
     */
    public static final Pattern DIM_COUNT_PATTERN = Pattern.compile("L[0-9]+_[\\w]+_COUNT", Pattern.CASE_INSENSITIVE);
    public static final Pattern DIM_COUNT_LEAF_PATTERN = Pattern.compile("LEAF+_[\\w]+_COUNT",
            Pattern.CASE_INSENSITIVE);
    /**
     * Year forms: four digits, then a numbered level or LEAF, e.g. "2011_L0_VENDOR_COUNT" or
     * "2011_LEAF_VENDOR_COUNT".
     */
    public static final Pattern DIM_YEAR_COUNT_PATTERN = Pattern.compile("\\d{4}+_L[0-9]+_[\\w]+_COUNT",
            Pattern.CASE_INSENSITIVE);

    public static final Pattern DIM_YEAR_COUNT_LEAF_PATTERN = Pattern.compile("\\d{4}+_LEAF+_[\\w]+_COUNT",
            Pattern.CASE_INSENSITIVE);
    /**
     * Forms whose prefix starts with a letter, e.g. "JAN_L2_VENDOR_COUNT". A year-prefixed name
     * cannot match here because its first character is a digit.
     */
    public static final Pattern DIM_MONTH_COUNT_PATTERN = Pattern.compile("^[A-Za-z]\\w+_L[0-9]+_[\\w]+_COUNT",
            Pattern.CASE_INSENSITIVE);

    public static final Pattern DIM_MONTH_COUNT_LEAF_PATTERN = Pattern.compile("^[A-Za-z]\\w+_LEAF+_[\\w]+_COUNT",
            Pattern.CASE_INSENSITIVE);
    /**
     * Quarter forms put "Q" and a number between the year and the level, e.g.
     * "2011_Q4_L0_VENDOR_COUNT". The year patterns reject these because they need "L" directly
     * after the year's underscore.
     */
    public static final Pattern DIM_QUARTER_COUNT_PATTERN = Pattern.compile("\\d{4}+_Q[0-9]+_L[0-9]+_[\\w]+_COUNT",
            Pattern.CASE_INSENSITIVE);

    public static final Pattern DIM_QUARTER_COUNT_LEAF_PATTERN = Pattern.compile(
            "\\d{4}+_Q[0-9]+_LEAF+_[\\w]+_COUNT", Pattern.CASE_INSENSITIVE);

    /**
     * Rewrites each column's display name in place, swapping the encoded dimension name for that
     * dimension's display name while keeping prefix, level and suffix. The _NAME test stands apart
     * from the chain, and a name cannot match both kinds since the suffixes differ. The count
     * forms are tried in the order count, year, month, quarter, and at most one handler runs.
     * content is read once, so a rewrite is not re-tested, and names matching nothing stay as they
     * are. Display names must be non-null, because matcher() is called on them.
     */
    public static void setlevelDimCountDisplayName(List<AnalyticColumnMetaData> columns,
            Map<String, DimensionVO> dimensions) {
        String content;

        for (AnalyticColumnMetaData columnMetaData : columns) {
            content = columnMetaData.getDisplayName();
            if (DIM_NAME_PATTERN.matcher(content).matches()) {
                setHeaderDimDisplayName(dimensions, columnMetaData, content);
            }
            if (DIM_COUNT_PATTERN.matcher(content).matches() || DIM_COUNT_LEAF_PATTERN.matcher(content).matches()) {
                setHeaderDimCountDisplayName(dimensions, columnMetaData, content);
            } else if (DIM_YEAR_COUNT_PATTERN.matcher(content).matches()
                    || DIM_YEAR_COUNT_LEAF_PATTERN.matcher(content).matches()) {
                setHeaderDimYearCountDisplayName(dimensions, columnMetaData, content);
            } else if (DIM_MONTH_COUNT_PATTERN.matcher(content).matches()
                    || DIM_MONTH_COUNT_LEAF_PATTERN.matcher(content).matches()) {
                setHeaderDimMonthCountDisplayName(dimensions, columnMetaData, content);
            } else if (DIM_QUARTER_COUNT_PATTERN.matcher(content).matches()
                    || DIM_QUARTER_COUNT_LEAF_PATTERN.matcher(content).matches()) {
                setHeaderDimQuarterCountDisplayName(dimensions, columnMetaData, content);
            }

        }
    }

    /**
     * @param dimensions
     * @param columnMetaData
     * @param content
     */
    private static void setHeaderDimQuarterCountDisplayName(Map<String, DimensionVO> dimensions,
            AnalyticColumnMetaData columnMetaData, String content) {
        // Format is : YEAR_Q+QUARTER_LEVEL+_DIMENSION_COUNT
        // e.g. 2011_Q4_L0_VENDOR_COUNT
        int pos1 = content.indexOf("_") + 1;
        // Traced on "2011_Q4_L0_VENDOR_COUNT": pos1 is 5, pos2 is 8 (just past the second
        // underscore), pos3 is 10 and pos4 is 17. That gives firstPart "2011_Q4_", secondPart
        // "L0", dimension "VENDOR" and lastPart "_COUNT".
        int pos2 = content.indexOf("_", pos1) + 1;
        int pos3 = content.indexOf("_", pos2);
        int pos4 = content.lastIndexOf("_");
        String firstPart = content.substring(0, pos2);
        String secondPart = content.substring(pos2, pos3);
        String levelStr = "";
        int level = 0;
        // Only a numbered level is parsed. parseInt drops leading zeros, so "L01" is written back
        // as "L1".
        if (!secondPart.startsWith("LEAF")) {
            levelStr = secondPart.substring(1, secondPart.length());
            level = Integer.parseInt(levelStr);
        }
        String lastPart = content.substring(pos4);
        // The dimension is everything between the level and the last underscore, so a name
        // containing underscores, such as "COST_CENTER", stays whole.
        String dimension = content.substring(pos3 + 1, pos4);

        // Dimensions are scanned rather than fetched with get so the name can match ignoring case.
        // The first match wins; if none matches, the display name is left unchanged.
        for (DimensionVO dimVO : dimensions.values()) {
            if (dimension.equalsIgnoreCase(dimVO.getName())) {
                if (secondPart.startsWith("LEAF")) {
                    // Rebuilds "2011_Q4_LEAF_<display name>_COUNT" for the leaf form, and
                    // "2011_Q4_L0_<display name>_COUNT" otherwise, keeping the level number as
                    // parsed.
                    columnMetaData.setDisplayName(new StringBuilder().append(firstPart).append("LEAF").append("_")
                            .append(dimVO.getDisplayName()).append(lastPart).toString());
                } else {
                    columnMetaData.setDisplayName(firstPart + "L" + (level) + "_" + dimVO.getDisplayName() + lastPart);
                }
                break;
            }
        }
    }

    /**
     * @param dimensions
     * @param columnMetaData
     * @param content
     */
    private static void setHeaderDimMonthCountDisplayName(Map<String, DimensionVO> dimensions,
            AnalyticColumnMetaData columnMetaData, String content) {
        // Format is : MONTH_LEVEL+_DIMENSION_COUNT
        int pos1 = content.indexOf("_") + 1;
        // On "JAN_L2_VENDOR_COUNT", pos1 is 4, pos2 is 6 and pos3 is 13. That gives firstPart
        // "JAN_", secondPart "L2", dimension "VENDOR" and lastPart "_COUNT"; the prefix is taken
        // to end at the first underscore.
        int pos2 = content.indexOf("_", pos1);
        int pos3 = content.lastIndexOf("_");
        String firstPart = content.substring(0, pos1);
        String secondPart = content.substring(pos1, pos2);
        String levelStr = "";
        int level = 0;
        if (!secondPart.startsWith("LEAF")) {
            levelStr = secondPart.substring(1, secondPart.length());
            level = Integer.parseInt(levelStr);
        }
        String lastPart = content.substring(pos3);
        String dimension = content.substring(pos2 + 1, pos3);

        for (DimensionVO dimVO : dimensions.values()) {
            if (dimension.equalsIgnoreCase(dimVO.getName())) {
                if (secondPart.startsWith("LEAF")) {
                    columnMetaData.setDisplayName(new StringBuilder().append(firstPart).append("LEAF").append("_")
                            .append(dimVO.getDisplayName()).append(lastPart).toString());
                } else {
                    // Yields e.g. "JAN_L2_<display name>_COUNT"; unlike
                    // setHeaderDimCountDisplayName, the level is not shifted.
                    columnMetaData.setDisplayName(firstPart + "L" + (level) + "_" + dimVO.getDisplayName() + lastPart);
                }
                break;
            }
        }
    }

    /**
     * @param dimensions
     * @param columnMetaData
     * @param content
     */
    private static void setHeaderDimYearCountDisplayName(Map<String, DimensionVO> dimensions,
            AnalyticColumnMetaData columnMetaData, String content) {
        // Format is : YEAR_LEVEL+_DIMENSION_COUNT
        // e.g. 2011_L0_VENDOR_COUNT
        int pos1 = content.indexOf("_") + 1;
        // Same arithmetic as the month handler: the example above gives pos1 5, pos2 7 and pos3
        // 14, so secondPart is "L0" and dimension is "VENDOR".
        int pos2 = content.indexOf("_", pos1);
        int pos3 = content.lastIndexOf("_");
        String firstPart = content.substring(0, pos1);
        String secondPart = content.substring(pos1, pos2);
        String levelStr = "";
        int level = 0;
        if (!secondPart.startsWith("LEAF")) {
            levelStr = secondPart.substring(1, secondPart.length());
            level = Integer.parseInt(levelStr);
        }
        String lastPart = content.substring(pos3);
        String dimension = content.substring(pos2 + 1, pos3);

        for (DimensionVO dimVO : dimensions.values()) {
            if (dimension.equalsIgnoreCase(dimVO.getName())) {
                if (secondPart.startsWith("LEAF")) {
                    columnMetaData.setDisplayName(new StringBuilder().append(firstPart).append("LEAF").append("_")
                            .append(dimVO.getDisplayName()).append(lastPart).toString());
                } else {
                    columnMetaData.setDisplayName(firstPart + "L" + (level) + "_" + dimVO.getDisplayName() + lastPart);
                }
                break;
            }
        }
    }

    /**
     * @param dimensions
     * @param columnMetaData
     * @param content
     */
    private static void setHeaderDimCountDisplayName(Map<String, DimensionVO> dimensions,
            AnalyticColumnMetaData columnMetaData, String content) {

        // On "L1_VENDOR_COUNT", pos1 is 3 and pos2 is 9, so firstPart is "L1_" and dimension is
        // "VENDOR". For "LEAF_VENDOR_COUNT", firstPart is "LEAF_".
        int pos1 = content.indexOf("_") + 1;
        int pos2 = content.lastIndexOf("_");
        String firstPart = content.substring(0, pos1);
        String levelStr = "";
        int level = 0;
        if (!content.startsWith("LEAF")) {
            // The level sits between the leading "L" and the trailing underscore of firstPart, so
            // "L12_" yields 12.
            levelStr = firstPart.substring(1, firstPart.length() - 1);
            level = Integer.parseInt(levelStr);
        }
        String lastPart = content.substring(pos2);
        String dimension = content.substring(pos1, pos2);

        for (DimensionVO dimVO : dimensions.values()) {
            if (dimension.equalsIgnoreCase(dimVO.getName())) {
                if (content.startsWith("LEAF")) {
                    columnMetaData.setDisplayName("LEAF_" + dimVO.getDisplayName() + lastPart);
                } else {
                    // This handler alone writes the level one lower than encoded:
                    // "L1_VENDOR_COUNT" becomes "L0_<display name>_COUNT", whereas the year, month
                    // and quarter handlers keep the number.
                    columnMetaData.setDisplayName("L" + (level - 1) + "_" + dimVO.getDisplayName() + lastPart);
                }
                break;
            }
        }
    }

    /**
     * @param dimensions
     * @param columnMetaData
     * @param content
     */
    private static void setHeaderDimDisplayName(Map<String, DimensionVO> dimensions,
            AnalyticColumnMetaData columnMetaData, String content) {
        // Splits at the last underscore: "VENDOR_NAME" gives dimension "VENDOR" and lastPart
        // "_NAME", rewritten as "<display name>_NAME", while "COST_CENTER_NAME" keeps
        // "COST_CENTER" whole.
        int pos1 = content.lastIndexOf("_");
        String dimension = content.substring(0, pos1);
        String lastPart = content.substring(pos1);

        for (DimensionVO dimVO : dimensions.values()) {
            if (dimension.equalsIgnoreCase(dimVO.getName())) {
                columnMetaData.setDisplayName(dimVO.getDisplayName() + lastPart);
                break;
            }
        }
    }

    /**
     * @param dimensions
     */
    public static void setDimensionDisplayName(List<AnalyticColumnMetaData> columns,
            Map<String, DimensionVO> dimensions, String dimName, String cubeId,Locale locale) {
        // A column's display name is replaced only when the whole name equals a dimension name
        // ignoring case, e.g. "vendor" against "VENDOR"; other columns keep theirs.
        String dimension;
        for (AnalyticColumnMetaData columnMetaData : columns) {
            dimension = columnMetaData.getDisplayName();
            for (DimensionVO dimVO : dimensions.values()) {
                if (dimension.equalsIgnoreCase(dimVO.getName())) {
                    columnMetaData.setDisplayName(dimVO.getDisplayName());
                    break;
                    
                }
            }
        }
    }

    /**
     * @param columns
     * @param measures
     */
    public static void setMeasureColumns(List<AnalyticColumnMetaData> columns, MeasureVO[] measures, String cubeId,Locale locale) {

        // The resolver is fetched once for the locale and reused for every column and measure.
        MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
        for (AnalyticColumnMetaData columnMetaData : columns) {
            for (MeasureVO measure : measures) {
                // replaceFirst strips the first "TOTAL_" so a total column matches its measure,
                // e.g. "TOTAL_AMOUNT" against field "AMOUNT", compared ignoring case.
                if (measure.getFieldName().equalsIgnoreCase(columnMetaData.getName().replaceFirst("TOTAL_", ""))) {
                    // The "Total " prefix is added only when the column name itself starts with
                    // "TOTAL_".
                    if (columnMetaData.getName().startsWith("TOTAL_")) {
                        columnMetaData
                                .setDisplayName("Total " + nameResolver.getMeasureDisplayName(measure, cubeId));
                    } else {
                        columnMetaData.setDisplayName(nameResolver.getMeasureDisplayName(measure, cubeId));
                    }
                    // Afterwards the column carries the bare field name, so a total column and its
                    // plain column end up with the same name. The first matching measure wins.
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
     * @param columns
     * @param measures
     */
    public static void setMeasureColumnsForTrend(List<AnalyticColumnMetaData> columns, MeasureVO[] measures,
            String cubeId,Locale locale) {

        MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);

        for (AnalyticColumnMetaData columnMetaData : columns) {
            String columnName = columnMetaData.getName();
            for (MeasureVO measure : measures) {

                // This first branch matches setMeasureColumns exactly; only the else branch is
                // specific to trend columns.
                if (measure.getFieldName().equalsIgnoreCase(columnName.replaceFirst("TOTAL_", ""))) {
                    if (columnMetaData.getName().startsWith("TOTAL_")) {
                        columnMetaData
                                .setDisplayName("Total " + nameResolver.getMeasureDisplayName(measure, cubeId));
                    } else {
                        columnMetaData.setDisplayName(nameResolver.getMeasureDisplayName(measure, cubeId));
                    }
                    columnMetaData.setName(measure.getFieldName());
                    columnMetaData.setCurrencySymbol(measure.getCurrencySymbol());
                    columnMetaData.setSignificantDigits(measure.getSignificantDigits());
                    columnMetaData.setType(measure.getType());
                    columnMetaData.setPercentageOfMeasure(measure.getPercentageOfMeasure());
                    break;
                } else {
                    // Trend columns put a numeric part before the measure. "2011_NET_AMOUNT"
                    // splits into "2011", "NET" and "AMOUNT", and the rest is rejoined as
                    // "NET_AMOUNT", so measure names with underscores still match.
                    String[] arr = columnName.split("_");
                    String measureName = "";
                    int i = 1;
                    try {
                        // If the first part does not parse as a number, this measure is skipped
                        // and the next measure is tried for this column.
                        // parse also accepts a leading numeric prefix such as "2011abc".
                        NumberFormat.getNumberInstance().parse(arr[0]);
                    } catch (ParseException e) {
                        continue;
                    }
                    for (; i < arr.length; i++) {
                        if (i == 1) {
                            measureName += arr[i];
                        } else {
                            measureName += "_" + arr[i];
                        }
                    }
                    // On this path only formatting fields are copied. The column keeps its own
                    // name and display name, so the numeric prefix stays visible.
                    if (measureName.equalsIgnoreCase(measure.getFieldName())) {
                        columnMetaData.setCurrencySymbol(measure.getCurrencySymbol());
                        columnMetaData.setSignificantDigits(measure.getSignificantDigits());
                        columnMetaData.setType(measure.getType());
                        columnMetaData.setPercentageOfMeasure(measure.getPercentageOfMeasure());
                        break;
                    }
                }
            }
        }

    }

    /**
     * @param dimensions
     * @param condition
     * @param cubeId
     */
    public static AnalyticCondition setConditionDisplayNames(Map<String, DimensionVO> dimensions,
            AnalyticCondition condition, String cubeId,Locale locale) {
        MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
        // The category must be a key of dimensions, in exact case, for the attribute, measure and
        // transaction cases, since dim is dereferenced there. When the map comes from
        // getDimensions, a "Transactions" category finds the entry added there, whose attributes
        // are the transaction attributes.
        DimensionVO dim = dimensions.get(condition.getCategory());
        condition.setCategoryDisplayName(nameResolver.getDimensionDisplayName(cubeId, dim));
        // Types other than the four handled keep their attribute display name. The condition
        // passed in is changed in place and also returned.
        if (condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE)) {
            condition.setAttributeDisplayName(nameResolver.getAttributeDisplayName(
                    dim.getAttributeByName(condition.getAttribute()), dim.getName(), cubeId));
        } else if (condition.getType().equals(ConditionType.DIMENSION_MEASURE)) {
            condition.setAttributeDisplayName(nameResolver.getMeasureDisplayName(dim.getMeasureByName(condition
                    .getAttribute()), cubeId));
        } else if (condition.getType().equals(ConditionType.DIMENSION_COUNT)) {
            // For count conditions the attribute names another dimension, e.g. "Vendor Count",
            // which locateOtherDim resolves.
            condition.setAttributeDisplayName(locateOtherDim(dimensions, condition.getAttribute(), cubeId,locale));
        } else if (condition.getType().equals(ConditionType.TRANSACTION_ATTRIBUTE)) {
            condition.setAttributeDisplayName(nameResolver.getFactAttributeDisplayName(dim
                    .getAttributeByName(condition.getAttribute()), cubeId));
        }
        return condition;
    }

    public static Map<String, DimensionVO> getDimensions(AnalyticsFacade analyticsFacade, CubeMeta cubeMeta, ACUser user)
    throws AnalyticsBusinessException {
        // LinkedHashMap keeps the facade's order, so scans over values() elsewhere in this class
        // meet dimensions in that order. A repeated name replaces the earlier value but keeps its
        // position.
        Map<String, DimensionVO> dimensionVOs = new LinkedHashMap<String, DimensionVO>();
        List<DimensionVO> dimList = Arrays.asList(analyticsFacade.getDimensions(cubeMeta.getId(), user.getName()));
        DimensionVO dimensionVO;
        MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(user.getLocale());
        for (DimensionVO dimensionVO1 : dimList) {
            dimensionVO = dimensionVO1;
            // The VOs returned by the facade get their display name set directly.
            dimensionVO.setDisplayName(nameResolver.getDimensionDisplayName(cubeMeta.getId(), dimensionVO));
            dimensionVOs.put(dimensionVO.getName(), dimensionVO);
        }

        // A "Transactions" entry holding the transaction attributes is added after the real
        // dimensions, with a literal, unlocalized display name. If a real dimension already has
        // that name, this entry replaces it at that earlier position.
        dimensionVO = new DimensionVO();
        dimensionVO.setDisplayName("Transactions");
        dimensionVO.setName("Transactions");
        final AttributeVO[] attributeVOs = analyticsFacade.getAttributesForTransaction(cubeMeta.getId(), user.getName());
        dimensionVO.setAttributes(Arrays.asList(attributeVOs));
        dimensionVOs.put(dimensionVO.getName(), dimensionVO);
        return dimensionVOs;
    }

    /**
     * Returns the resource key of the "all" option for the given time period level.
     * 
     * @param key
     */
    public static String getAllTimePeriodDisplayName(String key) {
        // Keys "1", "2" and "3" give the years, quarters and months keys. Any other key gives
        // null, and a null key throws NullPointerException.
        if (key.equalsIgnoreCase("1")) {
            return "ui.options.all.years";
        } else if (key.equalsIgnoreCase("2")) {
            return "ui.options.all.quarters";
        } else if (key.equalsIgnoreCase("3")) {
            return "ui.options.all.months";
        }
        return null;
    }

    /**
     * @param dimensions
     * @param condition
     */
    private static String locateOtherDim(Map<String, DimensionVO> dimensions, String condition, String cubeId,Locale locale) {
        // replaceAll removes every " Count", so "Vendor Count" looks up "Vendor" in exact case and
        // returns "<display name> Count". An unknown dimension returns the text unchanged.
        String baseDimension = condition.replaceAll(" Count", "");
        DimensionVO dim = dimensions.get(baseDimension);
        if (dim != null) {
            return CustomLocalizationFactory.getInstance(locale).getDimensionDisplayName(cubeId, dim) + " Count";
        }

        return condition;
    }

    public static void getHierarchy(AnalyticReportVO reportVO, String dimensionName, String cubeName) {

        ICubeService cubeService = CubeServiceProvider.getCubeService();
        Cube cube = CubeServiceProvider.getCubeService().getCube(cubeName);
        Dimension dimension = cube.getDimension(dimensionName);
        dimension.getDetailColumns();
        int k;
        DimensionNode[] hier;
        StringBuilder nodeParents;
        // Each row must hold at least three cells, with a node id in cell 0 that parses as an int.
        // Cell 2 is overwritten with the path.
        for (List dataValue : reportVO.getData()) {

            hier = cubeService.getHierarchy(cube, dimension, Integer.parseInt(dataValue.get(0).toString()));
            // The capacity is only a starting size; the builder grows as needed.
            nodeParents = new StringBuilder(hier.length * 25);
            // Node names are joined with " > ", so nodes A, B and C give "A > B > C", and an empty
            // hierarchy gives "".
            for (k = 0; k < hier.length; k++) {
                nodeParents.append(hier[k].getName());
                if (k != hier.length - 1) {
                    nodeParents.append(" > ");
                }
            }
            dataValue.set(2, nodeParents.toString());
        }
    }

    public static void getFullTreeForDimAttributes(AnalyticRequestContext context, AnalyticReportVO reportVO,
            String cubeName) {
        ICubeService cubeService = CubeServiceProvider.getCubeService();
        Cube cube = CubeServiceProvider.getCubeService().getCube(cubeName);

        ColumnVO[] columns = context.getUserPreferences();
        // Column metadata is built in user-preference order, and row cells are matched to it by
        // position. A row therefore must not have more cells than there are preference columns.
        AnalyticColumnMetaData[] columnMeta = new AnalyticColumnMetaData[columns.length];

        for (int i = 0; i < columns.length; i++) {
            columnMeta[i] = new AnalyticColumnMetaData();
            columnMeta[i].setDisplayName(columns[i].getDisplayName());
            columnMeta[i].setName(columns[i].getName());
            columnMeta[i].setType(columns[i].getColumnType());
            columnMeta[i].setTableName(columns[i].getTableName());
            columnMeta[i].setDimensionColumn(columns[i].isDimensionColumn());
            columnMeta[i].setHierarchicalRender(columns[i].isHierarchicalRender());
        }

        // getDimIdColumnIndex returns -1 when no "<base dimension>_ID" column exists, so rows with
        // a hierarchical column need that id column among the preferences.
        int dimIdColumnIndex = getDimIdColumnIndex(columns, context);

        List data = reportVO.getData();
        List dataValue;
        AnalyticColumnMetaData columnMetaData;
        Dimension dimension;
        for (int i = 0; i < data.size(); i++) {
            dataValue = (List) data.get(i);
            for (int j = 0; j < dataValue.size(); j++) {
                columnMetaData = columnMeta[j];
                // Only columns flagged both as dimension columns and for hierarchical rendering
                // are replaced. The dimension is found by the column's table name, and the row's
                // id cell is parsed as an int.
                if (columnMetaData.isDimensionColumn() && columnMetaData.isHierarchicalRender()) {
                    dimension = cube.getDimension(columnMetaData.getTableName());
                    dimension.getDetailColumns();
                    dataValue.set(j, cubeService.getHierarchyForDimensionAttribute(cube, dimension, columnMetaData
                            .getName(), Integer.parseInt(dataValue.get(dimIdColumnIndex).toString())));
                }
            }
        }
    }

    public static String formatFilters(List<DimensionFilter> filters) {

        String filterStr = "";
        Set<String> filterSet = new LinkedHashSet<String>();
        for (DimensionFilter filter : filters) {
            for (String nodeName : filter.getFilterNodeNames()) {
                // Each node adds one entry, "display name:node name", trimmed at both ends. The
                // LinkedHashSet drops repeats while keeping first-seen order, so two filters
                // listing "East" under "Region" yield a single "Region:East".
                filterSet.add((filter.getDimensionDisplayName() + ":" + nodeName).trim());
            }
        }
        if (!filterSet.isEmpty()) {
            for (String fStr : filterSet) {
                filterStr += (fStr + "&#10;");
            }
            // Entries are joined with the "&#10;" character reference, and the trailing one is cut
            // off. An empty filter list returns "".
            filterStr = filterStr.substring(0, filterStr.lastIndexOf("&#10"));
        }
        return filterStr;
    }

    /**
     * @param columns
     * @param context
     */
    private static int getDimIdColumnIndex(ColumnVO[] columns, AnalyticRequestContext context) {
        // The loop does not stop at a match, so when several columns equal "<base>_ID" ignoring
        // case, the last one wins; -1 means none.
        int colIndex = -1;
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getName().equalsIgnoreCase(context.getBaseDimension() + "_ID")) {
                colIndex = i;
            }
        }
        return colIndex;
    }

    /**
     * @param name
     */
    public static String getEncodeName(String name) {
        // URLEncoder applies form encoding, so a space becomes "+" and "&" becomes "%26". A null
        // name comes back as null, and any failure returns the input unchanged.
        String encodeName = name;
        try {
            if (name != null) {
                encodeName = URLEncoder.encode(name, "UTF-8");
            }
        } catch (Exception ue) {
        }
        return encodeName;

    }

    /**
     * @param name
     */
    public static String getDecodeName(String name) {
        // Reverses getEncodeName, turning "+" back into a space. A null name or a malformed "%"
        // escape throws inside the try, and the input is then returned as is.
        String decodeName = name;
        try {

            decodeName = URLDecoder.decode(name, "UTF-8");

        } catch (Exception ue) {

        }
        return decodeName;

    }

    public static String getLoalizedOperator(Locale locale, String key) {
        EmResourceBundle bundle = null;
        String value = "";
        // Spaces become dots and "ui.operator." is prefixed, so "greater than" looks up
        // "ui.operator.greater.than". A missing key returns the operator text itself.
        String derivedkey = key;
        derivedkey = derivedkey.replace(" ", ".");
        derivedkey = "ui.operator." + derivedkey;
        bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);
        try {
            value = bundle.getValue(derivedkey);
        } catch (MissingResourceException ignore) {
            value = key;
        }
        return value;
    }

    public static void populateWithVirutualCurrencyConversion(List<AnalyticCondition> conditions, String numberFormat,
            CubeMeta cubeMeta, double virtualCurrencyConversionFactor) throws Exception {

        // Setting the minimum fraction digits to 0 means formatted limits get no forced trailing
        // zeros; the maximum still comes from the pattern.
        NumberFormat nf = com.dorsavik.expensemap.view.FormatUtil.getDecimalFormat(numberFormat);
        nf.setMinimumFractionDigits(0);

        Set<String> eligibleMeasuresCurrencyConversion = new HashSet<String>();
        // Names get the "MEASURE_" prefix to match the form condition attributes take, so measure
        // "AMOUNT" is eligible as "MEASURE_AMOUNT".
        for (String measure : CubemUtil.getEligibleMeasuresForCurrencyCoversion(cubeMeta)) {
            eligibleMeasuresCurrencyConversion.add("MEASURE_" + measure);
        }

        for (AnalyticCondition condition : conditions) {
            // A factor of 0.0 turns conversion off, so every condition then gets its raw limits
            // copied.
            if (virtualCurrencyConversionFactor != 0.0
                    && eligibleMeasuresCurrencyConversion.contains(condition.getAttribute())) {

                if (ConditionType.DIMENSION_MEASURE.equals(condition.getType())
                        || ConditionType.TRANSACTION_ATTRIBUTE.equals(condition.getType())) {

                    // A low limit equal to this literal is copied unparsed. Any other is parsed
                    // with nf, multiplied and re-formatted, e.g. 100 with factor 1.5 becomes 150.
                    if("&#39;a&#39;".equals(condition.getLowLimit())) {
                        condition.setVirtualLowLimit(condition.getLowLimit());
                    } else {
                        Number lowLimit = FormatUtil.parseNumber(nf, condition.getLowLimit());
                        condition
                        .setVirtualLowLimit(nf.format(lowLimit.doubleValue() * virtualCurrencyConversionFactor));
                    }
                    // A null or blank high limit is copied as is instead of being parsed.
                    if (condition.getHighLimit() != null && !condition.getHighLimit().trim().equals("")) {
                        Number highLimit = FormatUtil.parseNumber(nf, condition.getHighLimit());
                        condition.setVirtualHighLimit(nf.format(highLimit.doubleValue()
                                * virtualCurrencyConversionFactor));
                    } else {
                        condition.setVirtualHighLimit(condition.getHighLimit());
                    }
                    // continue skips the copy below, which would otherwise overwrite the converted
                    // limits.
                    continue;
                }
            }
            // Every other condition, whether its attribute is ineligible or its type differs, gets
            // virtual limits equal to its raw ones, so the virtual fields are set for every
            // condition.
            condition.setVirtualLowLimit(condition.getLowLimit());
            condition.setVirtualHighLimit(condition.getHighLimit());

        }
    }

}
