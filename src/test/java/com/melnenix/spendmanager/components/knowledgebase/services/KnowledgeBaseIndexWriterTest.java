/*
 * Passes the path of a temporary regular file as the index folder and expects
 * createIndexFilesBatchImplementation to throw KnowledgeBaseIndexCreationFailedException.
 */
package com.melnenix.spendmanager.components.knowledgebase.services;

import java.io.File;

import org.junit.Test;

import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.KnowledgeBaseIndexCreationFailedException;

public class KnowledgeBaseIndexWriterTest {

   @Test(expected = KnowledgeBaseIndexCreationFailedException.class)
   public void indexFolderThatCannotBeWrittenFailsTheBatchIndexing() throws Exception {
      // a file where the index folder should be
      File notAFolder = File.createTempFile("kbindex", ".txt");
      // The test ends in the expected exception, so the file is left for removal when the JVM
      // exits.
      notAFolder.deleteOnExit();
      new KnowledgeBaseIndexWriter(null, "1.0", "UNSPSC", "TEST", notAFolder.getPath())
            .createIndexFilesBatchImplementation();
   }
}
