/*
 * Unchecked wrapper that gives the nested Throwable to RuntimeException as its cause and also
 * keeps it for getNestedException; printStackTrace prints the nested trace, then its own, to
 * System.out when no stream is given.
 */
package com.dorsavik.util;

import java.io.PrintStream;

public class NestedRuntimeException extends RuntimeException
   {
   private Throwable ivNested;

   public NestedRuntimeException(String message, Throwable nested)
      {
      super(message, nested);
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
