/*
 * Checks that duplicate() copies a render-hidden-state flag that was switched off after the
 * metadata was built.
 */
package com.dorsavik.web;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DefaultFormMetadataTest {

   @Test
   public void duplicateKeepsTheRenderHiddenState() {
      DefaultFormMetadata meta = new DefaultFormMetadata("a.Login", "Login", null, "Form", true, null, 0, 0, null,
            new String[0]);
      // Changed after construction, so the copy has to carry the current setting.
      meta.setRenderHiddenState(false);
      assertFalse(meta.duplicate().getRenderHiddenState());
   }
}
