package com.melnenix.pebbles.app.merge;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list of changes a patch carries, PATCH_META/MANIFEST in the patch: one UTF-8 line a path,
 * "&lt;op&gt;,&lt;hash&gt;,&lt;path&gt;", where op is + for a new file, ~ for a modified one and -
 * for a removed one, and the hash is blank for directories and removed paths. Paths are relative
 * to the build's root.
 */
public class PatchManifest {

    /**
     * Paths keep file order with the prefix applied. A path listed twice appears twice.
     */
    private final List<String> newFiles = new ArrayList<String>();

    private final List<String> modifiedFiles = new ArrayList<String>();

    private final List<String> removedFiles = new ArrayList<String>();

    /**
     * Only new and modified paths get a hash. A later line for the same path replaces the earlier
     * hash.
     */
    private final Map<String, String> hashes = new HashMap<String, String>();

    /**
     * Reads a manifest.
     * 
     * @param manifest the manifest file
     * @param prefix put before every path read
     */
    public PatchManifest(final File manifest, final String prefix) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(manifest), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                // Only empty lines are skipped. A line of spaces has no commas and fails below.
                if (line.length() == 0) {
                    continue;
                }
                // The limit of 3 keeps commas inside the path: "~,ab12,a,b.txt" gives the path
                // "a,b.txt". The op and hash cannot hold commas.
                final String[] fields = line.split(",", 3);
                if (fields.length != 3) {
                    throw new IllegalStateException("Bad manifest line [" + line + "] in [" + manifest.getAbsolutePath() + "]");
                }
                // prefix is joined without a separator, so "build/" + "WEB-INF/web.xml" gives
                // build/WEB-INF/web.xml.
                final String path = prefix + fields[2];
                if ("+".equals(fields[0])) {
                    this.newFiles.add(path);
                } else if ("~".equals(fields[0])) {
                    this.modifiedFiles.add(path);
                } else if ("-".equals(fields[0])) {
                    this.removedFiles.add(path);
                    // Removed paths carry no hash entry.
                    continue;
                } else {
                    throw new IllegalStateException("Bad manifest line [" + line + "] in [" + manifest.getAbsolutePath() + "]");
                }
                this.hashes.put(path, fields[1]);
            }
        } catch (IOException e) {
            // A missing manifest also ends up here, since FileNotFoundException is an IOException.
            throw new RuntimeException("Error reading manifest [" + manifest.getAbsolutePath() + "]", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes a manifest.
     * 
     * @param newFiles path and hash of each new file or directory
     * @param modifiedFiles path and hash of each modified file
     * @param removedFiles the removed paths
     */
    static void write(final File manifest, final Collection<List<String>> newFiles,
            final Collection<List<String>> modifiedFiles, final Collection<String> removedFiles) throws IOException {
        // getAbsoluteFile gives a bare file name a parent folder to check and create.
        final File folder = manifest.getAbsoluteFile().getParentFile();
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Could not create directory [" + folder.getAbsolutePath() + "]");
        }
        final BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(manifest), "UTF-8"));
        try {
            for (List<String> record : newFiles) {
                writeLine(out, "+", record.get(1), record.get(0));
            }
            for (List<String> record : modifiedFiles) {
                writeLine(out, "~", record.get(1), record.get(0));
            }
            for (String path : removedFiles) {
                // A null hash writes an empty field, e.g. "-,,WEB-INF/old.jsp".
                writeLine(out, "-", null, path);
            }
        } finally {
            out.close();
        }
    }

    private static void writeLine(final BufferedWriter out, final String op, final String hash, final String path)
            throws IOException {
        out.write(op);
        out.write(',');
        if (hash != null) {
            // Trimmed here because the reader keeps the hash field exactly as written.
            out.write(hash.trim());
        }
        out.write(',');
        // The path is the last field, so it may hold commas but not line breaks.
        out.write(path);
        // readLine accepts \n, \r and \r\n, so the platform line separator written here reads back
        // on any platform.
        out.newLine();
    }

    public Collection<String> getNewFiles() {
        return Collections.unmodifiableList(this.newFiles);
    }

    public Collection<String> getModifiedFiles() {
        return Collections.unmodifiableList(this.modifiedFiles);
    }

    public Collection<String> getRemovedFiles() {
        return Collections.unmodifiableList(this.removedFiles);
    }

    /**
     * @return the hash of each new or modified path; blank for directories.
     */
    public Map<String, String> getHashes() {
        return Collections.unmodifiableMap(this.hashes);
    }
}
