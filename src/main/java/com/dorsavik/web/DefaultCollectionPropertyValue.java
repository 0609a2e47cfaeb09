/*
 * Keeps ListItems in a HashVector keyed by item name, so each name appears once and items are
 * reachable by name or by position. Adding an item whose name already exists replaces the old one
 * but keeps the old selection flag. set rebuilds the contents while keeping earlier selections by
 * name, and the query methods walk the items by index.
 */
package com.dorsavik.web;

import com.dorsavik.util.HashVector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class DefaultCollectionPropertyValue implements CollectionPropertyValue {
  private HashVector ivItems = new HashVector();
  
  public void setSelected(String name) {
    ListItem item = (ListItem)ivItems.get(name);
    // Unknown names fail here rather than being ignored.
    if (item == null) throw new IllegalArgumentException("Item not found:" + name);
    item.setSelected(true);
  }
  
  public int size() { return ivItems.size(); }
  
  public ListItem get(int index) { return (ListItem)ivItems.get(index); }
  
  public void add(ListItem items[]) { 
    for(int index=0; index<items.length; index++) {
      add(items[index]);
    }
  }

  public void set(ListItem items[]) {
    // Selected names are captured before clear, because clear discards the items holding that
    // state. For example, with "a" selected, set([a, c]) leaves the new a selected and c as given.
    HashMap selKeys = this.getSelectedKeys();
    clear();
    for(int index=0; index<items.length; index++) {
      ListItem item = items[index];
      if (selKeys.get(item.getName()) != null) {
        item.setSelected(true);
      }      
      add(item);
    }
  }
    
  public void add(ListItem item) {
    ListItem org = ((ListItem)ivItems.get(item.getName()));    
    if (org != null) {
      // The replaced item's flag overrides the new one's, so adding a selected "x" over an
      // unselected "x" leaves it unselected.
      item.setSelected(org.getSelected());
      ivItems.remove(org.getName());
    }  
    ivItems.put(item.getName(), item);
  }
  
  public void remove(ListItem item) {
    ivItems.remove(item.getName());
  }
  
  public HashMap getSelectedKeys() {
    // Name-to-name map used as a set of selected names.
    HashMap res = new HashMap();
    for(int index=0; index < this.size(); index++) {
      ListItem item = this.get(index);
      if (item.getSelected()) {
        res.put(item.getName(), item.getName());
      }
    }
    return res;
  }
  
  public Collection<ListItem> findAll() {
    ArrayList<ListItem> ar = new ArrayList<ListItem>();
    for(int index=0; index < this.size(); index++) {
      ListItem item = this.get(index);
      ar.add(item);
    }
    return ar;    
  }
  
  public Collection findItemsBySelection(boolean selected) {
    ArrayList ar = new ArrayList();
    for(int index=0; index < this.size(); index++) {
      ListItem item = this.get(index);
      if (item.getSelected() == selected) {
        ar.add(item);
      }
    }
    return ar;
  }
  
  public ListItem findFirstSelected() {
    ArrayList ar = (ArrayList)findItemsBySelection(true);
    if (ar.size() > 0) {
      return (ListItem)ar.get(0);
    } 
    
    return null;
  }
   
  public ListItem get(String name) {
    return (ListItem)ivItems.get(name);
  }
  
  public void setAllSelected(boolean val) {
    for(int index=0; index < this.size(); index++) {
      ListItem item = this.get(index);
      item.setSelected(val);    
    }
  }  
  
  public void clear() {
    ivItems.clear();
  }
  
  /**
   * Joins the names with commas and puts selected ones in brackets, e.g. "a,[b],c" when only b is
   * selected.
   */
  public String toString() {
    String res = "";
    for(int index=0; index < this.size(); index++) {
      ListItem item = this.get(index);
      if (index > 0) res = res + ",";
      if (item.getSelected()) res = res + "[";
      res = res + item.getName();
      if (item.getSelected()) res = res + "]";
    }
    return res;
  }  
}
