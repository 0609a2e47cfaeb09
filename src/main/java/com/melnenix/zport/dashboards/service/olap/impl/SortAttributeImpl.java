/*
 * Holds the sort choice of a request: the name of the attribute to sort by, a flag telling whether
 * that name is a measure, and whether the order is descending. TreeNodeAttributeComparator reads
 * the name and the descending flag.
 */
package com.melnenix.zport.dashboards.service.olap.impl;

import com.melnenix.zport.dashboards.service.olap.SortAttribute;

public class SortAttributeImpl implements SortAttribute {
    
    private boolean     measure;
    
    private boolean     descendingSort;
    
    private String      sortAttributeName;

    
    public boolean isMeasure() {
        return measure;
    }

    public void setMeasure(boolean measure) {
        this.measure = measure;
    }

    public boolean isDescendingSort() {
        return descendingSort;
    }

    public void setDescendingSort(boolean descendingSort) {
        this.descendingSort = descendingSort;
    }

    public String getSortAttributeName() {
        return sortAttributeName;
    }

    public void setSortAttributeName(String sortAttributeName) {
        this.sortAttributeName = sortAttributeName;
    }

}
