package com.melnenix.pebbles.ant;

import java.io.File;

import org.apache.tools.ant.ProjectComponent;

/**
 * Work done on a patch before it is packaged, nested in {@link ArchiveTableDiffer} as a typedef'd
 * subclass; it gets the task's project.
 */
public abstract class Postprocessor extends ProjectComponent {

    /**
     * @param f the folder of the patch, before it is zipped
     */
    public abstract void postprocess(File f);
}
