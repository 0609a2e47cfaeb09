package com.melnenix.spendmanager.components.publishing.spi;

/**
 * Names the database a cube is published into: the cube's name, lowercased, with every character
 * other than a letter, digit or '_' made '_', cut to 45 characters, followed by '_' and a time
 * stamp in milliseconds that never repeats within this JVM. "Spend Q1-2009" gives
 * "spend_q1_2009_1236180000000". The result stays within MySQL's 64 characters for a name.
 */
public class DestinationCubeDbNameGenerator {

    private static final int MAX_CUBE_NAME_LENGTH = 45;

    private static long lastStamp = 0;

    public String generateUniqueDatabaseName(String cubeName) {
        String base = (cubeName == null) ? "" : cubeName.toLowerCase();
        base = base.replaceAll("[^a-z0-9_]", "_");
        if (base.length() > MAX_CUBE_NAME_LENGTH) {
            base = base.substring(0, MAX_CUBE_NAME_LENGTH);
        }
        if (base.length() == 0) {
            base = "cube";
        }
        return base + "_" + nextStamp();
    }

    private static synchronized long nextStamp() {
        long stamp = System.currentTimeMillis();
        if (stamp <= lastStamp) {
            stamp = lastStamp + 1;
        }
        lastStamp = stamp;
        return stamp;
    }
}
