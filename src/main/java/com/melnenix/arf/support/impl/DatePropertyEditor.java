package com.melnenix.arf.support.impl;

import java.beans.PropertyEditorSupport;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

/**
 * Property editor for dates in the current user's date format (UserUtils.getDatePropertyEditor()):
 * a blank text gives no date.
 */
class DatePropertyEditor extends PropertyEditorSupport {

    @Override
    public void setAsText(String text) {
        if (StringUtils.isBlank(text)) {
            setValue(null);
        } else {
            // The text is trimmed first. Text that does not match the user's pattern makes
            // joda-time throw IllegalArgumentException.
            setValue(UserUtils.getDateFormatter().parseDateTime(text.trim()).toDate());
        }
    }

    @Override
    public String getAsText() {
        Date value = (Date) getValue();
        // A null date prints as "", the reverse of setAsText turning blank text into null.
        return (value == null) ? "" : UserUtils.getDateFormatter().print(new DateTime(value));
    }
}
