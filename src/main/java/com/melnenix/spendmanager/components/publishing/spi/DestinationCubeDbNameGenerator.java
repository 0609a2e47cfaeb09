package com.melnenix.spendmanager.components.publishing.spi;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Names the database a cube is published into: the cube's name, lowercased, with every character
 * other than a letter, digit or '_' made '_', cut to 45 characters, followed by '_' and a time
 * stamp yyyyMMdd_HHmmss that never repeats within this JVM, as UniqueCubeDatabaseName names cube
 * databases (the viewer's registration, SAPublishServiceImpl, takes the name before the last two
 * '_' as the dataset's name). "Spend Q1-2009" gives "spend_q1_2009_20090304_153000". The result
 * stays within MySQL's 64 characters for a name.
 */
public class DestinationCubeDbNameGenerator {

    /**
     * The maximum length is 45 for the name, plus 1 for '_', plus 15 for the stamp, which makes
     * 61.
     */
    private static final int MAX_CUBE_NAME_LENGTH = 45;

    /**
     * This is the last stamp handed out, in milliseconds rounded down to a whole second. All
     * instances share it, under nextStamp's class lock.
     */
    private static long lastStamp = 0;

    public String generateUniqueDatabaseName(String cubeName) {
        String base = (cubeName == null) ? "" : cubeName.toLowerCase();
        // This runs after lowercasing, so capital A-Z letters become lowercase rather than '_'.
        base = base.replaceAll("[^a-z0-9_]", "_");
        if (base.length() > MAX_CUBE_NAME_LENGTH) {
            base = base.substring(0, MAX_CUBE_NAME_LENGTH);
        }
        // Only a null or empty name reaches this. A name whose characters were all replaced stays
        // as underscores.
        if (base.length() == 0) {
            base = "cube";
        }
        return base + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(nextStamp()));
    }

    private static synchronized long nextStamp() {
        // The stamp is rounded to the second because the format shows only seconds. Two calls
        // within 15:30:00 give 15:30:00 and then 15:30:01, so stamps can run ahead of the clock.
        long stamp = System.currentTimeMillis() / 1000 * 1000;
        if (stamp <= lastStamp) {
            stamp = lastStamp + 1000;
        }
        lastStamp = stamp;
        return stamp;
    }
}
