/*
 * Holds the state of one action attached to a FormPropertyMetadata parent, with plain getters and
 * setters for each property. Its encoded name is derived from the parent's ancestor path.
 * duplicate rebuilds the action under another parent and carries over the other fields.
 */
package com.dorsavik.web;

public class DefaultAction implements Action {
  private String ivName;
  private String ivDisplayName;
  private String ivTemplateDisplayName;
  /**
   * Source of the ancestor path for getAncestorPath; it must be non-null before encode names are
   * read.
   */
  private FormPropertyMetadata ivParent;
  private boolean ivVisible = true;
  private boolean ivEnabled = true;
  private String ivImage;  
  /**
   * Tags and click permissions default to empty arrays, not null.
   */
  private String ivTags[] = new String[0];
  private String ivClickPermissions[] = new String[0];  
  private String ivRender;
  
  public DefaultAction(FormPropertyMetadata parent, String name, String displayName, String templateDisplayName, String image) {
    super();
    this.ivName = name;
    this.ivDisplayName = displayName;
    this.ivTemplateDisplayName = templateDisplayName;
    this.ivParent = parent;
    this.ivImage = image;      
  }
  
  public DefaultAction(FormPropertyMetadata parent, String name, String displayName, String templateDisplayName, boolean visible, boolean enabled, String image) {
    this(parent, name, displayName, templateDisplayName, image);
    this.ivVisible = visible;
    this.ivEnabled = enabled;
  }  
  
  public String[] getTags() { return this.ivTags; }
  public void setTags(String tags[]) { ivTags = tags; }  
  
  public String getRender() { return this.ivRender; }
  public void setRender(String val) { this.ivRender = val; }
  
  public String getTemplateDisplayName() { return this.ivTemplateDisplayName; }  
  public String getName() { return this.ivName; }
  public String getDisplayName() { return this.ivDisplayName; }
  public void setDisplayName(String val) { this.ivDisplayName = val; }
  
  @Override
  public String toString() { return ivName; }
  
  public boolean getVisible() { return ivVisible; }
  public void setVisible(boolean val) { ivVisible = val; }
  
  public boolean getEnabled() { return ivEnabled; }
  public void setEnabled(boolean val) { ivEnabled = val; }
  
  /**
   * Visible, enabled and image go through the long constructor, and tags, click permissions and
   * render are set afterwards. The arrays are passed by reference, so the original and the copy
   * share the same tag and permission arrays.
   */
  public Action duplicate(FormPropertyMetadata newParent) {
    Action temp = new DefaultAction(newParent, getName(), getDisplayName(), getTemplateDisplayName(), getVisible(), getEnabled(), getImage());
    temp.setTags(getTags());
    temp.setClickPermissions(getClickPermissions());    
    temp.setRender(getRender());
    return temp;    
  }
  public String getImage() { return this.ivImage; }
  public void setImage(String val) { this.ivImage = val; }
  
  public String getEncodeName() { return this.getAncestorPath(); }
  /**
   * Joins the parent path and the name with an underscore; for example, parent path "form_items"
   * and name "save" give "form_items_save".
   */
  public String getAncestorPath()  { return this.ivParent.getAncestorPath() + "_" + this.getName(); }
  
  public String[] getClickPermissions() { return this.ivClickPermissions; }
  public void setClickPermissions(String perms[]) { this.ivClickPermissions = perms; }
}
