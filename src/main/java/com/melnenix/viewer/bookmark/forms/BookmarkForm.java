package com.melnenix.viewer.bookmark.forms;

import com.melnenix.util.Pagination;

import org.apache.struts.action.ActionForm;

/**
 * Form of the bookmark (alerts) list: its search, the paging action asked for ("getFirst",
 * "getNext" ...) and the paging and sorting of the list.
 */
public class BookmarkForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Both objects start non-null so that nested fields such as search.bookmarkName can be bound
	 * without a setter call first.
	 */
	private BookmarkSearchContext search = new BookmarkSearchContext();
	/**
	 * When this is empty, trimList falls back to the request parameter and then to getFirst.
	 */
	private String theAction;
	private Pagination bookmarkPagination = new Pagination();

	public BookmarkSearchContext getSearch() {
		return search;
	}

	public void setSearch(BookmarkSearchContext search) {
		this.search = search;
	}

	public String getTheAction() {
		return theAction;
	}

	public void setTheAction(String theAction) {
		this.theAction = theAction;
	}

	public Pagination getBookmarkPagination() {
		return bookmarkPagination;
	}

	public void setBookmarkPagination(Pagination bookmarkPagination) {
		this.bookmarkPagination = bookmarkPagination;
	}
}
