package com.melnenix.analytics.controllers.actionforms;

import java.util.Comparator;

/**
 * The comparator behind {@link AttributeHolder#CASE_INSENSITIVE_ORDER}: orders attribute options by
 * their display name, ignoring case.
 */
class AttributeHolderDisplayNameComparator implements Comparator<AttributeHolder> {

    public int compare(AttributeHolder first, AttributeHolder second) {
        // String.valueOf turns a null display name into the text "null", so a null name sorts as
        // that text instead of throwing.
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(first.getDisplayName()),
                String.valueOf(second.getDisplayName()));
    }
}
