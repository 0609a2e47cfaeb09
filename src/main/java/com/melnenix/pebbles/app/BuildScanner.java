package com.melnenix.pebbles.app;

import com.melnenix.pebbles.app.db.FileSystemHierarchyTableBuilder;
import com.melnenix.pebbles.meta.FlattenedArtifactHashGenerator;

import java.io.File;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Scans a build and stores the results in a database; results are
 * stored in a table according to the param {@code tableName}.
 * 
 * @see BuildDiffer, {@link FlattenedArtifactHashGenerator}
 */
public class BuildScanner {
    
    /**
     * Root of the build being scanned; required, as checked in the constructor.
     */
    private final File buildLocation;
    
    /**
     * The database location; may be the same as the table location.
     */
    private final File databaseLocation;
    
    /**
     * The directory which will contain the results of this scan;
     */
    private final File tableLocation;
    
    /**
     * The name of the table which will store this scan;
     */
    private final String tableName;
    
    /**
     * When true, the builder drops an existing table of this name first.
     */
    private final boolean dropExistingTable;
    
    /**
     * Patterns for zip files that are fully expanded and hashed rather than treated as single
     * files.
     */
    private final Set<Pattern> deepScanPatterns;
    
    private final Set<Pattern> alwaysIncludePatterns;
    
    private final String databaseName;
    
    /**
     * @param buildLocation Location of build to scan.
     * @param database Database name that contains tableName
     * @param tableLocation Location of tableName's database
     * @param tableName name of this database table
     * @param dropExistingTable drop this table if it already exists?
     * @param deepScanPatterns Set of Patterns for zip files that
     *      should be deeply scanned (fully expanded and hashed)
     * @param alwaysIncludePatterns Set of patterns for files that
     *      should by default always be included during fanout.
     */
    public BuildScanner(final File buildLocation, final String database,
            final File tableLocation, final String tableName, 
            final boolean dropExistingTable, final Set<Pattern> deepScanPatterns,
            final Set<Pattern> alwaysIncludePatterns) {
        
        // Delegates with a null database location, so scan() builds the table through the database
        // name.
        this(buildLocation, null, database, tableLocation, tableName,
                dropExistingTable, deepScanPatterns, alwaysIncludePatterns);
    }

    /**
     * @param buildLocation Location of build to scan.
     * @param databaseLocation Database location that contains tableName; may be same as table location
     * @param tableLocation Location of tableName's database
     * @param tableName name of this database table
     * @param dropExistingTable drop this table if it already exists?
     * @param deepScanPatterns Set of Patterns for zip files that
     *      should be deeply scanned (fully expanded and hashed)
     * @param alwaysIncludePatterns Set of patterns for files that
     *      should by default always be included during fanout.
     */
    public BuildScanner(final File buildLocation, final File databaseLocation,
            final File tableLocation, final String tableName, 
            final boolean dropExistingTable, final Set<Pattern> deepScanPatterns,
            final Set<Pattern> alwaysIncludePatterns) {
        
        // Delegates with a null database name; a non-null location then takes precedence in
        // scan().
        this(buildLocation, databaseLocation, null, tableLocation, tableName, 
                dropExistingTable, deepScanPatterns, alwaysIncludePatterns);
    }
    
    private BuildScanner(final File buildLocation, final File databaseLocation,
            final String database, final File tableLocation, final String tableName, 
            final boolean dropExistingTable, final Set<Pattern> deepScanPatterns,
            final Set<Pattern> alwaysIncludePatterns) {
        
        // Both are needed to know what to scan and where to store it; the database location and
        // name are not checked.
        if (buildLocation == null || tableName == null) {
            throw new IllegalStateException(
                    "Build location and table name must be specified when scanning a build.");
        }
        this.buildLocation = buildLocation;
        this.databaseLocation = databaseLocation;
        // A null table location falls back to the database location, matching BuildDiffer.
        this.tableLocation = tableLocation == null ? databaseLocation : tableLocation;
        this.tableName = tableName;
        this.dropExistingTable = dropExistingTable;
        this.deepScanPatterns = deepScanPatterns;
        this.alwaysIncludePatterns = alwaysIncludePatterns;
        this.databaseName = database;
    }
    
    public void scan() {
        // A non-null database location takes precedence; the name is used only when the location
        // is null.
        FileSystemHierarchyTableBuilder builder = 
                (databaseLocation != null) ?
                    new FileSystemHierarchyTableBuilder(buildLocation, databaseLocation,
                        tableLocation, tableName, dropExistingTable, alwaysIncludePatterns) :
                    new FileSystemHierarchyTableBuilder(buildLocation, databaseName,
                                tableLocation, tableName, dropExistingTable, alwaysIncludePatterns);
        
        /* 
         * If target table already exists and has data, there's nothing to do!
         */
        final boolean createTarget = builder.getTable().hasData();
        // With dropExistingTable set, the builder may have cleared the table, so hasData is false
        // and the build is rescanned.
        if (!createTarget) {
            final FlattenedArtifactHashGenerator hg = new FlattenedArtifactHashGenerator(
                    buildLocation, deepScanPatterns, builder);
            try {
                // The generator fills the table through the builder; any failure is rethrown
                // unchecked with the build path in the message.
                hg.call();
            }
            catch (Exception e) {
                throw new RuntimeException("Error while scanning build [" 
                        + buildLocation.getAbsolutePath() + "]", e);
            }
        }
    }
}
