package com.melnenix.viewer.crosstab.forms;

import com.melnenix.util.Pagination;
import com.melnenix.viewer.crosstab.valueobjects.CrosstabListSearchContext;

/**
 * Command of the tabulation list: the crosstabs chosen (id, or "null." and the bookmark id, with
 * "_" and the bookmark id appended), the search, the paging action asked for and the paging and
 * sorting of the list, and whether the user may save crosstabs as top reports.
 */
public class CrosstabListForm {

	/**
	 * Null until set; each entry is either a crosstab id or the bookmark form described in the
	 * class comment.
	 */
	private String[] crossTabIds;
	/**
	 * Starts as an empty search context, and the pagination below starts as a new Pagination, so
	 * neither is null unless a setter passes null.
	 */
	private CrosstabListSearchContext search = new CrosstabListSearchContext();
	private String theAction;
	private Pagination paginatoin = new Pagination();
	private boolean canCreateTopReports;

	public String[] getCrossTabIds() {
		return crossTabIds;
	}

	public void setCrossTabIds(String[] crossTabIds) {
		this.crossTabIds = crossTabIds;
	}

	public CrosstabListSearchContext getSearch() {
		return search;
	}

	public void setSearch(CrosstabListSearchContext search) {
		this.search = search;
	}

	public String getTheAction() {
		return theAction;
	}

	public void setTheAction(String theAction) {
		this.theAction = theAction;
	}

	public Pagination getPaginatoin() {
		return paginatoin;
	}

	public void setPaginatoin(Pagination paginatoin) {
		this.paginatoin = paginatoin;
	}

	public boolean isCanCreateTopReports() {
		return canCreateTopReports;
	}

	public void setCanCreateTopReports(boolean canCreateTopReports) {
		this.canCreateTopReports = canCreateTopReports;
	}
}
