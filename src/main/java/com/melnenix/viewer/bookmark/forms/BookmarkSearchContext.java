package com.melnenix.viewer.bookmark.forms;

import java.io.Serializable;

/**
 * The search of the bookmark (alerts) list as typed on the page: part of the name, part of the
 * creator's display name, and the creation dates from and to, as text in the user's locale.
 */
public class BookmarkSearchContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bookmarkName;
	private String createdBy;
	/**
	 * The dates stay text. BookmarkActionHelper reads them in the locale's short date form, and a
	 * date it cannot read is ignored rather than reported.
	 */
	private String fromDate;
	private String toDate;

	public String getBookmarkName() {
		return bookmarkName;
	}

	public void setBookmarkName(String bookmarkName) {
		this.bookmarkName = bookmarkName;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getFromDate() {
		return fromDate;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public String getToDate() {
		return toDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}
}
