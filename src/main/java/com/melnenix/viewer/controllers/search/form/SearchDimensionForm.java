/*
 * Carries the dimension search screen's inputs and results as a Struts ActionForm made only of
 * fields with plain getters and setters. SearchDimensionActionHelper.getFilterList reads
 * searchDimensionSelected and attributeSelected from it and writes selectedSearchFilterType back.
 * Both must therefore be set before the filter list is built; if either is empty, the type falls
 * back to string. No reset is overridden, so a field the request does not carry keeps whatever
 * value it already had on this instance.
 */
package com.melnenix.viewer.controllers.search.form;

import com.melnenix.viewer.search.SearchNodeVO;

import java.util.List;

import org.apache.struts.action.ActionForm;
import org.apache.struts.util.LabelValueBean;

/**
 * Struts form bean of the dimension search screen (SearchDimensionAction): the dimension and
 * attribute searched, the filter (with its type: date, number or string), the keyword, upper
 * limit and delimiter, the filter settings (keep filters, add current filters) with the
 * breadcrumb text, the page of results with the nodes ticked on it, and the members saved so
 * far with those ticked for removal.
 */
public class SearchDimensionForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private String operation;

	/**
	 * Each LabelValueBean in these option lists pairs the label shown on screen with the value
	 * submitted back.
	 */
	private List<LabelValueBean> dimensionList;

	/**
	 * getFilterList uses this field, not selectedDimension, to look up the dimension whose column
	 * type sets the filters.
	 */
	private String searchDimensionSelected;

	private String selectedDimension;

	private String dimGroups;

	private List<LabelValueBean> attributesList;

	/**
	 * getFilterList looks this name up as a column of the searched dimension. A name that is not a
	 * column, such as the node name, gets string filters.
	 */
	private String attributeSelected;

	private List<LabelValueBean> attributesToDisplay;

	/**
	 * getFilterList builds lists of this kind with label and value both equal to the filter name.
	 * A date attribute gives three entries and a text attribute gives six.
	 */
	private List<LabelValueBean> searchFilterList;

	private String searchFilter;

	/**
	 * Holds date, number or string, as written by getFilterList. For example, a decimal, number or
	 * int column gives number, while a date-time column gives date.
	 */
	private String selectedSearchFilterType;

	/**
	 * The keyword, upper limit and delimiter are held as strings, so binding does no number or
	 * date parsing and each value stays exactly as typed.
	 */
	private String searchKeyword;

	private String highLimit;

	private String delimeter;

	/**
	 * keepFilters and addCurrentFilters are strings, not booleans. Each is null when nothing has
	 * been set, so it has to be compared as text rather than tested as a flag.
	 */
	private String keepFilters;

	private String addCurrentFilters;

	/**
	 * Starts false until set.
	 */
	private boolean haveDataFilters;

	private String filterOn;

	private String addToBCVisibility;

	private List<SearchNodeVO> searchResults;

	/**
	 * A separate count that nothing here checks against the size of searchResults.
	 */
	private int totalSearch;

	/**
	 * Because the getter is named getIsLeaf, the JavaBeans property is isLeaf, not leaf; the same
	 * rule makes isPaging the property name below.
	 */
	private List<Boolean> isLeaf;

	private List<String> measureDisplayNames;

	private String isPaging;

	/**
	 * Stays 0 until set.
	 */
	private int pageNo;

	/**
	 * Values ticked on the results page. The array is stored and returned as is, and it stays null
	 * when nothing has been set.
	 */
	private String[] selectedNodes;

	private String selectAllAcrossPage;

	/**
	 * savedMembers and searchSavedMembers are separate lists; nothing here keeps them in step or
	 * checks totalSavedSearch against either one.
	 */
	private List<SearchNodeVO> savedMembers;

	private List<SearchNodeVO> searchSavedMembers;

	private int totalSavedSearch;

	/**
	 * The saved members ticked for removal. Like applyNodes, the array is stored and returned
	 * without copying.
	 */
	private String[] savedNodes;

	private String[] applyNodes;

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public List<LabelValueBean> getDimensionList() {
		return dimensionList;
	}

	public void setDimensionList(List<LabelValueBean> dimensionList) {
		this.dimensionList = dimensionList;
	}

	public String getSearchDimensionSelected() {
		return searchDimensionSelected;
	}

	public void setSearchDimensionSelected(String searchDimensionSelected) {
		this.searchDimensionSelected = searchDimensionSelected;
	}

	public String getSelectedDimension() {
		return selectedDimension;
	}

	public void setSelectedDimension(String selectedDimension) {
		this.selectedDimension = selectedDimension;
	}

	public String getDimGroups() {
		return dimGroups;
	}

	public void setDimGroups(String dimGroups) {
		this.dimGroups = dimGroups;
	}

	public List<LabelValueBean> getAttributesList() {
		return attributesList;
	}

	public void setAttributesList(List<LabelValueBean> attributesList) {
		this.attributesList = attributesList;
	}

	public String getAttributeSelected() {
		return attributeSelected;
	}

	public void setAttributeSelected(String attributeSelected) {
		this.attributeSelected = attributeSelected;
	}

	public List<LabelValueBean> getAttributesToDisplay() {
		return attributesToDisplay;
	}

	public void setAttributesToDisplay(List<LabelValueBean> attributesToDisplay) {
		this.attributesToDisplay = attributesToDisplay;
	}

	public List<LabelValueBean> getSearchFilterList() {
		return searchFilterList;
	}

	public void setSearchFilterList(List<LabelValueBean> searchFilterList) {
		this.searchFilterList = searchFilterList;
	}

	public String getSearchFilter() {
		return searchFilter;
	}

	public void setSearchFilter(String searchFilter) {
		this.searchFilter = searchFilter;
	}

	public String getSelectedSearchFilterType() {
		return selectedSearchFilterType;
	}

	public void setSelectedSearchFilterType(String selectedSearchFilterType) {
		this.selectedSearchFilterType = selectedSearchFilterType;
	}

	public String getSearchKeyword() {
		return searchKeyword;
	}

	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}

	public String getHighLimit() {
		return highLimit;
	}

	public void setHighLimit(String highLimit) {
		this.highLimit = highLimit;
	}

	public String getDelimeter() {
		return delimeter;
	}

	public void setDelimeter(String delimeter) {
		this.delimeter = delimeter;
	}

	public String getKeepFilters() {
		return keepFilters;
	}

	public void setKeepFilters(String keepFilters) {
		this.keepFilters = keepFilters;
	}

	public String getAddCurrentFilters() {
		return addCurrentFilters;
	}

	public void setAddCurrentFilters(String addCurrentFilters) {
		this.addCurrentFilters = addCurrentFilters;
	}

	public boolean isHaveDataFilters() {
		return haveDataFilters;
	}

	public void setHaveDataFilters(boolean haveDataFilters) {
		this.haveDataFilters = haveDataFilters;
	}

	public String getFilterOn() {
		return filterOn;
	}

	public void setFilterOn(String filterOn) {
		this.filterOn = filterOn;
	}

	public String getAddToBCVisibility() {
		return addToBCVisibility;
	}

	public void setAddToBCVisibility(String addToBCVisibility) {
		this.addToBCVisibility = addToBCVisibility;
	}

	public List<SearchNodeVO> getSearchResults() {
		return searchResults;
	}

	public void setSearchResults(List<SearchNodeVO> searchResults) {
		this.searchResults = searchResults;
	}

	public int getTotalSearch() {
		return totalSearch;
	}

	public void setTotalSearch(int totalSearch) {
		this.totalSearch = totalSearch;
	}

	public List<Boolean> getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(List<Boolean> isLeaf) {
		this.isLeaf = isLeaf;
	}

	public List<String> getMeasureDisplayNames() {
		return measureDisplayNames;
	}

	public void setMeasureDisplayNames(List<String> measureDisplayNames) {
		this.measureDisplayNames = measureDisplayNames;
	}

	public String getIsPaging() {
		return isPaging;
	}

	public void setIsPaging(String isPaging) {
		this.isPaging = isPaging;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public String[] getSelectedNodes() {
		return selectedNodes;
	}

	public void setSelectedNodes(String[] selectedNodes) {
		this.selectedNodes = selectedNodes;
	}

	public String getSelectAllAcrossPage() {
		return selectAllAcrossPage;
	}

	public void setSelectAllAcrossPage(String selectAllAcrossPage) {
		this.selectAllAcrossPage = selectAllAcrossPage;
	}

	public List<SearchNodeVO> getSavedMembers() {
		return savedMembers;
	}

	public void setSavedMembers(List<SearchNodeVO> savedMembers) {
		this.savedMembers = savedMembers;
	}

	public List<SearchNodeVO> getSearchSavedMembers() {
		return searchSavedMembers;
	}

	public void setSearchSavedMembers(List<SearchNodeVO> searchSavedMembers) {
		this.searchSavedMembers = searchSavedMembers;
	}

	public int getTotalSavedSearch() {
		return totalSavedSearch;
	}

	public void setTotalSavedSearch(int totalSavedSearch) {
		this.totalSavedSearch = totalSavedSearch;
	}

	public String[] getSavedNodes() {
		return savedNodes;
	}

	public void setSavedNodes(String[] savedNodes) {
		this.savedNodes = savedNodes;
	}

	public String[] getApplyNodes() {
		return applyNodes;
	}

	public void setApplyNodes(String[] applyNodes) {
		this.applyNodes = applyNodes;
	}
}
