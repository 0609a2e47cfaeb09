package com.dorsavik.web;

/**
 * Default implementation of a property inside a form. Provides properties
 * values along with meta-data information for the property.
 *
 * @see DefaultFormPropertyMetadata
 */
public class DefaultFormProperty implements FormProperty{
  private Object ivValue;
  private FormPropertyMetadata ivMeta;
  private Form ivForm;

  /**
   * Holds a value together with its metadata and owning form; none of them are checked for null.
   */
  public DefaultFormProperty(Object value, FormPropertyMetadata propMeta,
      Form owner){
    ivValue = value;
    ivMeta = propMeta;
    ivForm = owner;
  }

  public Object getValue(){
    return ivValue;
  }

  public void setValue(Object value){
    ivValue = value;
  }

  public FormPropertyMetadata getMeta(){
    return ivMeta;
  }

  public Form getForm(){
    return ivForm;
  }
}
