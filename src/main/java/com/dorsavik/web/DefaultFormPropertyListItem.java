/*
 * Pairs a form property with one list item; both references are set only by the constructor and
 * returned as given.
 */
package com.dorsavik.web;

/**
 * Default implementation of FormPropertyListItem.
 *
 * @see FormPropertyListItem
 */
public class DefaultFormPropertyListItem implements FormPropertyListItem{
  private FormProperty ivProp;
  private ListItem ivItem;

  public DefaultFormPropertyListItem(FormProperty prop, ListItem item){
    ivProp = prop;
    ivItem = item;
  }

  public FormProperty getProperty(){
    return ivProp;
  }

  public ListItem getListItem(){
    return ivItem;
  }
}
