/*
 * Typed string view over the four WebParameters entries that WebPageUtil sends to the user
 * preferences page.
 */
package com.dorsavik.cubem.web;

import com.dorsavik.web.WebParameters;

public class ParamsUserPreference extends WebParameters {


  public String getAcUserId() {
    return ((String)get("acUserId"));
  }

  public void setAcUserId(String val) {
    add("acUserId", val);
  }

  /**
   * This key is cubeMetaId, ending in a lowercase d, and it has to match the key WebPageUtil adds
   * for this page.
   */
  public String getCubeMetaId() {
    return ((String)get("cubeMetaId"));
  }

  public void setCubeMetaId(String val) {
    add("cubeMetaId", val);
  }

  public String getSelfRoles() {
    return ((String)get("selfRoles"));
  }

  public void setSelfRoles(String val) {
    add("selfRoles", val);
  }

  public String getLeaveAlone() {
    return ((String)get("leaveAlone"));
  }

  public void setLeaveAlone(String val) {
    add("leaveAlone", val);
  }
}
