/*
 * Declares a named form action bound to a parent. It covers display and template names, an encoded
 * name, visibility, enabled state, image, tags, a render mode and click permissions.
 */
package com.dorsavik.web;

public interface Action {
 public static final String RENDER_HIDDEN = "HIDDEN"; 
  
  public String getName();
  public String getTemplateDisplayName();  
  public String getDisplayName();
  public void setDisplayName(String value);  
  public String getEncodeName();
  /**
   * Returns a copy attached to another property metadata. In DefaultAction, the copy's encode name
   * then follows the new parent.
   */
  public Action duplicate(FormPropertyMetadata newParent);
  
  public boolean getVisible();
  public void setVisible(boolean value);
  
  public boolean getEnabled();
  public void setEnabled(boolean value);
  
  public String getImage();
  public void setImage(String value);
    
  public String[] getTags();
  public void setTags(String[] tags);
  
  public String getRender();
  public void setRender(String val);
  
  public String[] getClickPermissions();
  public void setClickPermissions(String[] perms);  
}
