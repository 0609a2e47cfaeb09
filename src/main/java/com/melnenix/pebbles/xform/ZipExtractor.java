package com.melnenix.pebbles.xform;

import com.melnenix.pebbles.util.FileAwareInputStreamFilter;
import com.melnenix.pebbles.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Expands a zip archive (zip, jar, war, ear) in place: the entries are extracted into a sibling
 * directory named &lt;archive&gt;_$&lt;n&gt;$tmp, the archive is deleted and that directory takes
 * its name. Each extracted entry may be read through a filter stream (see
 * {@link #setFilterClass(Class, Object...)}). A file that is no zip archive, and a directory,
 * are left as they are.
 */
public class ZipExtractor extends BaseXform {

    /**
     * Shared by all instances, so concurrent extractions into one directory get distinct names,
     * e.g. lib.jar_$7$tmp; the loop skips names already on disk.
     */
    private static final AtomicLong tmpCounter = new AtomicLong(0);

    private Class<? extends FileAwareInputStreamFilter> filterClass = null;

    private Object[] filterArgs = null;

    public ZipExtractor(final File f) {
        super(f);
    }

    /**
     * @param filterClass the filter each entry is read through; it is created with the entry's
     *            stream, its destination file and then filterArgs, so it needs a public
     *            constructor of exactly those classes.
     * @param filterArgs the further constructor arguments.
     */
    public void setFilterClass(final Class<? extends FileAwareInputStreamFilter> filterClass, final Object... filterArgs) {
        this.filterClass = filterClass;
        this.filterArgs = filterArgs;
    }

    /**
     * @return the artifact, a directory now if it was expanded.
     */
    @Override
    public File apply() {
        // Directories and missing files come back unchanged.
        if (!this.artifact.isFile()) {
            return this.artifact;
        }
        ZipFile zf = null;
        try {
            zf = new ZipFile(this.artifact);
        } catch (ZipException e) {
            // not an archive
            return this.artifact;
        } catch (IOException e) {
            throw new RuntimeException("Could not open [" + this.artifact.getAbsolutePath() + "]", e);
        }
        File tmp = null;
        try {
            do {
                tmp = new File(this.artifact.getParentFile(), this.artifact.getName() + "_$" + tmpCounter.incrementAndGet() + "$tmp");
            } while (tmp.exists());
            IOUtil.unzip(tmp, zf, this.filterClass, this.filterArgs);
        } catch (IOException e) {
            // A partial extraction is removed; the archive is left as it was.
            IOUtil.delete(tmp);
            throw new RuntimeException("Error while extracting [" + this.artifact.getAbsolutePath() + "]", e);
        } finally {
            try {
                // The archive is closed before it is deleted below, which some platforms require
                // of open files.
                zf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // an archive without entries gives no directory yet
        if (!tmp.exists() && !tmp.mkdirs()) {
            throw new RuntimeException("Could not create directory [" + tmp.getAbsolutePath() + "]");
        }
        if (!this.artifact.delete()) {
            // If the archive cannot be deleted, the extracted copy is dropped and the archive
            // stays.
            IOUtil.delete(tmp);
            throw new RuntimeException("Could not delete [" + this.artifact.getAbsolutePath() + "]");
        }
        // Past this point the archive is gone, so a failed rename leaves its contents only under
        // the temporary name.
        if (!tmp.renameTo(this.artifact)) {
            throw new RuntimeException("Could not rename [" + tmp.getAbsolutePath() + "] to ["
                    + this.artifact.getAbsolutePath() + "]");
        }
        return this.artifact;
    }
}
