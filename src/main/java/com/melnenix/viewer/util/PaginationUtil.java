/*
 * Computes page counts and 1-based row ranges for a paged result from a current page number, a
 * page size and a total row count. The three-argument constructor checks the page size and derives
 * the page count once. The getters then read those stored fields, so totalNoOfPages stays as it
 * was computed at construction.
 */
package com.melnenix.viewer.util;

/**
 * Controlling code for pagination results.
 *
 */
public class PaginationUtil {

    private int currentPageNo;

    private int rowsPerPage;

    private int totalNoOfRows;

    private int totalNoOfPages;

    public PaginationUtil() {
    }

    /**
     * Rejects a page size of zero or below before anything divides by it; currentPageNo and
     * totalNoOfRows are stored as given, without range checks.
     */
    public PaginationUtil(int currentPageNo, int rowsPerPage, int totalNoOfRows) {
        if (rowsPerPage <= 0) {
            throw new IllegalArgumentException(
                    "Invalid value for rowsPerPage, it must be a positive integer.");
        }
        this.rowsPerPage = rowsPerPage;
        this.currentPageNo = currentPageNo;
        this.totalNoOfRows = totalNoOfRows;
        calculateNumberOfPages();
    }

    /**
     * Ceiling division: 21 rows at 20 per page gives 21/20 = 1, plus 1 for the remainder of 1, so
     * 2 pages; 40 rows gives exactly 2 with no extra page.
     */
    private void calculateNumberOfPages() {

        if (totalNoOfRows > rowsPerPage) {
            int additionalPageNumber = 1;
            if (totalNoOfRows % rowsPerPage == 0) {
                additionalPageNumber = 0;
            }
            totalNoOfPages = (totalNoOfRows / rowsPerPage) + additionalPageNumber;

        } else {
            // Zero rows, or no more rows than one page holds, still counts as one page.
            totalNoOfPages = 1;
        }

    }

    public int getRowsPerPage() {
        return rowsPerPage;
    }

    public void setRowsPerPage(int rowsPerPage) {
        this.rowsPerPage = rowsPerPage;
    }

    public int getTotalNoOfRows() {
        return totalNoOfRows;
    }

    public void setTotalNoOfRows(int totalNoOfRows) {
        this.totalNoOfRows = totalNoOfRows;
    }

    public int getTotalNoOfPages() {
        return totalNoOfPages;
    }

    /**
     * 1-based index of the first row on the last page: with 2 pages of 20 it is (2-1)*20+1 = 21.
     */
    public int getLastPageOffset() {
        return ((totalNoOfPages - 1) * rowsPerPage) + 1;
    }

    public static void main(String[] args) {
        PaginationUtil pUtil = new PaginationUtil(2, 20, 21);
        System.out.println(pUtil.getTotalNoOfPages());
        System.out.println(pUtil.getLastPageOffset());
        System.out.println(pUtil.getCurrentPageBeginIndex() + "-"
                + pUtil.getCurrentPageEndIndex() + " of "
                + pUtil.getTotalNoOfRows());

    }

    /**
     * Returns 0 rather than a page number when on page 1 or below.
     */
    public int getPreviousPageNo() {
        if (currentPageNo > 1) {
            return (currentPageNo - 1);
        } else {
            return 0;
        }
    }

    public int getLastPageNo() {
        return totalNoOfPages;
    }

    public int getFirstPageNo() {
        return 1;
    }

    public int getCurrentPageNo() {
        return currentPageNo;
    }

    public void setCurrentPageNo(int currentPageNo) {
        this.currentPageNo = currentPageNo;
    }

    public boolean isPreviousPageAvailable() {
        return currentPageNo > 1;
    }

    public boolean isNextPageAvailable() {
        return currentPageNo < totalNoOfPages;
    }

    public int getCurrentPageBeginIndex() {
        if (currentPageNo > 1) {
            return (((currentPageNo - 1) * rowsPerPage) + 1);
        } else {
            return 1;
        }
    }

    /**
     * Clamped to the total so a partial last page ends at its real last row: page 2 at 20 per page
     * gives 40, clamped to 21 when there are 21 rows.
     */
    public int getCurrentPageEndIndex() {
        if ((currentPageNo * rowsPerPage) <= totalNoOfRows) {
            return (currentPageNo * rowsPerPage);
        } else {
            return totalNoOfRows;
        }
    }

    /**
     * Unlike getCurrentPageEndIndex, this is not clamped and can exceed totalNoOfRows on the last
     * page.
     */
    public int getCurrentPageLimit() {
        return (currentPageNo * rowsPerPage);
    }
}
