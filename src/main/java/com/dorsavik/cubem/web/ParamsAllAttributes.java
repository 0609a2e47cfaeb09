/*
 * Typed string view over two WebParameters entries, read with get and written with add, under the
 * keys WebPageUtil uses for the attributes page.
 */
package com.dorsavik.cubem.web;

import com.dorsavik.web.WebParameters;

public class ParamsAllAttributes extends WebParameters {


  public String getCubeMetaID() {
    return ((String)get("cubeMetaID"));
  }

  public void setCubeMetaID(String val) {
    add("cubeMetaID", val);
  }

  public String getViewSystemManagement_Attributes() {
    return ((String)get("ViewSystemManagement_Attributes"));
  }

  public void setViewSystemManagement_Attributes(String val) {
    add("ViewSystemManagement_Attributes", val);
  }
}
