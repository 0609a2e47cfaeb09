/*
 * Gives an item's display text as the string form of one named property, read through
 * Util.getPropValue.
 */
package com.dorsavik.web;

import com.dorsavik.util.Util;

public class StringDisplayValueVisitor implements DisplayValueVisitor {
  private String ivPropName;

  public StringDisplayValueVisitor(String propName) {
    ivPropName = propName;
  }

  public String getDisplayValue(Object it) {
    // The empty-string concatenation turns a null property value into the text "null" instead of
    // returning null.
    return "" + Util.getPropValue(it, ivPropName);
    
  }
}
