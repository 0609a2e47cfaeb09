/*
 * Describes how to reach one database: host, port, database name, credentials, driver class, a
 * JNDI name and a URL template, plus a factory for JDBC details.
 */
package com.melnenix.spendmanager.components.cube.spi.services;

import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;

/**
 * define standard call back methods for obtaining database information
 *
 *
 */
public interface DatabaseInfo
{
    JdbcInfo createJdbcInfo();

    String getUser();

    String getDatabase();

    String getHost();

    String getJdbcDriverClassname();

    String getPassword();

    String getPort();

    String getJndiName();

    String getJdbcUrlTemplate();
}
