/*
 * Builds a per-dimension system node value object by reflection, loading a fixed implementation
 * class and calling its constructor that takes the dimension name. A new object is made on every
 * call, and nothing is cached between calls.
 */
package com.melnenix.spendmanager.components.cube.spi.services;

import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

/**
 * dynamically creates a dimensional information instance for the given dimension name
 *
 *
 */
public class DimensionSystemNodeValuesProvider
{
    private static final Logger log = Logger.getLogger( DimensionSystemNodeValuesProvider.class );

    public static DimensionSystemNodeValues getService( String dimensionName )
    {
        String servicePath = "com.melnenix.spendmanager.components.cube.database.cubebuilder.DimensionSystemNodeValuesImpl";
        Object service = null;
        try
        {
            // The class needs a public constructor taking exactly one String, since getConstructor
            // finds public constructors only.
            Constructor constructor = Class.forName( servicePath ).getConstructor( new Class[] { String.class } );
            service = constructor.newInstance( dimensionName );
        }
        catch( Exception e )
        {
            String msg = "Cannot load configuration service '" + servicePath + "': ";
            log.error( msg, e );
            throw new RuntimeException( msg, e );
        }
        return (DimensionSystemNodeValues) service;
    }
}
