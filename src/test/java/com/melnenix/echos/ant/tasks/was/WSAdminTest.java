/*
 * Drives the wsadmin Ant task with no server installed. With debug on, the task prints the command
 * line it builds, and printed captures System.out around the run so that line can be checked. One
 * test runs the "was" target of the example build from ToolFixture.exampleBuild. The other
 * configures a task by hand, with setNoWas, so the script goes straight to the jython main class.
 */
package com.melnenix.echos.ant.tasks.was;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.melnenix.tools.ToolFixture;

/** WebSphere is not here: the task is followed up to the command it starts (debug prints it). */
public class WSAdminTest {

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void runsTheScriptThroughTheProfilesWsadminWithItsArgs() throws Exception {
      String out = printed(ToolFixture.exampleBuild(tmp.getRoot()), null);

      String script = new File("src/test/resources/ant/hello.py").getAbsolutePath();
      // The command starts with wsadmin.sh under the was folder inside the temporary root,
      // followed by a -Xms1000m Java option.
      assertTrue(out, out.contains(new File(tmp.getRoot(), "was/bin/wsadmin.sh").getPath() + " -javaoption -Xms1000m"));
      // The target's arguments arrive as a single -c assignment that evaluates a dictionary
      // literal, after the -f script path.
      assertTrue(out, out.contains(" -profileName AppSrv01 -lang jython -conntype NONE -f " + script
            + " -c args = eval(\"\"\"{'greeting': 'hello','count': 3}\"\"\")"));
   }

   @Test
   public void withoutWebSphereProfileAndArgsJythonStillGetsTheScript() throws Exception {
      Project project = ToolFixture.exampleBuild(tmp.getRoot());
      WSAdmin task = (WSAdmin) project.createTask("wsadmin");
      task.setWasHome(new File(tmp.getRoot(), "was"));
      // With noWas set, no profile or args are given and the command becomes the jython main
      // class, with the script path as its argument.
      task.setNoWas(true);
      task.setScript(new File("src/test/resources/ant/hello.py").getAbsolutePath());

      String out = printed(project, task);

      assertTrue(out, out.contains("org.python.util.jython " + new File("src/test/resources/ant/hello.py").getAbsolutePath()));
   }

   /** Runs the example build's target "was", or the task, and returns what it printed. */
   private static String printed(Project project, WSAdmin task) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream stdout = System.out;
      // The stream flushes automatically, so every print reaches the buffer before it is read.
      System.setOut(new PrintStream(out, true));
      try {
         if (task == null) {
            project.executeTarget("was");
         } else {
            // Debug makes the task print the command it starts, and that printout is what the
            // assertions read.
            task.setDebug(true);
            task.setFailOnError(false);
            task.execute();
         }
      } finally {
         // System.out is restored in finally, so a failing build does not leave it redirected for
         // later tests.
         System.setOut(stdout);
      }
      return out.toString();
   }
}
