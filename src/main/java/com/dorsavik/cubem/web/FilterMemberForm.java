/*
 * Typed accessors for a form with two string properties, a dimension name and a member name. Both
 * are kept in the inherited DefaultForm property store under the PROP_ keys. Each property also
 * gets an error adder and a metadata lookup that use the same key.
 */
package com.dorsavik.cubem.web;

import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;

public class FilterMemberForm extends DefaultForm {

 /**
  * Holds this class's fully qualified name, so moving or renaming the class means updating this
  * string to match.
  */
 public static final String FORM_NAME = "com.dorsavik.cubem.web.FilterMemberForm";
 public static final String PROP_dimensionName = "dimensionName";
 public static final String PROP_memberName = "memberName";

  public void addDimensionNameError(String message) {
    addPropertyError(PROP_dimensionName, message);
  }

  public String getDimensionName() {
    // The cast throws ClassCastException if anything other than a String was stored under this
    // key.
    return (String)getPropertyValue(PROP_dimensionName);
  }

  public void setDimensionName(String val) {
    setPropertyValue(PROP_dimensionName, val);
  }

  public FormPropertyMetadata getDimensionNameMeta() {
    return getMetadata().getPropertyMeta(PROP_dimensionName);
  }
 public void addMemberNameError(String message) {
   addPropertyError(PROP_memberName, message);
 }

 public String getMemberName() {
   return (String)getPropertyValue(PROP_memberName);
 }

 public void setMemberName(String val) {
   setPropertyValue(PROP_memberName, val);
 }

 public FormPropertyMetadata getMemberNameMeta() {
   return getMetadata().getPropertyMeta(PROP_memberName);
 }
}
