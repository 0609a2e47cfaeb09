/*
 * Turns hashing results for files under an artifact root into rows of a table file. The
 * constructor opens, creates or recreates the table through a DatabaseManager. Each handle call
 * derives a relative path, file name, extension, size, trimmed hash, expansion flag and pattern
 * flag, and puts them on a queue as a Record. The first handle call starts one writer thread that
 * disconnects the table, writes every queued record as a quoted comma separated line into the
 * table's file, and reconnects when done. finish queues an end marker, joins the writer and throws
 * if it failed, so it belongs after the last handle call.
 */
package com.melnenix.pebbles.app.db;

import com.melnenix.pebbles.meta.FlatHasher;
import com.melnenix.pebbles.xform.BaseXform;
import com.melnenix.pebbles.xform.XformResultListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

/**
 * Listens for results of a {@link FlatHasher} and records one row per file
 * in a {@link BuildArtifactTable}.
 * <p>
 * Records produced by {@link #handle(File, BaseXform)} are queued and written
 * as quoted, comma separated lines into the table's backing file by a single
 * writer thread. {@link #finish()} waits for that thread to complete.
 */
public class FileSystemHierarchyTableBuilder implements XformResultListener {
    private final DatabaseManager database;
    private final String tableName;
    /**
     * Length of the root's absolute path, cut from the front of each handled path so rows hold
     * root-relative paths; root "/a/b" (length 4) and file "/a/b/c.txt" give "/c.txt".
     */
    private final int artifactRootPathLength;
    private BuildArtifactTable table = null;
    /**
     * Each pattern is matched against the whole relative path; one match is enough to flag the
     * row.
     */
    private final Pattern[] alwaysInluded;
    private final static int BATCH_SIZE = 5000;
    /**
     * Gives each calling thread its own INSERT with five placeholders, prepared on that thread's
     * first get; every instance created is also added to allSwcs.
     */
    private final ThreadLocal<StatementWithCounter> stmtSrc;
    private final Set<StatementWithCounter> allSwcs = Collections.newSetFromMap(new ConcurrentHashMap<StatementWithCounter, Boolean>());
    private final boolean useSqlInserts = false;
    
    /**
     * One pending row; handle fills it in and only the writer thread reads it.
     */
    private static class Record {
        String path = null;
        String hash = null;
        String extension = null;
        String filename = null;
        long size = 0;
        boolean wasExpanded, alwaysInclude;
    }
    
    private static class StatementWithCounter {
        PreparedStatement stmt;
        int counter;
    }
    
    public FileSystemHierarchyTableBuilder(final File artifact, final String dbName, 
            final File tableLocation, final String tableName, 
            final boolean dropExistingTable, 
            final Set<Pattern> alwaysIncluded) {
        this(artifact, null, dbName, tableLocation, tableName, dropExistingTable, alwaysIncluded);
    }
    
    public FileSystemHierarchyTableBuilder(final File artifact, final File dbLocation, 
            final File tableLocation, final String tableName, 
            final boolean dropExistingTable, 
            final Set<Pattern> alwaysIncluded) {
        this(artifact, dbLocation, null, tableLocation, tableName, dropExistingTable, alwaysIncluded);
    }
    
    private FileSystemHierarchyTableBuilder(final File artifact, final File dbLocation, 
            final String dbName, 
            final File tableLocation, final String tableName, 
            final boolean dropExistingTable, 
            final Set<Pattern> alwaysIncluded) {
        // The public constructors each pass exactly one of location and name, and the instance is
        // looked up by whichever is set.
        this.database = dbLocation != null ? 
                DatabaseManager.getInstance(dbLocation, tableLocation) : 
                    DatabaseManager.getInstance(dbName, tableLocation);
        this.tableName = tableName;
        this.artifactRootPathLength = artifact.getAbsolutePath().length();
        this.alwaysInluded = alwaysIncluded != null ? 
                alwaysIncluded.toArray(new Pattern[alwaysIncluded.size()]) : 
                    new Pattern[]{};
        // Table setup runs inside the constructor, so a missing or failing table surfaces here as
        // a RuntimeException.
        buildTable(dropExistingTable);
        this.stmtSrc = new ThreadLocal<StatementWithCounter>() {
            @Override
            public StatementWithCounter initialValue() {
                StatementWithCounter swc = new StatementWithCounter();
                try {
                    swc.stmt = database.getConnection().prepareStatement("INSERT INTO " + tableName + " VALUES(?, ?, ?, ?, ?)");
                } catch (SQLException e) {
                    throw new RuntimeException("Error preparing statement", e);
                }
                swc.counter = 0;
                allSwcs.add(swc);
                return swc;
            }
        };
    }

    private StatementWithCounter getInsertStatement() throws SQLException {
        return stmtSrc.get();
    }
    
    private void buildTable(final boolean dropExistingTable) {
        try {
            this.table = new BuildArtifactTable(this.database, this.tableName);
            boolean tableExists = this.table.exists();
            // An existing table is dropped only on request; otherwise it is reconnected and kept.
            if (tableExists && dropExistingTable) {
                this.table.drop(true);
                tableExists = false;
            }
            
            if (!tableExists) {
                this.table.create();
            } else {
                this.table.connect();
            }
        } catch (Exception e) {
            throw new RuntimeException("Error creating table.", e);
        }
    }
    
    
    
    public BuildArtifactTable getTable() {
        return this.table;
    }
    
    /**
     * Results from any other transform type are ignored. The file must lie under the artifact
     * root, because its path prefix is cut off by length alone.
     */
    public void handle(final File f, final BaseXform xform) { 
        if (!(xform instanceof FlatHasher.FlatHasherXform)) { return; }
        FlatHasher.FlatHasherXform fhxform = (FlatHasher.FlatHasherXform)xform;
        String path = null, hash = null, extension = null, filename = null;
        path = f.getAbsolutePath();
        path = path.substring(this.artifactRootPathLength);
        // The root itself leaves an empty relative path, which is stored as "/" for both path and
        // file name.
        if ("".equals(path)) {
            path = "/";
            filename = "/";
        } else { 
            filename = f.getName();
        }
        int dotIdx = filename.lastIndexOf('.');
        // Text after the last dot, unless the dot is the first character: "a.tar.gz" gives "gz",
        // ".profile" gives null, and "x." gives "".
        extension = dotIdx > 0 && dotIdx < filename.length() ?
                filename.substring(dotIdx + 1) : null;
        long size = (f.isDirectory() ? 0 : f.length());
        hash = fhxform.getHash();
        hash = hash != null ? hash.trim() : hash;
        boolean wasExpanded = fhxform.wasExpanded();
        boolean alwaysInclude = false;
        // Stops at the first matching pattern; with no patterns the flag stays false.
        for (Pattern p : this.alwaysInluded) {
            alwaysInclude = p.matcher(path).matches();
            if (alwaysInclude) { break; }
        }
        // Starts the writer before queuing; after the first call this returns at once.
        startTableWriter();
        Record r = new Record();
        r.path = path;
        r.hash = hash;
        r.extension = extension;
        r.filename = filename;
        r.size = size;
        r.wasExpanded = wasExpanded;
        r.alwaysInclude = alwaysInclude;
        recordQueue.add(r);
    } 
    
    /**
     * Sentinel compared by identity to stop the writer loop; its fields are never written.
     */
    private final static Record END_RECORD = new Record();
    /**
     * Unbounded, so handle never waits on the writer.
     */
    private final BlockingQueue<Record> recordQueue = new LinkedBlockingQueue<Record>();
    private volatile Thread tableWriterThread = null;
    private volatile boolean tableWriterFailed = false;
    
    /**
     * Waits for the writer to drain the queue. If handle was never called, no writer exists, the
     * sentinel stays queued and nothing is written. An interrupted join is retried while the
     * thread is alive.
     */
    public void finish() {
        recordQueue.add(END_RECORD);
        
        while (tableWriterThread != null && tableWriterThread.isAlive()) {
            try { 
                tableWriterThread.join();
                // The failure flag is set by the uncaught exception handler, which runs on the
                // writer thread before it dies, so it is visible once join returns.
                if (tableWriterFailed) {
                    throw new RuntimeException("Unable to write database table.");
                }
            } catch (InterruptedException e) { e.printStackTrace(); }
        }
        if (tableWriterFailed) {
            throw new RuntimeException("Unable to write database table.");
        }
    }
    
    /**
     * Synchronized so that concurrent handle calls create at most one writer thread.
     */
    public synchronized void startTableWriter() {
        if (tableWriterThread != null) { return; }
        Runnable writer = new Runnable() {
            public void run() {
                // The table stays disconnected while its file is rewritten; FileWriter without
                // append replaces the file's contents with the rows written here.
                table.disconnect();
                File tableFile = database.getTableFile(tableName);
                BufferedWriter out = null;
                try {
                    out = new BufferedWriter(new FileWriter(tableFile));
                    Record r = null;
                    while ( (r = recordQueue.take()) != END_RECORD) {
                        StringBuilder sb = new StringBuilder();
                        // Column order is path, file name, extension, size, wasExpanded,
                        // alwaysInclude, hash, each in double quotes, and null values become empty
                        // quotes, for example "/c.txt","c.txt","txt","12","FALSE","FALSE","ab12".
                        sb.append('"').append(r.path).append("\",\"");
                        if (r.filename != null) { sb.append(r.filename); }
                        sb.append("\",\"");
                        if (r.extension != null) { sb.append(r.extension); }
                        sb.append("\",\"");
                        sb.append(r.size).append("\",\"");
                        sb.append(r.wasExpanded ? "TRUE" : "FALSE").append("\",\"");
                        sb.append(r.alwaysInclude ? "TRUE" : "FALSE").append("\",\"");
                        if (r.hash != null) { sb.append(r.hash); }
                        sb.append('"');
                        out.write(sb.toString());
                        out.newLine();
                    }
                } catch (Exception ioe) {
                    // The rethrown exception ends the thread and reaches the uncaught handler,
                    // which makes finish throw.
                    throw new RuntimeException("Writing to database failed!", ioe);
                } finally { 
                    if (out != null) {
                        try {
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reconnects after the stream is closed, whether or not writing succeeded.
                    table.connect();
                }
            }
        };
        tableWriterThread = new Thread(writer);
        // Non-daemon, so the JVM does not exit while rows are still being written.
        tableWriterThread.setDaemon(false);
        tableWriterThread.setName("Writer for " + tableName);
        final FileSystemHierarchyTableBuilder selfRef = this;
        tableWriterThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable t) {
                selfRef.tableWriterFailed = true;
                System.err.println("Failing table writer thread.");
                t.printStackTrace();
            }
        });
        tableWriterThread.start();
    }
}
