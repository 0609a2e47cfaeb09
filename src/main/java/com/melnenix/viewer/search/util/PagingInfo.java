/*
 * Carries the paging state of a result list as plain get/set properties; nothing here computes or
 * cross-checks values, so whoever fills it must keep the flags, page numbers and totals consistent
 * with one another.
 */
package com.melnenix.viewer.search.util;

/**
 * Holds pagination related information
 */
public class PagingInfo {

	private boolean previous;

	private boolean next;

	/**
	 * Page numbers are plain ints with no range check, so zero or negative values are stored as
	 * given, and zero is the value until a setter runs.
	 */
	private int nextPageNo;

	private int currentPageNo;

	private int previousPageNo;

	private int lastPageNo;

	private int totalNoOfPages;

	/**
	 * Unlike every other field, which starts at zero or false, the offset starts at 1 until a
	 * caller sets it.
	 */
	private int offSet = 1;

	private int tempSize;
	
	
	private int totalNumberOfRecords;
	
	
	public int getCurrentPageNo() {
		return currentPageNo;
	}

	public void setCurrentPageNo(int currentPageNo) {
		this.currentPageNo = currentPageNo;
	}

	public int getLastPageNo() {
		return lastPageNo;
	}

	public void setLastPageNo(int lastPageNo) {
		this.lastPageNo = lastPageNo;
	}

	public boolean isNext() {
		return next;
	}

	public void setNext(boolean next) {
		this.next = next;
	}

	public boolean isPrevious() {
		return previous;
	}

	public void setPrevious(boolean previous) {
		this.previous = previous;
	}

	public int getPreviousPageNo() {
		return previousPageNo;
	}

	public void setPreviousPageNo(int previousPageNo) {
		this.previousPageNo = previousPageNo;
	}

	public int getTotalNoOfPages() {
		return totalNoOfPages;
	}

	public void setTotalNoOfPages(int totalNoOfPages) {
		this.totalNoOfPages = totalNoOfPages;
	}

	public int getOffSet() {
		return offSet;
	}

	public void setOffSet(int offSet) {
		this.offSet = offSet;
	}

	public int getTempSize() {
		return tempSize;
	}

	public void setTempSize(int tempSize) {
		this.tempSize = tempSize;
	}

	public int getNextPageNo() {
		return nextPageNo;
	}

	public void setNextPageNo(int nextPageNo) {
		this.nextPageNo = nextPageNo;
	}

	public int getTotalNumberOfRecords() {
		return totalNumberOfRecords;
	}

	public void setTotalNumberOfRecords(int totalNumberOfRecords) {
		this.totalNumberOfRecords = totalNumberOfRecords;
	}

	

}
