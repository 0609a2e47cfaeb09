package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions;

/**
 * Base of the data enrichment exceptions: a checked exception with a message, a nested exception
 * (kept as the cause), or both.
 */
public class NestingException
    extends Exception
{
    public NestingException(String msg)
    {
        super(msg);
    }

    /**
     * With only a nested exception, the message is taken from the cause's toString, as Throwable
     * does.
     */
    public NestingException(Exception nestedException)
    {
        super(nestedException);
    }

    /**
     * Keeps both the message and the nested exception as the cause.
     */
    public NestingException(String msg, Exception nestedException)
    {
        super(msg, nestedException);
    }
}
