package com.melnenix.pebbles.app.db;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The table of one scanned build: a TEXT table whose rows are the quoted, comma separated lines
 * of its file in the table location (see {@link FileSystemHierarchyTableBuilder}), one row a
 * file or directory of the build: PATH (relative to the build, "/" for its root), FILENAME,
 * EXTENSION, SIZE, EXPANDED and ALWAYSINCLUDE ('TRUE' or 'FALSE') and CHECKSUM (blank for a
 * directory).
 */
public class BuildArtifactTable {

    /**
     * The column order must match the field order of the lines written by
     * FileSystemHierarchyTableBuilder: path, filename, extension, size, expanded, always-include,
     * checksum.
     */
    private static final String COLUMNS = "(PATH VARCHAR(4096) PRIMARY KEY, FILENAME VARCHAR(1024), "
            + "EXTENSION VARCHAR(1024), SIZE BIGINT, EXPANDED VARCHAR(5), ALWAYSINCLUDE VARCHAR(5), "
            + "CHECKSUM VARCHAR(256))";

    private final DatabaseManager database;

    private final String name;

    public BuildArtifactTable(final DatabaseManager database, final String name) {
        this.database = database;
        this.name = name;
    }

    public boolean exists() throws SQLException {
        ResultSet rs = null;
        try {
            // Unquoted SQL identifiers are stored in upper case, so the metadata lookup uses the
            // upper-case name.
            rs = this.database.getConnection().getMetaData().getTables(null, null, this.name.toUpperCase(), null);
            return rs.next();
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Creates the table on its file, which is created empty where it does not exist yet; rows
     * already in the file belong to the table.
     */
    public void create() throws SQLException, IOException {
        final File tableFile = this.database.getTableFile(this.name);
        final File folder = tableFile.getAbsoluteFile().getParentFile();
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Could not create directory [" + folder.getAbsolutePath() + "]");
        }
        // An in-memory database opens the file read-only, so it must exist.
        if (!tableFile.exists() && !tableFile.createNewFile()) {
            throw new IOException("Could not create table file [" + tableFile.getAbsolutePath() + "]");
        }
        // The writer uses FileWriter, which writes in the platform default charset, so the table
        // source must read in that same charset. The fs and quoted settings match its quoted,
        // comma separated lines.
        final String source = tableFile.getAbsolutePath() + ";fs=,;quoted=true;encoding=" + Charset.defaultCharset().name();
        execute("CREATE TEXT TABLE " + this.name + " " + COLUMNS);
        // Single quotes are doubled so the path can sit inside an SQL string literal.
        execute("SET TABLE " + this.name + " SOURCE '" + source.replace("'", "''") + "'");
    }

    /**
     * Reads the table's file again, e.g. after it was written while disconnected.
     */
    public void connect() {
        try {
            execute("SET TABLE " + this.name + " SOURCE ON");
        } catch (SQLException e) {
            throw new RuntimeException("Could not connect table [" + this.name + "]", e);
        }
    }

    /**
     * Lets go of the table's file, so that it can be written directly.
     */
    public void disconnect() {
        try {
            execute("SET TABLE " + this.name + " SOURCE OFF");
        } catch (SQLException e) {
            throw new RuntimeException("Could not disconnect table [" + this.name + "]", e);
        }
    }

    /**
     * @param deleteFile true to delete the table's file as well, so that a table created again
     *            starts empty
     */
    public void drop(final boolean deleteFile) throws SQLException, IOException {
        final File tableFile = this.database.getTableFile(this.name);
        // The file is deleted only after the table is dropped. With deleteFile false, its rows are
        // kept for a table created on it later.
        execute("DROP TABLE " + this.name);
        if (deleteFile && tableFile.exists() && !tableFile.delete()) {
            throw new IOException("Could not delete table file [" + tableFile.getAbsolutePath() + "]");
        }
    }

    public boolean hasData() {
        Statement s = null;
        ResultSet rs = null;
        try {
            s = this.database.getConnection().createStatement();
            rs = s.executeQuery("SELECT COUNT(*) FROM " + this.name);
            // An empty result and a count of 0 both give false.
            return rs.next() && rs.getLong(1) > 0;
        } catch (SQLException e) {
            throw new RuntimeException("Could not read table [" + this.name + "]", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // Close failures are only printed, so they never replace the returned count or the
                // exception already thrown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the statement is closed here. The shared connection belongs to DatabaseManager and
     * stays open.
     */
    private void execute(final String sql) throws SQLException {
        Statement s = null;
        try {
            s = this.database.getConnection().createStatement();
            s.execute(sql);
        } finally {
            if (s != null) {
                s.close();
            }
        }
    }
}
