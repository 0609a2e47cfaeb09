package com.melnenix.service.cube.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Criteria of a dimension search as CubeDao turns them into SQL: the filter kind ("Contains",
 * "Between", "Include Only" ...), the attribute (column) searched, the value or, for the
 * include/exclude filters, the list of values, the upper bound of a range, and the columns read
 * back for display.
 */
public class SearchAttributes {

	private String filter;

	private String searchAttribute;

	private String searchString;

	/**
	 * This list starts null and stays null until set; only columnsForDisplay is created up front.
	 */
	private List<String> delimetedSearchString;

	/**
	 * The upper bound is held as text, like the search value, so no numeric or date conversion
	 * happens here.
	 */
	private String highLimit;

	private List<DetailColumn> columnsForDisplay = new ArrayList<DetailColumn>();

	public String getFilter() {
		return this.filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getSearchAttribute() {
		return this.searchAttribute;
	}

	public void setSearchAttribute(String searchAttribute) {
		this.searchAttribute = searchAttribute;
	}

	public String getSearchString() {
		return this.searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public List<String> getDelimetedSearchString() {
		return this.delimetedSearchString;
	}

	public void setDelimetedSearchString(List<String> delimetedSearchString) {
		this.delimetedSearchString = delimetedSearchString;
	}

	public String getHighLimit() {
		return this.highLimit;
	}

	public void setHighLimit(String highLimit) {
		this.highLimit = highLimit;
	}

	public List<DetailColumn> getColumnsForDisplay() {
		return this.columnsForDisplay;
	}

	/**
	 * The list is kept by reference, so a null argument makes getColumnsForDisplay() return null.
	 */
	public void setColumnsForDisplay(List<DetailColumn> columnsForDisplay) {
		this.columnsForDisplay = columnsForDisplay;
	}
}
