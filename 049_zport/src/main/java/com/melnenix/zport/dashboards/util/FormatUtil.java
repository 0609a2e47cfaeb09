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

/**
 * Formatting helpers for currency, counts, numbers and dates.
 * 
 *
 */
public class FormatUtil {

	/**
	 * DecimalFormat is not thread-safe, so each thread keeps its own cache of formats keyed by the
	 * user format string.
	 */
	private static ThreadLocal<Map<String, DecimalFormat>> supportedDecimalFormatMapThreadSafe = new ThreadLocal<Map<String, DecimalFormat>>();
	
	private static final String NUMBER_FORMAT1 = "#,###.##";
	private static final String NUMBER_FORMAT2 = "#.###,##";
	private static final String NUMBER_FORMAT3 = "# ###,##";
	private static final String NUMBER_FORMAT4 = "# ###.##";
	private static final String BASIC_NUMBER_PATTERN = "###,###.##";
	private static final String INDIAN_NUMBER_PATTERN = "#,##,###.##";
	
	/**
     * Currency symbol value which keeps the formatter's own currency symbol
     */
    public static final String CURRENCY_SYMBOL_DEFAULT = "default";
	
	/**
	 * Volatile so that the fully built map is visible to other threads after double-checked
	 * initialization.
	 */
	private static volatile Map<String, String> localCurrencyMap;
	
	/**
	 * Formats a currency value. The given DecimalFormat is modified: its currency symbol
	 * (unless null or {@link #CURRENCY_SYMBOL_DEFAULT}) and its maximum fraction digits are set.
	 * 
	 * @param formCurr
	 * @param currencySymbol
	 * @param significantDigits Maximum fraction digits which might be shown
	 * @param val
	 * @return Formatted currency number as String
	 */
	public static String formatDollars(DecimalFormat formCurr, String currencySymbol, int significantDigits, double val) {
		// The symbols are copied, changed and set back; the caller's DecimalFormat keeps the new
		// symbol for later calls.
		if(currencySymbol != null && !currencySymbol.equals(CURRENCY_SYMBOL_DEFAULT)) {
			DecimalFormatSymbols dfs = formCurr.getDecimalFormatSymbols();
			dfs.setCurrencySymbol(currencySymbol);
			formCurr.setDecimalFormatSymbols(dfs);
		}
		
		// This also changes the passed format for its later uses, including other formatting done
		// with it.
		formCurr.setMaximumFractionDigits(significantDigits);
		return formCurr.format(val);
	}
	
	public static String formatDollars(double val) {
		DecimalFormat cf = new DecimalFormat("$###,##0");
		return cf.format(val);
	}
	
	public static String formatDollars(DecimalFormat formCurr, double val) {
		formCurr.setMaximumFractionDigits(0);
		return formCurr.format(val);
	}

	public static String formatCount(long val) {
		// Here "0" forces at least one digit, so 0 formats as "0".
		DecimalFormat df = new DecimalFormat(",##0");
		return df.format(val);
	}
	
	public static String formatCount(DecimalFormat formNum, int significantDigits, long val) {
		formNum.setMaximumFractionDigits(significantDigits);
		return formNum.format(val);
	}
	
	public static String formatCount(DecimalFormat formNum, long val) {
		formNum.setMaximumFractionDigits(0);
		return formNum.format(val);
	}
	
	public static String formatSpend(DecimalFormat formCurr, String currencySymbol, int significantDigits, double measureVal) {
		return formatDollars(formCurr, currencySymbol, significantDigits, measureVal);
	}
	
	/**
	 * @return "&amp;nbsp;" if obj is null, otherwise the formatted currency value
	 */
	public static String formatSpend(DecimalFormat formCurr, String currencySymbol, int significantDigits, Object obj) {
		if (obj == null) {
			return "&nbsp;";
		}
		return formatDollars(formCurr, currencySymbol, significantDigits, toDouble(obj));
	}
	
	/**
	 * Converts a String, Double, Integer, Long, Float or BigDecimal to double.
	 * 
	 * @param obj 
	 * @return the double value
	 * @throws IllegalArgumentException for any other type
	 */
	public static double toDouble(Object obj) {
		if (obj instanceof String) {
			// Throws NumberFormatException for text that does not parse; a null argument reaches
			// getClass and throws NullPointerException.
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
		} else {
			throw new IllegalArgumentException("Dont know how to convert to double:" + obj.getClass().getName());
		}
	}
	
	/**
	 * The value is truncated to long before formatting.
	 * 
	 * @return "&amp;nbsp;" if obj is null, otherwise the formatted count
	 */
	public static String formatTxnCnt(Object obj) {
		if (obj == null) {
			return "&nbsp;";
		}
		// Casting to long truncates toward zero, so 12.9 gives "12" and -12.9 gives "-12".
		return formatCount((long)toDouble(obj));
	}
	
	/**
	 * The value is truncated to long before formatting.
	 */
	public static String formatTxnCnt(DecimalFormat formNum, int significantDigits, double measureVal) {
		return formatCount(formNum, significantDigits, (long) measureVal);
	}
	
	/**
	 * The value is truncated to long before formatting.
	 * 
	 * @return "&amp;nbsp;" if obj is null, otherwise the formatted count
	 */
	public static String formatTxnCnt(DecimalFormat formNum, int significantDigits, Object obj) {
		if (obj == null) {
			return "&nbsp;";
		}
		return formatCount(formNum, significantDigits, (long)toDouble(obj));
	}
	

	/**
	 * @param obj If null 0 will be returned
	 * @return the value formatted without grouping or fraction digits
	 */
	public static String formatTxnCntForLinks(Object obj) {
		if (obj == null) {
			return "0";
		}
		return formatTxnCntForLinks(toDouble(obj));
	}
	
	public static String formatTxnCntForLinks(double txn) {
		// No grouping separator, so 1234567 formats as "1234567"; usable in links.
		DecimalFormat txnFormat = new DecimalFormat("#####0");
		txnFormat.setMaximumFractionDigits(0);
		return txnFormat.format(txn);
	}

	/**
	 * @param abbrv currency abbreviation, e.g. "USD"
	 * @return the currency symbol, or null if unknown
	 */
	public static String getCurrencySymbol(String abbrv) {
		// Double-checked locking: the map is built once and published only when it is complete.
		if (localCurrencyMap == null) {
			synchronized (FormatUtil.class) {
				if(localCurrencyMap == null) {
					Map<String, String> currencyMap = new HashMap<String, String>();
					List<Currency> currList = FormatUtil.getCurrencyList();
					for (Currency curr : currList) {
						// Several abbreviations share "$", which is fine here because the map is
						// keyed by abbreviation.
						currencyMap.put(curr.getAbbreviation(), curr.getSymbol());
					}
					localCurrencyMap = currencyMap;
				}
			}
		}
		return localCurrencyMap.get(abbrv);
	}
	
	public static String getCurrencySymbol(String abbrv, boolean symbolRequired) {
		String symbol = getCurrencySymbol(abbrv);
		// When no symbol is required, an unknown abbreviation falls back to the abbreviation
		// itself.
		if(!symbolRequired && symbol == null){
			symbol = abbrv;
		}
		
		if(symbol == null){
			throw new IllegalArgumentException("Unknown currency abbreviation " + abbrv);
		}
		
		return symbol;
	}
	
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
	
	public static DecimalFormat getDecimalFormat(String userNumberFormat) {
		Map<String, DecimalFormat> supportedDecimalFormatMap = supportedDecimalFormatMapThreadSafe.get();
		if(supportedDecimalFormatMap == null) {
			supportedDecimalFormatMap = new HashMap<String, DecimalFormat>();
			supportedDecimalFormatMapThreadSafe.set(supportedDecimalFormatMap);
		}
		
		DecimalFormat df = supportedDecimalFormatMap.get(userNumberFormat);
		if(df == null) {
			// Any format string other than the Indian one uses the basic grouping pattern. The
			// separators are chosen separately below.
			df = new DecimalFormat(getNumberPatten(userNumberFormat), getDecimalFormatSymbols(userNumberFormat));
			// The cached instance is shared, so changes made by formatDollars or formatCount
			// persist for later callers on this thread.
			supportedDecimalFormatMap.put(userNumberFormat, df); 
		}
		
		return df;
	}
	
	private static String getNumberPatten(String userNumberFormat) {
		if(INDIAN_NUMBER_PATTERN.equals(userNumberFormat)){
			return INDIAN_NUMBER_PATTERN;
		} else {
			return BASIC_NUMBER_PATTERN;
		}
	}
	
	private static DecimalFormatSymbols getDecimalFormatSymbols(String userNumberFormat) {
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		// An unknown format string keeps the default locale's separators.
		if(NUMBER_FORMAT1.equals(userNumberFormat)) {
			dfs.setDecimalSeparator('.');
			dfs.setGroupingSeparator(',');
		} else if(NUMBER_FORMAT2.equals(userNumberFormat)) {
			dfs.setDecimalSeparator(',');
			dfs.setGroupingSeparator('.');
		} else if(NUMBER_FORMAT3.equals(userNumberFormat)) {
			dfs.setDecimalSeparator(',');
			dfs.setGroupingSeparator(' ');
		} else if(NUMBER_FORMAT4.equals(userNumberFormat)) {
			dfs.setDecimalSeparator('.');
			dfs.setGroupingSeparator(' ');
		}
		
		return dfs;
	}
	
    /**
     *  Formats the data value with the given number format setting
     * @param dataValue
     * @param numberFormat
     * @return formated number value
     */
    public static String formatNumber(Object dataValue, String numberFormat) {
    	DecimalFormat decimalFormat = getDecimalFormat(numberFormat);
    	if (dataValue == null){
    		return "";
    	}
        // Goes through toString, so any value whose text parses as a double is accepted; other
        // text throws NumberFormatException.
        return ((NumberFormat) decimalFormat).format(new Double(dataValue.toString()));
    }
    
    /**
     *  Parses the data value with the given date format and formats it with the formatter;
     *  returns the value unchanged if it cannot be parsed
     * @param dataValue
     * @param date
     * @param formatter
     * @return formatted date value
     */
    public static String formatDate(Object dataValue, SimpleDateFormat date, DateFormat formatter) {
        
        if (dataValue == null){
    		return "";
    	}
        
        String value = "";
        Date parseDate = null;
        
        try
        {
            // The SimpleDateFormat passed in is not thread-safe and must not be shared between
            // threads during this call.
            parseDate = date.parse(dataValue.toString());
            return formatter.format(parseDate);
        }
        catch(Exception e){
        	
        	// Any parse or format failure returns the value's original text instead of throwing.
        	value = dataValue.toString();
            return value;
        }
    }

}
