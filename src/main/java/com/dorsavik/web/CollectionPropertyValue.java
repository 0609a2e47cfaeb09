/*
 * Contract for named ListItems with per-item selection, reachable by index or name, with bulk add,
 * replace, clear and lookups by selection state.
 */
package com.dorsavik.web;

import java.util.Collection;
import java.util.HashMap;

public interface CollectionPropertyValue {
  public void setSelected(String key);
  public HashMap getSelectedKeys();
  public int size();
  public ListItem get(int index);
  public ListItem get(String name);  
  public void add(ListItem item);
  public void add(ListItem items[]);  
  public void set(ListItem items[]);    
  public void remove(ListItem item);
  public void clear();
  public Collection findItemsBySelection(boolean selected);
  public Collection<ListItem> findAll();
  public ListItem findFirstSelected();
  public void setAllSelected(boolean val);
}
