/*
 * Holds paging and sorting options for a query: a column to sort by, a descending flag, and start
 * and end row numbers. Each is set and read through plain accessors with no validation, so the row
 * numbers stay null until set.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

public class PageInfoVO {
	
	private String sortByColumnName;
	
	/**
	 * Defaults to false, so sorting is ascending unless this is set.
	 */
	private boolean sortInDescendingOrder;
	
	private Integer startRowNum;
	
	private Integer endRowNum;
	
	public Integer getEndRowNum() {
    	return endRowNum;
    }

	public void setEndRowNum(Integer endRowNum) {
    	this.endRowNum = endRowNum;
    }

	public String getSortByColumnName() {
    	return sortByColumnName;
    }
	
	public void setSortByColumnName(String sortByColumnName) {
    	this.sortByColumnName = sortByColumnName;
    }

	public Integer getStartRowNum() {
    	return startRowNum;
    }

	public void setStartRowNum(Integer startRowNum) {
    	this.startRowNum = startRowNum;
    }
    

	public boolean isSortInDescendingOrder() {
    	return sortInDescendingOrder;
    }

	public void setSortInDescendingOrder(boolean sortInDescendingOrder) {
    	this.sortInDescendingOrder = sortInDescendingOrder;
    }

}
