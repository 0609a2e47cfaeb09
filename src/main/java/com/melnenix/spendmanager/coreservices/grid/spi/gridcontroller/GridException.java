package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

/**
 * Signals a failure while creating, loading or managing a grid job.
 */
public class GridException extends Exception {

    private static final long serialVersionUID = -6444018746233657520L;

    public GridException( String msg, Throwable t ) {
        super( msg, t );
    }

    public GridException( String msg ) {
        super( msg );
    }
}
