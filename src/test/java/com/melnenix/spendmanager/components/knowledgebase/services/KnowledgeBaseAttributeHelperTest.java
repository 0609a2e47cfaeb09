/*
 * Loads a known-attribute list from an in-memory file with a blank line between entries, and
 * checks that the names after it are still read and kept in file order without their weights.
 */
package com.melnenix.spendmanager.components.knowledgebase.services;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Test;

public class KnowledgeBaseAttributeHelperTest {

   /**
    * knownAttributeList is static, so the entry is removed after each test to keep it from leaking
    * into later tests.
    */
   @After
   public void forgetSupplierList() {
      KnowledgeBaseAttributeHelper.knownAttributeList.remove("Supplier");
   }

   @Test
   public void blankLineInKnownAttributeFileKeepsTheList() throws Exception {
      KnowledgeBaseAttributeHelper.loadKBKnownAttributeList(
            new ByteArrayInputStream("1=Manufacturer,0.3\n\n2=City,0.2\n".getBytes("UTF-8")));
      assertArrayEquals(new String[] { "Manufacturer", "City" },
            KnowledgeBaseAttributeHelper.knownAttributeList.get("Supplier"));
   }
}
