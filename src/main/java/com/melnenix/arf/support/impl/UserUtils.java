package com.melnenix.arf.support.impl;

import com.ibm.icu.text.NumberFormat;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.view2.ZSession;

import java.beans.PropertyEditor;
import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Utility class for maintaining User specific settings.
 */
public class UserUtils  {

    protected static final Logger LOGGER = Logger.getLogger(UserUtils.class);

     /**
      * Per-locale formatter cache. It is only read or filled while holding the lock on this map,
      * and callers only ever receive clones of its entries.
      */
     private static final Map<Locale, NumberFormat> NUMBER_FORMATTER_MAP = new HashMap<Locale, NumberFormat>();



    /**
     * Map for Short Weekdays
     */
    private static final Map<Locale, Map<Integer,String>> SHORT_WEEKDAY_MAP = new HashMap<Locale,Map<Integer,String>>();
    /**
     * Map for Short Months
     */
    private static final Map<Locale, Map<Integer,String>> SHORT_MONTH_MAP = new HashMap<Locale,Map<Integer,String>>();
    private static final int NO_OF_DECIMAL_DIGITS = 2;

    /**
     * The days of the week available
     */
    private static final int [] DAYS_IN_A_WEEK = { Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY
                                                 , Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY };
    /**
     * The months available
     */
    private static final int [] MONTHS = { Calendar.JANUARY, Calendar.FEBRUARY, Calendar.MARCH
                                         , Calendar.APRIL, Calendar.MAY, Calendar.JUNE, Calendar.JULY
                                         , Calendar.AUGUST, Calendar.SEPTEMBER, Calendar.OCTOBER
                                         , Calendar.NOVEMBER, Calendar.DECEMBER };


    static{
        // binarySearch in updateLocaleDates needs this array in ascending order, and the first-day
        // check treats index 0 as Sunday. Calendar.SUNDAY to SATURDAY are 1 to 7, so the sort
        // keeps that order.
        Arrays.sort(DAYS_IN_A_WEEK);
    }
    
    private UserUtils() {
        //Only Statics
    }

    /**
     * Returns year, month and day with a zero-based month, as a JavaScript Date expects. Joda
     * months run 1 to 12, so March gives 2. The JVM default time zone is used.
     */
    public static List<Integer> getCurrentJSTime () {            
            DateTime currentTime = new DateTime();            
            return Arrays.asList(currentTime.getYear(),currentTime.getMonthOfYear()-1,currentTime.getDayOfMonth());            
    }  
    
    
    /**
     * Fetches the current request.
     *
     * @return HttpServletRequest current request
     */
    private static HttpServletRequest getRequest() {
        // Spring throws IllegalStateException when no request is bound to the current thread, so
        // this works only while a request is being handled.
        final ServletRequestAttributes attributes = 
            (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        return attributes.getRequest();
    }
    
    
    public static ACUser getLoggedinUser(){        
        final ServletRequestAttributes attributes = 
                (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
            HttpServletRequest servletRequest= attributes.getRequest();
            // getSession() creates a session if none exists. A new session has no "ZSession"
            // attribute, so zs is null and getUser() throws NullPointerException.
            HttpSession session = servletRequest.getSession();
            ZSession zs = (ZSession)session.getAttribute("ZSession");        
        return zs.getUser();
    }    
    public static ZSession getCurrentZSession(){        
        final ServletRequestAttributes attributes = 
                (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
            HttpServletRequest servletRequest= attributes.getRequest();
            HttpSession session = servletRequest.getSession();
            // Returns null when the session holds no "ZSession" attribute.
            ZSession zs = (ZSession)session.getAttribute("ZSession");        
        return zs;
    }
    /**
     * Returns current format locale of the user.
     *
     * @return Locale current format locale.
     */
    public static Locale getFormatLocale() {        
        return getLocaleResolver().getFormatLocale();    
    }
    
       /**
     * Returns current display locale of the user.
     *
     * @return Locale current display locale.
     */
    public static Locale getDisplayLocale() {        
        return getLocaleResolver().getLocale();
    }   

 /**
     * Gets a Map<Integer, String> containing the short names of the months for the display locale, keyed by month index.<br/>
     * The contents of the map will always be in order.
     * e.g. For en_US, the map will contain { 0 -> "Jan", 1 -> "Feb", 2 -> "Mar" ... 11 -> "Dec" }
     * 
     * @return Map<Integer, String> containing the short names of the months.
     */
    public static synchronized Map<Integer, String> getShortMonthsForDisplayLocale() {
        // Maps are built once per display locale and kept for the life of the JVM. The cached map
        // itself is returned and shared by all callers, so it must not be modified.
        final Locale currentLocale = getDisplayLocale();
        Map<Integer, String> shortMonthsForLocaleMap = SHORT_MONTH_MAP.get(currentLocale);
        if (shortMonthsForLocaleMap == null) {
            updateLocaleDates(currentLocale);
            shortMonthsForLocaleMap = SHORT_MONTH_MAP.get(currentLocale);
        }        
        return shortMonthsForLocaleMap;        
    }

    /**
     * Gets a Map<Integer, String> containing the short names of the weekdays for the display locale, keyed by weekday.<br/>
     * The contents of the map are ordered starting with the locale's first day of the week.
     * e.g. For en_US, the map will contain { 1 -> "Sun", 2 -> "Mon", 3 -> "Tue" ... 7 -> "Sat" }
     * 
     * @return Map<Integer, String> containing the short names of the weekdays. 
     */
    public static synchronized Map<Integer, String> getShortWeekdaysForDisplayLocale() {
        final Locale currentLocale = getDisplayLocale();
        Map<Integer, String> shortWeekdaysForLocaleMap = SHORT_WEEKDAY_MAP.get(currentLocale);
        if (shortWeekdaysForLocaleMap == null) {
            updateLocaleDates(currentLocale);
            shortWeekdaysForLocaleMap = SHORT_WEEKDAY_MAP.get(currentLocale);
        }
        return shortWeekdaysForLocaleMap;
    }

    /**
     * Update the locale dates map with the current locale's current settings.<br/>
     * Obtains the short months and days of the week for the current locale.
     * 
     * @param currentLocale Current locale.
     */
    private static synchronized void updateLocaleDates(final Locale currentLocale) {
        // Calendar day constants run from Sunday 1 to Saturday 7, so a Monday-first locale gives 2
        // here.
        final int FIRST_DAY_OF_THE_WEEK = Calendar.getInstance(currentLocale).getFirstDayOfWeek(); 
        final int [] ordered_days_in_a_week;
        if (FIRST_DAY_OF_THE_WEEK != DAYS_IN_A_WEEK[ 0 ]) { //If the first day of the week is not Sunday, then rearrange the days.
            ordered_days_in_a_week = new int [ DAYS_IN_A_WEEK.length ];
            // Rotates the sorted days to start at the locale's first day. For Monday (2), found at
            // index 1, slots 0 to 5 get Monday to Saturday and slot 6 gets Sunday.
            final int firstDayOfTheWeekPositionInDefaultArray = Arrays.binarySearch(DAYS_IN_A_WEEK, FIRST_DAY_OF_THE_WEEK);
            System.arraycopy(DAYS_IN_A_WEEK, firstDayOfTheWeekPositionInDefaultArray, ordered_days_in_a_week, 0, DAYS_IN_A_WEEK.length - firstDayOfTheWeekPositionInDefaultArray);
            System.arraycopy(DAYS_IN_A_WEEK, 0, ordered_days_in_a_week, DAYS_IN_A_WEEK.length - firstDayOfTheWeekPositionInDefaultArray, firstDayOfTheWeekPositionInDefaultArray);
        } else {            
            ordered_days_in_a_week = DAYS_IN_A_WEEK;
        }
        final DateFormatSymbols symbols = new DateFormatSymbols(currentLocale);
        // This array is indexed by the Calendar day constants 1 to 7, with index 0 unused, so day
        // indexes it directly.
        final String[] weekDays = symbols.getShortWeekdays();
        // LinkedHashMap keeps insertion order, which is the rotated week order.
        final Map<Integer,String> shortWeekdaysForLocaleMap = new LinkedHashMap<Integer,String>();
        for (int day : ordered_days_in_a_week) {            
            shortWeekdaysForLocaleMap.put( day, weekDays[day] );
        }
        SHORT_WEEKDAY_MAP.put( currentLocale, shortWeekdaysForLocaleMap );
        // This array can hold a 13th entry; only the first 12 are read. Calendar.JANUARY is 0, so
        // the keys 0 to 11 match the array index.
        final String[] months = symbols.getShortMonths();
        int monthIndex = 0;
        final Map<Integer,String> shortMonthsForLocaleMap = new LinkedHashMap<Integer,String>();
        for (int month : MONTHS) {            
            shortMonthsForLocaleMap.put( month, months[ monthIndex++ ] );
        }
        // Both maps are filled in one pass, so a miss in either cache also fills the other.
        SHORT_MONTH_MAP.put( currentLocale, shortMonthsForLocaleMap );
    }
  

    /**
     * Sets Display locale for the user.
     *
     * @param displayLocale locale
     */
    public static void setDisplayLocale( final Locale displayLocale ) {       
        // The date-name caches are keyed by locale, so changing the user's locale needs no cache
        // reset.
        getLocaleResolver().setLocale( displayLocale );        
    }

    /**
     * Sets Format locale for the user.
     *
     * @param formatLocale locale
     */
    public static void setFormatLocale( final Locale formatLocale ) {
        getLocaleResolver().setFormatLocale( formatLocale );
    }

    /**
     * obtain a property editor for custom date format.
     *
     * @return the date property editor
     */
    public static PropertyEditor getDatePropertyEditor() {        
        // Every call returns the same shared instance.
        return DATE_PROPERTY_EDITOR;
    }

    /**
     * Property editor for dates.
     */
    private static final PropertyEditor DATE_PROPERTY_EDITOR = new DatePropertyEditor();


    /**
     * Returns the DateTimeformatter.
     *
     * @return DateTimeFormatter
     */
    public static DateTimeFormatter getDateTimeFormatter() {
         return DateFormatterWithPattern.getDateTimeFormatterWithPattern().getDateTimeFormatter();
    }

    /**
     * Returns the Date formatter.
     *
     * @return DateTimeFormatter
     */
    public static DateTimeFormatter getDateFormatter() {
        
        return DateFormatterWithPattern.getDateFormatterWithPattern().getDateTimeFormatter();
       
    }    

    /**
     * Returns the number formatter for current locale.
     *
     * @return NumberFormat
     */
    public static synchronized NumberFormat getNumberFormatter() {
        // Numbers follow the format locale, not the display locale.
        final Locale currentLocale = getFormatLocale();
        return getNumberFormatter(currentLocale);
    }

    /**
     * Returns the number formatter for given locale.
     *
     * @return NumberFormat
     */
    public static synchronized NumberFormat getNumberFormatter(final Locale sourceLocale) {
        
        synchronized (NUMBER_FORMATTER_MAP) {
            NumberFormat numberFormatForLocale = NUMBER_FORMATTER_MAP.get(sourceLocale);
            if (numberFormatForLocale == null) {
                numberFormatForLocale = NumberFormat.getNumberInstance(sourceLocale);
                // Always exactly two fraction digits, so 1234.5 formats as 1,234.50 for en_US.
                numberFormatForLocale.setMaximumFractionDigits(2);
                numberFormatForLocale.setMinimumFractionDigits(2);
                NUMBER_FORMATTER_MAP.put(sourceLocale, numberFormatForLocale);
            }
            // A clone is returned so a caller can change its settings, or use it on its own
            // thread, without touching the cached instance.
            return (NumberFormat) numberFormatForLocale.clone();
        }
        
    }
 
       
   public static String getJSDateFormatString() {
       return DateFormatterWithPattern.getDateFormatterWithPattern().getJSDateFormatString();    
}
    
   /**
    * Returns the date time format pattern to be used for current user.
    * @return date Time Format Pattern.
    */
   public static String getDateTimeFormatPattern() {
       return DateFormatterWithPattern.getDateTimeFormatterWithPattern().getDateFormatString();
   }
        
    /**
     * Return date format pattern to be used for current user.
     *
     * @return String
     */
    public static String getDateFormatPattern() {
        return DateFormatterWithPattern.getDateFormatterWithPattern().getDateFormatString();
    }

    
    /**
     * Returns the SessionMultiLocaleResolver from LocaleResolver
     */
    private static SessionMultiLocaleResolver getLocaleResolver() {
        // DispatcherServlet stores its LocaleResolver under this attribute. Outside a request it
        // dispatched this is null and callers get NullPointerException; any other resolver type
        // throws ClassCastException.
        return (SessionMultiLocaleResolver)getRequest().getAttribute(DispatcherServlet.LOCALE_RESOLVER_ATTRIBUTE);
    }
  
}
