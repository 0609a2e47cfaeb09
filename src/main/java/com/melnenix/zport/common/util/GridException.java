package com.melnenix.zport.common.util;

/**
 * GridException is thrown by this utility in case of unexpected errors.
 */
public class GridException extends Exception {

    private static final long serialVersionUID = -2917141424242203952L;

    /**
     * Keeps the underlying cause, such as an IOException from HTTP communication.
     */
    public GridException( String msg, Throwable t ) {
        super( msg, t );
    }

    public GridException( String msg ) {
        super( msg );
    }
    
}
