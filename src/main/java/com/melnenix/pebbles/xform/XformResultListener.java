package com.melnenix.pebbles.xform;

import java.io.File;

/**
 * Receives the result of each transform applied during a walk, then is told that the walk is
 * over.
 */
public interface XformResultListener {

    /**
     * Called once the transform of f has been applied; may be called from several threads.
     */
    void handle(File f, BaseXform xform);

    /**
     * Called once after the last result.
     */
    void finish();
}
