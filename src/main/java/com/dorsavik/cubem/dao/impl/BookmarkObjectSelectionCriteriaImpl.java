/*
 * Plain mutable holder for the bookmark search filters; each field starts as null, which means
 * unfiltered, until it is set.
 */
package com.dorsavik.cubem.dao.impl;

import com.dorsavik.acl.model.ACPermission;
import com.dorsavik.cubem.dao.BookmarkObjectSelectionCriteria;
import com.dorsavik.cubem.model.EMBookmarkStatus;
import com.dorsavik.cubem.model.EMBookmarkType;

import java.util.Date;

public class BookmarkObjectSelectionCriteriaImpl implements BookmarkObjectSelectionCriteria {
	
	private static final long serialVersionUID = -2521655101837912031L;
	
	private ACPermission bookmarkViewPermission;
	/**
	 * The arrays are stored and returned by reference, so a later change to a passed or returned
	 * array shows up in the query.
	 */
	private EMBookmarkType[] bookmarkTypes;
	private EMBookmarkStatus[] bookmarkStatus;
	private String ownerDisplayName;
	private String namePattern;
	private Date fromDate;
	private Date toDate;



	public final ACPermission getBookmarkViewPermission() {
		return bookmarkViewPermission;
	}

	public final void setBookmarkViewPermission(ACPermission bookmarkViewPermission) {
		this.bookmarkViewPermission = bookmarkViewPermission;
	}

	/**
	 * Called with no arguments, this stores an empty array rather than null, so the DAO still
	 * emits an "in" clause with an empty list.
	 */
	public void setBookmarkStatusIn(EMBookmarkStatus... status){
		this.bookmarkStatus = status;
	}

	public void setBookmarkTypeIn(EMBookmarkType... type) {
		this.bookmarkTypes = type;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public void setNamePattern(String namePattern) {
		this.namePattern = namePattern;
	}

	/**
	 * Stored in ownerDisplayName; the DAO matches it with "like" against the display name of the
	 * bookmark's user.
	 */
	public void setCreatorDisplayName(String creatorDisplayName) {
		this.ownerDisplayName = creatorDisplayName;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public EMBookmarkStatus[] getBookmarkStatusIn() {
		return bookmarkStatus;
	}

	public EMBookmarkType[] getBookmarkTypeIn() {
		return bookmarkTypes;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public String getNamePattern() {
		return namePattern;
	}

	public String getCreatorDisplayName() {
		return ownerDisplayName;
	}

	public Date getToDate() {
		return toDate;
	}
	
	
	
}
