package com.melnenix.pebbles.util;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A filter stream over the content of a zip entry that
 * {@link IOUtil#unzip(java.io.File, java.util.zip.ZipFile, Class, Object[])} extracts. Subclasses
 * need a public constructor taking the stream, the entry's destination file and then their own
 * arguments.
 */
public abstract class FileAwareInputStreamFilter extends FilterInputStream {

    /**
     * Protected. unzip finds the subclass's public constructor by reflection, never this one.
     */
    protected FileAwareInputStreamFilter(final InputStream in) {
        super(in);
    }
}
