package com.melnenix.util;

import java.io.Serializable;

/**
 * Paging state of a list screen: the page size, the first and last record shown (1-based), the
 * total count and the sort column and order; the GET_* constants are the paging actions the
 * screens send.
 */
public class Pagination implements Serializable {

    /**
     * Kept fixed; changing it makes earlier serialised instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The screens send these exact strings as paging actions, so their values must not change.
     */
    public static final String GET_FIRST = "getFirst";
    public static final String GET_PREV = "getPrev";
    public static final String GET_NEXT = "getNext";
    public static final String GET_LAST = "getLast";
    public static final String GET_CURRENT = "getCurrent";

    /**
     * Both bounds are 1-based and inclusive. With a page size of 20, the second page has startRec
     * 21 and limitRec 40.
     */
    private int startRec;
    private int limitRec;
    private int totalRec;
    private int pageSize;
    private String listSortColumnName;
    /**
     * Stored exactly as given; no column name or order value is checked here.
     */
    private String listSortOrder;

    public int getStartRec() {
        return startRec;
    }

    public void setStartRec(int startRec) {
        this.startRec = startRec;
    }

    public int getLimitRec() {
        return limitRec;
    }

    public void setLimitRec(int limitRec) {
        this.limitRec = limitRec;
    }

    public int getTotalRec() {
        return totalRec;
    }

    public void setTotalRec(int totalRec) {
        this.totalRec = totalRec;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getListSortColumnName() {
        return listSortColumnName;
    }

    public void setListSortColumnName(String listSortColumnName) {
        this.listSortColumnName = listSortColumnName;
    }

    public String getListSortOrder() {
        return listSortOrder;
    }

    public void setListSortOrder(String listSortOrder) {
        this.listSortOrder = listSortOrder;
    }
}
