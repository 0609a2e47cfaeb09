package com.melnenix.spendmanager.components.publishing.spi.publishedcube;

import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;

/**
 * defines the api to access information about the published cube database.
 *
 */
public interface PublishedCube {

    /**
     * The test expects null for an attribute name that is not present.
     */
    public String getAttributeValue(String attributeName);
    
    public String getHost();
    public String getPort();
    public JdbcInfo getJdbcInfo();
}
