/*
 * Typed string view over the four WebParameters entries that WebPageUtil sends to the preference
 * management page. Getters cast get(key) to String, and setters store their values through add
 * under the same key.
 */
package com.dorsavik.cubem.web;

import com.dorsavik.web.WebParameters;

public class ParamsPreferenceManagementGeneral extends WebParameters {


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

  /**
   * Among these files, ViewDataPermissions appears only in this page's parameters; its getter and
   * setter share the one literal key.
   */
  public String getViewDataPermissions() {
    return ((String)get("ViewDataPermissions"));
  }

  public void setViewDataPermissions(String val) {
    add("ViewDataPermissions", val);
  }

  public String getViewSystemManagement_Preference_Management() {
    return ((String)get("ViewSystemManagement_Preference_Management"));
  }

  public void setViewSystemManagement_Preference_Management(String val) {
    add("ViewSystemManagement_Preference_Management", val);
  }
}
