/*
 * Static helpers that convert between locale strings and Locale objects, parse dates and times the
 * user typed in, and move a date from the user's time zone to the server's. They also read the
 * user's number format, date format and locale from the session user, falling back to application
 * properties or US English.
 */
package com.dorsavik.expensemap.view;

import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class LocaleUtil {
	public static final String CURRENCY_SYMBOL_DEFAULT = "default";
	public static final String DEFAULT_LOCALE = "en_US";
	private static final ClassLogger logger = ClassLogger.getInstance(LocaleUtil.class);

	public static String getLocaleString(Locale locale){
		if(locale == null)return null;
		return locale.toString();
	}

	public static Locale getLocale(String lang){
		if(lang==null)return Locale.getDefault();
		// "en_US" gives Locale("en","US") and "de" gives Locale("de",""). With more than three
		// tokens only the first is used, as a language.
		String [] parts = Util.parse(lang, "_");
		if(parts.length == 3)
		{
			return new Locale(parts[0],parts[1],parts[2]);
		}
		else if(parts.length == 2)
		{
			return new Locale(parts[0],parts[1]);
		}
		else
		{
			return new Locale(parts[0],"");
		}
	}

	public static void printLocales()
	{
		// Only writes debug output: for each locale that has a country, it logs the name parts and
		// how 1234.56 is formatted as currency. Locales with only a language are skipped.
		Locale[] locales = NumberFormat.getAvailableLocales();
		double myNumber = 1234.56;
		for (int i = 0; i<locales.length; i++){
			Locale locale = locales[i];
			if(locale.getCountry().length() != 0)
			{
				DecimalFormat formCurr = (DecimalFormat)DecimalFormat.getCurrencyInstance(locale);
				DecimalFormatSymbols dfs = formCurr.getDecimalFormatSymbols();
				try{
					logger.debug("printLocales","name:"+locale.getDisplayName()+
							"  country:"+locale.getCountry()+
							"  language:"+locale.getLanguage()+
							"  variant:"+locale.getVariant());
					logger.debug("printLocales","Currency: "+
							formCurr.format(myNumber)+
							"  CurrencySymbol: "+dfs.getCurrencySymbol());
					dfs.setCurrencySymbol("$");
					formCurr.setMaximumFractionDigits(1);

					formCurr.setDecimalFormatSymbols(dfs);

				}catch(java.lang.IllegalArgumentException iae){
					logger.error("printLocales",iae.getMessage(),iae);
				}
			}
		}
	}

	public static String getJSDateFormatString(String userDateFormat){
		// Maps Java date letters to strftime-style codes, so "dd/MM/yyyy" becomes "%d/%m/%Y".
		// Other letters, such as lowercase m or H, pass through unchanged.
		return userDateFormat.replaceAll("y+", "%Y").replaceAll("M+", "%m").replaceAll("d+", "%d");
	}

	public static Date getJavaDateFromString(String dateFormat, String strDate){
		// A new formatter per call, with default lenient parsing, so out-of-range fields roll
		// over. An unparseable string is logged and returns null.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date date = null;
		try{
			date = sdf.parse(strDate);
		}catch(ParseException e){
			logger.error("getJavaDateFromString",e.getMessage(),e);
		}
		return date;
	}

	/**
	 * Returns null for an empty or unparseable date. The hour is set through the 12-hour HOUR
	 * field and added to the calendar's AM/PM half, so for a date parsed at midnight "14:30" gives
	 * 14:30. Parts that are not numbers leave their field unchanged, and seconds are never
	 * touched.
	 */
	public static Date getDateFromDateAndTimeStrings(String dateFormat, String dateStr, String timeStr){
		Date date = null;
		if(dateStr == null || dateStr.equals(""))
			return date;
		date = getJavaDateFromString(dateFormat, dateStr);
		// unparseable date string
		if(date == null)
			return date;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if(timeStr != null && !"".equals(timeStr)){

			String [] hrsMins = timeStr.split(":");
			Scanner scanner = new Scanner(hrsMins[0]);
			if(scanner.hasNextInt()) {
				int hrs = scanner.nextInt();
				cal.set(Calendar.HOUR,hrs);
			}

			// Minutes are read only when exactly two colon-separated parts exist, so "9" sets just
			// the hour and "9:15:00" sets neither minutes nor seconds.
			if(hrsMins.length == 2){ //hrsMins.length should be 2
				scanner = new Scanner(hrsMins[1]);
				if(scanner.hasNextInt()) {
					int mins = scanner.nextInt();
					cal.set(Calendar.MINUTE, mins);
				}
			}
		}
		date = cal.getTime();
		return date;
	}




	/**
	 * Will convert user entered date as per user's timezone to server time
	 * @param userEnteredDate
	 * @param timezone
	 * @return serverDate
	 */

	public static Date getServerDate(Date userEnteredDate,TimeZone timezone) {
		// Reads the wall-clock fields of the input in the server zone and sets them again in the
		// user's zone, giving the instant the user meant. A user at UTC+2 entering 10:00 on a UTC
		// server gets 08:00. Format-then-parse in the default zone drops the milliseconds. A parse
		// failure returns the current time.
		GregorianCalendar userEnteredGregDate = new GregorianCalendar();
		userEnteredGregDate.setTime(userEnteredDate);

		GregorianCalendar usersGregDateTimeZone = new GregorianCalendar(timezone);
		usersGregDateTimeZone.set(userEnteredGregDate.get(Calendar.YEAR),userEnteredGregDate.get(Calendar.MONTH),userEnteredGregDate.get(Calendar.DAY_OF_MONTH),userEnteredGregDate.get(Calendar.HOUR_OF_DAY),userEnteredGregDate.get(Calendar.MINUTE),userEnteredGregDate.get(Calendar.SECOND));

		DateFormat dtFormat = DateFormat.getDateTimeInstance();
		dtFormat.setTimeZone(TimeZone.getDefault());

		Date serverDate= new Date();


		try {
			serverDate = dtFormat.parse(dtFormat.format(usersGregDateTimeZone.getTime()));
		} catch (ParseException e) {
			logger.error("getServerDate",e.getMessage(),e);
		}


		return serverDate;

	}


	/**
	 * 
	 * @param request
	 * @return numberFormat of the user.
	 */
	public static String getNumberFormat(HttpServletRequest request){
		// The session user must exist. A blank value, meaning null, empty or whitespace, falls
		// back to the application-wide setting.
		String numberFormat = UserSessionUtil.getUser(request).getNumberFormat();
		if (StringUtils.isBlank(numberFormat)){
			numberFormat = ExpenseMapAppProperties.getNumberFormat();
		}
		return numberFormat;
	}

	/**
	 * 
	 * @param request
	 * @return locale of the user.
	 */
	public static Locale getLocale(HttpServletRequest request){
		Locale locale = Locale.US;
		// Falls back to Locale.US only when the user's locale is null.
		Locale langLocale = UserSessionUtil.getUser(request).getLocale();
		if(langLocale != null){
			locale = langLocale;
		}
		return locale;
	}

	/**
	 * 
	 * @param request
	 * @return dateFormat of the user.
	 */
	public static String getDateFormat(HttpServletRequest request) {
		// Uses the same blank-check fallback as getNumberFormat.
		String dateFormat = UserSessionUtil.getUser(request).getDateFormat();
		if (StringUtils.isBlank(dateFormat)){
			dateFormat = ExpenseMapAppProperties.getDateFormat();
		}
		return dateFormat;
	}

}
