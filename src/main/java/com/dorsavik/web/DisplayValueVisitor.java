package com.dorsavik.web;

/**
 * Use this to mark a Property value as being a display property value.
 * Typically this would apply to properties that are objects that do not render
 * to a human readable format in their toString() methods.
 */
public interface DisplayValueVisitor {
    /**
     * Gives the display value that has to be inserted onto the screen
     * @param fmt Optional param, used in context where the NAME of the property is defined by the
     *            DisplayValue( a group header row in a table). IF this is Not NULL, then it is
     *            expected that the THIS value is a collection object.
     */
    public String getDisplayValue(Object fmt);
}
