/*
 * Declares a source of list items for a list component. It can give all items or a filtered set,
 * report whether filtering, new items, up and down buttons and sorting by display name are
 * offered, move an item, and give each item's display text and the selected item's id.
 */
package com.dorsavik.web;

import java.util.Collection;

/**
 * ComponentVisitor that adds support for list management
 */
public interface ItemListComponentVisitor {

  // Returns a collection of list items
  public Collection getItems() throws Exception;

  public Collection getItems(String filter) throws Exception;
  public boolean getSupportsFilter();
  public boolean getAllowNew();
  public boolean getAllowUpDownButtons();
  public boolean getSortByDisplayName();
  public void relocateItem(int id, String moveWith) throws Exception;
  public String getDisplayValue(Object item);
  public String getSelectedItemID();

  public void setDisableFilterSearch(boolean b);
  public boolean getDisableFilterSearch();




}
