/*
 * Collects SQL fragments and joins them into one clause behind a fixed keyword, upper-casing each
 * fragment and dropping exact duplicates while keeping first-seen order.
 */
package com.melnenix.analytics.model.helpers;

import java.util.LinkedHashSet;
import java.util.Set;

class ClauseBuilder {
    private Set<String> elements = new LinkedHashSet<String>();
    private String base;

    public void addElement(String element) {
        elements.add(element.toUpperCase());
    }

    public ClauseBuilder(final String base) {
        this.base = base;
    }

    /**
     * With no elements it returns "", so the keyword is left out. Otherwise the trailing delimiter
     * is cut: "WHERE " with A, B and "AND" gives "WHERE  A AND B ", and the trailing space
     * separates it from the next clause.
     */
    public String buildClause(final String delimiter) {
        if (elements.isEmpty()) {
            return "";
        }

        StringBuffer buffer = new StringBuffer(base);
        for (String s : elements) {
            buffer.append(" ").append(s).append(" ").append(delimiter);
        }

        buffer.setLength(buffer.length() - delimiter.length());
        return buffer.toString();
    }
}
