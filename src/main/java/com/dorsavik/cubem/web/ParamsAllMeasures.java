/*
 * Typed string view over the five WebParameters entries that WebPageUtil sends to the measure
 * page. Each getter casts get(key) to String, and each setter stores its value through add under
 * the same key.
 */
package com.dorsavik.cubem.web;

import com.dorsavik.web.WebParameters;

public class ParamsAllMeasures extends WebParameters {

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

  public String getViewSystemManagement_Measures() {
    return ((String)get("ViewSystemManagement_Measures"));
  }

  public void setViewSystemManagement_Measures(String val) {
    add("ViewSystemManagement_Measures", val);
  }

  /**
   * As with every getter here, the String cast throws ClassCastException if a non-String value was
   * stored under this key.
   */
  public String getHelpUtilClass() {
    return ((String)get("HelpUtilClass"));
  }

  public void setHelpUtilClass(String val) {
    add("HelpUtilClass", val);
  }
}
