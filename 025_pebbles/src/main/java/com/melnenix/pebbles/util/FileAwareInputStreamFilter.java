package com.melnenix.pebbles.util;

import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A filter stream that knows the file its content is written to, e.g. the destination of a zip
 * entry in {@link IOUtil#unzip(File, java.util.zip.ZipFile, Class, Object[])}. Subclasses need a
 * public constructor taking the stream, the file and then their own arguments.
 */
public abstract class FileAwareInputStreamFilter extends FilterInputStream {

    /**
     * The file the content of this stream is written to.
     */
    protected final File file;

    protected FileAwareInputStreamFilter(final InputStream in, final File file) {
        super(in);
        this.file = file;
    }

    public File getFile() {
        return this.file;
    }
}
