package com.fendano.Utility.Database;

import static org.junit.Assert.assertSame;

import java.sql.Connection;

import org.junit.Test;

import com.melnenix.spendmanager.framework.security.EncryptionManager;

/**
 * A connection handed back to the pool is given out again instead of a new one.
 */
public class DatabaseResourceTest {

    @Test
    public void aReleasedConnectionIsReused() throws Exception {
        DatabaseResource resource = new DatabaseResource.JtdsDriver("127.0.0.1", "3307", "expensemap", "sdm",
                EncryptionManager.getInstance().getPasswordProvider().encodePassword("sdm"));
        try {
            Connection first = resource.getConnection();
            resource.releaseConnection(first);
            assertSame(first, resource.getConnection());
        } finally {
            resource.close();
        }
    }
}
