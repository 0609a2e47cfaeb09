/*
 * Extends GridException, so handlers that catch GridException also catch this. Both constructors
 * pass straight to the parent, and the second keeps the cause.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

/**
 * Indicates that grid job execution time exceeded timeout.
 */
public class GridJobExecutionTimeoutException extends GridException {

    private static final long serialVersionUID = -8784805964847846987L;

    public GridJobExecutionTimeoutException( String msg ) {
        super( msg );
    }

    public GridJobExecutionTimeoutException( String msg, Throwable t ) {
        super ( msg, t );
    }
}
