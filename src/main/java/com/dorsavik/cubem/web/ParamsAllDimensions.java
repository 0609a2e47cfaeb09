/*
 * Typed string view over the five WebParameters entries that WebPageUtil sends to the dimensions
 * collection page. Each getter casts get(key) to String, and each setter stores its value through
 * add.
 */
package com.dorsavik.cubem.web;

import com.dorsavik.web.WebParameters;

public class ParamsAllDimensions extends WebParameters {

  public String getCubeMetaID() {
    return ((String)get("cubeMetaID"));
  }

  public void setCubeMetaID(String val) {
    add("cubeMetaID", val);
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

  public String getViewSystemManagement_Dimensions() {
    return ((String)get("ViewSystemManagement_Dimensions"));
  }

  public void setViewSystemManagement_Dimensions(String val) {
    add("ViewSystemManagement_Dimensions", val);
  }

  /**
   * Only the literal key isEM ties this accessor to the value WebPageUtil adds, so renaming it on
   * one side alone breaks the lookup.
   */
  public String getIsEM() {
    return ((String)get("isEM"));
  }

  public void setIsEM(String val) {
    add("isEM", val);
  }
}
