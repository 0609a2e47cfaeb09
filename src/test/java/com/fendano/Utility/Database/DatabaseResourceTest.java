/*
 * Runs two checks against a live database through the DatabaseResource.JtdsDriver subclass: a
 * connection handed back is the one the next getConnection returns, and
 * executeMSSQLStoredProcedure answers true for a procedure whose body is a SELECT. The password
 * reaches the constructor already encoded by the encryption manager's password provider. Each test
 * closes the resource in finally, so a failed assertion still reaches the close.
 */
package com.fendano.Utility.Database;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.Test;

import com.melnenix.spendmanager.framework.security.EncryptionManager;

/**
 * A connection handed back to the pool is given out again instead of a new one, and a stored
 * procedure's call reports what the statement's execute reported.
 */
public class DatabaseResourceTest {

    @Test
    public void aReleasedConnectionIsReused() throws Exception {
        DatabaseResource resource = new DatabaseResource.JtdsDriver("127.0.0.1", "3307", "expensemap", "sdm",
                EncryptionManager.getInstance().getPasswordProvider().encodePassword("sdm"));
        try {
            Connection first = resource.getConnection();
            resource.releaseConnection(first);
            // assertSame compares references, so the pool has to give back the very instance
            // released, not just an equal one.
            assertSame(first, resource.getConnection());
        } finally {
            resource.close();
        }
    }

    @Test
    public void aProcedureThatReturnsRowsReportsTrue() throws Exception {
        DatabaseResource resource = new DatabaseResource.JtdsDriver("127.0.0.1", "3307", "expensemap", "sdm",
                EncryptionManager.getInstance().getPasswordProvider().encodePassword("sdm"));
        Connection conn = resource.getConnection();
        Statement stmt = conn.createStatement();
        try {
            stmt.execute("CREATE PROCEDURE issue66_rows() SELECT 1");
            assertTrue(resource.executeMSSQLStoredProcedure("issue66_rows", null));
        } finally {
            // IF EXISTS lets the drop run even when the create failed, so no procedure is left
            // behind for the next run.
            stmt.execute("DROP PROCEDURE IF EXISTS issue66_rows");
            stmt.close();
            resource.close();
        }
    }
}
