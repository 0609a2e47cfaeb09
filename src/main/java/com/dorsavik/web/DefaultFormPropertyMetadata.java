/*
 * Holds one form property's display attributes, permissions, locale and actions, plus a parent
 * link used to build its hierarchical encode name. Most attributes come through the constructor.
 * Enabled state, render-hidden state, permissions and actions start from defaults and are set
 * afterwards. Actions keep insertion order and are found by exact name. duplicate copies the
 * attributes and actions onto a new parent, which the form copy uses to rebuild its tree.
 */
package com.dorsavik.web;

import java.util.Locale;
import java.util.Vector;

/**
 * Default implementation of a property inside a form's meta-data.
 * Defines the property's name, displayname, among other attributes.
 *
 * @see DefaultForm
 * @see DefaultFormMetadata
 */
public class DefaultFormPropertyMetadata implements FormPropertyMetadata{
  private String ivName;
  private String ivDisplayName;
  private String ivTemplateDisplayName;
  /**
   * Replaced by the constructor's tags argument, which may be null.
   */
  private String[] ivTags = new String[0];
  /**
   * Both permission arrays stay empty until setViewPermissions or setEditPermissions is called.
   */
  private String[] ivViewPermissions = new String[0];
  private String[] ivEditPermissions = new String[0];
  private String ivType;
  private boolean ivVisible;
  private boolean ivEditable;
  /**
   * Starts true and changes only through setEnabled.
   */
  private boolean ivEnabled = true;
  private String ivFormat;
  private String ivRender;
  /**
   * The only constructor assigns width, height and multiselect, so these initial values are always
   * overwritten.
   */
  private int ivWidth = 1;
  private int ivHeight = 1;
  private boolean ivMultiSelect = true;
  private String ivItemType;
  private int ivMaxLength = 0;
  private String ivHelp;
  /**
   * Public and mutable. It defaults to US and is replaced by the parent's locale at construction
   * when a parent exists; a later locale change on the parent does not reach an existing child.
   */
  public Locale ivFormLocale = Locale.US;
  private Vector ivActions = new Vector();
  /**
   * Null for form-level metadata, which ends the walk in getAncestorPath.
   */
  private FormPropertyMetadata ivParent;
  private String ivForeColor;
  private String ivBackColor;
  /**
   * Item form metadata for collection properties, shared by reference by duplicate.
   */
  private FormMetadata ivTemplateFormMeta;
  private boolean ivRenderHiddenState = true;

  public DefaultFormPropertyMetadata(FormPropertyMetadata parent,
      String name, String displayName, String templateDisplayName, String type,
      boolean visible, String format, String render, int width, int height,
      boolean multiSelect, String itemType, boolean editable,
      String foregroundColor, String backgroundColor, int maxLength,
      String help, String[] tags, FormMetadata templateItemFormMeta){
    ivName = name;
    ivDisplayName = displayName;
    ivTemplateDisplayName = templateDisplayName;
    ivType = type;
    ivVisible = visible;
    ivParent = parent;
    ivFormat = format;
    ivRender = render;
    ivWidth = width;
    ivHeight = height;
    ivMultiSelect = multiSelect;
    ivItemType = itemType;
    ivEditable = editable;
    ivTags = tags;
    ivHelp = help;
    // The locale is copied from the parent only here, once.
    if(parent != null){
      ivFormLocale = parent.getLocale();
    }
    ivForeColor = foregroundColor;
    ivBackColor = backgroundColor;
    ivMaxLength = maxLength;
    ivTemplateFormMeta = templateItemFormMeta;
  }

  public boolean getRenderHiddenState(){
    return ivRenderHiddenState;
  }

  public void setRenderHiddenState(boolean val){
    ivRenderHiddenState = val;
  }

  public FormMetadata getTemplateFormMetadata(){
    return ivTemplateFormMeta;
  }

  public String getTemplateDisplayName(){
    return ivTemplateDisplayName;
  }

  public String getName(){
    return ivName;
  }

  public String getEncodeName(){
    // The encode name is the ancestor path, so property "qty" of a form gets the form's path
    // followed by "_qty".
    return getAncestorPath();
  }

  public void setName(String val){
    ivName = val;
  }

  public String getDisplayName(){
    return ivDisplayName;
  }

  public void setDisplayName(String val){
    ivDisplayName = val;
  }

  public String[] getTags(){
    return ivTags;
  }

  public void setTags(String[] val){
    ivTags = val;
  }

  public boolean getVisible(){
    return ivVisible;
  }

  public void setVisible(boolean val){
    ivVisible = val;
  }

  public boolean getEnabled(){
    return ivEnabled;
  }

  public void setEnabled(boolean val){
    ivEnabled = val;
  }

  public boolean getEditable(){
    return ivEditable;
  }

  public void setEditable(boolean val){
    ivEditable = val;
  }

  public String getRender(){
    return ivRender;
  }

  public void setRender(String val){
    ivRender = val;
  }

  public int getWidth(){
    return ivWidth;
  }

  public void setWidth(int val){
    ivWidth = val;
  }

  public int getHeight(){
    return ivHeight;
  }

  public void setHeight(int val){
    ivHeight = val;
  }

  public String getBackgroundColor(){
    return ivBackColor;
  }

  public void setBackgroundColor(String color){
    ivBackColor = color;
  }

  public String getForegroundColor(){
    return ivForeColor;
  }

  public void setForegroundColor(String color){
    ivForeColor = color;
  }

  public boolean getMultiSelect(){
    return ivMultiSelect;
  }

  public void setMultiSelect(boolean val){
    ivMultiSelect = val;
  }

  public int getMaxLength(){
    return ivMaxLength;
  }

  public String getType(){
    return ivType;
  }

  public String getFormat(){
    return ivFormat;
  }

  public int getActionCount(){
    return ivActions.size();
  }

  public Action getAction(String name){
    // Throws IllegalArgumentException both for a null name and when nothing matches.
    Action act = getActionImpl(name);
    if(act == null){
      throw new IllegalArgumentException("Action not found:" + name);
    }
    return act;
  }

  private Action getActionImpl(String name){
    if(name == null){
      throw new IllegalArgumentException("Name may not be null");
    }
    for(int index = 0; index < getActionCount(); index++){
      Action act = getActionAt(index);
      // The name match is case-sensitive, unlike getPropertyMeta, and the first match wins.
      if(act.getName().equals(name)){
        return act;
      }
    }
    return null;
  }

  public boolean hasAction(String name){
    // A null name still throws rather than returning false.
    return getActionImpl(name) != null;
  }

  public Action getActionAt(int index){
    return (Action) ivActions.elementAt(index);
  }

  public void addAction(Action act){
    ivActions.addElement(act);
  }

  public String getItemType(){
    return ivItemType;
  }

  public void setItemType(String type){
    ivItemType = type;
  }

  public FormPropertyMetadata duplicate(FormPropertyMetadata newParent){
    // Attributes are passed by reference to a copy under the new parent. The locale the
    // constructor took from the parent is then overridden by this metadata's own locale.
    DefaultFormPropertyMetadata propMeta = new DefaultFormPropertyMetadata(newParent, getName(), getDisplayName(), getTemplateDisplayName(), getType(), getVisible(), getFormat(), getRender(), getWidth(), getHeight(), getMultiSelect(), getItemType(), getEditable(), getForegroundColor(), getBackgroundColor(), getMaxLength(), getHelp(), getTags(), getTemplateFormMetadata());
    propMeta.setEditPermissions(getEditPermissions());
    propMeta.setViewPermissions(getViewPermissions());
    propMeta.setRenderHiddenState(getRenderHiddenState());
    propMeta.setLocale(getLocale());
    for(int index = 0; index < getActionCount(); index++){
      // Each action's duplicate is given the new metadata, not this one.
      propMeta.addAction(getActionAt(index).duplicate(propMeta));
    }
    return propMeta;
  }

  public String getAncestorPath(){
    if(ivParent != null){
      // Recurses up the parent chain; form-level metadata supplies its own root string.
      return ivParent.getAncestorPath() + "_" + getName();
    }
    return getName();
  }

  public String getHelp(){
    return ivHelp;
  }

  public void setHelp(String help){
    ivHelp = help;
  }

  public java.util.Locale getLocale(){
    return ivFormLocale;
  }

  public void setLocale(java.util.Locale locale){
    ivFormLocale = locale;
  }

  public String[] getViewPermissions(){
    return ivViewPermissions;
  }

  public void setViewPermissions(String[] perms){
    ivViewPermissions = perms;
  }

  public String[] getEditPermissions(){
    return ivEditPermissions;
  }

  public void setEditPermissions(String[] perms){
    ivEditPermissions = perms;
  }
}
