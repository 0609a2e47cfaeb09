/*
 * Typed string view over the five WebParameters entries that WebPageUtil sends to the bookmark
 * page. Each getter casts get(key) to String, and each setter calls add with the same literal key.
 */
package com.dorsavik.cubem.web;

import com.dorsavik.web.WebParameters;

public class ParamsAllBookmarks extends WebParameters {

  /**
   * The key here is cubemetaID with a lowercase m, unlike the cubeMetaID of the sibling parameter
   * classes. It must stay identical to the key WebPageUtil adds.
   */
  public String getCubemetaID() {
    return ((String)get("cubemetaID"));
  }

  public void setCubemetaID(String val) {
    add("cubemetaID", val);
  }

  public String getContainerACObjectID() {
    return ((String)get("ContainerACObjectID"));
  }

  public void setContainerACObjectID(String val) {
    add("ContainerACObjectID", val);
  }

  public String getCreatePermissions() {
    return ((String)get("CreatePermissions"));
  }

  public void setCreatePermissions(String val) {
    add("CreatePermissions", val);
  }

  public String getViewSystemManagement_Bookmarks() {
    return ((String)get("ViewSystemManagement_Bookmarks"));
  }

  public void setViewSystemManagement_Bookmarks(String val) {
    add("ViewSystemManagement_Bookmarks", val);
  }

  public String getHasAdminBookmarkPermissions() {
    return ((String)get("hasAdminBookmarkPermissions"));
  }

  public void setHasAdminBookmarkPermissions(String val) {
    add("hasAdminBookmarkPermissions", val);
  }
}
