/*
 * Paging arithmetic for a result list with 1-based page numbers, built from the current page, page
 * size and total row count. The page total is worked out once in the constructor; the other
 * methods derive neighbours, offsets and limits from it and from the current page. Zero is used as
 * "no such page". The no-argument constructor leaves every count at zero, so no next page exists.
 */
package com.dorsavik.acl.util;

public class PageIteratorUtil {
	private int currentPageNo;
	private int rowOffset;
	private int rowsPerPage;
	private int totalNoOfRows;
	private int totalNoOfPages;
	private int currentPageLimit;
	private boolean hasPrevious;
	private boolean hasNext;

	/**
	 * Constructor
	 */
	public PageIteratorUtil() {

	}

	public PageIteratorUtil(int currentPageNo, int rowsPerPage,
			int totalNoOfRows) {
		super();
		this.currentPageNo = currentPageNo;
		this.rowsPerPage = rowsPerPage;
		this.totalNoOfRows = totalNoOfRows;
		setTotalNoOfPages();

	}

	/**
	 * Rounds up, e.g. 25 rows at 10 per page gives 2 + 1 = 3 pages. A row count up to one page,
	 * including zero rows, still gives one page; a page size of zero or less gives 0 pages.
	 */
	private void setTotalNoOfPages() {
		if (rowsPerPage <= 0) {
			this.totalNoOfPages = 0;
			return;
		}
		if (this.totalNoOfRows > rowsPerPage) {
			int additionalPageNumber = this.totalNoOfRows % rowsPerPage == 0 ? 0
					: 1;
			this.totalNoOfPages = this.totalNoOfRows / rowsPerPage
					+ additionalPageNumber;
		} else {
			this.totalNoOfPages = 1;
		}
	}

	public int getTotalNoOfPages() {
		return totalNoOfPages;
	}

	public int getNextPageNo() {
		int nextPageNo = currentPageNo + 1;
		if (nextPageNo <= totalNoOfPages)
			return nextPageNo;
		else
			return 0;
	}

	public int getPreviousPageNo() {
		int previousPageNo = currentPageNo - 1;
		if (previousPageNo >= 1)
			return previousPageNo;
		else
			return 0;
	}

	public int getLastPageNo() {

		return totalNoOfPages;
	}

	public int getFirstPageNo() {
		return 1;
	}

	public int getCurrentPageNo() {
		return this.currentPageNo;
	}

	/**
	 * Each call recomputes the cached flag from the current page.
	 */
	public boolean hasPrevious() {
		int previousPageNo = currentPageNo - 1;
		if (previousPageNo >= 1)
			hasPrevious = true;
		else
			hasPrevious = false;
		return hasPrevious;
	}

	public boolean isPreviousPageAvailable() {
		return hasPrevious();
	}

	public boolean isNextPageAvailable() {
		return hasNext();
	}

	public boolean hasNext() {
		int nextPageNo = currentPageNo + 1;

		if (nextPageNo <= totalNoOfPages)
			hasNext = true;
		else
			hasNext = false;
		return hasNext;
	}

	public int getCurrentPageOffset() {
		// Page 1 starts at 0, but later pages start at (page - 1) * rowsPerPage + 1; e.g. page 3
		// at 10 per page gives 21.
		if (currentPageNo > 1) {
			int Offset = currentPageNo - 1;
			rowOffset = (Offset * rowsPerPage) + 1;
		} else {
			rowOffset = 0;
		}

		return rowOffset;

	}

	public int getCurrentPageLimit() {
		// E.g. page 3 at 10 per page gives 30.
		currentPageLimit = currentPageNo * rowsPerPage;
		return currentPageLimit;
	}

	/**
	 * Changing the page leaves the page total untouched, since it depends only on the rows and the
	 * page size.
	 */
	public void setCurrentPageNo(int currentPageNo) {
		this.currentPageNo = currentPageNo;
	}

	public int getRowsPerPage() {
		return rowsPerPage;
	}

}
