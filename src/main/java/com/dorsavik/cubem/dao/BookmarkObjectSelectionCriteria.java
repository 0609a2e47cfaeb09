/*
 * Holds the optional, serializable search filters for bookmarks; a getter that returns null means
 * that filter is left out of the query that BookmarkDaoImpl builds.
 */
package com.dorsavik.cubem.dao;

import com.dorsavik.acl.model.ACPermission;
import com.dorsavik.cubem.model.EMBookmarkStatus;
import com.dorsavik.cubem.model.EMBookmarkType;

import java.io.Serializable;
import java.util.Date;

public interface BookmarkObjectSelectionCriteria extends Serializable {

	public ACPermission getBookmarkViewPermission();

	public void setBookmarkViewPermission(ACPermission bookmarkViewPermission);

	public EMBookmarkType[] getBookmarkTypeIn();

	/**
	 * An empty array is not null, so it still adds an "in" clause to the query.
	 */
	public void setBookmarkTypeIn(EMBookmarkType... type);

	public EMBookmarkStatus[] getBookmarkStatusIn();

	public void setBookmarkStatusIn(EMBookmarkStatus... status);
	
	public String getCreatorDisplayName();

	public void setCreatorDisplayName(String ownerDisplayName);

	public String getNamePattern();

	public void setNamePattern(String namePattern);
	
	public Date getFromDate();
	
	public void setFromDate(Date fromDate);
	
	public Date getToDate();
	
	public void setToDate(Date toDate);
}
