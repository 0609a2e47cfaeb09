/*
 * Rewrites report cell values in place as display strings, choosing a formatter for each column
 * from that column's metadata. Amount, count and numeric cells go through a decimal format built
 * from a pattern string, date cells are reparsed from year-month-day text into the requested
 * pattern, and cells of other column types are left as they are. The two row-formatting entry
 * points walk the report's rows and share the private number and date helpers. Only the
 * non-exporting path of formatColumnsAndRows adds a currency symbol or percent sign. formatFilters
 * fills in display names on dimension filters from a cube lookup and a locale-specific name
 * resolver.
 */
package com.melnenix.analytics.common.util;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.valueobjects.AnalyticColumnMetaData;
import com.melnenix.analytics.common.valueobjects.AnalyticReportVO;
import com.melnenix.analytics.common.valueobjects.DimensionFilter;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.commons.database.mask.InfinityHandler;
import com.melnenix.commons.database.mask.NaNHandler;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;
import com.dorsavik.expensemap.analytic.ColumnType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class FormatUtil {
    /**
     * Parsing with a position lets the method catch trailing text: for "12abc" the format stops at
     * index 2, which is not the length 5, so a ParseException is thrown instead of returning 12.
     */
    public static Number parseNumber(NumberFormat nf, String inputStr) throws ParseException {
        ParsePosition parsePosition = new ParsePosition(0);
        Number number = nf.parse(inputStr, parsePosition);
        // The null check catches input where nothing parsed at all, including the empty string,
        // where index 0 equals length 0.
        if (inputStr.length() != parsePosition.getIndex() || number == null) {
            throw new ParseException("Unparseable number " + inputStr, parsePosition.getIndex());
        }
        
        return number;
    }
    
    /**
     * The format of each value depends on the column format data.
     */
    public static AnalyticReportVO formatColumnsAndRows(List<AnalyticColumnMetaData> columnMetaDatas,
            AnalyticReportVO reportVO, String numberFormat, boolean isExporting, double virtualCurrencyConversionFactor,
            String dateFormat) throws AnalyticsBusinessException {
        List<List<Object>> data = reportVO.getData();
        AnalyticColumnMetaData columnMetaData;        
        // Cells are matched to metadata by position, so columnMetaDatas needs at least as many
        // entries as the widest row. Each row list must also be mutable, because its cells are
        // replaced through set.
        for (int i = 0; i < data.size(); i++) {
            List<String> dataValue = (List) data.get(i);
            for (int j = 0; j < dataValue.size(); j++) {
                columnMetaData = columnMetaDatas.get(j);
                // Amount cells are formatted even when null, which turns them into "". Date, count
                // and numeric cells skip null and stay null.
                if (ColumnType.AMOUNT.equals(columnMetaData.getType())) {
                    if (!isExporting) {
                        // A percentage-of-measure value of zero means a plain amount with the
                        // column's currency symbol in front. Any other value appends "%" instead,
                        // and the conversion factor is still applied in that case.
                        if(0 == columnMetaData.getPercentageOfMeasure()){
                            dataValue.set(
                                    j,
                                    formatNumber(dataValue.get(j), numberFormat, columnMetaData,
                                            virtualCurrencyConversionFactor, columnMetaData.getCurrencySymbol(), null));
                        }
                        else{
                            dataValue.set(
                                    j,
                                    formatNumber(dataValue.get(j), numberFormat, columnMetaData,
                                            virtualCurrencyConversionFactor, null, "%"));
                        }
                        
                    } else {
                        // When exporting, amounts keep the pattern and the conversion but get no
                        // symbol and no percent sign.
                        dataValue.set(j, formatNumber(dataValue.get(j), numberFormat, columnMetaData,
                                virtualCurrencyConversionFactor, null, null));
                    }
                } else if (ColumnType.DATE.equals(columnMetaData.getType())) {
                    if (dataValue.get(j) != null) {
                        dataValue.set(j, formatDate(dataValue.get(j), dateFormat));
                    }
                } else if (ColumnType.COUNT.equals(columnMetaData.getType())) {
                    if (dataValue.get(j) != null) {
                        // Count and numeric cells pass a factor of 0, which the helper treats as
                        // "no conversion".
                        dataValue.set(j,
                                formatNumber(dataValue.get(j), numberFormat, columnMetaData, 0., null, null));
                    }
                } else if ("NUMERIC".equals(columnMetaData.getType().name())) {
                    if (dataValue.get(j) != null) {
                        dataValue.set(j, formatNumber(dataValue.get(j), numberFormat, columnMetaData, 0., null, null));
                    }
                }
            }
        }
        
        return reportVO;
    }
    
    /**
     * The format of each value depends on the column format data.
     */
    public static AnalyticReportVO formatColumnsAndRowsForExport(List<AnalyticColumnMetaData> columnMetaDatas,
            AnalyticReportVO reportVO, String dateFormat, double virtualCurrencyConversionFactor, String numberFormat)
            throws AnalyticsBusinessException {

        // The parameter order differs from formatColumnsAndRows: the date pattern comes before the
        // factor, and the number pattern comes last. Amounts here are handled like the exporting
        // branch above, with conversion and no prefix or suffix.
        List<List<Object>> data = reportVO.getData();
        AnalyticColumnMetaData columnMetaData;
        for (int i = 0; i < data.size(); i++) {
            List<String> dataValue = (List) data.get(i);
            for (int j = 0; j < dataValue.size(); j++) {
                columnMetaData = columnMetaDatas.get(j);
                if (ColumnType.AMOUNT.equals(columnMetaData.getType())) {
                    dataValue.set(j, formatNumber(dataValue.get(j), numberFormat, columnMetaData,
                            virtualCurrencyConversionFactor, null, null));
                } else if (ColumnType.DATE.equals(columnMetaData.getType())) {
                    if (dataValue.get(j) != null) {
                        dataValue.set(j, formatDate(dataValue.get(j), dateFormat));
                    }
                } else if (ColumnType.COUNT.equals(columnMetaData.getType())) {
                    if (dataValue.get(j) != null) {
                        dataValue.set(j,
                                formatNumber(dataValue.get(j), numberFormat, columnMetaData, 0.0, null, null));
                    }
                } else if (ColumnType.NUMERIC.equals(columnMetaData.getType())) {
                    if (dataValue.get(j) != null) {
                        dataValue.set(j, formatNumber(dataValue.get(j), numberFormat, columnMetaData, 0.0, null, null));
                    }
                }
            }
        }
        
        return reportVO;
    }
    
    /**
     * This overload uses the locale's default decimal format with fraction digits fixed to the
     * column's significant digits. It maps nothing to "N/A" and adds no prefix or suffix. With two
     * digits, "3.14159" in an English locale becomes "3.14".
     */
    private static String formatNumber(Object dataValue, Locale locale, AnalyticColumnMetaData colMeta,
        double virtualCurrencyConversionFactor) {

        NumberFormat nf = DecimalFormat.getInstance(locale);
        if (dataValue == null) {
            return "";
        }

        String value = null;
        try {
            nf.setMaximumFractionDigits(colMeta.getSignificantDigits());
            nf.setMinimumFractionDigits(colMeta.getSignificantDigits());
            // Text that is not a number, such as "abc", makes the Double constructor throw
            // NumberFormatException. The catch below returns that text unchanged.
            Double tempValue = new Double(dataValue.toString());
            //if virtualCurrencyConversionFactor is not 0 then apply/calculate conversion.
            if (virtualCurrencyConversionFactor != 0){
                tempValue = tempValue * virtualCurrencyConversionFactor;
            }
            value = nf.format(tempValue);
            
        } catch (NumberFormatException nfe) {
            value = dataValue.toString();
        }

        // do not add the currency symbol
        return value;
    }
    
    private static String formatNumber(Object dataValue, String numberFormat, AnalyticColumnMetaData colMeta,
            double virtualCurrencyConversionFactor, String prefix, String suffix) {
        
        // The format is built from the caller's pattern string by a same-named utility in another
        // package. Its fraction digits are then overridden by the column's significant digits.
        NumberFormat nf = com.dorsavik.expensemap.view.FormatUtil.getDecimalFormat(numberFormat);
        
        if (dataValue == null) {
            return "";
        }

        String value = null;
        try {
            nf.setMaximumFractionDigits(colMeta.getSignificantDigits());
            nf.setMinimumFractionDigits(colMeta.getSignificantDigits());
            // The value goes through the infinity and NaN handlers before the check. Anything they
            // return as infinite or NaN is shown as "N/A" without prefix or suffix, and before any
            // conversion.
            Double tempValue = new Double(dataValue.toString());
            
            // Dont show data if the value if according to logic "NaN"/"Infinity". Instead print N/A
            tempValue = InfinityHandler.getInstance().unmarshal(tempValue);
            tempValue = NaNHandler.getInstance().unmarshal(tempValue);
            if (Double.isInfinite(tempValue) || Double.isNaN(tempValue)) {
                return "N/A";
            }
            //if virtualCurrencyConversionFactor is not 0 then apply/calculate conversion.
            if (virtualCurrencyConversionFactor != 0){
                // The conversion runs only for a non-zero factor: 10 with factor 1.5 becomes 15
                // before formatting.
                tempValue = tempValue * virtualCurrencyConversionFactor;
            }
            value = nf.format(tempValue);
            
        } catch (NumberFormatException nfe) {
            value = dataValue.toString();
        }

        // A null or empty prefix or suffix adds nothing. A formatted "12.50" with suffix "%"
        // yields "12.50%".
        return  (StringUtils.isNotEmpty(prefix) ? prefix : "") + value + (StringUtils.isNotEmpty(suffix) ? suffix : "");
   }
    
    
    /**
     * Null, empty or whitespace-only input gives "". Fraction digits stay at the locale format's
     * defaults rather than any column setting.
     */
    public static String formatNumber(Object dataValue, Locale locale) {
        NumberFormat nf = DecimalFormat.getInstance(locale);
        if ((dataValue == null) || (dataValue.toString().trim().equals(""))) {
            return "";
        }
        
        try {
            return nf.format(new Double(dataValue.toString()));
        } catch (NumberFormatException nfe) {
            return dataValue.toString();
        }
    }

    /**
     * The input must begin with year-month-day text. Any failure returns the original text,
     * whether from parsing, from a bad or null output pattern, or otherwise.
     */
    private static String formatDate(Object dataValue, String dateFormat) {
        String value = "";
        if (dataValue == null) {
            return value;
        }
        try {
            // New formatters are created on every call, so this static method keeps no shared
            // SimpleDateFormat state between callers.
            SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat formatter = new SimpleDateFormat(dateFormat);
            Date date = sdfInput.parse(dataValue.toString());
            value = formatter.format(date);
        } catch (Exception e) {
            value = dataValue.toString();
        }
        return value;
    }
    
    /**
     * Gets the dimension display name and filter display names from dimension names and dimension member IDs.
     * 
     * @param filters
     * @param dimensions
     * @param cubeName
     * @param locale
     */
    public static final void formatFilters(List<DimensionFilter> filters, Map<String, DimensionVO> dimensions,
            String cubeName, Locale locale) {
        Cube cube = CubeServiceProvider.getCubeService().getCube(cubeName);
        MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
        for (DimensionFilter filter : filters) {
            String dimName = filter.getDimension();
            // The dimension metadata is looked up by the filter's dimension name, so a name
            // missing from the map passes null to the resolver.
            filter.setDimensionDisplayName(nameResolver.getDimensionDisplayName(cubeName, dimensions.get(dimName)));
            int[] filterNodeIDs = filter.getFilterNodeIds();
            Dimension dimension = cube.getDimension(dimName);
            // LinkedHashSet keeps node names in the order of the IDs and drops repeats, so two IDs
            // whose nodes share a name give one entry.
            Set<String> filterNodeNames = new LinkedHashSet<String>();
            for (int j = 0; j < filterNodeIDs.length; j++) {
                // The cube service is fetched again and queried once for each node ID.
                DimensionNode dimNode = CubeServiceProvider.getCubeService().getNode(cube, dimension,
                        filterNodeIDs[j]);
                filterNodeNames.add(dimNode.getName());
            }
            filter.setFilterNodeNames(filterNodeNames);
        }
    }
}
