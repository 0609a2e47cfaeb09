package com.melnenix.mvc.controllers.admin.system;

import java.beans.PropertyEditorSupport;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * Binds a date entered in the user's date format; a blank text gives none, a text that is not a
 * date in that format is refused (IllegalArgumentException, a binding error).
 */
public class DatePropertyEditor extends PropertyEditorSupport {

    private final String dateFormat;

    public DatePropertyEditor(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public void setAsText(String text) {
        if (StringUtils.isBlank(text)) {
            setValue(null);
            return;
        }
        // A new format for each call, because SimpleDateFormat keeps parse state and is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        // Strict parsing: day 31 in a 30-day month is refused instead of rolling into the next
        // month.
        format.setLenient(false);
        try {
            setValue(format.parse(text.trim()));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Could not parse date \"" + text + "\" as " + dateFormat, e);
        }
    }

    @Override
    public String getAsText() {
        Date value = (Date) getValue();
        // Null shows as an empty string, which setAsText turns back into null.
        return (value == null) ? "" : new SimpleDateFormat(dateFormat).format(value);
    }
}
