/*
 * Turns raw report cell strings into display text. formatColumnsAndRows walks every row in place,
 * picks a format for each cell from its column's type, and hands numbers to formatNumber, which
 * adds a currency prefix or a percent suffix. parseNumber is a separate strict parser that rejects
 * input with trailing characters.
 */
package com.melnenix.zport.dashboards.analytics.render;

import com.melnenix.commons.database.mask.InfinityHandler;
import com.melnenix.commons.database.mask.NaNHandler;
import com.melnenix.zport.dashboards.util.DashboardUtil;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/** 
 * Formatting helpers for analytic report values.
 */
public class FormatUtil {

    /** Static SimpleDateFormat */
    private static final SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
    
    public static Number parseNumber(NumberFormat nf, String inputStr) throws ParseException {
        ParsePosition parsePosition = new ParsePosition(0);                
        Number number = nf.parse(inputStr, parsePosition);
            
        // The whole string must be consumed. For "12abc" the parser stops at index 2 rather than
        // 5, so a ParseException with offset 2 is thrown. Empty input also fails, because nothing
        // is parsed.
        if (inputStr.length() == parsePosition.getIndex() && number != null) {
        } else {
            throw new ParseException("Unparseable number " + inputStr, parsePosition.getIndex());
        }
        return number;
    } 
        
    /**
     * Rewrites the cells of data in place. Metadata is matched to cells by position, so
     * columnMetaDatas needs at least as many entries as the longest row. STRING cells and cells
     * with no type keep their raw value.
     */
    public static void formatColumnsAndRows(List<AnalyticColumnMetaData> columnMetaDatas, List<String[]> data, DecimalFormat decimalFormat, double virtualCurrencyConversionFactor, String virtualCurrencySymbol, DateFormat dateFormat) {
        int i;
        String [] dataValue;
        
        for (i = 0; i < data.size(); i++) {
           dataValue = data.get(i);
           for (int j = 0; j < dataValue.length; j++) {
               AnalyticColumnMetaData columnMetaData = columnMetaDatas.get(j);
               if (columnMetaData.getType() != null && columnMetaData.getType().equals(ColumnType.AMOUNT)) {
                   // A nonzero conversion factor scales the amount and prefixes the virtual
                   // currency symbol. Otherwise, the column's own currency symbol is used, or a %
                   // suffix when getPercentageOfMeasure is nonzero.
                   if (virtualCurrencyConversionFactor != 0){
                       dataValue[j] = DashboardUtil.replaceSpecialCharacters(formatNumber(dataValue[j],virtualCurrencyConversionFactor,decimalFormat, columnMetaData, virtualCurrencySymbol, null));
                   }else{ 
                       if (0 == columnMetaData.getPercentageOfMeasure()) {
                           // Null AMOUNT cells are not skipped; formatNumber turns them into an
                           // empty string.
                           dataValue[j] = DashboardUtil.replaceSpecialCharacters(formatNumber(dataValue[j],0,decimalFormat, columnMetaData, columnMetaData.getCurrencySymbol(), null));
                       } else {
                           dataValue[j] = DashboardUtil.replaceSpecialCharacters(formatNumber(dataValue[j],0,decimalFormat, columnMetaData, null, "%"));
                       }
                   }
               } else if (columnMetaData.getType() != null && columnMetaData.getType().equals(ColumnType.DATE)){
                   if (dataValue[j] != null) {    
                       // SimpleDateFormat is not thread-safe, so concurrent callers take turns on
                       // the shared yyyy-MM-dd instance while it is used.
                       synchronized (date) {
                           dataValue[j] = DashboardUtil.replaceSpecialCharacters(com.melnenix.zport.dashboards.util.FormatUtil.formatDate(dataValue[j], date, dateFormat));
                       }
                   }
               } else if (columnMetaData.getType() != null && columnMetaData.getType().equals(ColumnType.COUNT)) {
                   if (dataValue[j] != null) {
                       dataValue[j] = formatNumber(dataValue[j],0,decimalFormat, columnMetaData, null, null);
                   }
                } else if (columnMetaData.getType() != null && columnMetaData.getType().name().equals("NUMERIC")) {
                    if (dataValue[j] != null) {
                        dataValue[j] = formatNumber(dataValue[j],0,decimalFormat, columnMetaData, null, null);
                    }
                }
           }    
        }
    }
    
    private static String formatNumber(Object dataValue, double virtualCurrencyConversionFactor, DecimalFormat decimalFormat, AnalyticColumnMetaData colMeta, String prefix, String suffix) {
        if (dataValue == null) {
            return "";
        } else {
            String value = null;
                try {
                    // Changes the caller's decimalFormat, so the setting from the last formatted
                    // column stays in place afterwards.
                    decimalFormat.setMaximumFractionDigits(colMeta.getSignificantDigits());
                	Double tempValue = new Double(dataValue.toString());
                	tempValue = InfinityHandler.getInstance().unmarshal( tempValue);
                	tempValue = NaNHandler.getInstance().unmarshal(tempValue);
                    
                    // Values that are infinite or NaN after both handler unmarshal steps print as
                    // N/A, with no prefix or suffix.
                    if (Double.isInfinite(tempValue) || Double.isNaN(tempValue)) {
                        return "N/A";
                    }
                    
                    if (virtualCurrencyConversionFactor != 0) {
                        // For example, 12.5 with factor 2 is formatted as 25 before any prefix is
                        // added.
                        value = decimalFormat.format(tempValue * virtualCurrencyConversionFactor);
                    } else {
                        value = decimalFormat.format(tempValue);
                    }
                } catch (NumberFormatException nfe) {
                    // Non-numeric text is kept verbatim but still gets the prefix and suffix.
                    value = dataValue.toString();
                } 
                return (StringUtils.isNotEmpty(prefix) ? prefix : "") + value + (StringUtils.isNotEmpty(suffix) ? suffix : "");
        }
    }

}
