/*
 * Defines cube status codes as boxed and primitive values and registers each boxed code's display
 * key with the inherited code table under this class's name. Display lookups depend on that table,
 * so they work only once the static block has run, which also creates the single shared instance.
 */
package com.melnenix.spendmanager.components.cubemanagement.spi.constants;

import com.fendano.BusinessLogic.Constant.EPASSConstant;

/**
 * status type constants for cubes
 *
 *
 */
public class CubeStatusType extends EPASSConstant
{

    /**
     * ALL (-1) has a display key but no _NAME slot; _NAME is indexed by status value, 0 and 1.
     */
    public static final Integer ALL = new Integer( -1 );
    public static final int all = -1 ;
    public static final Integer PROCESSED = new Integer( 0 );
    public static final int processed = 0;
    public static final Integer  UNPROCESSED = new Integer( 1 );
    public static final int unprocessed = 1;

    private static CubeStatusType _singletonInstance;

    /**
     * mapping name values
     */
    public static final String[] _NAME =
    {
        /* 0 */
        "CubeStatusType.Processed",
        /* 1 */
        "CubeStatusType.Unprocessed"
    };

    /**
     * mapping of display codes
     */
    public static final String[] displayCodes = _NAME;

    private static String _className = CubeStatusType.class.getName();

    static
    {
        setCode( _className, ALL, "CubeStatusType.All" );
        setCode( _className, PROCESSED, "CubeStatusType.Processed" );
        setCode( _className, UNPROCESSED, "CubeStatusType.Unprocessed" );
        _singletonInstance = new CubeStatusType();
    }

    /**
     * @param value status value to get the display code for
     * @return the display code registered for the given status value
     */
    public static String getDisplayCode( Object value )
    {
        return getDisplayCode( _className, value );
    }

    public static String getDisplayCode( int value )
    {
        // Boxes the primitive so it is passed as the same Integer type the static block
        // registered.
        return getDisplayCode( new Integer( value ) );
    }

    private CubeStatusType()
    {
    }

    public static CubeStatusType getInstance()
    {
        return _singletonInstance;
    }
}
