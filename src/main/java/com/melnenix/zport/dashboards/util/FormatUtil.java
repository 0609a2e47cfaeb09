package com.melnenix.zport.dashboards.util;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormatUtil {

    /**
     * Each thread's map is created on first use in getDecimalFormat and is never cleared, so a
     * thread keeps one instance for each distinct format string it has seen.
     */
    private static ThreadLocal<Map<String, DecimalFormat>> supportedDecimalFormatMapThreadSafe = new ThreadLocal<Map<String, DecimalFormat>>();

    // Supported format#1: #,###.##
    private static final String NUMBER_FORMAT1 = "#,###.##";

    // Supported format#2: #.###,##
    private static final String NUMBER_FORMAT2 = "#.###,##";

    // Supported format#3: # ###,##
    private static final String NUMBER_FORMAT3 = "# ###,##";

    // Supported format#4: # ###.##
    private static final String NUMBER_FORMAT4 = "# ###.##";

    /**
     * Used for every format string except the Indian one. The ',' and '.' in the pattern mark
     * grouping and decimal positions; the symbols from getDecimalFormatSymbols decide which
     * characters are printed.
     */
    private static final String BASIC_NUMBER_PATTERN = "###,###.##";

    /**
     * Chosen only on an exact string match. That string matches none of the four separator
     * formats, so it is paired with default-locale symbols.
     */
    private static final String INDIAN_NUMBER_PATTERN = "#,##,###.##";

    public static final String CURRENCY_SYMBOL_DEFAULT = "default";

    /**
     * Assigned once, inside the synchronized block of getCurrencySymbol. Because it is volatile,
     * the fully built map is visible to threads that skip the lock.
     */
    private static volatile Map<String, String> localCurrencyMap;

    /*
     * The DecimalFormat class is fairly expensive, and cannot be safely
     * shared across threads.
     */

    /**
     * Returns {@link DecimalFormat} formatted String
     * 
     * @param val
     * @return
     */
    public static String formatDollars(double val) {
        // A new formatter is built on every call, and the pattern has no fraction digits, so
        // 1234.56 prints as $1,235.
        DecimalFormat cf = new DecimalFormat("$###,##0");
        return cf.format(val);
    }

    /**
     * Returns {@link DecimalFormat} formatted String
     * @param formCurr
     * @param currencySymbol 
     * @param significantDigits
     * @param val
     * @return
     */
    public static String formatDollars(DecimalFormat formCurr, String currencySymbol, int significantDigits, double val) {
    	// Null or the literal "default" leaves the formatter's current currency symbol untouched.
    	// The changed symbols are stored back into the passed formatter, so a later call with null
    	// keeps whatever symbol was set last.
    	if (currencySymbol != null && !currencySymbol.equals("default")){
    		DecimalFormatSymbols dfs=formCurr.getDecimalFormatSymbols();
    		dfs.setCurrencySymbol(currencySymbol);
    		formCurr.setDecimalFormatSymbols(dfs);
    	}
    	// This setting also stays on the formatter. For example, 2 with format #,###.## prints
    	// 1234.567 as 1,234.57.
    	formCurr.setMaximumFractionDigits(significantDigits);
        return formCurr.format(val);
    }
    
    /**
     * Returns {@link DecimalFormat} formatted String
     * @param formCurr
     * @param val
     * @return
     */
    public static String formatDollars(DecimalFormat formCurr, double val) {
    	// Passes 0 fraction digits, so the amount is rounded to whole units.
    	return formatDollars(formCurr, null, 0, val);
    }

    /**
     * Formats a count without a currency symbol.
     * 
     * @param val
     * @return
     */
    public static String formatCount(long val) {
        // The pattern groups by three, so 1234567 prints as 1,234,567.
        DecimalFormat df = new DecimalFormat(",##0");
        return df.format(val);
    }

    /**
     * Returns {@link DecimalFormat} formatted String
     * 
     * @param formNum
     * @param significantDigits
     * @param val
     * @return
     */
    public static String formatCount(DecimalFormat formNum, int significantDigits, long val) {
        // A long has no fraction, so significantDigits changes only the setting left on the
        // caller's formatter, not this output.
        formNum.setMaximumFractionDigits(significantDigits);
        return formNum.format(val);
    }

    /**
     * Returns {@link DecimalFormat} formatted String
     * 
     * @param formNum
     * @param val
     * @return
     */
    public static String formatCount(DecimalFormat formNum, long val) {
        formNum.setMaximumFractionDigits(0);
        return formNum.format(val);
    }

    public static String formatSpend(DecimalFormat formCurr, String currencySymbol, int significantDigits, double measureVal) {
        return formatDollars(formCurr, currencySymbol, significantDigits, measureVal);
    }

    public static String formatSpend(DecimalFormat formCurr, String currencySymbol, int significantDigits, Object obj) {
        if (obj == null) {
            // Null yields the HTML non-breaking-space entity instead of a number.
            return "&nbsp;";
        }
        return formatDollars(formCurr, currencySymbol, significantDigits, toDouble(obj));
    }

    public static double toDouble(Object obj) {
        // A string is parsed, and text such as "abc" throws NumberFormatException. The listed
        // boxed types are converted. Any other type, such as Short, reaches the
        // IllegalArgumentException, and null fails every instanceof test before reaching getClass.
        if (obj instanceof String) {
            return Double.parseDouble((String) obj);
        } else if (obj instanceof Double) {
            return (Double) obj;
        } else if (obj instanceof Integer) {
            return (Integer) obj;
        } else if (obj instanceof Long) {
            return (Long) obj;
        } else if (obj instanceof Float) {
            return (Float) obj;
        } else if (obj instanceof BigDecimal) {
            return ((BigDecimal) obj).doubleValue();
        }
        throw new IllegalArgumentException("Dont know how to convert to double:" + obj.getClass().getName());
    }

    /**
     * The txnCnt must be a long value that can be converted from the obj. This
     * value is then passed to format the valued accordingly.
     * 
     * @param obj
     * @return
     */
    public static String formatTxnCnt(Object obj) {
        if (obj == null) {
            return "&nbsp;";
        }
        // The cast truncates toward zero, so "12.9" is formatted as 12.
        return formatCount((long) toDouble(obj));

    }

    public static String formatTxnCnt(DecimalFormat formNum, int significantDigits, double measureVal) {
        return formatCount(formNum, significantDigits, (long) measureVal);

    }

    public static String formatTxnCnt(DecimalFormat formNum, int significantDigits, Object obj) {
        if (obj == null) {
            return "&nbsp;";
        }
        return formatCount(formNum, significantDigits, (long) toDouble(obj));

    }

    public static String formatTxnCntForLinks(Object obj) {
        if (obj == null) {
            // Null counts as zero here, unlike in formatTxnCnt.
            return "0";
        }
        return formatTxnCntForLinks(toDouble(obj));
    }

    public static String formatTxnCntForLinks(double txn) {
        // No grouping and no fraction, so 1234567.6 prints as the plain digits 1234568.
        DecimalFormat txnFormat = new DecimalFormat("#####0");
        txnFormat.setMaximumFractionDigits(0);
        return txnFormat.format(txn);
    }

    // lazily builds the abbreviation-to-symbol map once
    public static String getCurrencySymbol(String abbrv) {
        // Double-checked locking: the unsynchronized read skips the lock once the map exists, and
        // the inner check stops two threads from both building it. The map is filled completely
        // before it is assigned. An unknown abbreviation returns null.
        if (localCurrencyMap == null) {
            synchronized (FormatUtil.class) {
                if (localCurrencyMap == null) {
                    Map<String, String> currencyMap = new HashMap<String, String>();
                    List<Currency> currList = FormatUtil.getCurrencyList();
                    for (Currency curr : currList) {
                        currencyMap.put(curr.getAbbreviation(), curr.getSymbol());
                    }
                    localCurrencyMap = currencyMap;
                }
            }
        }
        return localCurrencyMap.get(abbrv);
    }

    // falls back to the abbreviation itself when no symbol is required
    public static String getCurrencySymbol(String abbrv, boolean symbolRequired) {
        String symbol = getCurrencySymbol(abbrv);
        // When no symbol is required, an unknown code such as "SEK" comes back unchanged. When one
        // is required, an unknown code throws.
        if (!symbolRequired && symbol == null) {
            symbol = abbrv;
        }
        if (symbol == null) {
            throw new IllegalArgumentException("Unknown currency abbreviation " + abbrv);
        }
        return symbol;
    }

    /**
     * Builds a fresh list on every call. USD, AUD, NZD and CAD all map to "$", so a symbol does
     * not identify a single currency.
     */
    public static List<Currency> getCurrencyList() {

        List<Currency> list = new ArrayList<Currency>();
        Currency curr = new Currency();
        curr.setSymbol(Character.toString('\u00A3'));
        curr.setAbbreviation("GBP");
        list.add(curr);

        curr = new Currency();
        curr.setSymbol(Character.toString('\u00A5'));
        curr.setAbbreviation("JPY");
        list.add(curr);

        curr = new Currency();
        curr.setSymbol(Character.toString('\u5143'));
        curr.setAbbreviation("CNY");
        list.add(curr);

        curr = new Currency();
        curr.setSymbol(Character.toString('\u20AC'));
        curr.setAbbreviation("EUR");
        list.add(curr);

        curr = new Currency();
        curr.setSymbol("$");
        curr.setAbbreviation("USD");
        list.add(curr);

        curr = new Currency();
        curr.setSymbol("Kr");
        curr.setAbbreviation("NOK");
        list.add(curr);

        curr = new Currency();
        curr.setSymbol("Fr");
        curr.setAbbreviation("CHF");
        list.add(curr);

        curr = new Currency();
        curr.setSymbol(Character.toString('\uFFE6'));
        curr.setAbbreviation("KRW");
        list.add(curr);
        
        curr = new Currency();
        curr.setSymbol("$");
        curr.setAbbreviation("AUD");
        list.add(curr);
        
        curr = new Currency();
        curr.setSymbol("$");
        curr.setAbbreviation("NZD");
        list.add(curr);
        
        curr = new Currency();
        curr.setSymbol("$");
        curr.setAbbreviation("CAD");
        list.add(curr);

        return list;
    }

    // one cached DecimalFormat per user number format and thread
    public static DecimalFormat getDecimalFormat(String userNumberFormat) {
        // The key is the exact format string, so an unrecognised string gets its own cached
        // instance with the basic pattern and default symbols.
        Map<String, DecimalFormat> supportedDecimalFormatMap = supportedDecimalFormatMapThreadSafe.get();
        if (supportedDecimalFormatMap == null) {
            supportedDecimalFormatMap = new HashMap<String, DecimalFormat>();
            supportedDecimalFormatMapThreadSafe.set(supportedDecimalFormatMap);
        }
        DecimalFormat df = supportedDecimalFormatMap.get(userNumberFormat);
        if (df == null) {
            // Pattern and symbols are chosen from the same string. For example, "#.###,##" gives
            // the pattern ###,###.## with '.' for grouping and ',' for decimals, so 1234.5 prints
            // as 1.234,5.
            df = new DecimalFormat(getNumberPatten(userNumberFormat), getDecimalFormatSymbols(userNumberFormat));
            supportedDecimalFormatMap.put(userNumberFormat, df);
        }
        return df;
    }

    private static String getNumberPatten(String userNumberFormat) {
        if (INDIAN_NUMBER_PATTERN.equals(userNumberFormat)) {
            return INDIAN_NUMBER_PATTERN;
        }
        return BASIC_NUMBER_PATTERN;
    }

    private static DecimalFormatSymbols getDecimalFormatSymbols(String userNumberFormat) {
        // Starts from the default locale's symbols, so a string matching none of the four formats
        // keeps the locale's separators.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();

        if (NUMBER_FORMAT1.equals(userNumberFormat)) {
            dfs.setDecimalSeparator('.');
            dfs.setGroupingSeparator(',');
        } else if (NUMBER_FORMAT2.equals(userNumberFormat)) {
            dfs.setDecimalSeparator(',');
            dfs.setGroupingSeparator('.');
        } else if (NUMBER_FORMAT3.equals(userNumberFormat)) {
            dfs.setDecimalSeparator(',');
            dfs.setGroupingSeparator(' ');
        } else if (NUMBER_FORMAT4.equals(userNumberFormat)) {
            dfs.setDecimalSeparator('.');
            dfs.setGroupingSeparator(' ');
        }
        return dfs;
    }

    public static String formatNumber(Object dataValue, String numberFormat) {
        NumberFormat nf = getDecimalFormat(numberFormat);
        if(dataValue == null)
        	return "";
        // The formatter is fetched and cached before the null check. The value is converted
        // through toString and Double parsing, so non-numeric text throws NumberFormatException.
        return nf.format(new Double(dataValue.toString()));
    }

    public static String formatDate(Object dataValue, SimpleDateFormat date, DateFormat formatter) {
        if(dataValue == null)
        	return "";
        String value = "";
        Date parseDate = null;
        try {
            // Parses with the source format and prints with the target format. Any exception,
            // including a parse failure, returns the original text unchanged.
            parseDate = date.parse(dataValue.toString());
            return formatter.format(parseDate);
        } catch (Exception e) {
            value = dataValue.toString();
        }
        return value;
    }
}
