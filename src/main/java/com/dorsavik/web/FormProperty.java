/*
 * Links a value to its owning form and its property metadata.
 */
package com.dorsavik.web;

public interface FormProperty {
  Form getForm();
  FormPropertyMetadata getMeta();
  Object getValue();
  void setValue(Object value);
}
