/*
 * Merges patch archives into a base artifact through temporary directories. run unpacks or copies
 * the base into a temporary tree, then takes the patches in array order: each is unpacked into its
 * own temporary directory, its PATCH_META/MANIFEST is read, removed entries are deleted from the
 * tree and new or modified entries are copied in. When a target lies inside a nested archive,
 * doPrep unzips that archive in place as a directory and records it in exploded. After all patches
 * and the postprocess hook, each exploded directory is zipped back into an archive at its original
 * path, and the whole tree is zipped into the output. Temporary directories are deleted on
 * background threads.
 */
package com.melnenix.pebbles.app.merge;

import com.melnenix.pebbles.util.IOUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/**
 * Applies one or more PATCH archives to a base artifact and writes the
 * merged result to an output archive.
 * <p>
 * For each patch, files listed as removed in the patch's
 * {@link PatchManifest} are deleted from the base, and files listed as
 * new or modified are copied in from the patch.
 */
public class PatchMerger implements Runnable {
    private final File base, output;
    private final File[] patches;
    private final SortedSet<File> exploded;
    /**
     * Regexes handed to IOUtil.zip as its store set; they start as the defaults below and
     * setToStore replaces them.
     */
    private final Set<Pattern> toStore = new HashSet<Pattern>();
    
    public PatchMerger(final File base, final File patch, final File output) {
        this(base, new File[]{patch}, output);
    }
    
    public PatchMerger(final File base, final File[] patches, final File output) {
        if (base == null || patches == null || output == null) {
            throw new IllegalArgumentException("Arguments to PatchMerger may not be null!");
        }
        this.base = base;
        this.patches = patches;
        this.output = output;
        // Orders a path after any path that starts with it, so nested archives come before the
        // archives that contain them and are re-zipped first; "/t/a.war/lib/b.jar" sorts before
        // "/t/a.war" because compare(war, jar) returns 1.
        this.exploded = new TreeSet<File>(new Comparator<File>() {
            public int compare(final File f1, final File f2) {
                String f1Path = f1.getAbsolutePath();
                String f2Path = f2.getAbsolutePath();
                if (isParent(f1Path, f2Path)) {
                    return 1;
                } else if (isParent(f2Path, f1Path)) {
                    return -1;
                }
                return f1Path.compareTo(f2Path);
            }
            private boolean isParent(final String f1Path, final String f2Path) {
                return f2Path.startsWith(f1Path);
            }
        });
        // Each pattern matches names that end in the given extension.
        String[] defaultStorePatterns = {
            ".*\\.ear$", 
            ".*\\.war$", 
            ".*\\.zip$", 
            ".*\\.jar$", 
            ".*\\.pdf$", 
            ".*\\.swf$", 
            ".*\\.exe$"
        };
        for (String s : defaultStorePatterns) {
            toStore.add(Pattern.compile(s));
        }
    }
    
    public void run() {
        // Refuses to overwrite an existing output.
        if (this.output.exists()) {
            throw new IllegalStateException("Output already exists [" + this.output.getAbsolutePath() + "]");
        }
        File tmpBase = null;
        // Saved so the finally block restores the caller's async close setting.
        Boolean ioutilAsyncEnabled = IOUtil.isAsyncFileCloseEnabled();
        try {
            IOUtil.enableAsyncFileClosing(true);
            ZipFile zf = null;
            try { 
                tmpBase = IOUtil.getTempDir();
                // The base can be an archive or a directory; either way tmpBase ends up holding a
                // plain tree.
                if (!this.base.isDirectory()) {
                    zf = new ZipFile(this.base);
                    IOUtil.unzip(tmpBase, zf);
                } else {
                    IOUtil.copyAll(this.base, tmpBase);
                }
            } catch (IOException e) {
                throw new RuntimeException("Could not create temporary directory while applying patch.", e);
            } finally {
                if (zf != null) { 
                    try {
                        zf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // First, apply each patch on its own to the unzipped base archive
            for (File patch : this.patches) {
                // Each patch gets its own temporary directory, which the finally block deletes
                // even when applying the patch fails.
                File tmpPatch = null;
                try {
                    // Unzip in its own temporary directory
                    ZipFile pzf = null;
                    try { 
                        tmpPatch = IOUtil.getTempDir();
                    } catch (FileNotFoundException e) {
                        throw new RuntimeException("Could not create temporary directory while applying patch.", e);
                    }
                    try {
                        if (!patch.isDirectory()) {
                            pzf = new ZipFile(patch);
                            IOUtil.unzip(tmpPatch, pzf);
                        } else {
                            IOUtil.copyAll(patch, tmpPatch);
                        }
                    } catch (IOException e) {
                        throw new RuntimeException("Error while unzipping archives.", e);
                    } finally {
                        if (pzf != null) { 
                            try {
                                pzf.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Load the patch's MANIFEST
                    PatchManifest manifest = new PatchManifest(new File(tmpPatch, "PATCH_META/MANIFEST"), "");

                    // Remove files that were marked as removed
                    SortedSet<String> sortedPartialPaths = new TreeSet<String>(new Comparator<String>() {
                        // Puts a path before any shorter path that is its prefix, so entries
                        // inside a directory are deleted before the directory; "a/b/c" sorts
                        // before "a/b".
                        public int compare(final String s1, final String s2) {
                            if (s1.startsWith(s2)) {
                                return -1;
                            } else if (s2.startsWith(s1)) {
                                return 1;
                            }
                            return s1.compareTo(s2);
                        }
                    });
                    sortedPartialPaths.addAll(manifest.getRemovedFiles());
                    for (String partialPath : sortedPartialPaths) {
                        File toDelete = new File(tmpBase, partialPath);
                        try {
                            // Rejects manifest paths that resolve outside the base copy, for
                            // example through "..".
                            checkInside(tmpBase, toDelete);
                            // Explodes any archive on the way so that an entry inside it can be
                            // deleted as a plain file.
                            doPrep(toDelete);
                            IOUtil.delete(toDelete);
                        } catch (IOException e) {
                            throw new RuntimeException("Error while removing [" + toDelete.getAbsolutePath() + "]", e);
                        }
                    }

                    // Copy in files marked as "NEW" or "MODIFIED"
                    Collection<String> newFiles = new ArrayList<String>();
                    // New entries are handled before modified ones, and a path listed in both is
                    // processed twice.
                    newFiles.addAll(manifest.getNewFiles());
                    newFiles.addAll(manifest.getModifiedFiles());
                    for (String partialPath : newFiles) {
                        File toAdd = new File(tmpPatch, partialPath);
                        File dest = new File(tmpBase, partialPath);
                        try {
                            // Both the patch source and the base destination must resolve inside
                            // their own temporary trees.
                            checkInside(tmpPatch, toAdd);
                            checkInside(tmpBase, dest);
                            doPrep(dest);
                            // Entries without a hash are directories
                            String hash = manifest.getHashes().get(partialPath);
                            // A blank hash counts as no hash, so the entry is created as a
                            // directory; an existing destination counts as success.
                            if (hash != null && "".equals(hash.trim())) {
                                hash = null;
                            }
                            if (hash == null) {
                                if (dest.exists() || dest.mkdirs()) {
                                } else {
                                    throw new RuntimeException("Unable to create directory [" + dest.getAbsolutePath() + "]");
                                }
                            } else {
                                IOUtil.copyFile(toAdd, dest);
                            }
                        } catch (IOException e) {
                            throw new RuntimeException("Error while copying [" + toAdd.getAbsolutePath() + "]", e);
                        }
                    }
                } finally {
                    doAsyncCleanup(tmpPatch);
                }
            }
    
            // Perform any pre-packaging activity needed
            postprocess(tmpBase);
            // Holds the renamed exploded directories, so that the later zips leave them out.
            Set<File> toExclude = new HashSet<File>();
            for (File f : this.exploded) {
                // The new archive is first written beside the directory under a timestamped name.
                File tmpOutput = new File(f.getParentFile(), f.getName() + "_" + System.currentTimeMillis() + ".tmp");
                try {
                    IOUtil.zip(f, tmpOutput, false, this.toStore, toExclude);
                } catch (IOException e) {
                    throw new RuntimeException("Error while zipping [" + f.getAbsolutePath() + "]", e);
                }
                // Move the exploded directory aside and put the re-zipped archive in its place
                File toIgnore = new File(tmpOutput.getParentFile(), tmpOutput.getName().replaceAll(".tmp$", "._xxx"));
                // The exploded tree is moved to a name ending "._xxx" and listed in toExclude.
                if (f.renameTo(toIgnore)) {
                    toExclude.add(toIgnore);
                } else {
                    throw new RuntimeException("Could not rename [" + f.getAbsolutePath() + "] to [" + toIgnore.getAbsolutePath() + "]"); 
                }
                // The rebuilt archive takes the original name, so the enclosing zip includes it as
                // a single file.
                if (tmpOutput.renameTo(f)) {
                } else {
                    throw new RuntimeException("Could not rename [" + tmpOutput.getAbsolutePath() + "] to [" + f.getAbsolutePath() + "]"); 
                }
            }
            // Zip up new artifact
            try { 
                // toExclude keeps the moved-aside exploded copies out of the final archive.
                IOUtil.zip(tmpBase, this.output, false, this.toStore, toExclude); 
            } catch (IOException e) {
                // A partly written output is removed before the error is rethrown.
                doAsyncCleanup(this.output);
                throw new RuntimeException("Error while creating output [" + this.output.getAbsolutePath() + "]", e);
            }
        } finally {
            // Runs on success and on failure: restores the async close setting and removes the
            // base copy.
            IOUtil.enableAsyncFileClosing(ioutilAsyncEnabled);
            doAsyncCleanup(tmpBase);
        }
    }
    
    /**
     * Deletes on a separate non-daemon thread at minimum priority, so the caller does not wait but
     * the JVM stays up until deletion ends; null or missing paths are skipped.
     */
    private void doAsyncCleanup(final File toDelete) {
        if (toDelete != null && toDelete.exists()) {
            Runnable r = new Runnable() {
                public void run() {
                    IOUtil.delete(toDelete);
                }
            };
            Thread t = new Thread(r, "BaseMergeCleanupThread");
            t.setDaemon(false);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }
    
    /**
     * Hook for subclasses, called on the merged tree after every patch and before any re-zipping;
     * it does nothing by default.
     */
    public void postprocess(final File f) {
    }
    
    /**
     * Canonical paths resolve ".." and links, and the appended separator keeps "/tmp/base2" from
     * passing as inside "/tmp/base"; the directory itself is accepted.
     */
    private static void checkInside(final File dir, final File f) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = f.getCanonicalPath();
        if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator)) {
            throw new IOException("Path [" + f.getPath() + "] lies outside of [" + dirPath + "]");
        }
    }
    
    /**
     * Called before a path is deleted or written; exploded archives stay directories until run
     * zips them again.
     */
    private void doPrep(final File f) throws IOException {
        // Makes sure every parent of f is a directory: missing parents are
        // created, and parents that are archives are exploded in place and
        // remembered so they can be zipped up again later.

        // Nothing to do if the direct parent already is a directory
        File parent = f.getParentFile();
        if (parent.exists() && parent.isDirectory()) {
            return;
        }
        List<File> parents = new ArrayList<File>();
        parent = null;
        File current = f;
        // Collects every ancestor up to the filesystem root; the equality check guards against a
        // parent that returns itself.
        while( (parent = current.getParentFile()) != null) {
            if (parent.equals(current)) { break; }
            parents.add(parent);
            current = parent;
        }
        // Walk from the top most parent downwards
        Collections.reverse(parents);
        // Top-down order explodes an outer archive first, which makes any archive nested in it
        // reachable as a file for the next step.
        for (File p : parents) {
            if (!p.exists()) {
                if (!p.mkdirs()) {
                    throw new IOException("Could not create directory [" + p.getAbsolutePath() + "]");
                }
            } else if (!p.isDirectory()) {
                // The archive is unzipped beside itself under a timestamped directory name and
                // then swapped into its place.
                File outputDir = new File(p.getParentFile(), p.getName() + "_" + System.currentTimeMillis() + ".tmp");
                ZipFile zf = null;
                try { 
                    zf = new ZipFile(p);
                    IOUtil.unzip(outputDir, zf);
                } catch (IOException e) {
                    throw new RuntimeException("Error while unzipping archives.", e);
                } finally {
                    try { 
                        if (zf != null) { zf.close(); }
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                // The archive is deleted once, then up to ten more times with 250 ms sleeps, about
                // 2.5 seconds in all, before giving up.
                int maxTries = 10;
                p.delete();
                while (p.exists() && maxTries > 0) {
                    p.delete();
                    maxTries--;
                    if (p.exists()) {
                        try {
                            Thread.sleep(250L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (p.exists()) {
                    throw new IOException("Could not delete [" + p.getAbsolutePath() + "]");
                }
                maxTries = 10;
                // The rename is retried the same way, up to ten times with 250 ms between tries.
                while (!p.exists() && maxTries > 0) {
                    outputDir.renameTo(p);
                    maxTries--;
                    if (!p.exists()) {
                        try {
                            Thread.sleep(250L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!p.exists()) {
                    throw new IOException("Could not rename [" + outputDir.getAbsolutePath() + "] to [" + p.getAbsolutePath() + "]");
                }
                // Recorded so that run zips this directory back into an archive before building
                // the output.
                this.exploded.add(p);
            }
        }
        
    }
    
    /**
     * Replaces the default patterns entirely and copies the elements, so later changes to the
     * passed set have no effect here.
     */
    public void setToStore(final Set<Pattern> toStore) {
        this.toStore.clear();
        this.toStore.addAll(toStore);
    }
}
