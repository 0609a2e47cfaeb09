/*
 * Orders objects by one named property read through Util.getPropValue, ascending or descending,
 * optionally ignoring case for strings.
 */
package com.dorsavik.util;

import java.math.BigDecimal;
import java.util.Comparator;

class PropertyComparator implements Comparator
   {
   private String ivPropName;
   private boolean ivDescending;
   private boolean ivIgnoreCase;

   public PropertyComparator(String propName, boolean descending)
      {
      ivPropName = propName;
      ivDescending = descending;
      ivIgnoreCase = false;
      }

   public PropertyComparator(String propName, boolean descending, boolean ignoreCase)
      {
      ivPropName = propName;
      ivDescending = descending;
      ivIgnoreCase = ignoreCase;
      }

   /**
    * Null values sort before non-null ones when ascending and after them when descending:
    * ascending, null against 5 returns -1. The first value's type picks the comparison and the
    * second is cast to that same type, so both must share one of the listed types; any other type
    * throws a RuntimeException. Descending negates the result, e.g. 3 against 7 gives -1 ascending
    * and 1 descending.
    */
   public int compare(Object obj_1, Object obj_2)
      {
      Object val_1 = Util.getPropValue(obj_1, ivPropName);
      Object val_2 = Util.getPropValue(obj_2, ivPropName);

      if(val_1 == null && val_2 == null)
         return 0;

      if(val_1 == null)
         return (ivDescending) ? 1 : -1;

      if(val_2 == null)
         return (ivDescending) ? -1 : 1;

      int result = 0;

      if(val_1 instanceof Double)
         result = ((Double)val_1).compareTo((Double)val_2);
      else if(val_1 instanceof String && ivIgnoreCase)
         result = ((String)val_1).compareToIgnoreCase((String)val_2);
      else if(val_1 instanceof String)
         result = ((String)val_1).compareTo((String)val_2);
      else if(val_1 instanceof BigDecimal)
         result = ((BigDecimal)val_1).compareTo((BigDecimal)val_2);
      else if(val_1 instanceof Integer)
         result = ((Integer)val_1).compareTo((Integer)val_2);
      else if(val_1 instanceof java.sql.Timestamp)
         result = ((java.sql.Timestamp)val_1).compareTo((java.sql.Timestamp)val_2);
      else
         throw new RuntimeException("Don't know how to handle type:" + val_1);

      if(ivDescending)
         return -result;

      return result;
      }
   }
