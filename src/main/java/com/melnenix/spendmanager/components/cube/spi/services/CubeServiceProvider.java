package com.melnenix.spendmanager.components.cube.spi.services;

import org.apache.log4j.Logger;

/**
 * provides re-instantiation for inter component calls to Cube service if the implementing
 * class name is known via this provider.
 *
 * Client code should never refer to a strictly defined implementation.
 *
 * Ex.)
 * <pre>
 * CubeService cubeService = CubeServiceProvider.getCubeService();
 * </pre>
 *
 *
 */
public class CubeServiceProvider
{
    private static final Logger log = Logger.getLogger( CubeServiceProvider.class );

    /**
     * Each call builds a new CubeService by class name, so callers never depend on the
     * implementing class.
     */
    public static CubeService getCubeService()
    {
        String servicePath = "com.melnenix.spendmanager.components.cube.services.CubeServiceImpl";
        Object service = null;
        try
        {
            // A missing class, an inaccessible constructor and an exception inside the constructor
            // all end in the RuntimeException below.
            service = Class.forName( servicePath ).newInstance();
        }
        catch( Exception e )
        {
            String msg = "Cannot load service: '" + servicePath + "': ";
            log.error( msg, e );
            throw new RuntimeException( msg, e );
        }
        // A loaded class that does not implement CubeService fails here with ClassCastException,
        // outside the catch.
        return (CubeService) service;
    }
}
