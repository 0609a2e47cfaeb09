package com.melnenix.controldb.validation;

import static com.melnenix.tools.ToolFixture.CONTROL_DB;
import static com.melnenix.tools.ToolFixture.CREDENTIALS;
import static com.melnenix.tools.ToolFixture.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.melnenix.tools.ToolFixture;

public class ValidationUtilityTest {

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
      assertTrue(report, report.matches("(?s).*bm-bob +Bookmark +Bob's view +bob +Created by Disabled User.*"));
      assertTrue(report, !report.contains("bm-alice"));
      String script = read("controldbdeletequery_");
      assertTrue(script, script.contains("DELETE FROM obj_em_bookmark   where `EM_BOOKMARK_ID`='bm-bob';"));
      assertEquals(Arrays.asList("bm-alice|1", "bm-bob|1"), rows(CONTROL_DB, BOOKMARKS));
   }

   @Test
   public void yesRunsTheDeleteScript() throws Exception {
      String out = ToolFixture.run(tmp.getRoot(), "YES\n", ValidationUtility.class, CREDENTIALS);

      assertTrue(out, out.contains("Program Terminated"));
      assertEquals(Arrays.asList("bm-alice|1"), rows(CONTROL_DB, BOOKMARKS));
   }

   private String read(String prefix) throws Exception {
      for (File f : new File(tmp.getRoot(), "Output").listFiles()) {
         if (f.getName().startsWith(prefix)) {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
         }
      }
      throw new AssertionError("no Output/" + prefix + "*");
   }
}
