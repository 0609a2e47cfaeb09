package com.melnenix.commons.database.mask;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * NaN and positive infinity, masked for storage, read back through both handlers as they were.
 */
public class NaNHandlerTest {

    private static double storeAndRead(double value) {
        double stored = NaNHandler.getInstance().marshal(InfinityHandler.getInstance().marshal(value));
        return NaNHandler.getInstance().unmarshal(InfinityHandler.getInstance().unmarshal(stored));
    }

    @Test
    public void nanAndPositiveInfinityReadBackApart() {
        assertEquals(Double.NaN, storeAndRead(Double.NaN), 0.0);
        assertEquals(Double.POSITIVE_INFINITY, storeAndRead(Double.POSITIVE_INFINITY), 0.0);
    }
}
