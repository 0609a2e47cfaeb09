package com.melnenix.pebbles.app.merge;

import com.melnenix.pebbles.app.BuildDiffer;
import com.melnenix.pebbles.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

/**
 * Builds a patch archive from the differences of two scanned builds, the form that
 * {@link PatchMerger} applies: the new and modified files of the target build (and its
 * always-include files) at their paths relative to the build's root, and the list of changes in
 * PATCH_META/MANIFEST (see {@link PatchManifest}). A path that goes through an archive of the
 * target build (WEB-INF/lib/a.jar/com/A.class) is read from the archive where it was not
 * expanded by the scan. {@link #postprocess(File)} sees the patch's folder before it is zipped.
 */
public class PatchGenerator implements Runnable {

    /**
     * Written into the patch folder after the copies, so the manifest travels in the same zip as
     * the files it lists.
     */
    private static final String MANIFEST = "PATCH_META/MANIFEST";

    private final File targetBuild;

    private final BuildDiffer differ;

    private final File patchFile;

    /**
     * Archives of the target build extracted to read paths inside them, and where to.
     */
    private final Map<File, File> extracted = new HashMap<File, File>();

    /**
     * All three are required. Whether the patch file already exists is checked in run, not here.
     */
    public PatchGenerator(final File targetBuild, final BuildDiffer differ, final File patchFile) {
        if (targetBuild == null || differ == null || patchFile == null) {
            throw new IllegalArgumentException("Arguments to PatchGenerator may not be null!");
        }
        this.targetBuild = targetBuild;
        this.differ = differ;
        this.patchFile = patchFile;
    }

    /**
     * Refuses to overwrite an existing patch file.
     */
    public void run() {
        if (this.patchFile.exists()) {
            throw new IllegalStateException("Patch already exists [" + this.patchFile.getAbsolutePath() + "]");
        }
        File tmpPatch = null;
        try {
            // Each record is a list of the path, then the hash. The hash is blank for a directory,
            // which copyIn creates instead of copying.
            final Collection<List<String>> newFiles = this.differ.getNewFilesWithHashes(false);
            // Copied into a new list so always-include records can be appended without adding them
            // to the differ's collection.
            final Collection<List<String>> modifiedFiles = new ArrayList<List<String>>(this.differ.getModifiedFilesWithHashes());
            // Always-include files go with the patch even when unchanged.
            final Set<String> listed = new HashSet<String>();
            for (List<String> record : newFiles) {
                listed.add(record.get(0));
            }
            for (List<String> record : modifiedFiles) {
                listed.add(record.get(0));
            }
            for (List<String> record : this.differ.getAlwaysIncludedFilesWithHashes()) {
                // add is false for a path that is already new or modified, so such a file is
                // copied and listed only once. The rest are listed as modified (~).
                if (listed.add(record.get(0))) {
                    modifiedFiles.add(record);
                }
            }
            final Collection<String> removedFiles = this.differ.getRemovedFiles();

            tmpPatch = IOUtil.getTempDir();
            for (List<String> record : newFiles) {
                copyIn(tmpPatch, record.get(0), record.get(1));
            }
            for (List<String> record : modifiedFiles) {
                copyIn(tmpPatch, record.get(0), record.get(1));
            }
            PatchManifest.write(new File(tmpPatch, MANIFEST), newFiles, modifiedFiles, removedFiles);

            // Perform any pre-packaging activity needed
            postprocess(tmpPatch);
            // With topLevelIsFolder false, entry names are relative to tmpPatch itself, e.g.
            // WEB-INF/web.xml and PATCH_META/MANIFEST.
            IOUtil.zip(tmpPatch, this.patchFile, false);
        } catch (SQLException e) {
            throw new RuntimeException("Error reading the differences of the builds.", e);
        } catch (IOException e) {
            // A partial patch left by a failed copy or zip is removed. delete does nothing when
            // the file was never created.
            IOUtil.delete(this.patchFile);
            throw new RuntimeException("Error while creating patch [" + this.patchFile.getAbsolutePath() + "]", e);
        } finally {
            if (tmpPatch != null) {
                IOUtil.delete(tmpPatch);
            }
            for (File dir : this.extracted.values()) {
                IOUtil.delete(dir);
            }
            // Cleared so a later run extracts again instead of reusing deleted folders.
            this.extracted.clear();
        }
    }

    /**
     * Hook for work on the patch's folder before it is zipped; does nothing here.
     */
    public void postprocess(final File f) {
    }

    /**
     * Entries without a hash are directories.
     */
    private void copyIn(final File tmpPatch, final String path, final String hash) throws IOException {
        final File dest = new File(tmpPatch, path);
        if (hash == null || "".equals(hash.trim())) {
            if (!dest.exists() && !dest.mkdirs()) {
                throw new IOException("Could not create directory [" + dest.getAbsolutePath() + "]");
            }
        } else {
            IOUtil.copyFile(locate(path), dest);
        }
    }

    /**
     * @return the file of the target build at that path, looking into archives on the way.
     */
    private File locate(final String path) throws IOException {
        final List<String> segments = new ArrayList<String>();
        // Empty segments are dropped, so /WEB-INF//lib/a.jar resolves like WEB-INF/lib/a.jar.
        for (String s : path.split("/")) {
            if (s.length() > 0) {
                segments.add(s);
            }
        }
        File current = this.targetBuild;
        for (String segment : segments) {
            // A regular file met while segments remain is taken as an archive, and the rest of the
            // path is looked up in its extraction. This repeats for archives inside archives.
            if (current.isFile()) {
                current = extract(current);
            }
            current = new File(current, segment);
        }
        // The last segment must be a regular file. Only entries with a hash reach this method.
        if (!current.isFile()) {
            throw new IOException("No file at [" + path + "] in [" + this.targetBuild.getAbsolutePath() + "]");
        }
        return current;
    }

    private File extract(final File archive) throws IOException {
        File dir = this.extracted.get(archive);
        if (dir == null) {
            dir = IOUtil.getTempDir();
            // Recorded before unzipping, so run's finally deletes the folder even if unzip fails.
            // Each archive File is extracted at most once per run.
            this.extracted.put(archive, dir);
            final ZipFile zf = new ZipFile(archive);
            try {
                IOUtil.unzip(dir, zf);
            } finally {
                zf.close();
            }
        }
        return dir;
    }
}
