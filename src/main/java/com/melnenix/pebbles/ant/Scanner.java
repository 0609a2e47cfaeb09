package com.melnenix.pebbles.ant;

import com.melnenix.pebbles.app.BuildScanner;

import java.io.File;
import java.util.Date;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Static helpers that build a BuildScanner for either a named or a located database and run it
 * with timing output.
 */
public class Scanner {
  /**
   * Scans the archive into the given table of the named database.
   *
   * @param archive               The archive (zip, jar or directory tree) containing files to scan
   * @param databaseName          The name of the database to use.
   * @param outputLocation        The location of the database table files.
   * @param tableName             The name of the table to insert scanned stuff into.
   * @param dropExistingTable     If true, the table will be dropped before processing this file.
   * @param deepScanPatterns      A set of patterns indicating which files should be explored deeply (eg. zip, jar)
   * @param alwaysIncludePatterns Patterns of files/directories that should always be included.
   */
  public static void scan(File archive,
      String databaseName,
      File outputLocation,
      String tableName,
      boolean dropExistingTable,
      Set<Pattern> deepScanPatterns, Set<Pattern> alwaysIncludePatterns) {
    final BuildScanner scanner = new BuildScanner(archive, databaseName, outputLocation, tableName,
        dropExistingTable, deepScanPatterns, alwaysIncludePatterns);
    doScan(scanner, archive);
  }

  /**
   * Scans the archive into the given table of the database at the given location.
   *
   * @param archive               The archive (zip, jar or directory tree) containing files to scan
   * @param databaseLocation      The location of the database.
   * @param outputLocation        The location of the database table files.
   * @param tableName             The name of the table to insert scanned stuff into.
   * @param dropExistingTable     If true, the table will be dropped before processing this file.
   * @param deepScanPatterns      A set of patterns indicating which files should be explored deeply (eg. zip, jar)
   * @param alwaysIncludePatterns Patterns of files/directories that should always be included.
   */
  public static void scan(File archive,
      File databaseLocation,
      File outputLocation,
      String tableName,
      boolean dropExistingTable,
      Set<Pattern> deepScanPatterns, Set<Pattern> alwaysIncludePatterns) {
    final BuildScanner scanner = new BuildScanner(archive, databaseLocation, outputLocation, tableName,
        dropExistingTable, deepScanPatterns,
        alwaysIncludePatterns);
    doScan(scanner, archive);
  }

  /**
   * Shared by both scan forms; elapsed seconds are truncated by integer division.
   */
  private static void doScan(BuildScanner scanner, File archive) {
    System.out.println("About to scan [" + archive.getAbsolutePath() + "]");
    final long start = System.currentTimeMillis();
    System.out.println("Starting scanning at " + new Date());
    scanner.scan();
    System.out.println("Scan completed at " + new Date() + "  [" + ((System.currentTimeMillis() - start) /
        1000) + " seconds]");
  }
}
