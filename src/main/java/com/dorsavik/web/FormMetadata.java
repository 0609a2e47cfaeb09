/*
 * Form-level metadata: property metadata that also holds child property metadata, reached by index
 * or name, plus an instance id and name.
 */
package com.dorsavik.web;

public interface FormMetadata extends FormPropertyMetadata {
  int getPropertyCount();
  void addPropertyMeta(FormPropertyMetadata f);
  FormPropertyMetadata getPropertyMetaAt(int index);
  FormPropertyMetadata getPropertyMeta(String name);
  void setInstanceID(int id);
  int getInstanceID();
  void setInstanceName(String str);
  String getInstanceName();
  public FormMetadata duplicate();

}
