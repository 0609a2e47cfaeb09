/*
 * Runs CLI.parseArgs against one metadata of two flags and reads the outcome from an
 * ErrorCollector, for three argument lists: one lacking F, one giving only F with its value, and
 * one ending in a bare F.
 */
package com.dorsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dorsavik.expensemap.framework.util.ErrorCollector;

public class CLITest {

   private static CLIMetadata meta() {
      CLIMetadata meta = new CLIMetadata("tool");
      meta.addParementerMetadata(new CLIParameterMetadata("F", true, true, false));
      meta.addParementerMetadata(new CLIParameterMetadata("I", true, true, true));
      return meta;
   }

   @Test
   public void missingRequiredFlagIsReported() {
      ErrorCollector errors = new ErrorCollector();
      // Only -I and its value are given, and an error is expected, so the parser must treat F as
      // needed.
      new CLI(meta()).parseArgs(new String[] { "-I", "pkg" }, errors);
      assertTrue(errors.isErrorLogged());
   }

   @Test
   public void givenFlagsAreParsedWithoutErrors() {
      ErrorCollector errors = new ErrorCollector();
      CLI cli = new CLI(meta());
      cli.parseArgs(new String[] { "-F", "forms.xml" }, errors);
      assertFalse(errors.isErrorLogged());
      assertEquals("forms.xml", cli.getParameter("F").getValue());
   }

   @Test
   public void trailingFlagWithoutValueIsReported() {
      ErrorCollector errors = new ErrorCollector();
      // Nothing follows the flag to serve as its value, and the parser is expected to log that.
      new CLI(meta()).parseArgs(new String[] { "-F" }, errors);
      assertTrue(errors.isErrorLogged());
   }
}
