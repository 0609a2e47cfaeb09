/*
 * Extends GridException, so catching GridException covers it; the constructors only forward the
 * message and the optional cause.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

public class GridJobFailureException extends GridException {

    private static final long serialVersionUID = 5958057579065050951L;

    public GridJobFailureException( String msg ) {
        super( msg );
    }

    public GridJobFailureException( String msg, Throwable t ) {
        super ( msg, t );
    }
}
