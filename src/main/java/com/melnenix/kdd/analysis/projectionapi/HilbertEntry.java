package com.melnenix.kdd.analysis.projectionapi;

/**
 * An entry that can be clustered
 *
 */
public interface HilbertEntry {
    /**
     *
     * Implementation providing a similarity measure for an entry.
     *
     * @param entry another entry with which to compare
     */
    double compare(HilbertEntry entry);
}
