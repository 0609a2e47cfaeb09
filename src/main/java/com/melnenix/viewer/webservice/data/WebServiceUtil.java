package com.melnenix.viewer.webservice.data;

import com.melnenix.viewer.webservice.rest.SpendRestWebService.ErrorNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Parameters of the integration web service and entry points: the checks of a spend request and
 * the period bounds of its start and end months ("yyyy-MM"), as the time dimension's BEGIN_DATE and
 * END_DATE are compared with them (CubeDao.getNodesForTimePeriod).
 */
public final class WebServiceUtil {

    /** Month of a request: "yyyy-MM". */
    public static final String MONTH_FORMAT = "yyyy-MM";

    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private WebServiceUtil() {
        // only statics
    }

    /**
     * Checks the parameters of a spend request.
     *
     * @param supplierId the supplier (VSM id)
     * @param startDate the first month, "yyyy-MM"
     * @param endDate the last month, "yyyy-MM"
     * @param ssoUserId the user's single sign-on id
     * @return the error of the first failed check, or null when the request is valid
     */
    public static ErrorNode validate(String supplierId, String startDate, String endDate, String ssoUserId) {
        // Checks run in this order and only the first failure is reported, so a request missing
        // both ids gets 1002.
        if (StringUtils.isBlank(ssoUserId)) {
            return error(1002, "ssoUserId is required.");
        }
        if (StringUtils.isBlank(supplierId)) {
            return error(1003, "supplierId is required.");
        }
        if (StringUtils.isBlank(startDate)) {
            return error(1004, "startDate is required.");
        }
        if (StringUtils.isBlank(endDate)) {
            return error(1005, "endDate is required.");
        }
        Date start = parseMonth(startDate);
        if (start == null) {
            return error(1006, "startDate must be in " + MONTH_FORMAT + " format.");
        }
        Date end = parseMonth(endDate);
        if (end == null) {
            // Both bad formats share code 1006; only the message tells them apart.
            return error(1006, "endDate must be in " + MONTH_FORMAT + " format.");
        }
        // Equal months pass, so a single month like "2020-05" to "2020-05" is valid.
        if (start.after(end)) {
            return error(1012, "startDate is after endDate.");
        }
        return null;
    }

    /**
     * @param startDate a month, "yyyy-MM"
     * @return the start of the month's first day, "yyyy-MM-dd HH:mm:ss"
     * @throws IllegalArgumentException when the month is not in "yyyy-MM" format
     */
    public static String getStartDate(String startDate) {
        Calendar cal = toCalendar(startDate);
        return new SimpleDateFormat(TIMESTAMP_FORMAT).format(cal.getTime());
    }

    /**
     * @param endDate a month, "yyyy-MM"
     * @return the end of the month's last day, "yyyy-MM-dd HH:mm:ss"
     * @throws IllegalArgumentException when the month is not in "yyyy-MM" format
     */
    public static String getEndDate(String endDate) {
        Calendar cal = toCalendar(endDate);
        // The actual maximum follows leap years: "2020-02" ends "2020-02-29 23:59:59" and
        // "2021-02" ends "2021-02-28 23:59:59". Milliseconds are not in the format.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        return new SimpleDateFormat(TIMESTAMP_FORMAT).format(cal.getTime());
    }

    private static Calendar toCalendar(String month) {
        Date date = parseMonth(month);
        if (date == null) {
            throw new IllegalArgumentException("Not a month in " + MONTH_FORMAT + " format: " + month);
        }
        // Parsing "yyyy-MM" gives midnight on the 1st in the default time zone, so "2020-05"
        // becomes "2020-05-01 00:00:00".
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * The month, or null when the text is not "yyyy-MM" (the pattern refuses "2020-1", the
     * non-lenient format "2020-13").
     */
    private static Date parseMonth(String month) {
        // Surrounding spaces are allowed, but exactly four then two digits are required, so
        // "2020-5" and "20-05" fail.
        if (month == null || !Pattern.matches("\\d{4}-\\d{2}", month.trim())) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(MONTH_FORMAT);
        // Non-lenient parsing refuses months 00 and 13 instead of rolling them into a neighbouring
        // year.
        format.setLenient(false);
        try {
            return format.parse(month.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static ErrorNode error(int code, String message) {
        ErrorNode error = new ErrorNode();
        error.setCode(code);
        error.setMessage(message);
        return error;
    }
}
