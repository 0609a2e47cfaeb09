/*
 * Extends GridException, so existing GridException handlers also receive it; both constructors
 * only forward the message and, optionally, the cause.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

/**
 * Indicates that a grid job request expired.
 */
public class GridJobRequestExpirationException extends GridException {

    private static final long serialVersionUID = 1314490980997765897L;

    public GridJobRequestExpirationException( String msg ) {
        super( msg );
    }

    public GridJobRequestExpirationException( String msg, Throwable t ) {
        super ( msg, t );
    }
}
