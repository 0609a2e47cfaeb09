/*
 * Form-level metadata that reuses the property metadata for the form's own attributes and adds an
 * ordered list of property metadata, an instance ID and an instance name. The factory fills the
 * list through addPropertyMeta. duplicate builds a copy whose properties and actions are
 * duplicated against the copy.
 */
package com.dorsavik.web;

import com.dorsavik.util.Util;

import java.util.Vector;

/**
 * Default implementation of a form's meta-data. Provides info about the form
 * and its properties.
 *
 * @see DefaultForm
 * @see DefaultFormPropertyMetadata
 */
public class DefaultFormMetadata extends DefaultFormPropertyMetadata implements
                                                                    FormMetadata{
  /**
   * Property metadata in insertion order; index-based access follows that order.
   */
  private Vector ivProps = new Vector();
  private String ivInstanceName;
  private int ivID;

  public DefaultFormMetadata(String name, String displayName, String templateDisplayName, String type, boolean visible, String render, int width, int height, String help, String[] tags){
    // Passes no parent, so this class supplies its own getAncestorPath. Format, item type, colors
    // and template are null, multiselect is false, editable is true and max length is 0.
    super(null, name, displayName, templateDisplayName, type, visible, null, render, width, height, false, null, true,null,null,0, help, tags,null);
  }

  public void setInstanceID(int id){
    ivID = id;
  }

  public int getInstanceID(){
    return ivID;
  }

  public int getPropertyCount(){
    return ivProps.size();
  }

  public void addPropertyMeta(FormPropertyMetadata prop){
    ivProps.addElement(prop);
  }

  public FormPropertyMetadata getPropertyMetaAt(int index){
    return (FormPropertyMetadata) ivProps.elementAt(index);
  }

  /**
   * Matches names without regard to case; the first match wins, and the result is null when
   * nothing matches.
   */
  public FormPropertyMetadata getPropertyMeta(String name){
    for(int index = 0; index < getPropertyCount(); index++){
      FormPropertyMetadata propMeta = getPropertyMetaAt(index);
      if(propMeta.getName().equalsIgnoreCase(name)){
        return propMeta;
      }
    }
    return null;
  }

  public void setInstanceName(String name){
    ivInstanceName = name;
  }

  public String getInstanceName(){
    return ivInstanceName;
  }

  public String getAncestorPath(){
    // Root of every property's ancestor path: a property built with this form as parent appends
    // "_" and its own name to this string. The instance ID is 0 until it is set.
    return "frm_" + Util.replace(getName(), ".", "zzz") + "_" + ivID + "_" + getInstanceName();
  }

  public FormMetadata duplicate(){
    // Permission and tag arrays and the locale are passed by reference, not copied; properties are
    // duplicated before actions.
    DefaultFormMetadata fMeta = new DefaultFormMetadata(getName(), getDisplayName(), getTemplateDisplayName(), getType(), getVisible(), getRender(), getWidth(), getHeight(), getHelp(), getTags());
    fMeta.setInstanceID(getInstanceID());
    fMeta.setInstanceName(getInstanceName());
    fMeta.setEditPermissions(getEditPermissions());
    fMeta.setViewPermissions(getViewPermissions());
    fMeta.setLocale(getLocale());
    fMeta.setRenderHiddenState(getRenderHiddenState());
    for(int index = 0; index < getPropertyCount(); index++){
      fMeta.addPropertyMeta(getPropertyMetaAt(index).duplicate(fMeta));
    }
    for(int index = 0; index < getActionCount(); index++){
      fMeta.addAction(getActionAt(index).duplicate(fMeta));
    }
    return fMeta;
  }
}
