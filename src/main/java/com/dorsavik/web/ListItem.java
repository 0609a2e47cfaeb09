/*
 * A named list entry with a separate display name and a selected flag.
 */
package com.dorsavik.web;

public interface ListItem {
  public String getName();
  public String getDisplayName();
  public void setName(String name);
  public void setDisplayName(String displayName);

  public boolean getSelected();
  public void setSelected(boolean val);

}
