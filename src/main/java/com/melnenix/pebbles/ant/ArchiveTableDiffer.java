/*
 * An Ant task that scans two builds (archives or directory trees) into two tables of a text-table
 * database through Scanner, compares the tables with BuildDiffer, and writes a diff listing, a
 * patch, or both. Ant first calls the setters and addConfigured methods, which collect options and
 * regex strings into fields. execute then fills in default table names, table files and database
 * locations, compiles the patterns, scans the base build and then the target build, and passes the
 * one BuildDiffer to both the diff writer and PatchGenerator. Postprocessors registered through
 * addConfigured run on each file that PatchGenerator hands to postprocess.
 */
package com.melnenix.pebbles.ant;

import com.melnenix.pebbles.app.BuildDiffer;
import com.melnenix.pebbles.app.merge.PatchGenerator;
import com.melnenix.pebbles.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.RegularExpression;

/**
 * execute overwrites several fields with derived defaults (table names, table files, database
 * locations), so a second execute on the same instance starts from the values left by the first
 * run.
 */
public class ArchiveTableDiffer extends Task {

  //These are the build files
  private File baseBuild = null;
  /**
   * Both builds are required: execute calls exists() on each before doing anything else.
   */
  private File targetBuild = null;

  /**
   * Regexes for entries that the scan explores deeply. addDefaultPattern seeds it with each
   * non-directory build's own name, and explode elements add more; as a Set it collapses
   * duplicates.
   */
  private final Set<String> includeStrings = new HashSet<String>();//strings, compiled to patterns in execute()
  /**
   * Passed unchanged to both scans and to BuildDiffer.
   */
  private final Set<String> alwaysIncludeStrings = new HashSet<String>();
  /**
   * Read at the moment setBaseBuild or setTargetBuild runs, so it only affects builds set after
   * setUseDefaultPattern.
   */
  private boolean addTopLevelScanPattern = true;

  private boolean dropExistingTable = false;

  /**
   * The database is chosen either by this location or by databaseName. Whenever databaseLocation
   * is non-null, execute uses it and ignores the name.
   */
  private File databaseLocation = null;
  private String databaseName = null;
  private String baseTableName = null;
  private String targetTableName = null;

  /**
   * When both table files are set, their parent directories must equal databaseFilesLocation, or
   * execute fails.
   */
  private File targetTable = null;
  private File baseTable = null;
  private File databaseFilesLocation = null;

  //Out Files
  private File diffFile = null;
  private boolean useInMemoryDB = false;

  private File patchFile = null;

  private final List<Postprocessor> postprocessors = new ArrayList<Postprocessor>();

  /**
   * The property is set JVM-wide, so it also applies to any other code running in the same Ant
   * JVM.
   */
  public ArchiveTableDiffer() {
    //This allows full paths to tables!
    System.setProperty("textdb.allow_full_path", "true");
  }

  /* (non-Javadoc)
   * @see org.apache.tools.ant.Task#execute()
   */
  @Override
  public void execute() {

    if (!baseBuild.exists()) {
      throw new BuildException("baseBuild does not exist.");
    }

    if (!targetBuild.exists()) {
      throw new BuildException("targetBuild does not exist.");
    }

    // With no explicit name, the table is named after the build file minus its last extension,
    // e.g. app-1.2.zip gives app-1.2.
    this.baseTableName = (this.baseTableName == null ? getDefaultTableName(this.baseBuild) : this.baseTableName);
    this.targetTableName = (this.targetTableName == null ? getDefaultTableName(this.targetBuild) : this.targetTableName);

    // Resolution order is the base table's directory, then the target table's directory, then the
    // project base dir.
    if (this.databaseFilesLocation == null) {
      //Use the parent of the base or target table, or else the project base dir, as the database files location
      if (this.baseTable != null) {
        this.databaseFilesLocation = this.baseTable.getParentFile();
      } else if (this.targetTable != null) {
        this.databaseFilesLocation = this.targetTable.getParentFile();
      } else {
        this.databaseFilesLocation = getProject().getBaseDir();
      }
    }

    if (this.targetTable == null) {
      this.targetTable = new File(this.databaseFilesLocation, this.targetTableName);
    }

    if (this.baseTable == null) {
      this.baseTable = new File(this.databaseFilesLocation, this.baseTableName);
    }

    // File.equals compares paths as written, so db and /work/db count as different even if they
    // are the same directory. For example, tables /db/a and /db/b with location /db pass.
    if (!this.targetTable.getParentFile().equals(this.baseTable.getParentFile()) ||
        !this.targetTable.getParentFile().equals(this.databaseFilesLocation) ||
        !this.baseTable.getParentFile().equals(this.databaseFilesLocation)) {
      System.out.println("targetTableParent=" + this.targetTable.getParentFile());
      System.out.println("baseTableParent=" + this.baseTable.getParentFile());
      System.out.println("databaseFilesLocation=" + this.databaseFilesLocation.getParentFile());
      System.out.println("1" + !this.targetTable.getParentFile().equals(this.baseTable.getParentFile()));
      System.out.println("2" + !this.targetTable.getParentFile().equals(this.databaseFilesLocation));
      System.out.println("3" + !this.baseTable.getParentFile().equals(this.databaseFilesLocation));
      throw new BuildException("Target and base tables must be in the same location and must be in the specified " +
          "databaseFilesLocation.");
    }

    //Compile all pattern strings into a Set
    final Set<Pattern> deepScanPatterns = new HashSet<Pattern>();
    // Patterns are compiled only here, so a malformed regex from the build file surfaces as a
    // PatternSyntaxException during execute.
    for (final String s : this.includeStrings) {
      deepScanPatterns.add(Pattern.compile(s));
    }
    final Set<Pattern> alwaysIncludePatterns = new HashSet<Pattern>();
    for (final String s : this.alwaysIncludeStrings) {
      alwaysIncludePatterns.add(Pattern.compile(s));
    }

    //If a database location is not specified - use the default one.
    if (this.databaseLocation == null && this.databaseName == null) {
      if (this.useInMemoryDB) {
        this.databaseName = TemporaryDatabaseLocationFactory.getNewTemporaryName();
      } else {
        this.databaseLocation = new File(getProject().getBaseDir(), "hsqldb");
        if (!this.databaseLocation.exists() && !this.databaseLocation.mkdir()) {
          throw new BuildException("Could not create hsqldb location [" + this.databaseLocation + "]");
        }
        this.databaseLocation = new File(this.databaseLocation, "hsqldb");
      }
    }

    // Checked before scanning, so a task with no output configured fails before the costly scans
    // run.
    if (this.diffFile == null && this.patchFile == null) {
      throw new BuildException("Nothing to do.  At least one of diffFile or patchFile must be specified.");
    }

    BuildDiffer differ;
    long start = System.currentTimeMillis();
    System.out.println("Starting diff generation at " + new Date());
    if (this.baseBuild != null) {
      if (this.databaseLocation != null) {
        // Both scans share the same patterns and drop flag. The base table is filled before the
        // target table.
        Scanner.scan(this.baseBuild, this.databaseLocation, this.databaseFilesLocation, this.baseTableName,
            this.dropExistingTable, deepScanPatterns, alwaysIncludePatterns);
      } else {
        Scanner.scan(this.baseBuild, this.databaseName, this.databaseFilesLocation, this.baseTableName,
            this.dropExistingTable, deepScanPatterns, alwaysIncludePatterns);
      }
    }
    if (this.targetBuild != null) {
      if (this.databaseLocation != null) {
        Scanner.scan(this.targetBuild, this.databaseLocation, this.databaseFilesLocation, this.targetTableName,
            this.dropExistingTable, deepScanPatterns, alwaysIncludePatterns);
      } else {
        Scanner.scan(this.targetBuild, this.databaseName, this.databaseFilesLocation, this.targetTableName,
            this.dropExistingTable, deepScanPatterns, alwaysIncludePatterns);
      }
    }

    //Compares the base and target tables
    differ = (this.databaseLocation != null ? new BuildDiffer(this.databaseLocation, this.databaseFilesLocation,
        this.baseTableName, this.targetTableName, alwaysIncludePatterns) : new BuildDiffer(this.databaseName,
        this.databaseFilesLocation, this.baseTableName, this.targetTableName, alwaysIncludePatterns));

    try {
      // Integer division truncates, e.g. 1500 bytes prints 1KB and anything under 1024 bytes
      // prints 0KB.
      System.out.println("Size of new/modified files is " + (Math.abs(differ.getDeltaBytes()) / 1024) + "KB ");
    } catch (final SQLException e) {
      e.printStackTrace();
      throw new BuildException("Error getting delta bytes", e);
    }

    if (this.diffFile != null) {
      PrintWriter out = null;
      // An existing diff file fails the build rather than being overwritten.
      if (this.diffFile.exists()) {
        throw new BuildException("Output file already exists. [" + this.diffFile.getAbsolutePath() + "].");
      }
      try {
        out = new PrintWriter(new FileOutputStream(this.diffFile));

        try {
          final Collection<String> modifiedFiles = differ.getModifiedFiles();
          // Each line reads operation,path: ~ for modified, + for new and - for removed, written
          // in that order.
          writeToFile(out, "~", modifiedFiles);
        } catch (final SQLException e) {
          e.printStackTrace();
          throw new BuildException("Error getting modified files", e);
        }

        try {
          final Collection<String> newFiles = differ.getNewFiles();
          writeToFile(out, "+", newFiles);
        } catch (final SQLException e) {
          e.printStackTrace();
          throw new BuildException("Error getting new files", e);
        }
        try {
          final Collection<String> removedFiles = differ.getRemovedFiles();
          writeToFile(out, "-", removedFiles);
        } catch (final SQLException e) {
          e.printStackTrace();
          throw new BuildException("Error getting removed files", e);
        }

      } catch (final Exception e) {
        // Any failure, including the BuildExceptions thrown above, lands here. The partial diff
        // file is deleted and the failure rethrown; out is nulled so the finally block does not
        // flush into it.
        out = null;
        IOUtil.delete(this.diffFile);
        throw new BuildException("Failed to write output to [" + this.diffFile.getAbsolutePath() + "]", e);
      } finally {
        // On success the writer is flushed and closed here.
        if (out != null) {
          out.flush();
          out.close();
        }
      }
    }

    System.out.println("Diff operation completed at " + new Date() + "  [" + ((System.currentTimeMillis() - start) /
        1000) + " seconds]");

    //If this is present, the patch generation should also occur.
    if (this.patchFile != null) {
      // Unlike an existing diff file, an existing patch file only skips patch generation. The
      // diff, if requested, has already been written.
      if (this.patchFile.exists()) {
        System.out.println("Patch file already exists at [" + this.patchFile.getAbsolutePath() + "].  " +
            "Skipping patch file generation.");
        return;
      }
      start = System.currentTimeMillis();
      System.out.println("Starting patch generation at " + new Date());

      // The generator works from the target build and the same differ. Its postprocess hook runs
      // every registered Postprocessor on each file, in registration order.
      final PatchGenerator pg = new PatchGenerator(this.targetBuild, differ, this.patchFile) {
        @Override
        public void postprocess(File f) {
          if (ArchiveTableDiffer.this.postprocessors != null) {
            for (final Postprocessor p : ArchiveTableDiffer.this.postprocessors) {
              p.postprocess(f);
            }
          }
        }
      };
      pg.run();
      System.out.println("Patch generation completed at " + new Date() + "  [" + ((System.currentTimeMillis() -
          start) / 1000) + " seconds]");

    }

  }

  /**
   * Reuses one StringBuilder across records, and writes nothing for an empty collection.
   */
  private void writeToFile(final PrintWriter out, String operation, final Collection<String> records) throws
      IOException {
    final StringBuilder sb = new StringBuilder();
    for (final String record : records) {
      sb.setLength(0);
      sb.append(operation).append(',').append(record);
      out.println(sb.toString());
    }
  }

  private String getDefaultTableName(final File archive) {
    String defaultName = archive.getName();
    final int idx = defaultName.lastIndexOf('.');
    // Requiring idx > 0 keeps dot-leading names whole, e.g. .build stays .build, while a name with
    // no dot is returned unchanged.
    if (idx > 0) {
      defaultName = defaultName.substring(0, idx);
    }
    return defaultName;
  }

  /**
   * Besides storing the build, this adds its default deep-scan pattern.
   */
  public void setBaseBuild(final File archive) {
    this.baseBuild = archive;
    addDefaultPattern(this.baseBuild);
  }

  public void setTargetBuild(final File archive) {
    this.targetBuild = archive;
    addDefaultPattern(this.targetBuild);
  }

  private void addDefaultPattern(final File archive) {
    // Directories get no pattern. For app.zip the pattern is .*app.zip$, where the unescaped dot
    // matches any character.
    if (this.addTopLevelScanPattern && !archive.isDirectory()) {
      this.includeStrings.add(".*" + archive.getName() + "$");
    }
  }

  /**
   * Location of the database table files.  The base and target tables must be
   * located directly in this directory.
   */
  public void setDatabaseFilesLocation(File outputDir) {
    this.databaseFilesLocation = outputDir;
  }

  public void setDiffFile(File location) {
    this.diffFile = location;
  }

  public void setBaseTableName(final String tableName) {
    this.baseTableName = tableName;
  }

  /**
   * Sets the table name to the file's full name, extension kept. A setTargetTableName call made
   * afterwards overrides it, while one made before is lost.
   */
  public void setTargetTable(File table) {
    setTargetTableName(table.getName());
    this.targetTable = table;
  }

  public void setTargetTableName(final String tableName) {
    this.targetTableName = tableName;
  }

  /**
   * Same as setTargetTable: the name comes from the file name, and order relative to
   * setBaseTableName decides which name wins.
   */
  public void setBaseTable(File table) {
    setBaseTableName(table.getName());
    this.baseTable = table;
  }

  /**
   * Takes precedence over databaseName in execute.
   */
  public void setDatabaseLocation(final File location) {
    this.databaseLocation = location;
  }

  public void setDatabaseName(final String name) {
    this.databaseName = name;
  }

  /**
   * Only consulted when neither databaseLocation nor databaseName is set.
   */
  public void setUseInMemoryDB(boolean useInMem) {
    this.useInMemoryDB = useInMem;
  }

  /**
   * If true, the table created in the database will be dropped before processing files.  Defaults to
   * false - don't drop the table.
   */
  public void setDropExistingTable(boolean doDrop) {
    this.dropExistingTable = doDrop;
  }

  /**
   * If true, the regular expression that is composed of the base and target build file names will be added to the
   * explode patterns.  The default is true.
   */
  public void setUseDefaultPattern(boolean useDefPattern) {
    addTopLevelScanPattern = useDefPattern;
  }

  public void setPatchFile(File location) {
    this.patchFile = location;
  }

  public void addConfiguredExplode(RegularExpression regex) {
    // The pattern text is resolved against the project before it is stored. A repeated pattern is
    // ignored.
    final String pattern = regex.getPattern(getProject());
    if (!this.includeStrings.contains(pattern)) {
      this.includeStrings.add(pattern);
    }
  }

  public void addConfiguredAlwaysinclude(RegularExpression regex) {
    // Always-include patterns reach both scans and the differ.
    final String pattern = regex.getPattern(getProject());
    if (!this.alwaysIncludeStrings.contains(pattern)) {
      this.alwaysIncludeStrings.add(pattern);
    }
  }

  public void addConfigured(Postprocessor p) {
    // The project is set so the postprocessor can use it. List order is the order in which
    // postprocessors run.
    p.setProject(getProject());
    this.postprocessors.add(p);
  }
}
