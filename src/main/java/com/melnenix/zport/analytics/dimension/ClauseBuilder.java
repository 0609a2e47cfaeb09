package com.melnenix.zport.analytics.dimension;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This helper class is used to dynamically build portions of the SQL from a base keyword and a set of elements.
 */
public class ClauseBuilder {

    /**
     * Kept in insertion order, and duplicates are dropped.
     */
    private Set<String> elements = new LinkedHashSet<String>();
    private String base;

    public void addElement(String element) {
        this.elements.add(element);
    }

    public ClauseBuilder(String base) {
        this.base = base;
    }

    public String buildClause(String delimiter) throws IllegalStateException {

        // An empty set would give only the keyword, so this fails fast instead of producing broken
        // SQL.
        if (this.elements.isEmpty()) {
            throw new IllegalStateException("No elements present to build the " + base + " clause!");
        }

        StringBuffer buffer = new StringBuffer(this.base);
        for (String s : this.elements) {
            // For example, base "WHERE", elements a and b with delimiter "AND" give "WHERE a AND b
            // " once the last delimiter is trimmed.
            buffer.append(" ").append(s).append(" ").append(delimiter);
        }

        // Trim off the final instance of the delimiter
        buffer.setLength(buffer.length() - delimiter.length());

        return buffer.toString();
    }

    public boolean hasElements() {
        return !this.elements.isEmpty();
    }

}
