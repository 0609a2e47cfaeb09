/*
 * Checks that a "user:password@jdbc-url" string keeps a '?' inside the password, and that the
 * schema is the URL path segment before its query part.
 */
package com.melnenix.service.dbaccess;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DBConnectionParametersTest {

    @Test
    public void schemaWithQuestionMarkInPassword() {
        DBConnectionParameters params =
                new DBConnectionParameters("cube:pa?ss@jdbc:mysql://localhost:3306/cube_db?useUnicode=true");
        assertEquals("cube", params.getUserName());
        assertEquals("pa?ss", params.getPassword());
        assertEquals("cube_db", params.getSchema());
    }
}
