package com.melnenix.util;

import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.LocaleUtil;

import java.util.Date;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Dates entered on the search screens as a date and an hour:minute field.
 */
public final class DateUtils {

    private DateUtils() {
        // only statics
    }

    /**
     * Builds a date from a date entered in the user's date format (the one the screen's date
     * picker is given) and an optional "H:mm" time of day.
     *
     * @param date the date text
     * @param hourMinute the time text, may be blank
     * @return the date, or null when the date is blank or does not parse
     */
    public static Date getDateFromString(String date, String hourMinute) {
        // The date format is chosen per call, so the same text can give different dates for users
        // with different formats.
        return LocaleUtil.getDateFromDateAndTimeStrings(getDateFormat(), date, hourMinute);
    }

    /**
     * The date format of the user of the request bound to this thread, else the application's.
     */
    private static String getDateFormat() {
        // Request attributes are bound only on a thread handling a request. Elsewhere this is
        // null, and the application's format is used instead.
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes instanceof ServletRequestAttributes) {
            return LocaleUtil.getDateFormat(((ServletRequestAttributes) attributes).getRequest());
        }
        return ExpenseMapAppProperties.getDateFormat();
    }
}
