/*
 * Runs ValidationUtility as a console tool on fresh fixture databases, answering its confirmation
 * prompt with NO or YES on standard input, then reads the report and delete script it writes into
 * Output and queries the control database for what was left. Each case starts from
 * createDatabases, so rows inserted by one case don't reach the next.
 */
package com.melnenix.controldb.validation;

import static com.melnenix.tools.ToolFixture.CONTROL_DB;
import static com.melnenix.tools.ToolFixture.CREDENTIALS;
import static com.melnenix.tools.ToolFixture.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.melnenix.tools.ToolFixture;

public class ValidationUtilityTest {

   /**
    * Each bookmark with its count of window states, the left join keeping a bookmark without any
    * at 0; p-notify's are left out and rows are ordered by ID. The expected rows are the columns
    * joined by a bar.
    */
   private static final String BOOKMARKS = "select b.EM_BOOKMARK_ID, count(w.EM_WINDOW_STATE_ID) from obj_em_bookmark b"
         + " left join obj_em_window_state w on w.EM_BOOKMARK_ID = b.EM_BOOKMARK_ID where b.ACUSER_ID <> 'p-notify'"
         + " group by b.EM_BOOKMARK_ID order by 1";

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Before
   public void databases() throws Exception {
      ToolFixture.createDatabases();
   }

   @Test
   public void reportsTheDisabledUsersBookmarkAndDeletesNothingOnNo() throws Exception {
      String out = ToolFixture.run(tmp.getRoot(), "NO\n", ValidationUtility.class, CREDENTIALS);

      assertTrue(out, out.contains("Program Terminated"));
      String report = read("controldbinvalidData_");
      // The (?s) flag lets .* cross line breaks, and each + admits the report's column padding.
      assertTrue(report, report.matches("(?s).*bm-bob +Bookmark +Bob's view +bob +Created by Disabled User.*"));
      assertTrue(report, !report.contains("bm-alice"));
      String script = read("controldbdeletequery_");
      assertTrue(script, script.contains("DELETE FROM obj_em_bookmark   where `EM_BOOKMARK_ID`='bm-bob';"));
      // Answering NO leaves both bookmarks, each still with one window state.
      assertEquals(Arrays.asList("bm-alice|1", "bm-bob|1"), rows(CONTROL_DB, BOOKMARKS));
   }

   /** bob's crosstab (a hidden crosstab bookmark with a window state, and its ref_cross_tab row) goes too. */
   @Test
   public void yesRunsTheDeleteScript() throws Exception {
      try (Connection c = ToolFixture.connect(CONTROL_DB); Statement s = c.createStatement()) {
         // Doubled quotes are SQL's escape for an apostrophe inside a literal. The rows give p-bob
         // a second bookmark, its window state and a crosstab row pointing at it.
         s.execute("insert into obj_ac_object (OBJECT_ID, ITEM_NAME) values ('ac-bobtab', 'Bob''s crosstab');"
               + " insert into obj_em_bookmark (EM_BOOKMARK_ID, FNAME, ACOBJ_ID, ACUSER_ID, BOOKMARK_TYPE, BOOKMARK_STATUS,"
               + " CUBE_META_ID, HAS_DROPPED_MEMBERS, LAST_ACCESSED_DATE, MAIN_VIEW_MODE)"
               + " values ('bm-bobtab', 'Bob''s crosstab', 'ac-bobtab', 'p-bob', 3, 2, 'c1', 0, '2024-01-02', 'Table');"
               + " insert into obj_em_window_state (EM_WINDOW_STATE_ID, EM_BOOKMARK_ID, EM_DIM_META_ID, EXPANDED,"
               + " NUM_ROWS_VISBLE, ROW_OFFSET, ROW_OFFSET_TYPE, EXPAND_TO_LEVEL) values ('ws-bobtab', 'bm-bobtab', 'dm-region', 1, 8, 0, 0, 0);"
               + " insert into ref_cross_tab (REF_BK_CROSSTAB_ID, CROSS_TAB_ID, LAST_ACCESSED_DATE, STATE, ACUSER_ID, BOOKMARK_ID,"
               + " DATASET_ID) values ('ct-bob', 'x-bob', '2024-01-02', 0, 'p-bob', 'bm-bobtab', 'ds1')");
      }

      String out = ToolFixture.run(tmp.getRoot(), "YES\n", ValidationUtility.class, CREDENTIALS);

      assertTrue(out, out.contains("Program Terminated"));
      assertEquals(Arrays.asList("bm-alice|1"), rows(CONTROL_DB, BOOKMARKS));
      // No crosstab row survives, the one for bm-bobtab included.
      assertEquals(Arrays.asList(), rows(CONTROL_DB, "select REF_BK_CROSSTAB_ID from ref_cross_tab"));
   }

   /** bob's analytics top report (analytics report 7) takes its own condition, not the condition whose ID is 7. */
   @Test
   public void yesDeletesTheAnalyticsTopReportsConditions() throws Exception {
      try (Connection c = ToolFixture.connect(CONTROL_DB); Statement s = c.createStatement()) {
         // Condition 7 belongs to report 99 and condition 8 to report 7, while p-bob's
         // report_metadata row has ANALYTICS_ID 7; only a match on REPORT_ID removes the right
         // one.
         s.execute("insert into report_metadata (REPORT_ID, REPORT_TYPE_ID, CATEGORY_ID, CREATOR_ID, ANALYTICS_ID, DATASET_ID, NAME)"
               + " values (100, 2, 1, 'p-bob', 7, 'ds1', 'Bob''s top report');"
               + " insert into analytics_conditions (ID, PERCENT_TOTAL_OPTION, SEQUENCE_NO, REPORT_ID) values (7, 'NONE', 1, 99), (8, 'NONE', 1, 7)");
      }

      ToolFixture.run(tmp.getRoot(), "YES\n", ValidationUtility.class, CREDENTIALS);

      // Condition 8 went with report 7, and condition 7 stayed with report 99.
      assertEquals(Arrays.asList("7|99"), rows(CONTROL_DB, "select ID, REPORT_ID from analytics_conditions"));
   }

   private String read(String prefix) throws Exception {
      // Output names are matched by prefix only, the rest of each name being unknown to the test;
      // the first match in listFiles order is read.
      for (File f : new File(tmp.getRoot(), "Output").listFiles()) {
         if (f.getName().startsWith(prefix)) {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
         }
      }
      throw new AssertionError("no Output/" + prefix + "*");
   }
}
