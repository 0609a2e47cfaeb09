/*
 * Records the values given for one parsed command-line parameter, in the order they appeared,
 * alongside the metadata that describes it.
 */
package com.dorsavik.util;

import java.util.ArrayList;

public class CLIParameter {
   private CLIParameterMetadata ivMeta;
   private ArrayList ivValues = new ArrayList();

   public CLIParameter(CLIParameterMetadata meta) {
      ivMeta = meta;
   }

   public CLIParameterMetadata getMeta() {
      return ivMeta;
   }

   /**
    * Returns the first value. With no values stored, the list lookup throws
    * IndexOutOfBoundsException.
    */
   public String getValue() {
      return getValue(0);
   }

   public void addValue(String value) {
      ivValues.add(value);
   }
   
   public String getValue(int index) {
      return (String)ivValues.get(index);
   }

   public int getValueCount() {
      return ivValues.size();
   }
   
   /**
    * Returns a new array on each call.
    */
   public String[] getValues() {
      return (String[])ivValues.toArray(new String[ivValues.size()]);
   }
}
