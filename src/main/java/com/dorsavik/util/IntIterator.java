/*
 * Iteration contract like java.util.Iterator, but next returns primitive int values.
 */
package com.dorsavik.util;

public interface IntIterator {
   public boolean hasNext();

   public int next();
   
   public void remove();

}
