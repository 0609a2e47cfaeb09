package com.melnenix.arf.support.impl;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.LocaleUtil;

import org.apache.commons.lang.StringUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A date (or date and time) formatter for the current user together with the pattern it was made
 * from: the user's date format (the application's date format when the user has none), followed by
 * the application's time format for the date and time formatter, in the user's format locale.
 */
public class DateFormatterWithPattern {

    private final DateTimeFormatter dateTimeFormatter;
    private final String dateFormatString;

    private DateFormatterWithPattern(String pattern) {
        this.dateFormatString = pattern;
        // The locale is read once, here, so a formatter made before the user's format locale
        // changes keeps the old one. An invalid pattern makes joda-time throw
        // IllegalArgumentException.
        this.dateTimeFormatter = DateTimeFormat.forPattern(pattern).withLocale(UserUtils.getFormatLocale());
    }

    /**
     * @return the date formatter of the current user
     */
    public static DateFormatterWithPattern getDateFormatterWithPattern() {
        return new DateFormatterWithPattern(getUserDateFormat());
    }

    /**
     * @return the date and time formatter of the current user
     */
    public static DateFormatterWithPattern getDateTimeFormatterWithPattern() {
        // The two patterns are joined by one space: "dd/MM/yyyy" and a time format "HH:mm" give
        // "dd/MM/yyyy HH:mm".
        return new DateFormatterWithPattern(getUserDateFormat() + " " + ExpenseMapAppProperties.getTimeFormat());
    }

    private static String getUserDateFormat() {
        ACUser user = UserUtils.getLoggedinUser();
        String dateFormat = user.getDateFormat();
        // A null, empty or whitespace-only user format falls back to the application's date
        // format.
        if (StringUtils.isBlank(dateFormat)) {
            dateFormat = ExpenseMapAppProperties.getDateFormat();
        }
        return dateFormat;
    }

    /**
     * @return the formatter
     */
    public DateTimeFormatter getDateTimeFormatter() {
        return dateTimeFormatter;
    }

    /**
     * @return the pattern of the formatter (as SimpleDateFormat and joda-time read it)
     */
    public String getDateFormatString() {
        return dateFormatString;
    }

    /**
     * @return the pattern as the pages' date pickers read it ("dd/MM/yyyy" gives "%d/%m/%Y")
     */
    public String getJSDateFormatString() {
        return LocaleUtil.getJSDateFormatString(dateFormatString);
    }
}
