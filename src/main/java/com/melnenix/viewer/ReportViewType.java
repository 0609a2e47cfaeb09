/*
 * Chooses whether a report is shown as a table or as a graph.
 */
package com.melnenix.viewer;

public enum ReportViewType {
    TABLE,
    GRAPH
}
