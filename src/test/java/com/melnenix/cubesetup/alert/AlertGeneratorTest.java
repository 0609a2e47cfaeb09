/*
 * Runs the alert generator tool against the fixture databases with a scripted console answer, then
 * checks the control database. Before each test, ToolFixture.createDatabases rebuilds the
 * databases, so the YES run and the NO run both start from the same single old alert. The ALERTS
 * query joins each bookmark of the notification user to its filter member and its window state. It
 * gives name, description, node, level and dimension for each alert, ordered by name so the result
 * can be compared with a fixed list.
 */
package com.melnenix.cubesetup.alert;

import static com.melnenix.tools.ToolFixture.CONTROL_DB;
import static com.melnenix.tools.ToolFixture.CREDENTIALS;
import static com.melnenix.tools.ToolFixture.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.melnenix.tools.ToolFixture;

public class AlertGeneratorTest {

   /**
    * The rows come back as pipe-joined columns, which is the form of the expected strings below.
    */
   private static final String ALERTS = "select b.FNAME, b.BOOKMARK_DESC, m.FNODE, m.FNODE_LEVEL, w.EM_DIM_META_ID"
         + " from obj_em_bookmark b join obj_filter_member m on m.PARENT_FILTER_ID = b.FILTER_ID"
         + " join obj_em_window_state w on w.EM_BOOKMARK_ID = b.EM_BOOKMARK_ID where b.ACUSER_ID = 'p-notify'"
         + " order by b.FNAME";

   /**
    * Each test gets its own working folder, where the tool runs.
    */
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * The setup runs before each test rather than once per class, because the YES test deletes and
    * recreates alerts and the NO test must not see that result.
    */
   @Before
   public void databases() throws Exception {
      ToolFixture.createDatabases();
   }

   @Test
   public void yesReplacesTheNotificationUsersAlertsWithOnePerNode() throws Exception {
      // The text "YES\n" is fed as console input to confirm the replacement, and out holds what
      // the tool printed.
      String out = ToolFixture.run(tmp.getRoot(), "YES\n", AlertGenerator.class, CREDENTIALS);

      assertTrue(out, out.contains("1 ALERTS DELETED SUCCESSFULLY"));
      assertTrue(out, out.contains("(2 alerts has been created.)"));
      // nodes 22 and 23 of alertNodeIds.properties, named from DETAIL_region of the cube database
      assertEquals(Arrays.asList("REGION : North|Old Score = 0.5, New Score = 0.9|22|2|dm-region",
            "REGION : South|Old Score = 0.4, New Score = 0.8|23|2|dm-region"), rows(CONTROL_DB, ALERTS));
      // After the replacement, no access-control object with id ac-alert may remain.
      assertEquals(Collections.emptyList(), rows(CONTROL_DB, "select 1 from obj_ac_object where OBJECT_ID = 'ac-alert'"));
      // shared with alice (appUserName), whose start page on the cube becomes the alert page
      assertEquals(Arrays.asList("2"), rows(CONTROL_DB, "select count(*) from ref_perm_role r join obj_em_bookmark b"
            + " on b.ACOBJ_ID = r.OBJECT_ID where b.ACUSER_ID = 'p-notify' and r.ROLE_ID = 'role-alice'"
            + " and r.PERM_ALL = 0 and r.PERM_ID is not null"));
      assertEquals(Arrays.asList("alertPage"), rows(CONTROL_DB, "select INITIAL_PAGE from obj_em_cube_prefs"
            + " where ACUSERID = 'p-alice' and CUBEID = 'c1'"));
   }

   @Test
   public void noLeavesTheAlerts() throws Exception {
      // Answering NO makes the tool stop before it deletes anything.
      String out = ToolFixture.run(tmp.getRoot(), "NO\n", AlertGenerator.class, CREDENTIALS);

      assertTrue(out, out.contains("Program Terminated"));
      // The one pre-existing alert is still there, with a null description, node 22 at level 2.
      assertEquals(Arrays.asList("REGION : North|null|22|2|dm-region"), rows(CONTROL_DB, ALERTS));
   }
}
