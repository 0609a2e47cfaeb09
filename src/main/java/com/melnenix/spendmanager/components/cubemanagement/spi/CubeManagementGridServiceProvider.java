/*
 * Creates the grid service implementation by reflection from a fixed class name, returning a new
 * instance on each call. The class only offers this static factory, since its private constructor
 * blocks instantiation.
 */
package com.melnenix.spendmanager.components.cubemanagement.spi;

import org.apache.log4j.Logger;

/**
 * create a new instance of the CubeManagementGridService, need to know the class paths - strongly discouraged.
 *
 *
 */
public class CubeManagementGridServiceProvider
{

    private static final Logger log = Logger.getLogger( CubeManagementGridServiceProvider.class );

    private CubeManagementGridServiceProvider()
    {
    }

    public static CubeManagementGridService getCubeManagementGridService()
    {
        String servicePath = "com.melnenix.spendmanager.components.cubemanagement.implementation.CubeManager.CubeManagamentGridImpl";
        Object service = null;
        try
        {
            service = Class.forName( servicePath ).newInstance();
        }
        catch ( Exception ex )
        {
            // Failures to find, access or construct the class are logged and then rethrown
            // unchecked with the cause attached.
            log.error( "Cannot get a cube management service for GRID", ex );
            throw new RuntimeException( "Cannot get a cube management service for GRID", ex );
        }

        return (CubeManagementGridService)service;

    }

}
