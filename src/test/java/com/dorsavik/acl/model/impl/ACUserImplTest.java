package com.dorsavik.acl.model.impl;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;

public class ACUserImplTest {

    /** A user whose time zone column is empty gets the default time zone. */
    @Test
    public void userWithoutTimeZoneGetsTheDefault() {
        // This user has never had a time zone set.
        ACUserImpl user = new ACUserImpl();
        // The expected value is the default of the JVM running the test, so this holds whatever
        // zone the build runs in.
        assertEquals(TimeZone.getDefault(), user.getTimeZone());
    }
}
