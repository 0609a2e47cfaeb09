/*
 * Starts each cube-setup command-line tool through ToolFixture.run in a temporary folder, passing
 * the account arguments. Each test then checks the printed text, the SQL script the tool wrote
 * into that folder, or rows of the control or cube database. The databases are built only once for
 * the class. A tool that changes data, such as the password migration, the CMDD update, the URL
 * migration or the in-memory table generation, therefore leaves that change in place for tests
 * that run later. The read helper loads scripts from the temporary folder as UTF-8 text.
 */
package com.melnenix.cubesetup.util;

import static com.melnenix.tools.ToolFixture.CONTROL_DB;
import static com.melnenix.tools.ToolFixture.CREDENTIALS;
import static com.melnenix.tools.ToolFixture.CUBE_DB;
import static com.melnenix.tools.ToolFixture.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dorsavik.crypto.base64.CryptoHelper;
import com.melnenix.cubesetup.login.MigrateLoginPasswords;
import com.melnenix.tools.ToolFixture;

/** The tools of 021_cubesetup, each started as its README command starts it. */
public class CubeSetupToolsTest {

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @BeforeClass
   public static void databases() throws Exception {
      ToolFixture.createDatabases();
   }

   @Test
   public void migrateLoginPasswordsReencryptsUnderASaltKeptInPid() throws Exception {
      // No console input is given, and the tool takes only the credentials.
      String out = ToolFixture.run(tmp.getRoot(), "", MigrateLoginPasswords.class, CREDENTIALS);

      assertTrue(out, out.contains("Rows updated : 4"));
      for (String row : rows(CONTROL_DB, "select USERNAME, PASSWORD, P_ID from obj_person where PERSON_ID like 'p-%'")) {
         // Each row splits on the pipe into user[0], the user name, user[1], the encrypted
         // password, and user[2], the salt stored in P_ID.
         String[] user = row.split("\\|");
         // P_ID must hold a non-zero salt after the migration.
         assertNotEquals(row, "0", user[2]);
         // Decrypting with that row's salt must give the user name followed by "-pw"; for a user
         // named u, that is u-pw.
         assertEquals(row, user[0] + "-pw", CryptoHelper.decrypt(user[1], Long.parseLong(user[2])));
      }
   }

   @Test
   public void cubeModifierWritesTheScriptCopyingHierNodeColumnsToDetail() throws Exception {
      // The printed output is ignored, and the check is made on upgradeCube_c1.sql, which is named
      // after cube c1.
      ToolFixture.run(tmp.getRoot(), "", CubeModifierMain.class, CREDENTIALS);

      String script = read("upgradeCube_c1.sql");
      // The spacing inside the expected SQL is the generator's exact text, so these contains
      // checks fail on any change in whitespace.
      assertTrue(script, script.contains("alter table detail_region add ( MANAGER  varchar(255) );"));
      assertTrue(script, script.contains("update detail_region d set MANAGER = ( select MANAGER  from hier_node_region h"
            + "  where  h.node_id = d.region_id );"));
   }

   @Test
   public void cubeDeModifierWritesTheScriptCopyingDetailColumnsToHierNode() throws Exception {
      // This is the reverse of the modifier test: columns go from detail_region back to
      // hier_node_region, and the script is written to demodifyCube_c1.sql.
      ToolFixture.run(tmp.getRoot(), "", CubeDeModifierMain.class, CREDENTIALS);

      String script = read("demodifyCube_c1.sql");
      assertTrue(script, script.contains("alter table hier_node_region add ("));
      assertTrue(script, script.contains("update hier_node_region d set CITY = ( select CITY  from detail_region h"));
   }

   @Test
   public void indexGenAllWritesTheInMemoryTablesIndexes() throws Exception {
      ToolFixture.run(tmp.getRoot(), "", IndexGenAllMain.class, CREDENTIALS);

      String script = read("indexScripts_c1.sql");
      assertTrue(script, script.contains("CREATE INDEX   region_fidx  USING BTREE ON fact_in_memory  ( region_id );"));
      assertTrue(script, script.contains("CREATE UNIQUE INDEX   region_didx   USING BTREE ON  region_in_memory    (node_id);"));
   }

   @Test
   public void olapTableScriptGeneratorCreatesTheDimensionsInMemoryTable() throws Exception {
      ToolFixture.run(tmp.getRoot(), "", OlapTableScriptGenerator.class, CREDENTIALS);

      // Each row reads NODE_ID|HIER_LEVEL1_NODE_ID|SPEND|QUANTITY, and both region nodes, 22 and
      // 23, sit under level-1 node 21.
      assertEquals(Arrays.asList("22|21|150|3", "23|21|30|3"), rows(CUBE_DB,
            "select NODE_ID, HIER_LEVEL1_NODE_ID, SPEND, QUANTITY from REGION_IN_MEMORY order by NODE_ID"));
      // The distinct index names are read from information_schema and sorted, so the in-memory
      // table must have exactly these three indexes.
      assertEquals(Arrays.asList("INDX2", "REGIONNODE_IDX", "REGION_IDX"), rows(CUBE_DB, "select distinct INDEX_NAME"
            + " from information_schema.STATISTICS where TABLE_SCHEMA = '" + CUBE_DB + "'"
            + " and TABLE_NAME = 'region_in_memory' order by 1"));
   }

   @Test
   public void generateNodeIdChangeSqlMovesFilterMembersToTheNewNodeIds() throws Exception {
      ToolFixture.run(tmp.getRoot(), "", GenerateNodeIdChangeSQL.class, CREDENTIALS);

      // bob's filter member holds node 11, which DETAIL_region of the new database has as node 22
      String script = read("updateControlDB_" + CUBE_DB + ".sql");
      // Node 11 maps to 22 as the comment above says; this first statement only stages the new
      // value in new_fnode, on the table qualified with the expensemap schema.
      assertTrue(script, script.contains("update expensemap.obj_filter_member set new_fnode='22'"
            + " where DIM_ID = 'dm-region' and FNODE = 11;"));
      // A second statement then copies the staged values, limited to rows where a new node was
      // found.
      assertTrue(script, script.contains("update obj_filter_member set fnode = new_fnode where new_fnode is not null;"));
   }

   @Test
   public void updateCmddStoresTheFilesText() throws Exception {
      // The tool reads cmdd.xml from its working folder, so the file is written there as UTF-8,
      // with line breaks.
      Files.write(new File(tmp.getRoot(), "cmdd.xml").toPath(),
            "<cmdd name=\"c1\">\n  <dimension name=\"region\"/>\n</cmdd>\n".getBytes(StandardCharsets.UTF_8));

      // After the run, the stored cmdd has the file's line breaks removed but keeps its
      // indentation, and last_processed_cmdd stays null.
      String out = ToolFixture.run(tmp.getRoot(), "", UpdateCMDDUtil.class, CREDENTIALS);

      assertTrue(out, out.contains("Sucessfully updated CMDD"));
      // as the cube registry reads it (InputsetDao: getString)
      assertEquals(Arrays.asList("<cmdd name=\"c1\">  <dimension name=\"region\"/></cmdd>|null"),
            rows(CONTROL_DB, "select cmdd, last_processed_cmdd from inputset where id = 7"));
   }

   @Test
   public void plinthosMigrationFor80PointsTheDatasetsReportServerUrlsAtTheGateway() throws Exception {
      // This tool takes no CREDENTIALS; it gets three account pairs as -D style arguments,
      // followed by the database name expmapDB.
      String out = ToolFixture.run(tmp.getRoot(), "", PlinthosMigrationFor80.class, "-DuserName=sdm", "-Dpassword=sdm",
            "-DPlinthos1UserName=sdm", "-DPlinthos1Password=sdm", "-DPlinthos2UserName=sdm", "-DPlinthos2Password=sdm",
            "expmapDB");

      assertTrue(out, out.contains("Control DB migration completed"));
      // The single expected row means the fixture's dataset table holds one row, and both of its
      // URLs now point at the gateway.
      assertEquals(Arrays.asList("http://localhost:9082/plinthos/gateway|http://localhost:9082/plinthos/gateway"),
            rows(CONTROL_DB, "select ANALYTICS_REPORTING_ENG_URL, DASHBOARD_PDF_REPORT_ENG_URL from dataset"));
   }

   @Test
   public void aToolStartedWithoutItsAccountStopsWithItsUsage() throws Exception {
      // The tool is started without CREDENTIALS, so it must print its usage.
      String out = ToolFixture.run(tmp.getRoot(), "", IndexGenAllMain.class);

      assertTrue(out, out.contains("The correct syntax is \n\n>genIndexScripts <userName> <password>"));
      // The missing script shows that the tool stopped before it generated anything.
      assertFalse(new File(tmp.getRoot(), "indexScripts_c1.sql").exists());
   }

   private String read(String name) throws Exception {
      return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), StandardCharsets.UTF_8);
   }
}
