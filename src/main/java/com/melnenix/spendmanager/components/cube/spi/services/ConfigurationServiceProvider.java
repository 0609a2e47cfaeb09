/*
 * Loads the configuration service implementation by reflection from a fixed class name, so callers
 * depend only on the interface. Each call creates a fresh instance through the public no-argument
 * constructor, and nothing is cached.
 */
package com.melnenix.spendmanager.components.cube.spi.services;

import org.apache.log4j.Logger;

/**
 * dynamic instantiation method for the ConfigurationService, implementation must be placed into the
 * CLASSPATH for this to work.
 *
 *
 */
public class ConfigurationServiceProvider
{
    private static final Logger log = Logger.getLogger( ConfigurationServiceProvider.class );

    public static ConfigurationService getConfigurationService()
    {
        String servicePath = "com.melnenix.spendmanager.components.cube.services.ConfigurationServiceImpl";
        Object service = null;
        try
        {
            service = Class.forName( servicePath ).newInstance();
        }
        catch( Exception e )
        {
            String msg = "Cannot load configuration service '" + servicePath + "': ";
            log.error( msg, e );
            // Any failure to find, access or construct the class is logged, then rethrown
            // unchecked with the cause kept.
            throw new RuntimeException( msg, e );
        }
        return (ConfigurationService) service;
    }
}
