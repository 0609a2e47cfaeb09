/*
 * Contract for copying the bookmarks of one cube meta onto another, with ids rewritten through a
 * map.
 */
package com.melnenix.cubem.service.support;

import java.util.Map;

public interface BookmarkCloneSupport {
    public void cloneBookmarks(String targetCubeMetaId, String sourceCubeMetaId, Map<String, String> objectIdMap);
}
