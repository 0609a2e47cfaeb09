/*
 * Collects SQL fragments and renders a clause: the base text, then each distinct element in
 * insertion order, separated by a delimiter.
 */
package com.melnenix.zport.crosstab.service.olap;

import java.util.LinkedHashSet;
import java.util.Set;

public class ClauseBuilder {
    /**
     * Insertion-ordered set, so duplicates are dropped.
     */
    private Set<String> elements = new LinkedHashSet<String>();

    public ClauseBuilder addElement(String element) {
        elements.add(element);
        return this;
    }

    private String base;

    public ClauseBuilder(String base) {
        this.base = base;
    }

    public String buildClause(String delimiter) throws IllegalStateException {
        if (elements.isEmpty()) {
            throw new IllegalStateException(
                    "No elements present to build the " + base + " clause!");
        }

        StringBuffer buffer = new StringBuffer(base);

        for (String s : elements) {
            buffer.append(" ").append(s).append(" ").append(delimiter);
        }
        // Trims only the final delimiter; e.g. base GROUP BY, elements a and b and delimiter comma
        // give "GROUP BY a , b " with the trailing space kept.
        buffer.setLength(buffer.length() - delimiter.length());//Remove the last delimiter
        return buffer.toString();
    }

    public boolean hasElements() {
        return !elements.isEmpty();
    }

}
