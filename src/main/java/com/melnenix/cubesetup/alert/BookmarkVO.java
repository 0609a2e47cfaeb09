/*
 * Holds one bookmark's id and name, plus the acObjectId and filterId it carries, as plain string
 * fields. Getters and setters store and return values as given, with no validation or other
 * behavior.
 */
package com.melnenix.cubesetup.alert;

public class BookmarkVO {
	private String bookmarkId;
	private String acObjectId;
	private String filterId;
	private String bookmarkName;
	
	public String getBookmarkId() {
		return bookmarkId;
	}
	public void setBookmarkId(String bookmarkId) {
		this.bookmarkId = bookmarkId;
	}
	public String getAcObjectId() {
		return acObjectId;
	}
	public void setAcObjectId(String acObjectId) {
		this.acObjectId = acObjectId;
	}
	public String getFilterId() {
		return filterId;
	}
	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}
	public String getBookmarkName() {
		return bookmarkName;
	}
	public void setBookmarkName(String bookmarkName) {
		this.bookmarkName = bookmarkName;
	}
	
}
