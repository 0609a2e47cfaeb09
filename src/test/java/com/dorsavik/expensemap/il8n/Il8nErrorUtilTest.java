/*
 * Checks that a localized message lookup keeps its apostrophe and fills its placeholder with the
 * given argument.
 */
package com.dorsavik.expensemap.il8n;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class Il8nErrorUtilTest {

   @Test
   public void formatsAnApostropheAndPlaceholderOnce() {
      // The expected text has one apostrophe, with "sales" in place of the placeholder.
      assertEquals("Can't load sales", Il8nErrorUtil.getLocalizedMessage("il8n.QuotedMessages", "quoted", Locale.US,
            new Object[] { "sales" }));
   }
}
