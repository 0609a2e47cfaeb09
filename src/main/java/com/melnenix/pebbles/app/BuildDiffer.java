package com.melnenix.pebbles.app;

import com.melnenix.pebbles.app.db.DatabaseManager;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Scans and computes the differences between two builds. The differences are
 * stored into the database using SQL queries and retrieved using JDBC
 * operations.
 * 
 * @see BuildScanner
 */
public class BuildDiffer {

    /**
     * The location on the filesystem of the database storing the results of
     * this diff; may be the same as tableLocation.
     */
    private final File databaseLocation;
    
    /**
     * The name of the database that this results will be stored in.
     * Either databaseName or databaseLocation must be NULL.
     */
    private final String databaseName;

    /**
     * The location on the filesystem where the tables representing the results
     * of this diff are located.
     */
    private final File tableLocation;

    /**
     * The database connection.
     */
    private final DatabaseManager database;

    /**
     * The name of the table where results representing the base build of the
     * diff are stored.
     */
    private final String baseTableName;

    /**
     * The name of the table where results representing the target build of the
     * diff are stored.
     */
    private final String targetTableName;
    
    /**
     * True iff scan required.
     */
    private boolean needScan = false;
    
    /**
     * This is only necessary the first time the diff is run on
     * a non-pre-scanned table.
     * @see BuildScanner
     */
    private Set<Pattern> extractPatterns = null;
    
    /**
     * Patterns for files that should be included by default during fanout.
     */
    private final Set<Pattern> alwaysIncludePatterns;
    
    /**
     * This is only necessary the first time the diff is run on
     * a non-pre-scanned table.
     * @see BuildScanner
     */
    private File baseBuild = null;
    
    /**
     * This is only necessary the first time the diff is run on
     * a non-pre-scanned table.
     * @see BuildScanner
     */
    private File targetBuild = null;
    
    /**
     * This is only necessary the first time the diff is run on
     * a non-pre-scanned table.
     * @see BuildScanner
     */
    private boolean dropOldTables = false;

    /**
     * @param databaseLocation
     *            The folder that contains the database.
     * @param tableLocation
     *            The location of the tables; defaults to the database location.
     * @param baseTableName
     *            The name of the base build table.
     * @param targetTableName
     *            The name of the target build table.
     * @param alwaysIncludePatterns
     *            Patterns for files that should always be included.
     */
    public BuildDiffer(final File databaseLocation, final File tableLocation, final String baseTableName,
            final String targetTableName, final Set<Pattern> alwaysIncludePatterns) {
        this(databaseLocation, null, tableLocation, baseTableName, targetTableName, alwaysIncludePatterns);
    }
    
    public BuildDiffer(final String databaseName, final File tableLocation, final String baseTableName,
            final String targetTableName, final Set<Pattern> alwaysIncludePatterns) {
        this(null, databaseName, tableLocation, baseTableName, targetTableName, alwaysIncludePatterns);
    }
    
    private BuildDiffer(final File databaseLocation, final String databaseName, final File tableLocation, final String baseTableName,
            final String targetTableName, final Set<Pattern> alwaysIncludePatterns) {
        this.databaseLocation = databaseLocation;
        // A null table location falls back to the database location, so callers may pass null when
        // both live in one folder.
        this.tableLocation = tableLocation == null ? databaseLocation : tableLocation;
        this.baseTableName = baseTableName;
        this.targetTableName = targetTableName;
        this.needScan = false;
        this.alwaysIncludePatterns = alwaysIncludePatterns;
        this.databaseName = databaseName;
        // Exactly one of the two constructors sets databaseLocation; the other leaves it null, so
        // a non-null location selects the file-based instance and the name is ignored.
        this.database = databaseLocation != null ? 
                DatabaseManager.getInstance(databaseLocation) : 
                DatabaseManager.getInstance(databaseName, tableLocation);
    }
    
    /**
     * Convenience constructor that incorporates {@link BuildScanner},
     * but keeps scanning and diffing decoupled.
     * @see BuildScanner
     * @param databaseLocation
     * @param tableLocation
     * @param baseBuild
     * @param baseTableName
     * @param targetBuild
     * @param targetTableName
     * @param extractPatterns
     * @param alwaysIncludePatterns
     */
    public BuildDiffer(final File databaseLocation, final File tableLocation,
            final File baseBuild, final String baseTableName,
            final File targetBuild, final String targetTableName,
            final Set<Pattern> extractPatterns, final Set<Pattern> alwaysIncludePatterns) {
        // Delegates to the file-location constructor, so this path never sets databaseName and the
        // scanner is always built with a file location.
        this(databaseLocation, tableLocation, baseTableName, targetTableName, alwaysIncludePatterns);
        this.baseBuild = baseBuild;
        this.targetBuild = targetBuild;
        this.extractPatterns = extractPatterns;
        // Set last so the scan uses the build folders and patterns assigned just above; the first
        // query triggers it.
        this.needScan = true;
    }
    
    /**
     * This is only meaningful during the scanning phase.
     * @see BuildScanner
     * @param doDrop
     */
    public synchronized void setDropOldTables(boolean doDrop) {
        this.dropOldTables = doDrop;
    }

    /**
     * Queries for and returns the total number of bytes that is new to the 
     * target build in the patch - this includes the number of bytes for all new files 
     * (files in the target but not in the base) and the bytes for modified files.
     * 
     * @return The number of bytes represented by the patch.
     * @throws SQLException
     *             Should an error occur while computing the delta bytes.
     */
    public long getDeltaBytes() throws SQLException {
        // Scans before querying, because the two tables may not exist or be filled until then.
        this.scanIfNecessary();
        long total = 0;

        // This query will find all new files in the target table
        Statement s = null;
        ResultSet rs = null;
        try {
            s = this.database.getConnection().createStatement();
            
            // Counts sizes of paths present only in the target table. SUM over no rows yields SQL
            // NULL, which getLong reads as 0, so an empty result adds nothing.
            final String newFileSql = "SELECT SUM(SIZE) as SIZE FROM " + this.getTargetTableName()
                    + " t1 WHERE NOT EXISTS (SELECT * FROM " + this.getBaseTableName()
                    + " t2 WHERE t2.PATH = t1.PATH)";
            rs = s.executeQuery(newFileSql);
            // The aggregate returns a single row; the loop only guards against an empty result
            // set.
            while (rs.next()) {
                total = total + Long.valueOf(rs.getLong("SIZE"));
            }
        } catch (SQLException e) {
            // Rethrown unchanged; the finally block still closes the result set and statement
            // before the exception leaves.
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
                rs = null;
            }
            if (s != null) {
                s.close();
                s = null;
            }
        }

        // This query will find all modified files between the two tables
        final String modifiedFileSql = "SELECT SUM(t2.SIZE) as SIZE FROM " + this.getBaseTableName()
                + " t1, " + this.getTargetTableName() + " t2 WHERE t1.PATH = t2.PATH AND t1.CHECKSUM <> t2.CHECKSUM";
        try {
            s = this.database.getConnection().createStatement();
            rs = s.executeQuery(modifiedFileSql);

            while (rs.next()) {
                total = total + rs.getLong("SIZE");
            }
        } catch (SQLException e) {
            throw e;
        } finally {
            if (rs != null)
                rs.close();
            if (s != null)
                s.close();
        }
        
        // we're done with this diff - close the database
        this.database.close();
        return total;
    }

    /**
     * Queries the table and returns a list of name paths that are represented
     * in the target patch but not in the base build.
     * 
     * @return A collection of the new file path names.
     * @throws SQLException
     *             Should an error occur.
     */
    public Collection<String> getNewFiles() throws SQLException {
        // Paths in the target table with no row of the same path in the base table.
        final String sql = "SELECT PATH FROM " + this.getTargetTableName()
                + " t1 WHERE NOT EXISTS (SELECT * FROM " + this.getBaseTableName()
                + " t2 WHERE t2.PATH = t1.PATH)";
        return this.executeForField(sql, "PATH", false);
    }
    
    /**
     * Queries the table and returns a list of name paths that are represented
     * in both the target patch as well as the base build but with modifications
     * made (i.e. checksums do not match).
     * 
     * @return A collection of the modified file path names.
     * @throws SQLException
     *             Should an error occur.
     */
    public Collection<String> getModifiedFiles() throws SQLException {
        // Base and patch checksums are selected but only PATH is read here.
        final String sql = "SELECT t1.PATH AS PATH"
                + ", t1.CHECKSUM AS BASE_CS, t2.CHECKSUM AS PATCH_CS FROM "
                + this.getBaseTableName() + " t1, " + this.getTargetTableName()
                + " t2 WHERE t1.PATH = t2.PATH AND t1.CHECKSUM <> t2.CHECKSUM";
        return this.executeForField(sql, "PATH", false);
    }

    /**
     * Returns a list of all files that are marked always-include.
     * @return A collection of the always-include file path names.
     * @throws SQLException
     *             Should an error occur.
     */
    public Collection<String> getAlwaysIncludedFiles() throws SQLException {
        final String sql = "SELECT PATH FROM " + this.getTargetTableName()
                + " WHERE ALWAYSINCLUDE = 'TRUE'";
        return this.executeForField(sql, "PATH", false);
    }


    /**
     * Queries the table and returns a list of name paths that are represented
     * in the base build but not in the target build.
     * 
     * @return A collection of the removed file path names.
     * @throws SQLException
     *             Should an error occur.
     */
    public Collection<String> getRemovedFiles() throws SQLException {
        final String sql = "SELECT PATH FROM " + this.getBaseTableName()
                + " t1 WHERE NOT EXISTS (SELECT * FROM " + this.getTargetTableName()
                + " t2 WHERE t2.PATH = t1.PATH)";
        return this.executeForField(sql, "PATH", false);
    }
    
    /**
     * Queries the table and returns the path and checksum fields for the new
     * files in the patch that were not found in the base build.
     * 
     * @param fanoutAlways whether to include always included files
     * @return The path and hashes as a collection of a collection.
     * @throws SQLException
     *             Should an error occur.
     */
    public Collection<List<String>> getNewFilesWithHashes(boolean fanoutAlways) throws SQLException {
        
        // The trailing OR makes the WHERE clause "ALWAYSINCLUDE = 'TRUE' OR NOT EXISTS (...)", so
        // always-include rows are returned even when the path is unchanged. The empty alternative
        // leaves only the NOT EXISTS test.
        final String alwaysIncludedClause = (fanoutAlways) ?
                " ALWAYSINCLUDE = 'TRUE' OR " : "";
        
        final String newFilesSql = "SELECT PATH, CHECKSUM FROM "
                + this.getTargetTableName()+ " t1 WHERE " + alwaysIncludedClause + " NOT EXISTS"
                + " (SELECT * FROM " + this.getBaseTableName()
                + " t2 WHERE t2.PATH = t1.PATH)";
        final Collection<List<String>> deltaFilesWithHashes = this.executeForFields(newFilesSql, "PATH",
                "CHECKSUM");
        // Read-only view over a list built fresh for this call.
        return Collections.unmodifiableCollection(deltaFilesWithHashes);
    }

    /**
     * Queries the table and returns the path and checksum fields for files that
     * are represented in both the target patch as well as the base build but 
     * with modifications made (i.e. checksums do not match). The file path and
     * the patch file checksum value are the values returned.
     * 
     * @return A two-level collection; the outer level is the collection of
     *         information for divergent files - each element in the outer
     *         collection represents a single divergent file. The inner
     *         collection is a two-element list where the first element is the
     *         full path of the divergent file and the second element is the
     *         checksum of the file as it is represented in the patch.
     * @throws SQLException
     *             Should an error occur.
     */
    public Collection<List<String>> getModifiedFilesWithHashes() throws SQLException {
        
        final String modifiedFilesSql = "SELECT t1.PATH AS PATH"
                + ", t1.CHECKSUM AS BASE_CS, t2.CHECKSUM AS PATCH_CS FROM "
                + this.getBaseTableName() + " t1, " + this.getTargetTableName()
                + " t2 WHERE t1.PATH = t2.PATH AND t1.CHECKSUM <> t2.CHECKSUM";
        // PATCH_CS is the target-side checksum, so callers receive the checksum from the patch
        // build, not from the base.
        final Collection<List<String>> deltaFilesWithHashes = this.executeForFields(modifiedFilesSql, "PATH",
                "PATCH_CS");
        return Collections.unmodifiableCollection(deltaFilesWithHashes);
    }
    
    /**
     * Queries the target table and returns a collection of collection
     * containing the path and hash of any always-include files in the patch.
     * @return A two-level collection; each element in the outer collection
     *         represents a single always-include file. The inner
     *         collection is a two-element list where the first element is the
     *         full path of the file and the second element is the
     *         checksum of the file as it is represented in the patch.
     * @throws SQLException
     */
    public Collection<List<String>> getAlwaysIncludedFilesWithHashes() throws SQLException {
        final String sql = "SELECT PATH, CHECKSUM FROM "
                + this.getTargetTableName()
                + " WHERE ALWAYSINCLUDE = 'TRUE'";
        
        final Collection<List<String>> alwaysIncludedFilesWithHashes = 
                executeForFields(sql, "PATH", "CHECKSUM");
        
        return Collections.unmodifiableCollection(alwaysIncludedFilesWithHashes);
    }
    
    /**
     * Queries the table and returns all files in the base build.
     * @return A collection of file paths for all files in the base build.
     * @throws SQLException
     *             Should an error occur.
     */
    public Collection<String> getBaseFiles() throws SQLException {
        final String sql = "SELECT PATH FROM " + this.getBaseTableName();
        return this.executeForField(sql, "PATH", false);
    }
    
    public Collection<String> getBaseExpandedPaths() throws SQLException {
        return this.getExpandedPaths(getBaseTableName());
    }
    
    public Collection<String> getTargetExpandedPaths() throws SQLException {
        return this.getExpandedPaths(getTargetTableName());
    }
    
    private Collection<String> getExpandedPaths(final String tableName) throws SQLException {
        // Only rows whose EXPANDED column holds the string 'TRUE' are returned.
        final String sql = "SELECT PATH FROM " + tableName + " WHERE EXPANDED = 'TRUE'";
        return this.executeForField(sql, "PATH", false);
    }

    /**
     * Executes a field retrieval query and returns the data as collection.
     * 
     * @param sql
     *            The SQL query.
     * @param field
     *            The name of the field from which data will be returned.
     * @param allowNull
     *            true to allow null path values (i.e. some archive nodes)
     * @return The constructed collection; the collection will be empty if the
     *         underlying result set is empty.
     * @throws SQLException
     *             Should an error occur.
     */
    private Collection<String> executeForField(final String sql, final String field,
            final boolean allowNull) throws SQLException {
        // Each query entry point scans first; after the first call needScan is false, so the scan
        // runs once per instance.
        this.scanIfNecessary();
        final Collection<String> result = new ArrayList<String>();
        Statement s = null;
        ResultSet rs = null;
        try {
            s = this.database.getConnection().createStatement();
            rs = s.executeQuery(sql);
            while (rs.next()) {
                final String path = rs.getString(field);
                // A null value fails the whole query unless allowNull is set; every caller in this
                // class passes false.
                if (path == null && !allowNull) {
                    throw new IllegalStateException("Query returned null [" + field + "]");
                }
                else {
                    result.add(path);
                }
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (s != null) {
                s.close();
            }
        }
        // we're done with this diff - close the database
        this.database.close();
        return result;
    }

    /**
     * Executes a field retrieval query and returns the data as collection of
     * collection.
     * 
     * @param sql
     *            The SQL query.
     * @param fields
     *            The names of the fields from which data will be returned.
     * @return The constructed collection; the collection will be empty if the
     *         underlying result set is empty.
     * @throws SQLException
     *             Should an error occur.
     */
    private Collection<List<String>> executeForFields(final String sql, final String... fields)
            throws SQLException {
        this.scanIfNecessary();
        final Collection<List<String>> result = new ArrayList<List<String>>();
        Statement s = null;
        ResultSet rs = null;
        try {
            s = this.database.getConnection().createStatement();
            rs = s.executeQuery(sql);
            while (rs.next()) {
                // Values are in the order of the fields argument, for example [PATH, CHECKSUM]; a
                // column value may be null here, since no null check is made.
                final List<String> record = new ArrayList<String>();
                for (String field : fields) {
                    record.add(rs.getString(field));
                }
                result.add(record);
            }
            
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (s != null) {
                s.close();
            }
        }
        
        // we're done with this diff - close the database
        this.database.close();
        return result;
    }
    
    /**
     * Run a build scan if necessary (i.e. convenience constructor was used).
     * @see BuildScanner
     */
    private synchronized void scanIfNecessary() {
        // Synchronized so that concurrent first queries cannot both start the two scans.
        if (this.needScan) {
            try {
                // The base build is scanned before the target; both scans use the same drop flag
                // and patterns.
                BuildScanner scanner = new BuildScanner(baseBuild, 
                        databaseLocation, tableLocation, this.getBaseTableName(), 
                        dropOldTables, extractPatterns, alwaysIncludePatterns);
                scanner.scan();
                scanner = new BuildScanner(targetBuild,
                        databaseLocation, tableLocation, this.getTargetTableName(), 
                        this.dropOldTables, extractPatterns, alwaysIncludePatterns);
                scanner.scan();
            }
            catch (Exception e) {
                // Any scan failure is wrapped unchecked, and needScan stays true, so the next
                // query retries the scan.
                throw new RuntimeException("Error scanning builds.", e);
            }
        }
        // Reached only when no exception was thrown, so a failed scan is not marked as done.
        this.needScan = false;
    }

    /**
     * Accessor for {@link BuildDiffer#baseTableName}.
     * 
     * @return The baseTableName
     */
    private String getBaseTableName() {
        return this.baseTableName;
    }

    /**
     * Accessor for {@link BuildDiffer#targetTableName}.
     * 
     * @return The targetTableName
     */
    private String getTargetTableName() {
        return this.targetTableName;
    }

}
