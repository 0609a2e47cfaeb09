package com.melnenix.mvc.controllers.admin.user;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders the rows of the user to reporting group mapping list by user name, reporting role or
 * groups, using locale-aware collation; sortDesc reverses the order.
 */
public class ReportingUserMappingComparator {

    /**
     * Base of the three orders: compares one text of the rows.
     */
    private abstract static class TextComparator implements Comparator<ReportingUserMapping> {
        private final Collator collator;
        private final boolean sortDesc;

        TextComparator(Locale locale, boolean sortDesc) {
            // A null locale falls back to the default locale's collator.
            this.collator = (locale != null) ? Collator.getInstance(locale) : Collator.getInstance();
            this.sortDesc = sortDesc;
        }

        /**
         * Subclasses return the text to compare; null is allowed.
         */
        abstract String getText(ReportingUserMapping mapping);

        public int compare(ReportingUserMapping o1, ReportingUserMapping o2) {
            // Null texts compare as "", so such rows sort together with empty ones instead of
            // throwing.
            String t1 = nullToEmpty(getText(o1));
            String t2 = nullToEmpty(getText(o2));
            // Descending order swaps the arguments rather than negating the result, so ties stay
            // ties. Collections.sort is stable, so tied rows keep their earlier order in both
            // directions.
            return sortDesc ? collator.compare(t2, t1) : collator.compare(t1, t2);
        }

        private static String nullToEmpty(String text) {
            return (text == null) ? "" : text;
        }
    }

    /**
     * By the user's display name.
     */
    public static class UserNameComparator extends TextComparator {
        public UserNameComparator(Locale locale, boolean sortDesc) {
            super(locale, sortDesc);
        }

        String getText(ReportingUserMapping mapping) {
            return mapping.getUserDisplayName();
        }
    }

    /**
     * By the name of the reporting role.
     */
    public static class RoleComparator extends TextComparator {
        public RoleComparator(Locale locale, boolean sortDesc) {
            super(locale, sortDesc);
        }

        String getText(ReportingUserMapping mapping) {
            return mapping.getRoleName();
        }
    }

    /**
     * By the text of the user's groups.
     */
    public static class GroupListComparator extends TextComparator {
        public GroupListComparator(Locale locale, boolean sortDesc) {
            super(locale, sortDesc);
        }

        String getText(ReportingUserMapping mapping) {
            return mapping.getStrGroups();
        }
    }
}
