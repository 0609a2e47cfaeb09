/*
 * SQLException holding a nested Throwable that is kept only in its own field, not handed to the
 * superclass; printStackTrace writes the nested trace first, then this one, to System.out when no
 * stream is given.
 */
package com.dorsavik.util;

import java.io.PrintStream;
import java.sql.SQLException;

public class NestedSQLException extends SQLException
   {
   private Throwable ivNested;

   public NestedSQLException(String message, Throwable nested)
      {
      super(message);
      ivNested = nested;
      }

   public Throwable getNestedException()
      {
      return ivNested;
      }

   public void printStackTrace(PrintStream p)
      {
      p.println("==Nested Exception==");
      ivNested.printStackTrace(p);
      p.println("==Actual Exception==");
      super.printStackTrace(p);
      }

   public void printStackTrace()
      {
      printStackTrace(System.out);
      }
   }
