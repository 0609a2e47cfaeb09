package com.dorsavik.web;

import com.dorsavik.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * A collection of forms
 */
public class DefaultFormCollection implements FormCollection {
  /**
   * Each form's metadata instance ID equals its position when added.
   */
  private Vector ivForms;
  private FormMetadata ivMeta;

  public DefaultFormCollection(FormMetadata meta) {
    ivForms = new Vector();
    ivMeta = meta;
  }
  
  public void sortItems(String propertyName) {
    this.sortItems(propertyName, false, false);
  }  
  
  public void sortItems(String propertyName, boolean desc) {
    this.sortItems(propertyName, desc, false);
  }  
  
  /**
   * Re-adding after the sort renumbers instance IDs to the new order.
   */
  public void sortItems(String propertyName, boolean desc, boolean ignoreCase) {
    ArrayList cl = new ArrayList();
    for(int indx = 0; indx < this.size(); indx++) {
      cl.add(getAt(indx));
    }
    
    Util.sort(cl, propertyName, desc, ignoreCase);
    this.clear();
    Iterator it = cl.iterator();    
    while(it.hasNext()) {
      this.add((Form)it.next());
    }
  }

  /**
   * Returns the metadata that is used to instantiate form elements inside this structure
   */
  public FormMetadata getTemplateMeta() {
    return ivMeta;
  }

  public int size() { return ivForms.size(); }
  public Form getAt(int index) { return (Form)ivForms.elementAt(index); }
  public void add(Form form) {
    // Overwrites the form's instance ID; a form added to two collections keeps the last index.
    form.getMetadata().setInstanceID(ivForms.size());
    ivForms.add(form);
  }

  /**
   * Returns true if any member of this collection has errors
  */
  public boolean hasErrors() {
    for(int index=0; index < this.size(); index++) {
      if (getAt(index).hasErrors()) return true;
    }
    return false;
  }
  
  /**
   * Returns the Form that triggered the action
  */   
  public Form getTriggeredForm() {
    for(int index=0; index < this.size(); index++) {
      Form f = this.getAt(index);
      Action act = f.getTriggeredAction();
      if (act != null) return f;
    }
    return null;
  }
   
  /**
   * Returns the first non null action found into the instances of this collection
   */
  public Action getTriggeredAction() {
    for(int index=0; index < this.size(); index++) {
      Form f = this.getAt(index);
      Action act = f.getTriggeredAction();
      if (act != null) {
        return act;
      }
      
      for(int pindex=0; pindex<f.getMetadata().getPropertyCount(); pindex++) {
        FormPropertyMetadata propMeta = f.getMetadata().getPropertyMetaAt(pindex);
        if (propMeta.getType().equals("FormCollection")) {
          FormCollection fcol = (FormCollection)f.getPropertyValueAt(pindex);
          act = fcol.getTriggeredAction();
          if (act != null) {
            return act;
          }
        }
      }      
    }
    
    return null;
  }
  
  /**
   * Sets the triggered action to null to all items in this collection
   */
  public void clearTriggeredAction() {
    for(int index=0; index < this.size(); index++) {
      getAt(index).setTriggeredAction(null);
    }
  }
  
  /**
   * Removes all forms from this FormCollection
  */
  public void clear() {
    ivForms.clear();
  }    
}
