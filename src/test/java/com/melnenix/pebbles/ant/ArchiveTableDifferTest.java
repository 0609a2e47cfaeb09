/*
 * Runs the "diff" target of the example Ant build in a temporary folder and checks both of its
 * outputs under diff/: the text list of changes and the entries of the patch archive.
 */
package com.melnenix.pebbles.ant;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.melnenix.tools.ToolFixture;

public class ArchiveTableDifferTest {

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void scansTwoArchivesAndWritesTheirDiffAndPatch() throws Exception {
      ToolFixture.exampleBuild(tmp.getRoot()).executeTarget("diff");

      File diff = new File(tmp.getRoot(), "diff");
      // Each line pairs a change marker with an archive path, and the order is asserted as
      // written: readme.txt changed, lib/new.txt added, lib/old.txt removed.
      assertEquals(Arrays.asList("~,/readme.txt", "+,/lib/new.txt", "-,/lib/old.txt"),
            Files.readAllLines(new File(diff, "diff.txt").toPath()));
      try (ZipFile patch = new ZipFile(new File(diff, "patch.zip"))) {
         List<String> entries = new java.util.ArrayList<String>();
         for (java.util.zip.ZipEntry entry : Collections.list(patch.entries())) {
            entries.add(entry.getName());
         }
         // Zip entry order follows the writer, so names are sorted before comparing; the removed
         // old.txt has no entry.
         Collections.sort(entries);
         assertEquals(Arrays.asList("PATCH_META/", "PATCH_META/MANIFEST", "lib/", "lib/new.txt", "readme.txt"), entries);
      }
   }
}
