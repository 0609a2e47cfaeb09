/*
 * Reads a MySQL server variable as an int through SHOW VARIABLES and sets a session variable
 * through SET SESSION, each on its own Statement that try-with-resources closes.
 */
package com.melnenix.service.dbaccess.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MySQLPropertiesHelper {
    public static int getSystemProperty(Connection conn, String property)
        throws SQLException {
        // escape the name so it stays inside the quoted LIKE pattern
        String pattern = property == null ? null
                : property.replace("\\", "\\\\").replace("'", "''");
        try (Statement stmt = conn.createStatement();
             ResultSet rows = stmt.executeQuery("SHOW VARIABLES LIKE '" + pattern +
                "'")) {

            rows.next();

            // Column 2 of SHOW VARIABLES is Value; since the name is used as a LIKE pattern, % or
            // _ in it can match several variables, and the first row is the one read.
            return rows.getInt(2);
        }
    }

    public static void setSessionProperty(Connection conn, String property,
        String value) throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            stmt.execute("SET SESSION " + property + " = " + value);
        }
    }
}
