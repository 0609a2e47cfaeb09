package com.melnenix.zport.dashboards.analytics.render;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * SQL Clause Builder class for building SQL Clauses
 */
class ClauseBuilder {
    /** An ordered set of clause elements */
    private Set<String> elements = new LinkedHashSet<>();
    /** The base clause identifier */
    private String base;

    /**
     * Adds a new element.
     * 
     * @param element the element to add
     */
    public void addElement(String element) {
        // Elements are upper-cased and kept in insertion order, so entries differing only in case
        // collapse into one.
        elements.add(element.toUpperCase());
    }

    /**
     * ClauseBuilder Constructor
     * 
     * @param base the base clause identifier
     */
    public ClauseBuilder(String base) {
        this.base = base;
    }

    /**
     * Build the clause
     * 
     * @param delimiter the delimiter
     * 
     * @return the reconstituted clause
     */
    public String buildClause(String delimiter) {
        // An empty builder yields an empty string with no base keyword, so an unused clause
        // vanishes from the query.
        if (elements.isEmpty()) {
            return "";
        }
        StringBuffer buffer = new StringBuffer(base);
        for (String s : elements) {
            buffer.append(" ").append(s).append(" ").append(delimiter);
        }
        // Removes the trailing delimiter; with base "FROM " and elements A, B and ",", the result
        // is "FROM  A , B ".
        buffer.setLength(buffer.length() - delimiter.length());
        return buffer.toString();
    }
}
