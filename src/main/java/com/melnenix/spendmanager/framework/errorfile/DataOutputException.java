package com.melnenix.spendmanager.framework.errorfile;

/**
 * An exception thrown when an error occurs as data is being output
 */
public class
DataOutputException
extends Exception
{
    /**
     * Constructor
     *
     * @param msg Message.
     * @param t   Thrown object.
     */
    public
    DataOutputException(String msg, Throwable t)
    {
        // Keeps the cause so the underlying I/O failure stays visible to callers.
        super(msg, t);
    }
}
