package com.melnenix.pebbles.xform;

import java.io.File;

/**
 * A transform of one file or directory: {@link #apply()} does the work and returns the file that
 * stands for the artifact afterwards (the artifact itself where it was changed in place).
 */
public abstract class BaseXform {

    /**
     * The file or directory this transform works on.
     */
    protected final File artifact;

    public BaseXform(final File f) {
        this.artifact = f;
    }

    /**
     * The walker descends into the result only when it is a directory; null stops descent.
     */
    public abstract File apply();
}
