/*
 * Links one form property to one list item.
 */
package com.dorsavik.web;

public interface FormPropertyListItem {
  public FormProperty getProperty();
  public ListItem getListItem();
}
