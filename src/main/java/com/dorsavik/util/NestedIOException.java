/*
 * An IOException that carries another Throwable; printStackTrace writes the nested trace first
 * under a marker line, then this exception's own trace, and the no-argument form sends both to
 * System.out.
 */
package com.dorsavik.util;

import java.io.IOException;
import java.io.PrintStream;

public class NestedIOException extends IOException
   {
   private Throwable ivNested;

   public NestedIOException(String message, Throwable nested)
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
