/*
 * Moves one ClusterEntry from one Cluster to another, then checks how dismissing the second
 * cluster or restoring the entry sends the entry back to the first. JUnit creates a new instance
 * for each test, so every test gets fresh clusters and a fresh entry.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClusterTest {

    private final ClusterEntry entry = new ClusterEntry();
    private final Cluster first = cluster();
    private final Cluster second = cluster();

    /**
     * Each cluster gets a new entry as its center before use.
     */
    private static Cluster cluster() {
        Cluster cluster = new Cluster(10);
        cluster.setCenter(new ClusterEntry());
        return cluster;
    }

    /** The entry moves from the first cluster to the closer second one, as the clustering does. */
    private void moveEntry() {
        first.addEntry(entry, 4);
        // The entry is taken out of the first core by hand before it joins the second, so the
        // later return can be checked to add it back exactly once.
        first.getCore().remove(entry);
        second.addEntry(entry, 3);
    }

    @Test
    public void aDismissedClusterGivesItsEntriesBackAndIsDismissed() {
        moveEntry();
        // Dismissing the second cluster returns an empty collection and puts the entry back in the
        // first cluster's core.
        assertTrue(second.dismiss().isEmpty());
        assertTrue(second.isDismissed());
        assertFalse(first.isDismissed());
        assertSame(first, entry.getCluster());
        assertEquals(1, first.getCore().size());
    }

    @Test
    public void anEntryIsRestoredOnlyOnce() {
        moveEntry();
        // The first restore returns true and puts the entry back; the second returns false and
        // leaves the core at one entry.
        assertTrue(entry.restoreCluster());
        assertFalse(entry.restoreCluster());
        assertEquals(1, first.getCore().size());
    }
}
