/*
 * Data access for bookmarks: a caller gets an empty criteria object from createCriteria, fills it
 * in, and passes it with a cube and a user to getBookmarks.
 */
package com.dorsavik.cubem.dao;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.dao.BaseDao;

import java.util.List;

public interface BookmarkDao extends BaseDao<EMBookmark> {

	public BookmarkObjectSelectionCriteria createCriteria();
	
	public List<EMBookmark> getBookmarks(CubeMeta cubeMeta, ACUser user, BookmarkObjectSelectionCriteria criteria);

}
