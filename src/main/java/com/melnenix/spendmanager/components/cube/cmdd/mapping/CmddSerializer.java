/*
 * Two-way conversion between model objects and their text form.
 */
package com.melnenix.spendmanager.components.cube.cmdd.mapping;

public interface CmddSerializer {
    String toText(Object in);
    Object fromText(String in);
}
