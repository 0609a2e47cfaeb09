package com.melnenix.cognos.security;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.melnenix.tools.ToolFixture;

public class CognosQryExportUtilityTest {

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void exportsEachUsersSecurityFilterAsLeafNodes() throws Exception {
      ToolFixture.createDatabases();

      // alice's filter keeps node 21 (level 1) of region; flattened_region has its leaves 22 and 23
      assertEquals("alice\t AND [Spend].[FSTM].[region_ID] in (22,23) \n", runAndReadTheOutput());
   }

   /** Without its flattened table alice's region restriction can't be read: the run fails, writing no filter. */
   @Test
   public void writesNoFilterWhenTheLeafNodesCantBeRead() throws Exception {
      ToolFixture.createDatabases();
      try (Connection c = ToolFixture.connect(ToolFixture.CUBE_DB); Statement s = c.createStatement()) {
         s.execute("drop table flattened_region");
      }

      assertEquals("", runAndReadTheOutput());
   }

   /** alice's filter node has no leaf rows in flattened_region: her line is still written, with an empty node list. */
   @Test
   public void writesAnEmptyNodeListWhenTheFilterNodeHasNoLeaves() throws Exception {
      ToolFixture.createDatabases();
      try (Connection c = ToolFixture.connect(ToolFixture.CUBE_DB); Statement s = c.createStatement()) {
         s.execute("delete from flattened_region");
      }

      assertEquals("alice\t AND [Spend].[FSTM].[region_ID] in () \n", runAndReadTheOutput());
   }

   /** Runs the tool on the fixture's databases; answers the one file it writes in Output. */
   private String runAndReadTheOutput() throws Exception {
      ToolFixture.run(tmp.getRoot(), "", CognosQryExportUtility.class, ToolFixture.CREDENTIALS);
      File[] files = new File(tmp.getRoot(), "Output").listFiles();
      assertEquals(1, files.length);
      return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
   }
}
