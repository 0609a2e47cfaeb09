package com.melnenix.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date checks of the search and report screens: dates run from the start of their day to its end,
 * neither end may lie in the future and the start may not come after the end. The validate methods
 * answer true, or a message key, when the check fails; a missing date passes.
 */
public final class DateUtil {

    /** From date after today. */
    public static final String FROM_DATE_IN_FUTURE = "ui.search.error.checkFromDateForCurrentDate";
    /** To date after today. */
    public static final String TO_DATE_IN_FUTURE = "ui.search.error.checkToDateForCurrentDate";
    /** From date after the to date. */
    public static final String DATE_RANGE_ERROR = "ui.search.date.range.error.alertmsg";

    private DateUtil() {
        // only statics
    }

    /**
     * @param date a date
     * @return the start of the date's day (00:00:00.000), or null for null
     */
    public static Date convertSOD(Date date) {
        if (date == null) {
            return null;
        }
        // Calendar uses the JVM's default time zone, so day boundaries follow that zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * @param date a date
     * @return the end of the date's day (23:59:59.999), or null for null
     */
    public static Date convertEOD(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // For example, 14:30 on 10 March becomes 23:59:59.999 on 10 March.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTime();
    }

    /**
     * @param fromDate start of a range
     * @return true when the start lies on a day after today
     */
    public static boolean validateStartDate(Date fromDate) {
        return isAfterToday(fromDate);
    }

    /**
     * @param toDate end of a range
     * @return true when the end lies on a day after today
     */
    public static boolean validateEndDate(Date toDate) {
        return isAfterToday(toDate);
    }

    /**
     * @param fromDate start of a range
     * @param toDate end of a range
     * @return true when the start lies on a day after the end's
     */
    public static boolean validateDateRange(Date fromDate, Date toDate) {
        if (fromDate == null || toDate == null) {
            return false;
        }
        // Only days are compared. From 10 March 18:00 to 10 March 09:00 passes; from 11 March to
        // 10 March fails.
        return convertSOD(fromDate).after(convertSOD(toDate));
    }

    /**
     * @param toDate end of a range
     * @param fromDate start of a range
     * @return the message key of the first failed check, or null when the range is valid
     */
    public static String validateDate(Date toDate, Date fromDate) {
        // The checks run in this order, so only the first failure's key is returned. The
        // parameters take the end date first.
        if (validateStartDate(fromDate)) {
            return FROM_DATE_IN_FUTURE;
        }
        if (validateEndDate(toDate)) {
            return TO_DATE_IN_FUTURE;
        }
        if (validateDateRange(fromDate, toDate)) {
            return DATE_RANGE_ERROR;
        }
        return null;
    }

    private static boolean isAfterToday(Date date) {
        if (date == null) {
            return false;
        }
        // A time later today is not in the future; any time tomorrow is.
        return convertSOD(date).after(convertSOD(new Date()));
    }
}
