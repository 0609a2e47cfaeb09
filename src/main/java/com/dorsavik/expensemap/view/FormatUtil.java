/*
 * Turns measure values, counts and currency amounts into display strings for on-screen, crosstab
 * and spreadsheet-export output, and supplies the lists of number and date formats a user may
 * choose from. Each measure method builds a fresh ICU DecimalFormat through getDecimalFormat,
 * which pairs a grouping pattern with separator symbols picked from the user's number-format
 * string, then fixes the fraction digits to the measure's significant digits. SPEND measures also
 * get either a currency symbol or a percent sign, placed before or after the number. The currency
 * symbol comes from a static abbreviation map filled from the currency list in the static
 * initializer. Other measures go through formatCount with no fraction digits, and infinite values
 * become "N/A".
 */
package com.dorsavik.expensemap.view;

import com.melnenix.viewer.controllers.admin.sysmgmt.Currency;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormatUtil {

	/**
	 * These four strings are only compared with the user's format to choose decimal and grouping
	 * separators; they are never handed to DecimalFormat as patterns.
	 */
	private static final String NUMBER_FORMAT1 = "#,###.##";
	private static final String NUMBER_FORMAT2 = "#.###,##";
	private static final String NUMBER_FORMAT3 = "# ###,##";
	private static final String NUMBER_FORMAT4 = "# ###.##";
	private static final String BASIC_NUMBER_PATTERN = "###,###.##";
	private static final String INDIAN_NUMBER_PATTERN = "#,##,###.##";


	// Formats input number in the following way: $###,##0
	public static String formatDollars(double val) {
		// The "$" is a literal prefix and fractions are rounded away, so 1234567.8 gives
		// "$1,234,568".
		return new DecimalFormat("$###,##0").format(val);
	}

	// Formats input number in the following way: #,##0
	public static String formatCount(long val) {
		// The leading comma sets a grouping size of three, so 1234567 gives "1,234,567".
		return new DecimalFormat(",##0").format(val);
	}

	/**
	 * significantDigits is ignored and fraction digits are forced to zero, so 12.7 gives "13". The
	 * passed formatter is changed in place and keeps a maximum of zero fraction digits after the
	 * call. Only infinities are caught, not NaN.
	 */
	public static String formatCount(DecimalFormat formNum, int significantDigits, double val) {

		if (Double.isInfinite(val)) {
			return "N/A";
		}

		formNum.setMaximumFractionDigits(0);
		return formNum.format(val);
	}


	/**
	 * Changes the caller's formatter in place, the same way as the double overload.
	 */
	public static String formatCount(DecimalFormat formNum, long val) {

		formNum.setMaximumFractionDigits(0);
		return formNum.format(val);
	}

	public static String formatMeasure(MeasureInfo measure, double measureValue,String numberFormat) {

		return formatMeasureForPercentCrosstab(measure,measureValue,numberFormat,false);
	}

	/**
	 * Only type "SPEND" gets fixed fraction digits and a symbol. With isPercentTabulation true a
	 * SPEND value always ends in "%", and a currency symbol is never used.
	 */
	public static String formatMeasureForPercentCrosstab(MeasureInfo measure, double measureValue,String numberFormat, boolean isPercentTabulation) {

		if (Double.isInfinite(measureValue)) {
			return "N/A";
		}
		DecimalFormat formNum = getDecimalFormat(numberFormat);

		if (measure.getType().equals("SPEND")) {
			String strSymbol = "";

			if(isPercentTabulation){
				strSymbol = "%";
			}
			else if ((measure.getCurrencySymbol() != null) && (measure.getCurrencySymbol() != "null")
					&& (measure.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DEFAULT)) {
				// An abbreviation missing from the map is shown as it is, so an unlisted code
				// appears as its letters.
				String abbrv = measure.getCurrencySymbol();
				strSymbol = FormatUtil.getCurrencySymbol(abbrv);
				if (strSymbol == null) {
					strSymbol = abbrv;
				}
			}
			else if( measure.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_TOTAL ||  measure.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DRILLPOINT){
				strSymbol = "%";
			}
			// Setting the minimum and maximum to the same value pads as well as rounds: with 2
			// digits, 1234.5 gives "1,234.50".
			formNum.setMaximumFractionDigits(measure.getSignificantDigits());
			formNum.setMinimumFractionDigits(measure.getSignificantDigits());
			String formattedMeasure = formNum.format(measureValue);

			// If Symbol position is Left Always
			if(MeasureMeta.CURRENCYSYMBOLPOSITION_ENUMS[0].equalsIgnoreCase(measure.getCurrencySymbolPosition()) && measure.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DEFAULT) // % sign should be appended always
				formattedMeasure = strSymbol + formattedMeasure;
			else
				formattedMeasure = formattedMeasure + strSymbol;

			// The symbol goes on the left only when the position matches the first
			// CURRENCYSYMBOLPOSITION_ENUMS entry and the measure is a plain value. For example,
			// USD gives "$1,234.50" on the left and "1,234.50$" otherwise. Percent signs always
			// trail.
			return formattedMeasure;
		}

		// Values that are not SPEND are shown as whole numbers, so 42.6 under percent tabulation
		// gives "43%".
		String formattedCount = formatCount(formNum, measure.getSignificantDigits(), measureValue);

		if (isPercentTabulation) {
			return formattedCount+"%";
		}

		return formattedCount;
	}

	/**
	 * Adds the measure's symbol in parentheses to a column title, so "Total Spend" becomes "Total
	 * Spend ($)" for USD or "Total Spend (%)" for a percentage of total. Names of measures that
	 * are not SPEND, or have no symbol, are returned unchanged.
	 */
	public static String applyCurrencySymbol(MeasureInfo measure, String displayName, String numberFormat) {
		DecimalFormat formNum = getDecimalFormat(numberFormat);

		if (measure.getType().equals("SPEND")) {
			String strSymbol = "";

			if ((measure.getCurrencySymbol() != null) && (measure.getCurrencySymbol() != "null")
					&& (measure.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DEFAULT)) {
				String abbrv = measure.getCurrencySymbol();
				strSymbol = FormatUtil.getCurrencySymbol(abbrv);
				if (strSymbol == null) {
					strSymbol = abbrv;
				}
			} else if ((measure.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_TOTAL) || (measure.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DRILLPOINT)) {
				strSymbol = "%";
			}
			formNum.setMaximumFractionDigits(measure.getSignificantDigits());
			formNum.setMinimumFractionDigits(measure.getSignificantDigits());
			// Format for Display Name format for all currency values
			if (strSymbol != null && !strSymbol.equalsIgnoreCase("")) {
				displayName = displayName + " "+ "(" + strSymbol + ")";
			}
			return displayName;
		}

		return displayName;
	}

	/**
	 * Uses the same separators and digit rules as the display path, but never adds a currency or
	 * percent symbol.
	 */
	public static String formatMeasureValueForExcelExport(MeasureInfo measure, double measureValue,String numberFormat) {

		if (Double.isInfinite(measureValue)) {
			return "N/A";
		}
		DecimalFormat formNum = getDecimalFormat(numberFormat);
		if (measure.getType().equals("SPEND")) {
			formNum.setMaximumFractionDigits(measure.getSignificantDigits());
			formNum.setMinimumFractionDigits(measure.getSignificantDigits());
			return formNum.format(measureValue);

		}
		return formatCount(formNum, measure.getSignificantDigits(), measureValue);
	}


	/**
	 * Same as the display path without its percent-tabulation input: the symbol is added and
	 * placed by the same position rule.
	 */
	public static String formatMeasureValueForExcelExportBreadCrumb(MeasureInfo measure, double measureValue,String numberFormat) {

		if (Double.isInfinite(measureValue)) {
			return "N/A";
		}
		DecimalFormat formNum = getDecimalFormat(numberFormat);
		if (measure.getType().equals("SPEND")) {
			formNum.setMaximumFractionDigits(measure.getSignificantDigits());
			formNum.setMinimumFractionDigits(measure.getSignificantDigits());
			String formattedMeasure =  formNum.format(measureValue);
			// for Adding Currency Symbol into measure value
			String strSymbol = "";

			// if a currency symbol is set and the measure is not shown as a percentage
			if ( (measure.getCurrencySymbol() != null) && (measure.getCurrencySymbol() != "null") && (measure.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DEFAULT))
			{
				String abbrv = measure.getCurrencySymbol();

				strSymbol = FormatUtil.getCurrencySymbol(abbrv);

				if (strSymbol == null) {
					strSymbol = abbrv;
				}
			}
			else if( measure.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_TOTAL ||  measure.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DRILLPOINT){
				strSymbol = "%";
			}

			// If Symbol position is Left Always
			if(MeasureMeta.CURRENCYSYMBOLPOSITION_ENUMS[0].equalsIgnoreCase(measure.getCurrencySymbolPosition()) && measure.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DEFAULT) // % sign should be appended always
				formattedMeasure = strSymbol + formattedMeasure;
			else
				formattedMeasure = formattedMeasure + strSymbol;

			return formattedMeasure;
		}
		return formatCount(formNum, measure.getSignificantDigits(), measureValue);
	}


	// currency abbreviation -> symbol
	private static Map<String,String> localCurrencyMap= null;
	/**
	 * Exact, case-sensitive lookup that returns null for unknown codes. USD, AUD, NZD and CAD all
	 * map to "$", so a symbol cannot be turned back into one code.
	 */
	public static String getCurrencySymbol(String abbrv) {
		return localCurrencyMap.get(abbrv);
	}

	/**
	 * With symbolRequired false an unknown code comes back as itself. With true it raises
	 * IllegalArgumentException. A null abbreviation throws in both cases, because the fallback
	 * copies the null.
	 */
	public static String getCurrencySymbol(String abbrv, boolean symbolRequired) {
		String symbol = getCurrencySymbol(abbrv);
		if (!symbolRequired && symbol == null) {
			symbol = abbrv;
		}

		if (symbol == null) {
			throw new IllegalArgumentException("Unknown currency abbreviation " + abbrv);
		}
		return symbol;
	}

	// supported currencies: symbol and abbreviation
	private static List<Currency> currencyList = new ArrayList<Currency>();
	static {
		// Runs in textual order after localCurrencyMap is set to null. It fills the list first and
		// then builds the map from it; each abbreviation appears once, so no map entry is
		// overwritten.
		currencyList.add(new Currency(Character.toString((char)163),"GBP"));
		currencyList.add(new Currency(Character.toString((char)165),"JPY"));
		currencyList.add(new Currency(Character.toString((char)20803),"CNY"));
		currencyList.add(new Currency(Character.toString((char)8364),"EUR"));
		currencyList.add(new Currency("$","USD"));
		currencyList.add(new Currency("Kr","NOK"));
		currencyList.add(new Currency("Fr","CHF"));
		currencyList.add(new Currency(Character.toString((char)65510),"KRW"));
		currencyList.add(new Currency("$","AUD"));
		currencyList.add(new Currency("$","NZD"));
		currencyList.add(new Currency("$","CAD"));


		localCurrencyMap = new HashMap<String, String>();
		List<Currency> currList = getCurrencyList();

		for (Currency curr : currList) {
			localCurrencyMap.put(curr.getAbbreviation(), curr.getSymbol());
		}
	}

	/**
	 * Returns the shared list itself. Entries added later by callers are seen by
	 * isCurrencySymbolinList but never reach localCurrencyMap, which is built only once.
	 */
	public static List<Currency> getCurrencyList() {
		return currencyList;
	}

	/**
	 * Despite the parameter name, this matches abbreviations case-insensitively, so "usd" is found
	 * but "$" is not.
	 */
	public static boolean isCurrencySymbolinList(String currencySymbol) {

		for (Currency currency : getCurrencyList()) {
			if(currency.getAbbreviation().equalsIgnoreCase(currencySymbol)){
				return true;
			}
		}
		return false;
	}

	/**
	 * returns DecimalFormat object based on number format selected
	 */
	public static DecimalFormat getDecimalFormat(String userNumberFormat) {
		// A new instance is built on every call, so callers may change its fraction digits without
		// affecting one another.
		return new DecimalFormat(getNumberPatten(userNumberFormat), getDecimalFormatSymbols(userNumberFormat));
	}

	/**
	 * returns DecimalFormatSymbols object based user number format
	 */
	private static DecimalFormatSymbols getDecimalFormatSymbols(String userNumberFormat){
		// An unrecognised format, including null or the Indian pattern, keeps the default locale's
		// separators.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		if(NUMBER_FORMAT1.equals(userNumberFormat)){
			dfs.setDecimalSeparator('.');
			dfs.setGroupingSeparator(',');
		}else if(NUMBER_FORMAT2.equals(userNumberFormat)){
			dfs.setDecimalSeparator(',');
			dfs.setGroupingSeparator('.');
		}else if(NUMBER_FORMAT3.equals(userNumberFormat)){
			dfs.setDecimalSeparator(',');
			dfs.setGroupingSeparator(' ');
		}else if(NUMBER_FORMAT4.equals(userNumberFormat)){
			dfs.setDecimalSeparator('.');
			dfs.setGroupingSeparator(' ');
		}
		return dfs;
	}


	/**
	 * Only the exact Indian pattern selects grouping by twos after the first three digits (1234567
	 * gives "12,34,567"); every other input uses groups of three.
	 */
	private static String getNumberPatten(String userNumberFormat){
		if(INDIAN_NUMBER_PATTERN.equals(userNumberFormat)){
			return INDIAN_NUMBER_PATTERN;
		}
		return BASIC_NUMBER_PATTERN;
	}


	/**
	 * This method will return list of supported number formats
	 */

	public static List<String> getNumberFormats(){

		List<String> supportedNumberFormat = new ArrayList<String>();
		try {
			// The property is pipe-separated, so "#,###.##|#.###,##" yields two entries in
			// property order. Any failure is wrapped in EmSystemException.
			String supportedNumberFormats = ExpenseMapAppProperties.getSupportedNumberFormats();
			String[] arrNumberFormat = Util.parse(supportedNumberFormats,"|");

			Collections.addAll(supportedNumberFormat, arrNumberFormat);

			return supportedNumberFormat;

		} catch (Exception e) {
			throw new EmSystemException("errkey.unknown.10001",
					"Failed to get Number formats from  expensemap.application.properties.", e);
		}
	}



	/**
	 * This method will return list of supported date formats
	 */

	public static List<String> getDateFormats(){

		List<String> supportedDateFormat = new ArrayList<String>();
		try {
			String supportedDateFormats = ExpenseMapAppProperties.getSupportedDateFormats();
			// Split and wrapped the same way as the number formats.
			String[] arrDateFormat = Util.parse(supportedDateFormats,"|");

			Collections.addAll(supportedDateFormat, arrDateFormat);

			return supportedDateFormat;

		} catch (Exception e) {
			throw new EmSystemException("errkey.unknown.10001",
					"Failed to get Date formats from expensemap.application.properties.", e);
		}
	}

}
