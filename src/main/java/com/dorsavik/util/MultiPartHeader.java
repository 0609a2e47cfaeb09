/*
 * One multipart header: its name plus parameters parsed from its value, stored by parameter name,
 * so a repeated name keeps only the last value added.
 */
package com.dorsavik.util;

import java.util.HashMap;
import java.util.Iterator;

public class MultiPartHeader {
   private String ivName;
   private HashMap ivParams = new HashMap();

   public MultiPartHeader(String name) {
      ivName = name;
   }

   public String getName() {
      return ivName;
   }

   public void add(String pName, String pValue) {
      ivParams.put(pName, pValue);
   }

   /**
    * Returns null for a parameter that was never added.
    */
   public String get(String pName) {
      return (String)ivParams.get(pName);
   }

   public Iterator getParamNames() {
      return ivParams.keySet().iterator();
   }
}
