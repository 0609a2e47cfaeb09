package com.melnenix.spendmanager.components.cubemanagement.spi.constants;

/**
 * base constant class for Cube properties
 *
 *
 */
public class CubeConstants
{
    /**
    * The lowest non-system node SysID value.
    */
    public static final int DIMENSION_MIN_NONE_SYSTEM_NODE_SYS_ID_VALUE = 3;
}
