package com.melnenix.zport.crosstab.service.olap;

/**
 * Wrapper to easily store all sort info like sort descending, sort on measure
 * etc info in one place.
 *
 */
public class SortAttribute {
    boolean measure;
    boolean descendingSort;
    String sortColumnName;

    /**
     * @return the measure
     */
    public boolean isMeasure() {
        return measure;
    }

    /**
     * @param measure the measure to set
     */
    public void setMeasure(boolean measure) {
        this.measure = measure;
    }

    /**
     * @return the descendingSort
     */
    public boolean isDescendingSort() {
        return descendingSort;
    }

    /**
     * @param descendingSort the descendingSort to set
     */
    public void setDescendingSort(boolean descendingSort) {
        this.descendingSort = descendingSort;
    }

    /**
     * @return the sortColumnName
     */
    public String getSortColumnName() {
        return sortColumnName;
    }

    /**
     * @param sortColumnName the sortColumnName to set
     */
    public void setSortColumnName(String sortColumnName) {
        this.sortColumnName = sortColumnName;
    }

}
