package com.dorsavik.web;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Properties are stored by index in the same order as the metadata.
 */
public class DefaultForm implements Form{
  private Vector ivProperties;
  private FormMetadata ivMeta;
  private Action ivTriggeredAction;
  private Collection<String> ivFormErrors;
  private Hashtable ivPropErrors;
  private String ivHandlerClass;
  private boolean encode;
    
  /**
   * Creates a new default form with no metadata and no value
   */
  public DefaultForm() {
    super();
    this.ivProperties = new Vector();    
    this.ivFormErrors = new ArrayList<String>();
    this.ivPropErrors = new Hashtable();
    this.encode = true;
  }

  /**
   * Creates a new default form, initialized with specified metadata and no value
  */  
  public DefaultForm(FormMetadata meta, String handler) {
    this();
    this.init(meta, handler);
  }
  
  public void init(FormMetadata meta, String handlerClass) {
    if (handlerClass == null) throw new IllegalArgumentException("handleClass can not be null");
    this.ivMeta = meta;   
    // Sized up front so set(index) below can fill each slot.
    this.ivProperties.setSize(this.ivMeta.getPropertyCount());
    this.ivHandlerClass = handlerClass;

    for(int indx2=0; indx2<this.ivMeta.getPropertyCount(); indx2++) {
      Object value = null;
      FormPropertyMetadata propMeta = this.ivMeta.getPropertyMetaAt(indx2);
      // Collection-typed properties get an empty container; every other type starts as null.
      if (propMeta.getType().equals("CollectionPropertyValue")) {
        value = new DefaultCollectionPropertyValue();
      } else
      if (propMeta.getType().equals("FormCollection")) {
        value = new DefaultFormCollection(propMeta.getTemplateFormMetadata());
      }
          
      DefaultFormProperty prop = new DefaultFormProperty(value, propMeta, this);
      this.ivProperties.set(indx2, prop);
    }  
  }

  /**
   * Returns the property at the specified index
   */
  public FormProperty getProperty(int index) {
    return (FormProperty)this.ivProperties.get(index);
  }

  public FormProperty getProperty(String name) {
    return getProperty(getIndexOfProperty(name));
  }  

  /**
   * Returns the name of the handler class of this form
  */  
  public String getHandlerClassName() {
    return this.ivHandlerClass;
  }

  /**
   * Returns the value of the named property
   */
  public Object getPropertyValue(String name) {
    return this.getPropertyValueAt(this.getIndexOfProperty(name));
  }

  /**
   * Name matching ignores case; an unknown name throws instead of returning -1.
   */
  public int getIndexOfProperty(String name) {
    for(int index=0; index < this.getMetadata().getPropertyCount(); index++) {
      FormPropertyMetadata propMeta = this.getMetadata().getPropertyMetaAt(index);       
      if (propMeta.getName().equalsIgnoreCase(name)) {
        return index;
      }
    }
    throw new IllegalArgumentException("Property not found:" + name);
  }
   
  /**
   * Sets the value of the named property
   */
  public void setPropertyValue(String name, Object value) {
    setPropertyValueAt(value, this.getIndexOfProperty(name));
  }

  /**
   * Returns the value of the form element at the specified index
   */
  public Object getPropertyValueAt(int index) {
    return getProperty(index).getValue();
  }

  /**
   * Sets the value of the element at the specified index
   */
  public void setPropertyValueAt(Object value, int index) {
    getProperty(index).setValue(value);    
  }

  /**
   * Returns a metadata instance related with this form
   */
  public FormMetadata getMetadata() {
    return this.ivMeta;
  }

  /**
   * Returns the triggered action as an instance of <code>Action</code>
   */
  public Action getTriggeredAction() {
    // An action set directly on this form wins over any in nested collections.
    if (ivTriggeredAction != null) return ivTriggeredAction;
    for(int index=0; index<this.ivMeta.getPropertyCount(); index++) {
      Object it = this.getPropertyValueAt(index);
      if (it instanceof FormCollection) {
        Action act = ((FormCollection)it).getTriggeredAction();
        if (act != null) return act;
      }
    }
    return null;
  }

  /**
   * Sets the triggered action for this form
   */
  public void setTriggeredAction(Action act) {
    this.ivTriggeredAction = act;
  }

  /**
   * Returns the error messages related to the current form
   */
  public Collection<String> getFormErrors() {
    return ivFormErrors;
  }  

  /**
   * Returns error messages associated to a given index
   */
  public Collection getPropertyErrors(int index) {
    // Lazily creates and stores an empty list, so callers can add to the result and it persists.
    Integer propIndex = new Integer(index);
    Collection col = (Collection)ivPropErrors.get(propIndex);
    if (col == null) {
      col = new ArrayList();
      ivPropErrors.put(propIndex, col);
    }
    return col;
  }  

  /**
   * Returns error messages associated to a given property name
   */
  public Collection getPropertyErrors(String propName) { 
    return this.getPropertyErrors(this.getIndexOfProperty(propName));
  }
   
  /**
   * Appends an error message to the named property
   */
  public void addPropertyError(String propName, String message) {
    this.getPropertyErrors(propName).add(message);
  }   
  
  /**
   * Returns true if the form or any of its properties has errors
   */
  public boolean hasErrors() {
    if (ivFormErrors.size() > 0) return true;
    
    
    // A property list that exists but is empty does not count as an error.
    Enumeration iter = this.ivPropErrors.elements();
    while(iter.hasMoreElements()) {
      Collection col = (Collection)iter.nextElement();
      if (col.size() > 0) {
        return true;
      }
    }
    FormMetadata fMeta = this.getMetadata();
    // Nested form collections are checked as well.
    for (int index=0; index < fMeta.getPropertyCount(); index++) {
      FormPropertyMetadata propMeta = fMeta.getPropertyMetaAt(index);
      Object item = this.getPropertyValue(propMeta.getName());
      if (item instanceof FormCollection) {
        boolean hasErrors = ((FormCollection)item).hasErrors();
        if (hasErrors) return true;
      } 
    } 
    
    return false;
  }  

  /**
   * Nested collections' errors are left untouched; only this form's lists are emptied.
   */
  public void clearErrors() {
    ivFormErrors.clear();
    Enumeration iter = this.ivPropErrors.elements();
    while(iter.hasMoreElements()) {
      Collection col = (Collection)iter.nextElement();
      col.clear();
    }
  }  

  /**
   * Needs a public no-arg constructor on the runtime class. Only list-item values are copied;
   * other property values stay at init defaults.
   */
  public Form duplicate() {
    try {
      DefaultForm fo = (DefaultForm)this.getClass().newInstance();
      FormMetadata fMeta = this.ivMeta.duplicate();
      fo.init(fMeta, this.ivHandlerClass);
            
      for(int index=0; index < fMeta.getPropertyCount(); index++) {
        FormPropertyMetadata propMeta = fMeta.getPropertyMetaAt(index);
        if (propMeta.getType().equals("CollectionPropertyValue")) {
          CollectionPropertyValue src = (CollectionPropertyValue)this.getPropertyValue(propMeta.getName());
          CollectionPropertyValue dest = (CollectionPropertyValue)fo.getPropertyValue(propMeta.getName());
          for(int cpIndex=0; cpIndex < src.size(); cpIndex++) {
            ListItem item = src.get(cpIndex);
            dest.add(new DefaultListItem(item.getName(), item.getDisplayName(), item.getSelected()));
          }          
        }        
      }
      
      return fo;
    } catch(Exception ex) {
      // Any failure is rethrown unchecked with only the message; the original cause is dropped.
      throw new RuntimeException("Error while duplicating:" + ex.getMessage());
    }
  }
  
   public boolean isEncode() {
      return encode;
   }

  public void setEncode(boolean encode) {
      this.encode = encode;
  }
  public int getPropertyCount() {
    return this.ivProperties.size();
  }
}
