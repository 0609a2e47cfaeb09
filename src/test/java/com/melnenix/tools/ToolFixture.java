package com.melnenix.tools;

import static org.junit.Assume.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * The databases and runs of the command-line tools' tests. The control database tools_test is made from the
 * project's schema (src/main/resources/sql/*.sql, in name order) and src/test/resources/tools/control-rows.sql,
 * the cube database tools_test_cube from tools/cube.sql; both on the project's MariaDB (127.0.0.1:3307, sdm).
 * The test class path's db.properties, controldbValidation.properties and cognosSecurity.properties point the
 * tools at them. A tool runs in a JVM of its own (the tools end with System.exit and write into their working
 * folder), with the test class path, given a folder, its standard input, -D settings and arguments.
 */
public final class ToolFixture {

   /**
    * The trailing slash lets a database name be appended. An empty name connects to the server
    * alone, as the drop and create statements need.
    */
   public static final String URL = "jdbc:mysql://127.0.0.1:3307/";
   public static final String CONTROL_DB = "tools_test";
   public static final String CUBE_DB = "tools_test_cube";
   /** the MariaDB account the tools are started with (-DuserName, -Dpassword) */
   public static final String[] CREDENTIALS = { "-DuserName=sdm", "-Dpassword=sdm" };

   private ToolFixture() {
   }

   /** Makes both databases anew; skips the test where the project's schema files are not there. */
   public static void createDatabases() throws Exception {
      File[] schema = new File("src/main/resources/sql").listFiles(new java.io.FilenameFilter() {
         public boolean accept(File dir, String name) {
            return name.endsWith(".sql");
         }
      });
      // listFiles returns null for a missing folder. The assumption then skips the test instead of
      // failing it.
      assumeTrue("no schema under src/main/resources/sql", schema != null && schema.length > 0);
      // Files sort by path, so the scripts run in name order, with a numbered prefix such as 06-
      // deciding which comes first.
      Arrays.sort(schema);
      try (Connection c = connect(""); Statement s = c.createStatement()) {
         // Both databases are dropped before either is created, so every run starts from empty
         // databases.
         s.execute("DROP DATABASE IF EXISTS " + CONTROL_DB);
         s.execute("DROP DATABASE IF EXISTS " + CUBE_DB);
         s.execute("CREATE DATABASE " + CONTROL_DB);
         s.execute("CREATE DATABASE " + CUBE_DB);
      }
      try (Connection c = connect(CONTROL_DB); Statement s = c.createStatement()) {
         for (File f : schema) {
            // Each file is sent as one string of many statements, which works only because connect
            // sets allowMultiQueries.
            s.execute(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
         }
         // @cube@ becomes tools_test_cube, so the control rows name the cube database made below.
         s.execute(resource("/tools/control-rows.sql").replace("@cube@", CUBE_DB));
      }
      try (Connection c = connect(CUBE_DB); Statement s = c.createStatement()) {
         s.execute(resource("/tools/cube.sql"));
      }
   }

   /** A connection to the database (multi-statement scripts allowed). */
   public static Connection connect(String database) throws SQLException {
      return DriverManager.getConnection(URL + database + "?allowMultiQueries=true", "sdm", "sdm");
   }

   /**
    * The example build of the Ant tasks (src/test/resources/ant/build.xml), its output under the folder, as
    * Ant's Main sets a build up.
    */
   public static Project exampleBuild(File out) {
      File buildFile = new File("src/test/resources/ant/build.xml").getAbsoluteFile();
      Project project = new Project();
      // This is a user property, set before init and configure, so a property task in the build
      // file cannot override it.
      project.setUserProperty("out", out.getPath());
      project.init();
      // the build file's folder, as for Ant's Main (Surefire's system property basedir would win otherwise)
      project.setBasedir(buildFile.getParent());
      ProjectHelper.configureProject(project, buildFile);
      return project;
   }

   /** The rows of a query, each as its columns joined by '|'. */
   public static List<String> rows(String database, String sql) throws SQLException {
      List<String> rows = new ArrayList<String>();
      try (Connection c = connect(database); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
         while (rs.next()) {
            StringBuilder row = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
               // A SQL NULL is appended as the text "null": columns 1, NULL and x give "1|null|x".
               row.append(i > 1 ? "|" : "").append(rs.getString(i));
            }
            rows.add(row.toString());
         }
      }
      return rows;
   }

   public static String resource(String name) throws Exception {
      // A missing resource yields null here, which fails in readAll.
      try (InputStream in = ToolFixture.class.getResourceAsStream(name)) {
         return new String(readAll(in), StandardCharsets.UTF_8);
      }
   }

   /**
    * Runs the main class in a new JVM in the folder and returns its standard output and error.
    * @param options -D options and, after them, the program's arguments (those not starting with -D)
    */
   public static String run(File dir, String input, Class<?> main, String... options) throws Exception {
      List<String> command = new ArrayList<String>();
      command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
      command.add("-cp");
      command.add(System.getProperty("java.class.path"));
      List<String> args = new ArrayList<String>();
      // -D options go before the main class as JVM settings. The others follow it as program
      // arguments, in their given order.
      for (String option : options) {
         (option.startsWith("-D") ? command : args).add(option);
      }
      command.add(main.getName());
      command.addAll(args);
      // Standard error is merged, so one stream holds all the output and the child cannot stall on
      // an unread error pipe.
      Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
      // Closing stdin after the input lets a tool that reads to the end of its input finish.
      try (OutputStream stdin = p.getOutputStream()) {
         stdin.write(input.getBytes(StandardCharsets.UTF_8));
      }
      // All output is read before waitFor, so the child never blocks on a full pipe. The exit code
      // is not checked.
      byte[] out = readAll(p.getInputStream());
      p.waitFor();
      return new String(out, StandardCharsets.UTF_8);
   }

   private static byte[] readAll(InputStream in) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0;) {
         out.write(buf, 0, n);
      }
      return out.toByteArray();
   }
}
