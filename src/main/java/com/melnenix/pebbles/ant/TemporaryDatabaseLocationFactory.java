package com.melnenix.pebbles.ant;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names for in-memory databases that hold the tables of one diff.
 */
public class TemporaryDatabaseLocationFactory {

    private static final AtomicInteger counter = new AtomicInteger(0);

    private TemporaryDatabaseLocationFactory() {
    }

    /**
     * @return a name no other call of this program gets.
     */
    public static String getNewTemporaryName() {
        // The counter separates names made within the same millisecond, and the timestamp
        // separates runs of the program.
        return "pebbles_" + System.currentTimeMillis() + "_" + counter.incrementAndGet();
    }
}
