package com.melnenix.commons.database.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * A finite value read back through the infinity mask stays as it was.
 */
public class InfinityHandlerTest {

    @Test
    public void anOrdinaryValueReadsBackUnchanged() {
        InfinityHandler handler = InfinityHandler.getInstance();
        assertEquals(0.1, handler.unmarshal(0.1), 0.0);
        assertFalse(handler.isInfinity(0.1));
        assertEquals(Double.NEGATIVE_INFINITY, handler.unmarshal(handler.marshal(Double.NEGATIVE_INFINITY)), 0.0);
    }
}
